/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
 * only what Jacado Rotator calls, a canvas that fills the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands still attach here, unlike Nokia's class, whose addCommand throws.
 */
public abstract class FullCanvas extends Canvas {

    /** creates a canvas in full-screen mode */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
