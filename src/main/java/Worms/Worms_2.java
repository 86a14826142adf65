package Worms;

import game.ui.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas on the first start and shows it again after a pause.
 */
public final class Worms_2 extends MIDlet {
    private GameCanvas canvas;

    public final void startApp() {
        // The canvas exists only after the first start, so a later start just shows it again.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.init();
            // Ready is set before the canvas is shown and before its thread starts.
            this.canvas.ready = true;
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }

    public final void pauseApp() {
        // Only the canvas thread is paused; the canvas stays, and the next startApp shows it
        // again.
        this.canvas.pauseThread();
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
