import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This game displays a square matrix of light and dark tiles.
 * The user moves a frame over the board and rotates the four tiles
 * inside it until the board matches the target pattern.
 */
public class JacadoRotator extends MIDlet implements CommandListener {

    // MIDlet fields
    Display display;                            // One per MIDlet
    /**
     * Screen to restore on resume. pauseApp records it and startApp shows it again.
     */
    Displayable currentDisplayable;             // Currently displayed

    /** displays during loading of the application */
    private Form loadingForm;
    /** app's main menu */
    Form mainForm;
    /** help form */
    Form helpForm;
    /** about form */
    Form aboutForm;
    /** splash canvas */
    SplashCanvas splashCanvas;
    /** canvas containing the game */
    JacadoRotatorCanvas jacadoRotatorCanvas;
    /** application's startup thread */
    private Thread thread;

    /** shows the progress of the app loading */
    Gauge gauge;

    /**
     * True until the first Play. Play then deals a board only once and afterwards resumes the game
     * in progress, while New always deals a new one.
     */
    boolean firstTime;

    /** command to access help form */
    Command helpCommand;
    /** command to start a new game */
    Command newCommand;
    /** general command describing a confirm operation */
    Command okCommand;
    /** command used for exiting the application */
    Command exitCommand;
    /** command to access about form */
    Command aboutCommand;
    /** back command */
    Command backCommand;
    /** start command */
    Command startCommand;

    /** command to turn the sound on */
    private Command soundOnCommand;
    /** command to turn the sound off */
    private Command soundOffCommand;

    // Strings
    /** version of the application, read from the properties of the suite */
    final String APP_VERSION = "version " + getAppProperty("MIDlet-Version");
    // all strings used by the app
    /** name of the application from the properties of the suite */
    final String APP_NAME = getAppProperty("MIDlet-Name");
    /** the filename of the splash picture, shown on startup */
    final String APP_SPLASH = "/JacadoRotatorSplash.png";

    /** string shown on the main menu from suite properties */
    final String MAIN_STR = getAppProperty("MIDlet-Description");
    /** text for about form */
    final String ABOUT_STR = APP_NAME + ", version "
    + getAppProperty("MIDlet-Version") + "\n"
    + "Copyright 2003 Example Games Co. All rights reserved. "
    + "Developed by " + getAppProperty("MIDlet-Vendor") + " "
    + getAppProperty("MIDlet-Info-URL") + "\n"
    + "Software is provided \"AS IS\" without warranty of any kind. In no event, "
    + "shall we be liable for any claim, damages or other liability.";

    /** text for help form */
    final String HELP_STR =
    "Use the joystick to move the frame. "
    + "Press the joystick to rotate the four tiles inside the frame clockwise. "
    ;

    /** creates a new midlet */
    public JacadoRotator() {
    }

    /** command actions performed for menu commands */
    public void commandAction(Command c, Displayable s) {
        if (c == helpCommand) {
            currentDisplayable = helpForm;
            display.setCurrent(currentDisplayable);
        } else if (c == aboutCommand) {
            currentDisplayable = aboutForm;
            display.setCurrent(currentDisplayable);
        } else if (c == newCommand) {
            jacadoRotatorCanvas.init();
            currentDisplayable = jacadoRotatorCanvas;
            display.setCurrent(currentDisplayable);
        } else if (c == startCommand) {
            // Only the first Play calls init, so later Play commands return to the existing board
            // without reshuffling it.
            if (firstTime) {
                jacadoRotatorCanvas.init();
                firstTime = false;
            }
            currentDisplayable = jacadoRotatorCanvas;
            display.setCurrent(currentDisplayable);
        } else if (c == okCommand) {
            currentDisplayable = mainForm;
            display.setCurrent(currentDisplayable);
        } else if (c == backCommand) {
            // On the congratulations screen (end 1), the first Back stays on the canvas and sets
            // end to 2, which shows the finished board. A second Back goes to the main form.
            if (s == jacadoRotatorCanvas) {
                if (jacadoRotatorCanvas.end == 1) {
                    jacadoRotatorCanvas.end = 2;
                    jacadoRotatorCanvas.repaint();
                    currentDisplayable = jacadoRotatorCanvas;
                }
                else {
                    currentDisplayable = mainForm;
                }
                display.setCurrent(currentDisplayable);
            }
            else {
                currentDisplayable = mainForm;
                display.setCurrent(currentDisplayable);
            }
        } else if (c == exitCommand) {
            exit();
        } else if (c == soundOffCommand || c == soundOnCommand) {
            // The canvas reads this flag before playing the win sound. The pressed command is
            // swapped for its opposite, so the main form only offers the one that changes the
            // current setting.
            jacadoRotatorCanvas.sound = c == soundOnCommand;
            mainForm.removeCommand(c);
            mainForm.addCommand(c == soundOnCommand ? soundOffCommand : soundOnCommand);
        }
    }

    /** exits the application */
    public void exit() {
        // notifyDestroyed does not call destroyApp, so references are released here first.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize
     * it or resumes the MIDlet.
     */
    public void startApp() {
        // A null display marks the first start. Later calls are resumes after pauseApp.
        if (display == null) {
            display = Display.getDisplay(this);

            loadingForm = new Form("Loading...");
            currentDisplayable = loadingForm;
            // The gauge runs from 0 to 5, one step for each part built by the thread below.
            gauge = new Gauge("Please wait", false, 5, 0);
            loadingForm.append(gauge);
            gauge.setValue(0);
            display.setCurrent(loadingForm);

            // Commands and screens are built on a separate thread so that startApp returns and the
            // loading form can show the gauge advancing.
            thread = new Thread() {
                public void run() {
                    try {
                        exitCommand = new Command("Exit", Command.EXIT, 5);
                        okCommand = new Command("OK", Command.OK, 4);
                        aboutCommand = new Command("About", Command.HELP, 5);
                        helpCommand = new Command("Help", Command.HELP, 5);
                        newCommand = new Command("New", Command.OK, 4);
                        backCommand = new Command("Back", Command.BACK, 2);
                        startCommand = new Command("Play", Command.OK, 4);
                        soundOnCommand = new Command("Sound On", Command.SCREEN, 6);
                        soundOffCommand = new Command("Sound Off", Command.SCREEN, 6);

                        // Set before the canvas exists so that the first Play always calls init.
                        firstTime = true;

                        gauge.setValue(1);

                        mainForm = new Form(APP_NAME);
                        mainForm.append(MAIN_STR);
                        mainForm.addCommand(startCommand);
                        mainForm.addCommand(exitCommand);
                        mainForm.addCommand(helpCommand);
                        mainForm.addCommand(aboutCommand);
                        // Sound starts on in the canvas, so the form begins with the command that
                        // turns it off.
                        mainForm.addCommand(soundOffCommand);
                        mainForm.setCommandListener(JacadoRotator.this);

                        gauge.setValue(2);

                        jacadoRotatorCanvas = new JacadoRotatorCanvas(display);
                        jacadoRotatorCanvas.addCommand(newCommand);
                        jacadoRotatorCanvas.addCommand(backCommand);
                        jacadoRotatorCanvas.setCommandListener(JacadoRotator.this);

                        gauge.setValue(3);

                        aboutForm = new Form("About");
                        aboutForm.append(ABOUT_STR);
                        aboutForm.addCommand(backCommand);
                        aboutForm.setCommandListener(JacadoRotator.this);

                        gauge.setValue(4);

                        helpForm = new Form("Help");
                        helpForm.append(HELP_STR);
                        helpForm.addCommand(backCommand);
                        helpForm.setCommandListener(JacadoRotator.this);

                        gauge.setValue(5);

                        // This must be set before the splash is created. The splash constructor
                        // makes itself current, and dismissing it shows owner.mainForm.
                        currentDisplayable = mainForm;

                        // Created last because its constructor displays it at once, and every
                        // screen it hands over to must already exist.
                        splashCanvas = new SplashCanvas(JacadoRotator.this);
                    }
                    catch (Exception error) {
                        // A failure here is only printed. Any fields not yet assigned stay null.
                        error.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        else {
            // Resume shows the screen saved by pauseApp, or the main form.
            display.setCurrent(currentDisplayable);
        }
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        // While the main form is recorded it stays recorded. Otherwise the screen on display is
        // saved so that resume returns to it.
        if (currentDisplayable != mainForm) {
            currentDisplayable = display.getCurrent();
        }
   }

    /**
     * Called before the MIDlet is terminated.
     *
     * Release any resource used by the MIDlet.
     */
    public void destroyApp(boolean unconditional) {
        // Drops every reference so the screens and images can be collected.
        display = null;
        currentDisplayable = null;
        helpForm = null;
        aboutForm = null;
        mainForm = null;
        loadingForm = null;
        gauge = null;
        helpCommand = null;
        startCommand = null;
        okCommand = null;
        exitCommand = null;
        backCommand = null;
        newCommand = null;
        aboutCommand = null;
        jacadoRotatorCanvas = null;
        splashCanvas = null;
        thread = null;
    }

    /**
     * Displays the splash screen after "startApp"
     */
    static class SplashCanvas extends FullCanvas {

        /** used to cancel the task */
        private Timer timer;

        /** the image to show */
        private Image splashImg;

        private int width;

        private int height;

        private int centerX;

        private int centerY;

        private int bottomY;

        private Font bigFont;

        private Font smallFont;

        private final JacadoRotator owner;

        /**
         * Builds the splash and puts it on the display itself, so owner.display must already be
         * set.
         */
        SplashCanvas(final JacadoRotator owner) {
            super();

            this.owner = owner;
            timer = new Timer();

            width = getWidth();
            height = getHeight();
            bigFont = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_LARGE);
            smallFont = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM);

            try {
                splashImg = Image.createImage(owner.APP_SPLASH);
            }
            catch (IOException error) {
                error.printStackTrace();
            }

            centerX = width / 2;
            centerY = height / 2;
            bottomY = splashImg.getHeight() / 2 + 12;

            owner.display.setCurrent(this);
        }

        protected void showNotify() {
            // The three-second countdown starts when the canvas is shown, not when it is
            // constructed.
            timer.schedule(new CountDown(this), 3000L);
        }

        protected void keyPressed(final int keyCode) {
            // Any key or tap skips the wait.
            dismiss();
        }

        protected void pointerPressed(int x, int y) {
            dismiss();
        }

        protected void paint(final Graphics g) {
            if (splashImg != null) {
                g.drawImage(splashImg, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        }

        private void dismiss() {
            // Cancelling stops the countdown from calling dismiss a second time after a key or
            // tap.
            timer.cancel();
            owner.currentDisplayable = owner.mainForm;
            owner.display.setCurrent(owner.currentDisplayable);
        }

        /** closes the splash screen when the timer fires */
        private static class CountDown extends TimerTask {

            private final SplashCanvas splash;

            private CountDown(final SplashCanvas splash) {
                this.splash = splash;
            }

            public void run() {
                // Runs on the Timer's thread. dismiss cancels this same timer, which ends it after
                // this task.
                splash.dismiss();
            }
        }
    }
} //*** End of Class
