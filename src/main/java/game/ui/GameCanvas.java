/*
 * Runs the game's frame loop on its own thread and routes updates, painting and key presses
 * through a single byte state. init builds the loading, game, level and menu objects and starts in
 * state 16, which paints a language list. Fire there moves to state 0 and then 1, both of which
 * drive the loading screen. Other paths step 2 or 14 to 9 and then 10, 15 to 10, and 11 through 12
 * to 13. Each run iteration calls updateState, sleeps to hold about 35 ms a frame, repaints
 * synchronously and times the frame. The static paused, running and recreatingLevel flags are read
 * by the other game classes, and pauseGame and resumeGame save and restore them around
 * interruptions.
 */
package game.ui;

import Worms.Worms_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * When a pause begins this holds its start time. resumeGame then overwrites it with the pause
     * length in milliseconds.
     */
    public long pauseStartTime = 0;
    public boolean ready;
    public boolean exitRequested;
    /**
     * Wall-clock length of the last whole loop iteration, including update, sleep and the
     * synchronous paint.
     */
    public long frameDelta;
    /**
     * Selects the branch taken in updateState, paint, keyPressed and keyReleased. init leaves it
     * at 16.
     */
    public byte state;
    /**
     * Set to a fixed 240 by 320 in init rather than read from the canvas, and used for every
     * full-screen repaint.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Worms_2 midlet;
    /**
     * Volatile, so a thread replaced by startThread sees the new reference and leaves its loop at
     * the next check.
     */
    private volatile Thread gameThread;
    private long frameStart;
    private long frameEnd;
    /**
     * The sleep chosen for the previous frame, kept so stepFrame can subtract it from frameDelta
     * to recover the work time.
     */
    private long sleepTime;
    /**
     * Milliseconds and frames counted within the current second. Both restart once more than 1000
     * ms have gathered.
     */
    private int elapsedMillis = 0;
    private int frameCount = 0;
    public MainScreen menuScreen;
    public GameState gameState;
    private LoadingScreen loadingScreen;
    public LevelScreen levelScreen;
    public long initialMemory = Runtime.getRuntime().freeMemory();
    /**
     * Static so other classes can read them. pauseGame sets paused and wasGameRunning together,
     * and resumeGame restores GameState.running from wasGameRunning.
     */
    public static boolean paused;
    public static boolean wasGameRunning;
    public static boolean recreatingLevel;
    public static boolean pendingResume;

    /**
     * Only stores the midlet and clears flags, leaving the screens and gameState null. init must
     * therefore run before the thread starts, or state 0 would reach null objects in updateState.
     */
    public GameCanvas(Worms_2 midlet) {
        this.midlet = midlet;
        this.ready = false;
        this.exitRequested = false;
        this.gameState = null;
        this.menuScreen = null;
        this.loadingScreen = null;
        paused = false;
        recreatingLevel = false;
        // Full-screen mode hands the whole display to the canvas, without the title and ticker
        // area.
        this.setFullScreenMode(true);
    }

    public final void init() {
        screenWidth = 240;
        screenHeight = 320;
        this.loadingScreen = new LoadingScreen(this);
        // gameState is built first because every later object here receives it. The simulation is
        // attached to it before the level and menu screens are created.
        this.gameState = new GameState(this, "rpWoRmS2RMS_21");
        this.gameState.simulation = new Simulation(this, this.gameState);
        this.levelScreen = new LevelScreen(this, this.gameState);
        LevelScreen.init();
        this.menuScreen = new MainScreen(this, this.gameState);
        this.menuScreen.startTimer();
        // Starting in 16 makes the first frames paint the language list and send keys to its
        // handler.
        this.state = 16;
    }

    public final void run() {
        // The loop stops when gameThread points at another thread or is null, or when an exit is
        // requested below.
        while(Thread.currentThread() == this.gameThread) {
            this.frameStart = System.currentTimeMillis();
            this.stepFrame();
            this.repaint(0, 0, screenWidth, screenHeight);
            // serviceRepaints blocks until paint has run, so the time measured below covers
            // update, sleep and drawing.
            this.serviceRepaints();
            this.frameEnd = System.currentTimeMillis();
            this.frameDelta = this.frameEnd - this.frameStart;
            this.elapsedMillis = (int)(this.elapsedMillis + this.frameDelta);
            ++this.frameCount;
            if (this.elapsedMillis > 1000) {
                // Subtracting rather than zeroing keeps the remainder, so 1020 ms becomes 20.
                this.elapsedMillis -= 1000;
                this.frameCount = 0;
            }

            // On exit the game is saved, the shared running flag cleared, the menu timer stopped
            // and the level screen released before the midlet is destroyed and the loop left.
            if (this.exitRequested) {
                this.gameState.save();
                GameState.running = false;
                if (this.menuScreen != null) {
                    this.menuScreen.stopTimer();
                }

                if (this.levelScreen != null) {
                    this.levelScreen.dispose();
                }

                this.midlet.destroyApp(false);
                break;
            }
        }

    }

    // Updates the current state, then sleeps to keep roughly 35 ms per frame.
    private void stepFrame() {
        this.updateState();

        try {
            // This uses the previous frame's update and paint time, its frameDelta less its sleep,
            // because the current frame has not been measured yet. For example, 20 ms of work
            // leads to a 15 ms sleep. At 35 ms or more the thread only yields.
            this.sleepTime = Math.max(0L, 35L - (this.frameDelta - this.sleepTime));
            if (this.sleepTime > 0L) {
                Thread.sleep(this.sleepTime);
            } else {
                Thread.yield();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Advances the state machine one step. States 0, 2, 9, 11, 14 and 15 only set up the next
     * state, while 1, 10, 12 and 13 repeat on every frame until the state changes.
     */
    private void updateState() {
        switch(this.state) {
            case 0:
                // The progress value depends on noRecords. Only when noRecords is set is a fresh
                // game prepared and its mode stored in lastState.
                if (!this.gameState.noRecords) {
                    this.loadingScreen.setProgress(45);
                } else {
                    this.loadingScreen.setProgress(126);
                    this.gameState.prepare();
                    GameState.lastState = this.gameState.currentMode();
                }
                this.state = 1;
                break;
            case 1:
                // This branch never changes state, so load and the loading screen update run on
                // every frame while the state stays 1.
                this.gameState.load();
                this.loadingScreen.update();
                this.repaint(0, 0, screenWidth, screenHeight);
                break;
            case 2:
                this.state = 9;
                break;
            case 9:
                this.state = 10;
                recreatingLevel = false;
                break;
            case 10:
                // Ticks only while the game runs and is not paused, and while the menu's state is
                // neither 20 nor 0.
                if (GameState.running && !paused && MainScreen.state != 20 && MainScreen.state != 0) {
                    this.gameState.tick();
                }
                break;
            case 11:
                // pauseGame can also drop state 12 back to 11, which repeats these steps on the
                // next frame.
                recreatingLevel = true;
                if (recreatingLevel) {
                    if (GameState.won) {
                        this.loadingScreen.setProgress(41);
                    } else {
                        this.loadingScreen.setProgress(13);
                    }

                    this.gameState.simulation.update();
                    this.levelScreen.pause();
                    this.state = 12;
                    this.gameState.save();
                }
                break;
            case 12:
                // Saves on every frame until the level screen reports done, then moves to 13.
                this.gameState.save();
                if (this.levelScreen.isDone()) {
                    this.state = 13;
                } else {
                    this.loadingScreen.update();
                }
                break;
            case 13:
                // Solved levels run the result tick and others the play tick. Both are skipped
                // while paused, but the time step below is still refreshed.
                if (GameState.levels[LevelScreen.currentLevel].solved) {
                    if (!paused) {
                        this.levelScreen.tickResult();
                    }
                } else if (!paused) {
                    this.levelScreen.tickPlay();
                }

                // frame time as a fixed-point fraction of a second
                this.levelScreen.timeStep = MathUtil.fixed((int)this.frameDelta);
                // frameDelta is the previous iteration's length, because this frame has not been
                // timed yet. A 35 ms frame gives 35/1000 of a second.
                this.levelScreen.timeStep = MathUtil.fixedDiv(this.levelScreen.timeStep, MathUtil.fixed(1000));
                break;
            case 14:
                this.state = 9;
                break;
            case 15:
                // Resets the menu, then moves to 10, where the menu is ticked and painted.
                this.menuScreen.reset();
                this.state = 10;
        }

    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn until ready is true. States 11, 0, 2 and 9 draw nothing for the frame.
        if (this.ready) {
            switch(this.state) {
                case 1:
                    this.loadingScreen.paint(graphics);
                    break;
                case 10:
                    this.menuScreen.paint(graphics);
                    break;
                case 11:
                    break;
                case 12:
                    this.loadingScreen.paint(graphics);
                    break;
                case 13:
                    this.levelScreen.paint(graphics);
                    break;
                case 16:
                    // language selection screen over a vertical gradient
                    int[] topColor = {20, 10, 100};
                    int[] bottomColor = {102, 91, 196};
                    // Rows run from 0 to screenHeight inclusive, and each fills the line above y.
                    // With a height of 320, the 321 strips cover rows -1 to 319.
                    for (int y = 0; y <= screenHeight; y++) {
                        int[] color = GameState.blendColor(topColor, bottomColor, screenHeight, y);
                        graphics.setColor(color[0], color[1], color[2]);
                        graphics.fillRect(0, y - 1, screenWidth, 1);
                    }
                    // The title's left edge sits 48 pixels left of centre and 20 pixels down. MIDP
                    // treats anchor 0 as top-left.
                    graphics.drawImage(GameState.titleImage, (screenWidth >> 1) - 48, 20, 0);
                    String label = "ENGLISH";
                    if (GameState.languageIndex == 0) {
                        label = ">> ENGLISH <<";
                    }

                    // Each label is centred: x is half the screen width minus half the string
                    // width. Rows are spaced menuSpacing apart from menuTop.
                    GameState.labelFont.drawText(graphics, label, (screenWidth >> 1) - (GameState.labelFont.textWidth(label) >> 1), GameState.menuTop + 0 * GameState.menuSpacing);
                    label = "FRANÇAIS";
                    if (GameState.languageIndex == 1) {
                        label = ">> FRANÇAIS <<";
                    }

                    GameState.labelFont.drawText(graphics, label, (screenWidth >> 1) - (GameState.labelFont.textWidth(label) >> 1), GameState.menuTop + 1 * GameState.menuSpacing);
                    label = "ITALIANO";
                    if (GameState.languageIndex == 2) {
                        label = ">> ITALIANO <<";
                    }

                    GameState.labelFont.drawText(graphics, label, (screenWidth >> 1) - (GameState.labelFont.textWidth(label) >> 1), GameState.menuTop + 2 * GameState.menuSpacing);
                    label = "DEUTSCH";
                    if (GameState.languageIndex == 3) {
                        label = ">> DEUTSCH <<";
                    }

                    GameState.labelFont.drawText(graphics, label, (screenWidth >> 1) - (GameState.labelFont.textWidth(label) >> 1), GameState.menuTop + 3 * GameState.menuSpacing);
                    label = "ESPAÑOL";
                    if (GameState.languageIndex == 4) {
                        label = ">> ESPAÑOL <<";
                    }

                    GameState.labelFont.drawText(graphics, label, (screenWidth >> 1) - (GameState.labelFont.textWidth(label) >> 1), GameState.menuTop + 4 * GameState.menuSpacing);
                    GameState.drawSoftKeys(graphics);
            }
        }

    }

    public final void keyPressed(int keyCode) {
        // -666 matches no MIDP game action, so if getGameAction throws, only the raw key code
        // comparisons can match.
        int action = -666;

        try {
            action = this.getGameAction(keyCode);
        } catch (Exception ignored) {
        }

        switch(this.state) {
            case 10:
                // Keys go only to the handler for the current state, and state 11 swallows them.
                this.menuScreen.onKey(keyCode, action);
                return;
            case 11:
                return;
            case 13:
                this.levelScreen.onKey(keyCode, action);
                return;
            case 16:
                // The index wraps within 0 to 4, one value for each of the five languages.
                if (keyCode == KEY_NUM2 || action == UP) {
                    --GameState.languageIndex;
                    if (GameState.languageIndex < 0) {
                        GameState.languageIndex = 4;
                    }
                }

                if (keyCode == KEY_NUM8 || action == DOWN) {
                    ++GameState.languageIndex;
                    if (GameState.languageIndex > 4) {
                        GameState.languageIndex = 0;
                    }
                }

                // The right soft key (-7) is also accepted. Only this branch breaks. The other
                // paths fall through to an empty default.
                if (keyCode == KEY_NUM5 || action == FIRE || keyCode == -7) {
                    // After loadMenu and resetGame, state 0 starts the loading sequence on the
                    // next frame.
                    GameState.loadMenu();
                    GameState.resetGame();
                    this.state = 0;
                    break;
                }
            default:
        }
    }

    /**
     * Releases are forwarded only in state 13, which falls through to an empty default.
     */
    public final void keyReleased(int keyCode) {
        switch(this.state) {
            case 13:
                this.levelScreen.release();
            default:
        }
    }

    /**
     * Requests collection twice, then sleeps half a second, blocking the caller. Any exception,
     * including an interrupt, is ignored.
     */
    private static void collectGarbage() {
        try {
            System.gc();
            System.gc();
            Thread.sleep(500L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starting a new thread replaces gameThread, so a loop already running on an older thread
     * exits at its next check.
     */
    public final synchronized void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * The thread is not stopped and keeps looping. The paused flag set by pauseGame is what halts
     * ticking in states 10 and 13.
     */
    public final synchronized void pauseThread() {
        System.out.println("PAUSE THREAD");
        this.pauseGame();
        if (this.gameThread != null) {
            Thread.yield();
        }

    }

    /**
     * MIDP calls this when the canvas leaves the screen, so those interruptions take the same
     * pause path.
     */
    public final void hideNotify() {
        this.pauseGame();
    }

    public final void pauseGame() {
        Runtime.getRuntime().freeMemory();
        if (this.state == 1) {
            System.out.println("STATE_LOADING_UPDATE");
        }

        // Clears charge whenever a pause arrives in state 13, even if the guard below skips the
        // rest.
        if (this.state == 13) {
            this.gameState.charge = 0;
        }

        // Sends a pause in state 12 back to 11, so the next frame pauses and rebuilds the level
        // again before returning to 12.
        if (this.state == 12) {
            this.state = 11;
            System.out.println("PAUSE GAME AND RECREATING LEVEL");
            this.gameState.simulation.update();
            this.levelScreen.pause();
        }

        // The guard makes repeat calls harmless. It also skips pausing when the menu state is 20
        // or 0, in which case paused stays false and resumeGame does nothing.
        if (!paused && MainScreen.state != 20 && MainScreen.state != 0) {
            wasGameRunning = GameState.running;
            // Only state 10 with a running game is saved and stopped here. running comes back from
            // wasGameRunning on resume.
            if (this.state == 10 && wasGameRunning) {
                this.gameState.save();
                GameState.running = false;
            }

            paused = true;
            pendingResume = false;
            this.pauseStartTime = System.currentTimeMillis();
        }

    }

    public final void resumeGame() {
        if (paused) {
            paused = false;
            // The field now holds the pause length. A pause at 10000 ms resumed at 13000 ms gives
            // 3000, added to both GameState.totalTime and LevelScreen.pausedTotal.
            this.pauseStartTime = System.currentTimeMillis() - this.pauseStartTime;
            GameState.totalTime += this.pauseStartTime;
            pendingResume = false;
            collectGarbage();
            GameState.running = wasGameRunning;
            // In state 10 the game is saved, and begin and finish run around a collection.
            // Failures are only printed, so the pause time below is still added.
            if (this.state == 10) {
                try {
                    this.gameState.save();
                    this.gameState.begin();
                    collectGarbage();
                    this.gameState.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LevelScreen.pausedTotal += this.pauseStartTime;
        }

    }
}
