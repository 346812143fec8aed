/*
 * Launches the game MIDlet inside a headless emulator and checks its screens, commands and game
 * rules by calling the MIDlet's command handler and the game canvas's key handler directly, then
 * reading their fields. Before each test, start() launches the MIDlet, presses a key on the splash
 * screen and waits for the main form; the launch test launches once more to watch the splash
 * afresh. Screen changes are not immediate, so each step that switches screens is followed by
 * waitFor, which polls the display's current screen. Commands are found by label in each screen's
 * command list, read by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless, and drives it
 * through its own commands and keys.
 */
public class JacadoRotatorTest {

    /** the running MIDlet */
    private JacadoRotator midlet;

    /** starts the MIDlet as the host does, up to the splash screen */
    private void launch() throws Exception {
        // Starts the emulator's headless entry point with the system class loader, passing the
        // manifest file as the descriptor to read properties from.
        Headless.main(new String[] {"--appclassloader", "system", "JacadoRotator",
                "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF"});
        // The cast fails if the current MIDlet is not the game.
        midlet = (JacadoRotator) MIDletBridge.getCurrentMIDlet();
        // The null check matters because before anything is shown getCurrent() can also be null,
        // and the equality alone would then pass.
        waitUntil(() -> midlet.splashCanvas != null && midlet.display.getCurrent() == midlet.splashCanvas);
    }

    /** the main menu, reached by a key on the splash screen */
    @Before
    public void start() throws Exception {
        launch();
        // keyPressed is called directly on the splash canvas with key code 0 rather than through
        // emulated key events.
        midlet.splashCanvas.keyPressed(0);
        waitFor(midlet.mainForm);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, then asserts once more, so a condition that
     * never holds fails with the message instead of hanging.
     */
    private static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("waited 5 s", condition.getAsBoolean());
    }

    private void waitFor(Displayable screen) throws Exception {
        waitUntil(() -> midlet.display.getCurrent() == screen);
    }

    private static Vector<?> commands(Displayable screen) throws Exception {
        // getCommands is fetched with getDeclaredMethod and made accessible before it is invoked
        // on the screen.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(screen);
    }

    /**
     * Puts a comma after each label, so a screen with Play and Exit gives "Play,Exit," and a
     * screen with no commands gives "".
     */
    private static String labels(Displayable screen) throws Exception {
        String labels = "";
        for (Object c : commands(screen)) {
            labels += ((Command) c).getLabel() + ",";
        }
        return labels;
    }

    /** chooses the command with this label on the screen that shows */
    private void choose(String label) throws Exception {
        // Only the screen now showing is searched, so callers must wait for a screen before
        // choosing on it.
        Displayable screen = midlet.display.getCurrent();
        for (Object c : commands(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                // Calls commandAction on the test thread, passing the command and screen as the
                // emulator would when a command is pressed.
                midlet.commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError(label + " not on " + labels(screen));
    }

    /** chooses Play on the main menu and waits for the game screen */
    private JacadoRotatorCanvas play() throws Exception {
        choose("Play");
        waitFor(midlet.jacadoRotatorCanvas);
        return midlet.jacadoRotatorCanvas;
    }

    private void press(int gameAction) {
        // Turns the game action into the canvas's key code, so the canvas's own key handling maps
        // it back to the action.
        midlet.jacadoRotatorCanvas.keyPressed(midlet.jacadoRotatorCanvas.getKeyCode(gameAction));
    }

    private static String text(Form form) {
        // Expects the form's first item to be a StringItem; any other item type throws
        // ClassCastException.
        return ((StringItem) form.get(0)).getText();
    }

    /**
     * On the 5x5 board the two diagonals hold 5 + 5 - 1 = 9 cells, which is the dark count the
     * tests expect after a deal.
     */
    private int darkTiles() {
        int dark = 0;
        for (int[] column : midlet.jacadoRotatorCanvas.matrix) {
            for (int tile : column) {
                dark += tile == midlet.jacadoRotatorCanvas.DARK ? 1 : 0;
            }
        }
        return dark;
    }

    @Test
    public void launchShowsSplashThenMainMenuAfterThreeSeconds() throws Exception {
        launch();
        assertEquals(5, midlet.gauge.getValue());
        long shown = System.currentTimeMillis();
        waitFor(midlet.mainForm);
        // Time is measured only after the splash was seen, so this checks that the splash stays up
        // for most of three seconds.
        assertTrue(System.currentTimeMillis() - shown > 2500);
        assertEquals("Jacado Rotator", midlet.mainForm.getTitle());
        assertTrue(text(midlet.mainForm).startsWith("The user moves a frame"));
        assertEquals("Play,Exit,Help,About,Sound Off,", labels(midlet.mainForm));
    }

    @Test
    public void helpShowsTextAndBackReturns() throws Exception {
        choose("Help");
        waitFor(midlet.helpForm);
        assertTrue(text(midlet.helpForm).startsWith("Use the joystick to move the frame."));
        choose("Back");
        waitFor(midlet.mainForm);
    }

    @Test
    public void aboutShowsSuiteAttributesAndBackReturns() throws Exception {
        choose("About");
        waitFor(midlet.aboutForm);
        String about = text(midlet.aboutForm);
        assertTrue(about, about.startsWith("Jacado Rotator, version 1.0.0\n"));
        assertTrue(about, about.contains("Developed by Example Games Co. http://www.example.com/"));
        choose("Back");
        waitFor(midlet.mainForm);
    }

    @Test
    public void playDealsShuffledTargetThenResumesGame() throws Exception {
        JacadoRotatorCanvas game = play();
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                boolean diagonal = x == y || x + y == 4;
                assertEquals(diagonal ? game.DARK : game.LIGHT, game.check[x][y]);
            }
        }
        assertEquals(9, darkTiles());
        // The shuffled board must differ from the target it was dealt from.
        assertFalse(Arrays.deepEquals(game.check, game.matrix));
        assertEquals(0, game.score);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        // Rows are cloned one by one because the game changes matrix rows in place, and a shallow
        // copy would follow those changes.
        int[][] board = new int[5][];
        for (int x = 0; x < 5; x++) {
            board[x] = game.matrix[x].clone();
        }
        choose("Back");
        waitFor(midlet.mainForm);
        play();
        // Score, frame position and tiles all survive Back and Play, so Play resumes the game
        // instead of dealing a new one.
        assertEquals(1, game.score);
        assertEquals(1, game.pX);
        assertArrayEquals(board, game.matrix);
    }

    @Test
    public void frameMovesOneCellAndStaysOnBoard() throws Exception {
        JacadoRotatorCanvas game = play();
        press(Canvas.LEFT);
        press(Canvas.UP);
        assertEquals(0, game.pX);
        assertEquals(0, game.pY);
        press(Canvas.DOWN);
        assertEquals(1, game.pY);
        for (int i = 0; i < 4; i++) {
            press(Canvas.RIGHT);
            press(Canvas.DOWN);
        }
        assertEquals(3, game.pX);
        assertEquals(3, game.pY);
        assertEquals(0, game.score);
    }

    @Test
    public void fireTurnsFrameTilesClockwiseAndCountsMove() throws Exception {
        JacadoRotatorCanvas game = play();
        press(Canvas.RIGHT);
        press(Canvas.DOWN);
        // matrix is indexed [x][y], so with the frame at (1,1) the values 1 to 4 mark its four
        // corners and show where each tile goes.
        game.matrix[1][1] = 1;  // top-left
        game.matrix[2][1] = 2;  // top-right
        game.matrix[2][2] = 3;  // bottom-right
        game.matrix[1][2] = 4;  // bottom-left
        press(Canvas.FIRE);
        // Each tile moves one corner clockwise: top-left gets the old bottom-left 4, top-right
        // gets 1, bottom-right 2, bottom-left 3.
        assertEquals(4, game.matrix[1][1]);
        assertEquals(1, game.matrix[2][1]);
        assertEquals(2, game.matrix[2][2]);
        assertEquals(3, game.matrix[1][2]);
        assertEquals(1, game.score);
    }

    @Test
    public void winningRotationEndsGameAndBackTwiceReturnsToMenu() throws Exception {
        JacadoRotatorCanvas game = play();
        // With the board equal to the target, the frame at the top-left covers dark and light
        // tiles in a checker pattern, so a quarter turn swaps them and a half turn restores them.
        for (int x = 0; x < 5; x++) {
            game.matrix[x] = game.check[x].clone();
        }
        press(Canvas.FIRE);  // a quarter turn spoils the corner
        assertEquals(0, game.end);
        press(Canvas.FIRE);  // a half turn restores it
        assertEquals(1, game.end);
        assertEquals(2, game.score);
        // Once end is 1, neither FIRE nor RIGHT changes the score or the frame.
        press(Canvas.FIRE);
        press(Canvas.RIGHT);
        assertEquals(2, game.score);
        assertEquals(0, game.pX);
        choose("Back");
        // The first Back after a win sets end to 2 and keeps the game screen, and only the second
        // returns to the menu.
        assertEquals(2, game.end);
        waitFor(game);
        choose("Back");
        waitFor(midlet.mainForm);
    }

    @Test
    public void newDealsFreshBoardWithFrameAtTopLeft() throws Exception {
        JacadoRotatorCanvas game = play();
        press(Canvas.RIGHT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // New resets the frame, score and board, as the nine dark tiles show.
        choose("New");
        waitFor(game);
        assertEquals(0, game.pX);
        assertEquals(0, game.pY);
        assertEquals(0, game.score);
        assertEquals(9, darkTiles());
    }

    @Test
    public void soundCommandsToggleSoundAndSwapOnMenu() throws Exception {
        // Sound starts on, and each sound command swaps itself for its opposite in the same place
        // on the menu.
        assertTrue(midlet.jacadoRotatorCanvas.sound);
        choose("Sound Off");
        assertFalse(midlet.jacadoRotatorCanvas.sound);
        assertEquals("Play,Exit,Help,About,Sound On,", labels(midlet.mainForm));
        choose("Sound On");
        assertTrue(midlet.jacadoRotatorCanvas.sound);
        assertEquals("Play,Exit,Help,About,Sound Off,", labels(midlet.mainForm));
    }

    @Test
    public void exitDestroysMidlet() throws Exception {
        choose("Exit");
        // Exit leaves display null, and the bridge no longer reports this MIDlet as current.
        assertNull(midlet.display);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeShowsScreenShownWhenPaused() throws Exception {
        choose("Help");
        waitFor(midlet.helpForm);
        // Pausing on Help, then showing the main form by hand, shows that startApp restores the
        // screen that was showing at pause.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        midlet.display.setCurrent(midlet.mainForm);
        waitFor(midlet.mainForm);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(midlet.helpForm);
    }
}
