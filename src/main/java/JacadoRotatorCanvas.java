/*
 * The canvas keeps the live board in matrix, the goal pattern in check, and the top-left cell of a
 * two-by-two frame in pX and pY. init fills both grids with dark tiles on the two diagonals and
 * light tiles elsewhere, then mix scrambles only matrix. keyPressed moves the frame or rotates its
 * four tiles, counting each rotation in score and then calling checkIfGameIsOver, which sets end
 * to 1 once every cell matches. paint draws into an offscreen image and copies it to the screen,
 * showing the result text instead of the board while end is 1.
 */
import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JacadoRotatorCanvas extends Canvas {

    final int CELLS = 5;
    final int MARGIN = 2;
    final int DARK = -1;
    final int LIGHT = 1;

    int width;
    int height;
    int screenWidth;
    int screenHeight;
    int cellWidth;
    int halfCellWidth;
    int step;
    int diam; // diameter of the red rectangle following the mov pointer

    int x, y;
    /**
     * Frame position in cells, kept within 0 to CELLS-2 so the frame's right and lower cells stay
     * on the board.
     */
    int pX, pY;

    int beginX, beginY;
    int endX, endY;

    int [][] matrix;
    int [][] check;
    int tile;
    Random random;

    /**
     * 0 while playing and 1 after a win; keyPressed ignores keys unless this is 0.
     */
    int end;
    boolean first;

    private Display display;
    boolean sound;

    /**
     * Graphics of the offscreen image img, distinct from the screen Graphics passed to paint.
     */
    private Graphics     g;
    private Image        img;

    int moveRight;
    int moveDown;
    int score;



    /**
     * constructor
     */
    JacadoRotatorCanvas(Display d){
        random = new Random();
        display = d;
        sound = true;

        screenWidth = getWidth();
        screenHeight = getHeight();
        img = Image.createImage(screenWidth, screenHeight);
        g = img.getGraphics();

        // maximum height of the board may be (screenHeight - 40)
        cellWidth = (screenHeight-40)/CELLS;
        // Halving and doubling forces an even cell size: with a 208 pixel high screen, 168/5 is
        // 33, half is 16, so cells are 32 and the board is 160 square.
        halfCellWidth = cellWidth/2;
        cellWidth = 2*halfCellWidth;
        step = cellWidth;

        height = cellWidth * CELLS;
        width = cellWidth * CELLS;

        // The frame spans two cells plus two pixels, drawn one pixel outside the grid so it
        // surrounds the lines: 66 pixels for 32 pixel cells.
        diam = cellWidth * 2 + 2;

        matrix = new int[CELLS][CELLS];
        check = new int[CELLS][CELLS];
        tile = 0;
        // Centres the board horizontally; the top gap is a fixed 10 pixels.
        moveRight = (screenWidth - width)/2;
        moveDown = 10;
    }


    public void init(){
        end = 0;
        first = true;
        score = 0;

        pX = 0;
        pY = 0;

        // Cells on either diagonal are dark, giving 9 dark tiles on the 5 by 5 board.
        for ( int X = 0; X < CELLS; X++) {
            for ( int Y = 0; Y < CELLS; Y++) {
                if ( X != Y  &&  X+Y != CELLS-1  ) {
                    matrix[X][Y] = LIGHT;
                }
                else
                    matrix[X][Y] = DARK;
            }
        }
        for ( int X = 0; X < CELLS; X++) {
            for ( int Y = 0; Y < CELLS; Y++) {
                if ( X != Y  &&  X+Y != CELLS-1  ) {

                    check[X][Y] = LIGHT;
                }
                else
                    check[X][Y] = DARK;
            }

        }
        this.mix();
        repaint();
    }


    // make 100 random swaps of two positions
    void mix(){
        // Only swaps are made, so the scrambled board keeps the same 9 dark tiles as the target
        // and can be matched.
        for ( int i = 0; i < 100; i++ ) {
            int P = Math.abs(random.nextInt()) % CELLS;
            int Q = Math.abs(random.nextInt()) % CELLS;

            int R , S;
            // Draws a second cell until it differs from the first.
            do {
                R = Math.abs(random.nextInt()) % CELLS;
                S = Math.abs(random.nextInt()) % CELLS;
            } while ( P == R  &&  Q == S);


            int aux = matrix[P][Q];
            matrix[P][Q] = matrix[R][S];
            matrix[R][S] = aux;


        }
        repaint();
    }

    // when matrix == check, the game is won
    void checkIfGameIsOver() {
        int matching = 0;
        // A mismatch breaks only the inner loop, so the count reaches 25 only when all cells
        // match.
        for ( int X = 0; X < CELLS; X++) {
            for ( int Y = 0; Y < CELLS; Y++) {
                if ( matrix[X][Y] == check[X][Y]) {
                    matching++;
                }
                else
                    break;
            }
        }
        if ( matching == 25 ) {
            // serviceRepaints blocks until the solved board is painted, so the player sees it
            // during the pause before the result text replaces it.
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(800L);
            }
            catch (InterruptedException e) {}
            if ( sound )
                AlertType.INFO.playSound(display);
            this.end = 1;
        }
    }



    public void paint(Graphics g){

        // Offscreen backbuffer
        // We got two Graphics !


        // Use of the BackBuffer
        // Clear the offscreen image before drawing anything new
        this.g.setColor(0xff, 0xff, 0xff);
        // Clears the whole backbuffer so nothing from the previous frame remains.
        this.g.fillRect(0,0,getWidth(),getHeight());


        if ( end == 1 ) {
            this.g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            this.g.setColor(0, 120, 0);
            this.g.drawString("Congratulations !", getWidth()/2, getHeight()/2-20, Graphics.TOP|Graphics.HCENTER);
            this.g.setColor(200, 0, 0);
            this.g.drawString("You did it",getWidth()/2, getHeight()/2-5, Graphics.TOP|Graphics.HCENTER);
            this.g.drawString("in " + score + " moves",getWidth()/2, getHeight()/2+10, Graphics.TOP|Graphics.HCENTER);
	    }
        else {
            drawBoard(this.g);

            // Frame corner in pixels, one pixel up and left of the cell's grid lines.
            x = moveRight + pX * cellWidth - 1;
            y = moveDown + pY * cellWidth - 1;
            this.g.setColor(160, 0, 0);
            this.g.drawRect(x, y, diam, diam);
        }

        // Copying the finished image in one call keeps partial drawing off the screen.
        g.drawImage(img, 0, 0, Graphics.TOP|Graphics.LEFT);//finalize our changes

    }

    public void drawBoard(Graphics g){

        // Frame draw
        g.setColor(160, 0, 0);
        g.drawLine(moveRight,moveDown,moveRight,moveDown+height);
        g.drawLine(moveRight+width,moveDown,moveRight+width,moveDown+height);
        g.drawLine(moveRight,moveDown,moveRight+width,moveDown);
        g.drawLine(moveRight,moveDown+height,moveRight+width,moveDown+height);

        for ( int i = 1; i < CELLS; i++) {
            g.drawLine(moveRight + i*cellWidth,moveDown,moveRight + i*cellWidth,moveDown+height);
            g.drawLine(moveRight,moveDown + i*cellWidth,moveRight+width,moveDown + i*cellWidth);
        }



        for ( int X = 0; X < CELLS; X++) {
            for ( int Y = 0; Y < CELLS; Y++) {
                if ( matrix[X][Y] == LIGHT ) {
                    g.setColor(255, 255, 255);
                }
                else
                    if ( matrix[X][Y] == DARK )
                        g.setColor(0,0,160);

                // Each tile is inset by MARGIN and shortened by one more pixel so the grid lines
                // stay visible between tiles.
                g.fillRect(moveRight + X * cellWidth + MARGIN,
                moveDown + Y * cellWidth + MARGIN,
                cellWidth - MARGIN - 1 , cellWidth  - MARGIN - 1);

            }
        }

    }


    /* This function is called when a keystroke is pressed.
       It moves the frame with the arrows and rotates the four tiles
       inside it with fire.

    */
    protected void keyPressed(int value) {
        if ( end == 0 ) {
            if ( getGameAction(value) == RIGHT ) {
                if ( pX < CELLS - 2 )
                    pX++;
            }
            else
                if ( getGameAction(value) == LEFT ) {
                    if ( pX > 0 )
                        pX--;
                }
            if ( getGameAction(value) == UP ) {
                if ( pY > 0 )
                    pY--;
            }
            else
                if  (getGameAction(value) == DOWN ) {
                    if ( pY < CELLS - 2 )
                        pY++;
            }
            else
                if  (getGameAction(value) == FIRE ) {
                    // Moves the four values clockwise, since X is the column and Y the row:
                    // top-left goes to top-right, top-right to bottom-right, bottom-right to
                    // bottom-left and bottom-left to top-left.
                    int aux = matrix[pX][pY];
                    matrix[pX][pY] = matrix[pX][pY+1];
                    matrix[pX][pY+1] = matrix[pX + 1][pY+1];
                    matrix[pX + 1][pY+1] = matrix[pX + 1][pY];
                    matrix[pX + 1][pY] = aux;
                    score++;
                    this.checkIfGameIsOver();
            }
            repaint();
        }
    }

}
