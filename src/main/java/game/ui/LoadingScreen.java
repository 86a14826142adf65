package game.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The loading bar. It fills over the number of update() calls that setProgress gives; when it is
 * full the loading in state 1 ends, or the round that state 12 builds is finished.
 */
public final class LoadingScreen {
    private final GameCanvas canvas;
    private int steps;
    private int done;

    public LoadingScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void setProgress(int steps) {
        this.steps = steps;
        this.done = 0;
    }

    /**
     * Each call counts one step; once the bar is full, later calls return at once, so the state
     * change below runs only once per setProgress.
     */
    public final void update() {
        if (done >= steps) {
            return;
        }
        // Only the call that fills the bar goes on. With 0 steps the first check already returns,
        // so nothing ever changes state.
        if (++done < steps) {
            return;
        }
        if (canvas.state == 1) {
            canvas.state = 2;
            MainScreen.state = 20;
            if (GameAssets.musicOn) {
                GameUtil.startMusic();
            }
        } else if (canvas.state == 12) {
            canvas.levelScreen.built = true;
        }
    }

    public final void paint(Graphics g) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        g.setColor(20, 10, 100);
        g.fillRect(0, 0, width, height);
        g.setColor(9211020);
        g.drawRect(20, height / 2 - 6, width - 41, 12);
        g.setColor(16776960);
        if (steps > 0) {
            // On a 240-wide screen the fill spans up to 196 pixels; 3 of 6 steps draw 98. The
            // steps > 0 check keeps this from dividing by zero.
            g.fillRect(22, height / 2 - 4, (width - 44) * done / steps, 9);
        }
    }
}
