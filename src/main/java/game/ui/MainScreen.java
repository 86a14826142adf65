/*
 * Runs the game's front-end menus as one state machine. The static state field picks which screen
 * paint draws and how onKey reacts, and both methods read and write the same static cursors, flags
 * and GameAssets tables. A Timer started by startTimer flips two blink flags every 100 ms and
 * steps the splash logos, so it touches that shared state from its own thread. The screens are the
 * title, the main menu, a two-page setup before a game, options, a name editor, three slot lists
 * edited through slotTable, help and rules text laid out by wordWrap, and a pause overlay.
 * Finishing setup hands over by setting canvas.state to 11, and edits made under options are
 * written out through saveProgress.
 */
package game.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Nearly all navigation state is static, so it is shared by every instance and outlives any one of
 * them; the constructor and reset put the cursors back to their starting values.
 */
public final class MainScreen {

    // 內部常數（索引與規格）
    private static final int GRID_W = 128;
    private static final int GRID_H = 112;

    // 軟鍵按鍵碼
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    /**
     * These are the values held in state and matched by the switch statements in paint and onKey.
     * Only equality matters, so the numbers do not follow the order of the screens.
     */
    private static final int S_MAIN = 1;
    private static final int S_START = 4;
    private static final int S_CLEAR = 8;
    private static final int S_HELP = 17;
    private static final int S_RULES = 18;
    private static final int S_OPTIONS = 5;
    private static final int S_AMOUNTS = 11;
    private static final int S_NAMES = 10;
    private static final int S_RADII = 14;
    private static final int S_POWERS = 15;

    private static final int S_TITLE = 0;
    private static final int S_FAIL = 16;

    private static final int S_TUTORIAL = 12;
    private static final int S_CREDITS = 13;

    /**
     * Logo sequence: each timer step and each key press in this state advance phase, and after the
     * third logo the state becomes S_TITLE.
     */
    private static final int S_SPLASH = 20;

    // 欄位位置（兩欄）
    private final int colLeft = (GameCanvas.screenWidth - 128) / 3;
    /**
     * The second column begins one more gap after the first column's 64 pixels, so the 176-pixel
     * example gives 16 * 2 + 64 = 96 and leaves 16 pixels on the right.
     */
    private final int colNext = colLeft * 2 + 64;

    // 捲動與視窗
    private int boundTop = 20;
    /**
     * First slotTable row shown in each column when the list has to scroll; drawSlotList works it
     * out again on every paint from selectedSlot.
     */
    private int scrollTop = 0;
    /**
     * Number of 17-pixel list rows that fit after 8 + 2 * 20 + 15 = 63 pixels of header and
     * footer. A 160-pixel screen gives 97 / 17 = 5 rows; a 208-pixel screen gives 145 / 17 = 8,
     * which turns scrolling off.
     */
    private int visibleRows = (GameCanvas.screenHeight - (8 + boundTop * 2 + 15)) / 17;
    /**
     * Half of the pixels left over below those rows, used to centre the list and to place the down
     * arrow; for 160 pixels it is (160 - 63 - 85) / 2 = 6.
     */
    private int leaveMargin = (GameCanvas.screenHeight - (8 + boundTop * 2 + 15 + visibleRows * 17)) / 2;

    // 列表與位置圖示表
    private static int[][] slotTable;
    /**
     * Runs from 0 to 12 and wraps in onKey; any value n above 0 selects slotTable row n - 1.
     */
    private static int selectedSlot = 0; // 0=標題列，1~12 對應列表項目

    // 設定畫面的游標移動表（上、下、左、右）
    private static final byte[][] MOVES = new byte[][]{
        {3, 1, 8, 12}, {3, 2, 9, 13}, {1, 3, 10, 14}, {2, 1, 11, 15},
        {20, 5, 1, 8}, {4, 6, 1, 9}, {5, 7, 2, 10}, {6, 17, 3, 11},
        {11, 9, 12, 12}, {8, 10, 13, 1}, {9, 11, 14, 2}, {10, 8, 15, 3},
        {15, 13, 8, 8}, {12, 14, 1, 9}, {13, 15, 2, 10}, {14, 12, 3, 11},
        {3, 18, 17, 17}, {15, 21, 17, 17}, {3, 1, 21, 19}, {3, 1, 18, 20},
        {17, 8, 19, 21}, {17, 12, 20, 18}
    };

    /**
     * x of the labels in the name editor, set in the constructor; the field boxes mirror it and
     * end titleX pixels from the right edge.
     */
    private static byte titleX;
    /**
     * Top of the first name field: a block of 112 + 32 pixels is centred vertically and moved down
     * 10. On a 208-pixel screen that is (208 - 144) / 2 + 10 = 42.
     */
    private static final byte titleY = (byte) ((GameCanvas.screenHeight - GRID_H - 32) / 2 + 10);

    /**
     * Page of the S_START setup. Page 0 shows card faces, colours and counts; page 1 shows level,
     * time, score, speed and sound. The soft keys move between the two pages.
     */
    private static int inSubScreen = 0; //  對應子螢幕

    // 顯示與輸入
    private String[] helpLines;
    /**
     * Same layout as helpLines but for the current rules page; it is built again whenever
     * rulesPage changes.
     */
    private String[] rulesLines;

    /**
     * Public so other classes can read or set the screen. The timer thread also writes S_TITLE
     * here when the splash ends.
     */
    public static int state = 0;                 // 狀態機
    /**
     * On setup page 0 it holds a row index of MOVES. On page 1 it runs from 0 to 4 and selects the
     * option row drawn at y = 45 + cursor * 20.
     */
    private static byte cursor;                  // 設定畫面游標
    /**
     * While this is true, up and down change the face of the card under the cursor instead of
     * moving, and paint keeps tick set so the face arrows stay visible.
     */
    private static boolean faceEditMode;         // 設定畫面是否正在切換卡面
    /**
     * Runs from 0 to 2 and wraps; page n shows texts[50 + n] in upper case.
     */
    private static int rulesPage = 0;            // 規則頁索引
    /**
     * Index of the first rules line shown. onKey keeps it at 0 or above, and paint pulls it back
     * when it runs past the end.
     */
    private static int rulesScroll = 0;          // 規則捲動
    /**
     * Help counterpart of rulesScroll, limited the same way by onKey and paint.
     */
    private static int helpScroll = 0;           // 說明捲動
    // 是否顯示離開提示
    private static boolean exitPromptVisible = false;
    /**
     * Only advanced while state is S_SPLASH and the game is not paused.
     */
    private static int phase = 0;                // S_SPLASH 片頭圖片標記
    private static int splashTick = 0;           // S_SPLASH 片頭圖片計時

    // 底部提示位置
    private static short promptY;

    /**
     * The timer flips it every 100 ms and drawSlotList flips it again on each call. paint clears
     * it while paused and forces it on during face editing. isBlink and setBlink read and write
     * this same flag.
     */
    private static boolean tick = false;         // 游標閃爍
    /**
     * Only decides the colour of the character cursor in the name editor.
     */
    private static boolean winkTick = false;     // 文字閃爍

    /**
     * Five 8-character edit buffers: index 0 is the top field, 1 to 4 the four fields below it.
     * The entries stay null until the options screen fills them just before it opens the name
     * editor.
     */
    public String[] nameBuffers;
    /**
     * Provides frameDelta for the star animation, and is where this class sets state 11, calls
     * resumeGame and sets exitRequested.
     */
    private GameCanvas canvas;

    /**
     * Adds up canvas.frameDelta across drawBackground calls and wraps to 0 at MAX; the stars move
     * only on calls where it has just wrapped.
     */
    private int frame_count;
    /**
     * One row per background star: {x, y, signed horizontal step}.
     */
    private int[][] star_array;
    /**
     * Main menu row from 0 to 4, wrapping at both ends; texts[7 + row] is its label.
     */
    private static byte menuCursor;
    /**
     * MAX is equal to INTERVAL, the amount of frame_count between two star steps.
     */
    private final int INTERVAL = 100;
    private final int MAX = INTERVAL;

    /**
     * Character column being edited, from 0 to 7, with no wrap.
     */
    private static int dialogCursor = 0;
    private static int dialogPos = 0; // 0=標題, 1~4=標題1..4
    /**
     * While this is true, up and down change the character under dialogCursor instead of moving
     * between fields.
     */
    private static boolean isDialogMode = false; // 是否在文字編輯模式

    /**
     * Options row from 0 to 2: names, slot lists, music.
     */
    private static int optionIndex = 0;

    /**
     * Used here only for randomInt when placing stars and on quick start.
     */
    private GameAssets assets;

    /**
     * Resets the cursors, places the background stars, clears the scroll and splash counters and
     * works out the label column of the name editor. GameAssets fonts and texts must already be
     * loaded, because the last step measures them.
     */
    public MainScreen(GameCanvas canvas, GameAssets assets) {
        this.canvas = canvas;
        this.assets = assets;

        reset();

        state = S_TITLE;
        tick = true;

        // The five entries stay null until the options screen fills them, before the name editor
        // is opened.
        this.nameBuffers = new String[5];

        // 背景星星：x、y、速度
        star_array = new int[5][3];
        // Each star starts at a random x between 0 and about the width plus 10, and a random y
        // above the bottom 20 pixels.
        for (int i = 0; i < star_array.length; i++) {
            star_array[i][0] = assets.randomInt(0, GameCanvas.screenWidth + 10);
            star_array[i][1] = assets.randomInt(0, GameCanvas.screenHeight - 20);
            // A coin flip picks the sign, so a star drifts left or right by 1 or 2 pixels per
            // step.
            if (assets.randomInt(0, 1) == 1) {
                star_array[i][2] = assets.randomInt(1, 2);
            } else {
                star_array[i][2] = -assets.randomInt(1, 2);
            }
        }
        frame_count = 0;

        // Rows beyond 12 exist so the right column of drawSlotList can read indexes up to 8 + end
        // - 1 = 15 and find the -2 marker there.
        slotTable = new int[18][3];
        selectedSlot = 0;
        rulesPage = 0;
        rulesScroll = 0;
        inSubScreen = 0;
        helpScroll = 0;
        phase = 0;
        promptY = (short) (GameCanvas.screenHeight - 20);

        // 根據選單文字長度置中標題
        int maxLen = GameAssets.labelFont.textWidth(GameAssets.texts[18] + " 4") + 4;
        maxLen = Math.max(maxLen, GameAssets.labelFont.textWidth(GameAssets.texts[17]) + 4);
        // Splits the space not used by the 81-pixel field and the label into thirds. Width 176 and
        // maxLen 50 give (176 - 81 - 50 - 1) / 3 = 14, so labels start at 14 and fields at 176 -
        // 14 - 81 = 81.
        titleX = (byte) ((GameCanvas.screenWidth - 81 - maxLen - 1) / 3);
    }

    /**
     * Starts a new Timer thread that runs the blink and splash task at a fixed 100 ms rate with no
     * initial delay; stopTimer ends it.
     */
    public final void startTimer() {
        // 建立計時器
        timerTask = new TimerTask() {
            public final void run() {
                // Both flags flip on every run, so each is on for 100 ms and off for 100 ms unless
                // paint or drawSlotList also changes it.
                setBlink(!isBlink()); // 切換閃爍狀態
                setHighlight(!isHighlight()); // 切換字串高亮狀態

                // Time spent paused does not count toward how long a logo stays up.
                if (state == S_SPLASH && !GameCanvas.paused) {

                    nextSplashTick();

                    // splashTick has to reach 11, so each logo lasts about 1.1 s: after the 11th
                    // run the counter restarts and phase moves on. One step after phase 2, phase
                    // goes back to 0 and the title screen is shown.
                    if (getSplashTick() > 10) {
                        setSplashTick(0);
                        nextPhase();

                        if (getPhase() > 2) {
                            setPhase(0);
                            state = S_TITLE;
                        }
                    }
                }
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 100); // 每 100 毫秒執行一次
    }

    private Timer timer; // 計時器
    private TimerTask timerTask; // 計時器 Task

    /**
     * Cancelling the Timer stops further runs. Clearing both references lets startTimer build new
     * ones, and System.gc only asks for a collection.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }

        System.gc();
    }

    /**
     * Fills the base colour, draws the screen picked by state, then draws the pause overlay on top
     * when paused. Any exception raised while drawing is caught and only ends that frame.
     */
    public final void paint(Graphics g) {
        final int width = GameCanvas.screenWidth;
        final int height = GameCanvas.screenHeight;
        String str = new String();

        try {
            g.setColor(92, 81, 186);
            g.fillRect(0, 0, width, height);

            // While paused, both blink flags are cleared every frame, so the screen under the
            // overlay shows its highlights in their off phase.
            if (GameCanvas.paused) {
                tick = false;
                winkTick = false;
            }

            switch (state) {
                case S_TITLE:
                    // 標題畫面
                    g.drawImage(GameAssets.titleImage, width / 2 - GameAssets.titleImage.getWidth() / 2, height / 2 - GameAssets.titleImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

                    g.setColor(16776960);

                    if (exitPromptVisible) {
                        str = GameAssets.texts[56];
                        GameAssets.labelFont.drawText(g, str, width / 2 - GameAssets.labelFont.textWidth(str) / 2, promptY);
                    }

                    // 外框與軟體鍵
                    GameAssets.drawFrame(g);
                    GameAssets.drawSoftKeys(g);

                    break;

                case S_MAIN:
                    // 主選單
                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    // While the exit prompt shows, tick is cleared for this frame so the selection
                    // does not blink.
                    if (exitPromptVisible) {
                        tick = false;
                    }

                    drawBackground(g);

                    g.drawImage(GameAssets.titleImage, width >> 1, 5, Graphics.TOP | Graphics.HCENTER);

                    for (int i = 0; i < 5; i++) {
                        if (menuCursor == i) {
                            if (tick) {
                                str = ">> " + GameAssets.texts[7 + i] + " <<";
                            } else {
                                str = GameAssets.texts[7 + i];
                            }
                        } else {
                            str = GameAssets.texts[7 + i];
                        }
                        GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), GameAssets.menuSpacing * i + GameAssets.menuTop);
                    }

                    g.setColor(16777215);

                    if (exitPromptVisible) {
                        str = GameAssets.texts[56];
                    } else {
                        str = "";
                    }
                    GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), promptY);

                    // 外框與軟體鍵
                    GameAssets.drawFrame(g);
                    GameAssets.drawSoftKeys(g);

                    break;

                // Setup page: a header, then either the card grid on page 0 or the option rows on
                // page 1; soft keys are shown only when the cards are valid.
                case S_START:  // 開始前的設定畫面
                    // Keeps the face arrows visible while a face is being edited.
                    if (faceEditMode) {
                        tick = true;
                    }

                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    drawBackground(g);

                    // Header texts[8] followed by the page number counted from 1.
                    str = GameAssets.texts[8] + " " + (inSubScreen + 1);
                    GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), 8);

                    if (inSubScreen == 0) {
                        // 卡面、數量、顏色
                        int left = (width - 71 - GameAssets.labelFont.textWidth("0/0")) >> 2;
                        // The count column comes after two gaps and the 62 pixels of face and
                        // indicator boxes.
                        int countX = (left << 1) + 62;

                        str = GameAssets.texts[17];
                        GameAssets.labelFont.drawText(g, str, left, 30);

                        str = GameAssets.texts[42];
                        GameAssets.labelFont.drawText(g, str, countX - 6, 30);

                        // Sum of all four counts, shown against the limit of 9 that onKey
                        // enforces.
                        int total = GameAssets.cardCount[0] + GameAssets.cardCount[1] + GameAssets.cardCount[2] + GameAssets.cardCount[3];
                        str = total + "/9";
                        GameAssets.labelFont.drawText(g, str, countX, 43);

                        str = GameAssets.texts[41];
                        GameAssets.labelFont.drawText(g, str, GameCanvas.screenWidth - left - (GameAssets.labelFont.textWidth(str) >> 1) - 3, 30);

                        // Each card row is 25 pixels high from y 70: a 50-pixel name box, a
                        // 10-pixel indicator box, the count, and a colour swatch at the right
                        // margin.
                        for (int i = 0; i < 4; i++) {
                            drawBox(g, left, 70 + i * 25, 50, 15);
                            drawBox(g, left + 52, 70 + i * 25, 10, 15);

                            // Faces 0 to 3 show H in the indicator, faces 4 to 8 show their value
                            // minus 3 (1 to 5), and face 9 shows nothing.
                            switch (GameAssets.cardFace[i]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    GameAssets.textFont.drawText(g, "H", left + 55, 73 + i * 25);
                                    break;

                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    GameAssets.textFont.drawText(g, "" + (GameAssets.cardFace[i] - 3), left + 55, 73 + i * 25);
                                    break;

                                default:
                                    break;
                            }

                            // Face 9 is the empty card and gets no name. Other faces read
                            // slotNames at face * 5, so face 2 uses entry 10.
                            if (GameAssets.cardFace[i] < 9) {
                                GameAssets.textFont.drawText(g, GameUtil.slotNames[GameAssets.cardFace[i] * 5], left + 3, 73 + i * 25);
                            }

                            drawBox(g, width - left - 9, 73 + i * 25, 9, 9);
                            // Swatch colour comes from colorTable, indexed by the card's colour (0
                            // to 3).
                            g.setColor(GameAssets.colorTable[GameAssets.cardColor[i]]);
                            g.fillRect(width - left - 8, 74 + i * 25, 8, 8);

                            // The outline of the focused colour box blinks with tick.
                            if (cursor == i + 8 && tick) {
                                g.setColor(16777215);
                                g.drawRect(width - left - 9, 73 + i * 25, 9, 9);
                            }

                            // A focused count is drawn only while tick is off, so it blinks.
                            if (cursor == i + 12) {
                                if (!tick) {
                                    GameAssets.labelFont.drawText(g, GameAssets.cardCount[i] + "/4", countX, 69 + i * 25);
                                }
                            } else {
                                GameAssets.labelFont.drawText(g, GameAssets.cardCount[i] + "/4", countX, 69 + i * 25);
                            }
                        }

                        // Face box outline for cursor 0 to 3; while the face is being edited,
                        // arrows are also drawn above and below the box.
                        if (tick) {
                            if (cursor < 4) {
                                g.setColor(16777215);
                                g.drawRect(left, 70 + cursor * 25, 50, 15);
                            }
                            if (faceEditMode) {
                                GameAssets.arrows.draw(g, 0, left + 20, 63 + cursor * 25);
                                GameAssets.arrows.draw(g, 1, left + 20, 87 + cursor * 25);
                            }
                        }

                        // 底部提示
                        switch (cursor) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                str = GameAssets.texts[40];
                                GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), promptY);
                                break;

                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                str = GameAssets.texts[41];
                                GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), promptY);
                                break;

                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                str = GameAssets.texts[42];
                                GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), promptY);
                                break;

                            default:
                                break;
                        }
                    } else {
                        // 遊戲選項
                        int labelX;
                        // For language indexes 1 and 4 the time label with a two-digit value sets
                        // the reference width; otherwise it is the score label with a three-digit
                        // value. Labels start where that width is centred, and values are
                        // right-aligned to width - labelX.
                        if (GameAssets.languageIndex != 1 && GameAssets.languageIndex != 4) {
                            labelX = (width - GameAssets.labelFont.textWidth(GameAssets.texts[21] + ":   100")) >> 1;
                        } else {
                            labelX = (width - GameAssets.labelFont.textWidth(GameAssets.texts[20] + ": 30")) >> 1;
                        }

                        // The >> marker before the focused row blinks with tick.
                        if (tick) {
                            str = ">>";
                            GameAssets.labelFont.drawText(g, str, labelX - GameAssets.labelFont.textWidth(str) - 2, 45 + cursor * 20);
                        }

                        str = GameAssets.texts[19] + ":";
                        GameAssets.labelFont.drawText(g, str, labelX, 45);
                        str = "" + GameAssets.getLevelValue();
                        GameAssets.labelFont.drawText(g, str, width - GameAssets.labelFont.textWidth(str) - labelX, 45);

                        str = GameAssets.texts[20] + ":";
                        GameAssets.labelFont.drawText(g, str, labelX, 65);
                        // Time is shown divided by 60, so a stored 120 reads as 2.
                        str = "" + GameAssets.getTimeValue() / 60;
                        GameAssets.labelFont.drawText(g, str, width - GameAssets.labelFont.textWidth(str) - labelX, 65);

                        str = GameAssets.texts[21] + ":";
                        GameAssets.labelFont.drawText(g, str, labelX, 85);
                        // scoreIndex values 0 to 2 show 100, 150 or 200.
                        str = "" + (100 + GameAssets.scoreIndex * 50);
                        GameAssets.labelFont.drawText(g, str, width - GameAssets.labelFont.textWidth(str) - labelX, 85);

                        str = GameAssets.texts[22] + ":";
                        GameAssets.labelFont.drawText(g, str, labelX, 105);
                        // speedLevel values 0 and 1 show as 1 and 2.
                        str = "" + (GameAssets.speedLevel + 1);
                        GameAssets.labelFont.drawText(g, str, width - GameAssets.labelFont.textWidth(str) - labelX, 105);

                        str = GameAssets.texts[45] + ":";
                        GameAssets.labelFont.drawText(g, str, labelX, 125);
                        if (GameAssets.soundOn) {
                            str = GameAssets.texts[43];
                        } else {
                            str = GameAssets.texts[44];
                        }
                        GameAssets.labelFont.drawText(g, str, width - GameAssets.labelFont.textWidth(str) - labelX, 125);
                    }

                    // Soft keys appear only when isValid passes. Because isValid also clamps card
                    // counts, every repaint of this screen brings them into range.
                    if (isValid()) {
                        if (inSubScreen == 0) {
                            GameAssets.drawSoftKeys(g);
                        } else {
                            GameAssets.drawSoftKeys(g);
                        }
                    }

                    if (inSubScreen == 0) {
                        GameAssets.drawFrame(g);
                    } else {
                        GameAssets.drawFrame(g);
                    }

                    break;

                // These states draw only a background and the frame.
                case S_TUTORIAL:
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    // 外框
                    GameAssets.drawFrame(g);

                    break;

                case S_FAIL:
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    // 外框
                    GameAssets.drawFrame(g);

                    break;

                case S_CREDITS:
                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    // 外框
                    GameAssets.drawFrame(g);

                    break;

                // phase picks one of three logos, each centred on its own background colour; any
                // other phase value leaves only the base fill.
                case S_SPLASH:
                    switch (phase) {
                        case 0:
                            g.setColor(16777215);
                            g.fillRect(0, 0, width, height);
                            GameAssets.splashLogo1.draw(g, 0, (width >> 1) - (GameAssets.splashLogo1.cellWidth >> 1), (height >> 1) - (GameAssets.splashLogo1.height >> 1));
                            break;

                        case 1:
                            g.setColor(7963813);
                            g.fillRect(0, 0, width, height);
                            GameAssets.splashLogo2.draw(g, 0, (width >> 1) - (GameAssets.splashLogo2.cellWidth >> 1), (height >> 1) - (GameAssets.splashLogo2.height >> 1));
                            break;

                        case 2:
                            g.setColor(3628466);
                            g.fillRect(0, 0, width, height);
                            GameAssets.splashLogo3.draw(g, 0, (width >> 1) - (GameAssets.splashLogo3.cellWidth >> 1), (height >> 1) - (GameAssets.splashLogo3.height >> 1));
                            break;

                        default:
                            break;
                    }

                    break;

                // Name editor: a top field and four numbered fields, each 8 characters in 10-pixel
                // cells.
                case S_NAMES:
                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    drawBackground(g);

                    // 大橫幅
                    str = GameAssets.texts[12];
                    GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1) - 1, 8);

                    // 對話標題
                    int offsetX = width - titleX - 81;

                    g.setColor(9211020);
                    g.drawRect(offsetX, titleY, 81, 11);
                    g.setColor(5910339);
                    g.fillRect(offsetX + 1, titleY + 1, 80, 10);

                    g.setColor(16776960);
                    str = GameAssets.texts[17];
                    GameAssets.labelFont.drawText(g, str, titleX - 2, titleY - 2);

                    // nameBuffers[0] must hold at least 8 characters; each one is drawn in its own
                    // 10-pixel cell.
                    for (int i = 0; i < 8; i++) {
                        str = new StringBuffer().append("").append(nameBuffers[0].charAt(i)).toString();
                        GameAssets.textFont.drawText(g, str, offsetX + 1 + (i * 10) + 2, titleY + 1);
                    }

                    // The outline of the selected field blinks.
                    if (dialogPos == 0 && isBlink()) {
                        g.setColor(16777215);
                        g.drawRect(offsetX, titleY, 81, 11);
                    }

                    // 四個對話框
                    for (int i = 0; i < 4; i++) {
                        g.setColor(9211020);
                        g.drawRect(offsetX, titleY + 32 + i * 28, 81, 11);
                        g.setColor(5910339);
                        g.fillRect(offsetX + 1, titleY + 32 + i * 28 + 1, 80, 10);

                        g.setColor(16776960);
                        str = GameAssets.texts[18] + " " + (i + 1);
                        GameAssets.labelFont.drawText(g, str, titleX - 2, titleY + 32 + i * 28 - 2);

                        for (int j = 0; j < 8; j++) {
                            str = new StringBuffer().append("").append(nameBuffers[i + 1].charAt(j)).toString();
                            GameAssets.textFont.drawText(g, str, offsetX + 1 + (j * 10) + 2, titleY + 32 + i * 28 + 1);
                        }

                        if (dialogPos == i + 1 && isBlink()) {
                            g.setColor(16777215);
                            g.drawRect(offsetX, titleY + 32 + i * 28, 81, 11);
                        }

                    }

                    // 編輯中的字元游標
                    if (isDialogMode) {
                        if (isHighlight()) {
                            g.setColor(16777215);
                        } else {
                            g.setColor(16776960);
                        }

                        if (dialogPos != 0) {
                            g.drawRect(offsetX + dialogCursor * 10, titleY + 32 + (dialogPos - 1) * 28, 10, 11);
                            GameAssets.arrows.draw(g, 0, offsetX + dialogCursor * 10, titleY + 32 + (dialogPos - 1) * 28 - 8);
                            GameAssets.arrows.draw(g, 1, offsetX + dialogCursor * 10, titleY + 32 + (dialogPos - 1) * 28 + 14);
                        } else {
                            g.drawRect(offsetX + dialogCursor * 10, titleY, 10, 11);
                            GameAssets.arrows.draw(g, 0, offsetX + dialogCursor * 10, titleY - 8);
                            GameAssets.arrows.draw(g, 1, offsetX + dialogCursor * 10, titleY + 14);
                        }
                    }

                    // 軟體鍵
                    GameAssets.drawSoftKeys(g);

                    break;

                // The three slot lists share drawSlotList. Its argument picks only the title text
                // and meter style, not the savedLayout column being edited.
                case S_AMOUNTS:
                    drawSlotList(g, SCREEN_LOADSLOT);
                    break;

                case S_RADII:
                    drawSlotList(g, SCREEN_SAVESLOT);
                    break;

                case S_POWERS:
                    drawSlotList(g, SCREEN_CLEARSLOT);
                    break;

                // Options: three rows, texts[12] to texts[14]; the music row has its state
                // appended.
                case S_OPTIONS:
                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    drawBackground(g);

                    // 大橫幅
                    str = GameAssets.texts[9];
                    GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), 8);

                    // 根據狀態格式化選單文字
                    if (GameAssets.musicOn) {
                        str = GameAssets.texts[15];
                    } else {
                        str = GameAssets.texts[16];
                    }

                    // 繪製選單項
                    for (int i = 0; i < 3; i++) {
                        String scombo = GameAssets.texts[12 + i];

                        if (i == 2) {
                            scombo += ": " + str;
                        }

                        // The focused row gets >> << markers while the blink flag is on.
                        if (optionIndex == i && isBlink()) {
                            if (i == 2) {
                                scombo = ">> " + GameAssets.texts[12 + i] + ": " + str + " <<";
                            } else {
                                scombo = ">> " + GameAssets.texts[12 + i] + " <<";
                            }
                        }

                        GameAssets.labelFont.drawText(g, scombo, (width >> 1) - (GameAssets.labelFont.textWidth(scombo) >> 1) - 1, GameAssets.menuSpacing * i + GameAssets.menuTop);

                    }
                    g.setColor(16777215);

                    // 外框與軟體鍵
                    GameAssets.drawFrame(g);

                    // Soft keys are hidden while the music row is focused; onKey does not let the
                    // right soft key toggle music.
                    if (optionIndex != 2) {
                        GameAssets.drawSoftKeys(g);
                    }

                    break;

                case S_CLEAR:
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    GameAssets.drawFrame(g);

                    break;

                case S_HELP:
                    g.setColor(102, 91, 196);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    drawBackground(g);

                    // Three header lines, texts[1] to texts[3], 15 pixels apart.
                    for (int i = 0; i < 3; i++) {
                        str = GameAssets.texts[1 + i];
                        GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), 5 + i * (8 + 7));
                    }

                    drawBox(g, 10, 30 + 32, width - 20, height - (30 + 22) - 35);

                    // Number of 8-pixel rows that fit the text box; 208 pixels give 208 - 52 - 37
                    // = 119, and 119 >> 3 = 14 rows.
                    int helpTextHeight = height - (30 + 22) - 37;
                    int helpRows = helpTextHeight >> 3;
                    int helpEnd = helpScroll + helpRows;

                    // Scrolling past the end pulls helpScroll back so the last page fills the box;
                    // onKey limits it only at 0.
                    if (helpEnd > helpLines.length - 1) {
                        helpEnd = helpLines.length - 1;
                        helpScroll = helpEnd - helpRows;
                    }

                    int helpRow = 0;
                    for (int i = helpScroll; i < helpEnd; i++) {
                        GameAssets.textFont.drawText(g, helpLines[i], 14, 30 + 32 + 2 + helpRow * 8);
                        helpRow++;
                    }

                    // Arrows show when more text lies above or below the box.
                    if (helpScroll != 0) {
                        GameAssets.arrows.draw(g, 0, (width >> 1) - 4, (30 + 22) + 2);
                    }

                    if (helpEnd < helpLines.length - 1) {
                        GameAssets.arrows.draw(g, 1, (width >> 1) - 4, height - 15);
                    }

                    GameAssets.drawFrame(g);
                    break;

                case S_RULES:
                    g.setColor(92, 81, 186);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    drawBackground(g);

                    // The page title gets < > markers in the on phase, showing that left and right
                    // change page.
                    if (isBlink()) {
                        str = "< " + GameAssets.texts[11] + " " + (rulesPage + 1) + " >";
                    } else {
                        str = GameAssets.texts[11] + " " + (rulesPage + 1);
                    }

                    GameAssets.labelFont.drawText(g, str, (width >> 1) - (GameAssets.labelFont.textWidth(str) >> 1), 8);

                    drawBox(g, 10, 32, width - 20, height - 54);

                    // Rows are (height - 58) >> 3, so 208 gives 18.
                    int rulesTextHeight = height - 58;
                    int rulesRows = rulesTextHeight >> 3;
                    int rulesEnd = rulesScroll + rulesRows;

                    // When a page fits entirely, scroll goes back to 0; otherwise it is pulled
                    // back so the last line sits at the bottom.
                    if (rulesEnd > rulesLines.length - 1) {
                        rulesEnd = rulesLines.length - 1;

                        if (rulesRows >= rulesLines.length - 1) {
                            rulesScroll = 0;
                        } else {
                            rulesScroll = rulesEnd - rulesRows;
                        }
                    }

                    int rulesRow = 0;
                    for (int i = rulesScroll; i < rulesEnd; i++) {
                        GameAssets.textFont.drawText(g, rulesLines[i], 14, 34 + rulesRow * 8);
                        rulesRow++;
                    }

                    if (rulesScroll != 0) {
                        GameAssets.arrows.draw(g, 0, (width >> 1) - 4, 32 - 8);
                    }

                    if (rulesEnd < rulesLines.length - 1) {
                        GameAssets.arrows.draw(g, 1, (width >> 1) - 4, height - 15);
                    }

                    GameAssets.drawFrame(g);
                    break;

                default:
                    break;
            }

            // The overlay is drawn last so it covers whichever screen is active.
            if (GameCanvas.paused) {
                drawPauseScreen(g);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Arguments to drawSlotList and loadSlots; loadSlots maps them to savedLayout columns in its
     * own order.
     */
    private final static byte SCREEN_SAVESLOT = 0;
    private final static byte SCREEN_LOADSLOT = 1;
    private final static byte SCREEN_CLEARSLOT = 2;

    // 重設
    public final void reset() {
        menuCursor = 0;
        optionIndex = 0;
        dialogPos = 0;
        isDialogMode = false;
        dialogCursor = 0;

        cursor = 0;
        faceEditMode = false;

        usedFaces = 0;
        usedFaces |= 1 << GameAssets.cardFace[0];
    }

    // 若相鄰兩張卡顏色皆不同，交換第 3、4 張卡
    private void checkColorOrder() {
        if (GameAssets.cardColor[0] == GameAssets.cardColor[3]) {
            return;
        }
        if (GameAssets.cardColor[0] == GameAssets.cardColor[1]) {
            return;
        }
        if (GameAssets.cardColor[1] == GameAssets.cardColor[2]) {
            return;
        }
        if (GameAssets.cardColor[2] == GameAssets.cardColor[3]) {
            return;
        }
        swapLastCards();
    }

    /**
     * Swaps face, colour and count of cards 2 and 3 together, so each card keeps its own
     * attributes.
     */
    private void swapLastCards() {
        int face = GameAssets.cardFace[3];
        int color = GameAssets.cardColor[3];
        int count = GameAssets.cardCount[3];
        GameAssets.cardFace[3] = GameAssets.cardFace[2];
        GameAssets.cardColor[3] = GameAssets.cardColor[2];
        GameAssets.cardCount[3] = GameAssets.cardCount[2];
        GameAssets.cardFace[2] = face;
        GameAssets.cardColor[2] = color;
        GameAssets.cardCount[2] = count;
    }

    /**
     * Decides whether setup may go on, and also fixes counts as it goes: every card with a face
     * below 9 gets at least 1, and face 9 gets 0. Passing needs at least two non-empty cards, at
     * least two colour runs and at least one face below 4. Faces 0,5,9,9 with colours 1,1 fail on
     * colour runs.
     */
    private boolean isValid() {
        // 依使用中的數字／顏色判斷是否可開始遊戲
        boolean flag = true;
        int numbers = 0;
        int lastColor = -1;
        int diffColor = 0;
        int hasSmall = 0;

        for (int i = 0; i < 4; i++) {
            if (GameAssets.cardFace[i] < 9) {
                if (GameAssets.cardCount[i] < 1) {
                    GameAssets.cardCount[i] = 1;
                }
            } else {
                GameAssets.cardCount[i] = 0;
            }

            if (GameAssets.cardFace[i] < 9) {
                numbers++;

                // This counts colour changes along the non-empty cards, not distinct colours.
                // lastColor starts at -1, so the first card counts as one run and each later card
                // whose colour differs from the previous non-empty card adds one; colours 2,2,3
                // give 2.
                if (GameAssets.cardColor[i] != lastColor) {
                    diffColor++;
                    lastColor = GameAssets.cardColor[i];
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            // Faces 0 to 3 are the ones shown with H during setup, and at least one is required.
            if (GameAssets.cardFace[i] < 4) {
                hasSmall++;
            }
        }

        if (numbers < 2) {
            flag = false;
        }

        if (diffColor < 2) {
            flag = false;
        }

        if (hasSmall == 0) {
            flag = false;
        }

        return flag;
    }

    // 依寬度換行，'|' 為強制換行
    private static String[] wordWrap(ImageFont font, String txt, int width, int height, int lineSp) {
        int ymax = height / (font.height + lineSp) + 10;
        String[] lines = new String[ymax];
        String line = "";
        int start = 0;
        int last = 0;
        int y = 0;

        for (int i = 0; i < txt.length(); i++) {
            char ch;

            // A space is remembered as the latest point where a break can go.
            if ((ch = txt.charAt(i)) == ' ') {
                last = i;
            }

            // '|' stores the text so far and starts the next line just after the bar.
            if (ch == '|') {
                lines[y] = line;
                last = start = i + 1;
                line = "";
                y++;

                if (y > ymax) {
                    return new String[]{""};
                }
            } else if ((line = line + ch).length() * 5 > width) {
                if (last > start) {
                    lines[y] = txt.substring(start, last);
                    y++;
                }
                i = (start = last + 1) - 1;
                line = "";
                last = start;
                if (y > ymax) {
                    return new String[]{""};
                }
            }
        }
        // Whatever follows the last break becomes the final line.
        lines[y] = txt.substring(start, txt.length());
        y++;
        String[] wrapped = new String[y + 1];

        for (int i = 0; i < y + 1; i++) {
            wrapped[i] = lines[i];
        }

        return wrapped;
    }

    /**
     * Draws two nested outlines and a fill that starts 2 pixels in.
     */
    private static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(9211020);
        g.drawRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(5910339);
        g.fillRect(x + 2, y + 2, width - 3, height - 3);
    }


    // 帶動畫的背景
    private void drawBackground(Graphics g) {

        frame_count += canvas.frameDelta;

        // Wrapping to 0 is the only point where stars move, so they step once for every 100 units
        // of frameDelta.
        if (frame_count >= MAX) {
            frame_count = 0;
        }

        for (int i = 0, j = 0; i < star_array.length; i++) {

            if (frame_count == 0 && !GameCanvas.paused) {
                star_array[i][0] += star_array[i][2];

                // A star leaving either side comes back at the other edge at a new random height,
                // from -50 on the left to the width plus 10 on the right.
                if (star_array[i][0] > GameCanvas.screenWidth + 10) {
                    star_array[i][0] = -50;
                    star_array[i][1] = assets.randomInt(0, GameCanvas.screenHeight - 20);
                }
                if (star_array[i][0] < -50) {
                    star_array[i][0] = GameCanvas.screenWidth + 10;
                    star_array[i][1] = assets.randomInt(0, GameCanvas.screenHeight - 20);
                }
            }

            j = 0;
            // Stars with even index use sprite frame 1 and the others frame 0.
            if (i % 2 == 0) {
                j = 1;
            }
            int px = star_array[i][0];
            int py = star_array[i][1];
            GameAssets.starSprite.draw(g, j, px, py);
        }
    }


    // 列表項目的刻度條
    private void drawMeter(Graphics g, int dx, int dy, byte index, byte flagType, boolean flag) {
        int bgColor = 0;
        int mCount = 0;
        int mSpace = 0;
        ImageFont font = GameAssets.meterSmall;

        switch (flagType) {
            case 0:
                mSpace = 44;
                mCount = 5;
                font = GameAssets.meterTiny;
                bgColor = 5025348;
                break;

            case 1:
                mSpace = 40;
                mCount = 9;
                font = GameAssets.meterSmall;
                bgColor = 2391732;
                break;

            case 2:
                mSpace = 49;
                mCount = 9;
                font = GameAssets.meterLarge;
                bgColor = 2391732;
                break;

            default:
                break;
        }

        g.setColor(bgColor);
        g.fillRect(dx + 1, dy, mSpace - 2, 13);

        for (int i = 0; i < mCount; i++) {
            if (index == -1) {
                g.setColor(36, 126, 180);
                g.fillRect(dx + 1, dy, mSpace - 2, 13);
                GameAssets.noSlotIcon.draw(g, 0, dx + 11, dy + 2);

                if (flag) {
                    GameAssets.slotArrow.draw(g, 1, dx + mSpace + 2, dy + 2);
                    GameAssets.slotArrow.draw(g, 0, dx - 28, dy + 2);
                }

            } else {
                if (i < index) {
                    font.draw(g, 1, dx + (i * font.cellWidth) + 2, dy);
                } else {
                    font.draw(g, 0, dx + (i * font.cellWidth) + 2, dy);
                }

                if (flag) {
                    GameAssets.slotArrow.draw(g, 1, dx + mSpace + 2, dy + 2);
                    GameAssets.slotArrow.draw(g, 0, dx - 28, dy + 2);
                }
            }
        }

        // The border of the selected row switches colour with tick; other rows keep a fixed
        // border.
        if (flag) {
            if (tick) {
                g.setColor(16776960);
            } else {
                g.setColor(140, 140, 140);
            }
        } else {
            g.setColor(140, 140, 140);
        }

        g.drawRect(dx, dy, mSpace - 1, 13);
    }




    // 載入列表的圖示位置與數值
    private void loadSlots(byte rowNo) {
        int flagType = 0;

        switch (rowNo) {
            case 0:
                flagType = 0;
                break;
            case 1:
                flagType = 2;
                break;
            case 2:
                flagType = 1;
                break;
        }

        // X / Y / 數值
        slotTable[0][0] = 2;
        slotTable[0][1] = 2;
        slotTable[0][2] = GameAssets.savedLayout[13][flagType];
        slotTable[1][0] = 2;
        slotTable[1][1] = GRID_W - 81;
        slotTable[1][2] = GameAssets.savedLayout[12][flagType];
        slotTable[2][0] = 32;
        slotTable[2][1] = 2;
        slotTable[2][2] = GameAssets.savedLayout[2][flagType];
        slotTable[3][0] = 32;
        slotTable[3][1] = 17;
        slotTable[3][2] = GameAssets.savedLayout[3][flagType];
        slotTable[4][0] = GRID_W - 51;
        slotTable[4][1] = GRID_W - 81;
        slotTable[4][2] = GameAssets.savedLayout[4][flagType];
        slotTable[5][0] = 17;
        slotTable[5][1] = GRID_H - 20;
        slotTable[5][2] = GameAssets.savedLayout[5][flagType];
        slotTable[6][0] = 17;
        slotTable[6][1] = 32;
        slotTable[6][2] = GameAssets.savedLayout[6][flagType];
        slotTable[7][0] = GRID_W - 81;
        slotTable[7][1] = 32;
        slotTable[7][2] = GameAssets.savedLayout[7][flagType];
        slotTable[8][0] = GRID_W - 66;
        slotTable[8][1] = 32;
        slotTable[8][2] = GameAssets.savedLayout[8][flagType];
        slotTable[9][0] = 2;
        slotTable[9][1] = GRID_W - 66;
        slotTable[9][2] = GameAssets.savedLayout[9][flagType];
        slotTable[10][0] = GRID_W - 66;
        slotTable[10][1] = GRID_W - 51;
        slotTable[10][2] = GameAssets.savedLayout[10][flagType];
        slotTable[11][0] = GRID_W - 51;
        slotTable[11][1] = GRID_W - 51;
        slotTable[11][2] = GameAssets.savedLayout[11][flagType];

        // 未使用的項目
        slotTable[12][2] = -2;
        slotTable[13][2] = -2;
        slotTable[14][2] = -2;
        slotTable[15][2] = -2;
        slotTable[16][2] = -2;
        slotTable[17][2] = -2;
    }


    /**
     * Draws the slot list being edited: a title row, then slotTable rows 0 to 7 in the left column
     * and 8 to 15 in the right, each as an icon plus a meter. Column positions come from colLeft
     * and colNext, and row y is 8 + pageX + row * 17.
     */
    private void drawSlotList(Graphics g, byte rowNo) {
        // Flipping tick here, on top of the timer, makes the highlights on these screens change at
        // the paint rate.
        tick = !tick;
        final int width = GameCanvas.screenWidth;
        final int height = GameCanvas.screenHeight;

        g.setColor(102, 91, 196);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        drawBackground(g);

        int rowMax = boundTop;

        // 標題
        String stitle = GameAssets.texts[13];
        GameAssets.labelFont.drawText(g, stitle, (width >> 1) - (GameAssets.labelFont.textWidth(stitle) >> 1), 8);

        String scombo = "";

        // The title row pulses by switching between narrow and wide spacing around the arrows
        // while selected.
        if (selectedSlot == 0) {
            if (tick) {
                scombo = "< " + GameAssets.texts[23 + rowNo] + " >";
            } else {
                scombo = "<  " + GameAssets.texts[23 + rowNo] + "  >";
            }
        } else {
            scombo = "<  " + GameAssets.texts[23 + rowNo] + "  >";
        }

        GameAssets.labelFont.drawText(g, scombo, (width >> 1) - (GameAssets.labelFont.textWidth(scombo) >> 1), 8 + rowMax);

        // pageX is 2 * 20 + leaveMargin + 10, the y where list rows start.
        int pageX = (rowMax << 1) + leaveMargin + 10;
        int end = 0;

        // 捲動控制
        if (visibleRows >= 8) {
            scrollTop = 0;
            end = 8;
        } else {
            // Slots above 8 sit in the right column, so their row is selectedSlot - 8. With 5
            // visible rows and selectedSlot 7, scrollTop 0 gives cursorTemp 5; since 7 > 5,
            // scrollTop becomes 2 and rows 2 to 6 are shown, including slotTable[6].
            int cursorTemp = scrollTop + visibleRows;
            int rowSel = selectedSlot;
            if (rowSel > 8) {
                rowSel = selectedSlot - 8;
            }

            if (rowSel > cursorTemp) {
                scrollTop = rowSel - visibleRows;
            } else if (rowSel <= scrollTop) {
                if (selectedSlot == 0) {
                    scrollTop = 0;
                } else {
                    scrollTop = rowSel - 1;
                }
            }

            end = scrollTop + visibleRows;

            // end never goes past the 8 rows of a column, and scrollTop is moved back so a full
            // window still shows.
            if (end > 8) {
                scrollTop = 8 - visibleRows;
                end = 8;
            }

            // 箭頭提示
            GameAssets.arrows.draw(g, 0, (width >> 1) - 4, pageX - 5);
            GameAssets.arrows.draw(g, 1, (width >> 1) - 4, height - leaveMargin - 5);
        }

        // 左欄
        int row = 0;

        for (int i = scrollTop; i < end; i++) {
            if (slotTable[i][2] != -2) {
                // The clip limits the icon sheet to one 16x16 cell; the sheet is shifted by the
                // row's offsets so that cell lands at the column, and the clip is then reset to
                // the full screen.
                g.setClip(colLeft, 8 + pageX + row * (8 + 9), 16, 16);
                g.drawImage(GameAssets.slotIcons, colLeft - slotTable[i][0], 8 + pageX + row * (8 + 9) - slotTable[i][1], 0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                if (selectedSlot == i + 1) {
                    drawMeter(g, colLeft + 20, 8 + pageX + row * (8 + 9) + 1, (byte) slotTable[i][2], rowNo, true);
                } else {
                    drawMeter(g, colLeft + 20, 8 + pageX + row * (8 + 9) + 1, (byte) slotTable[i][2], rowNo, false);
                }

                // row only advances for drawn entries, so skipped -2 rows leave no gap.
                row++;
            }
        }

        // 右欄
        row = 0;

        // Right column: slotTable rows 8 onward, shown with the same scroll window as the left
        // column.
        for (int newRow = 8 + scrollTop; newRow < 8 + end; newRow++) {
            if (slotTable[newRow][2] != -2) {
                g.setClip(colNext, 8 + pageX + row * (8 + 9), 16, 16);
                g.drawImage(GameAssets.slotIcons, colNext - slotTable[newRow][0], 8 + pageX + row * (8 + 9) - slotTable[newRow][1], 0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                if (selectedSlot == newRow + 1) {
                    drawMeter(g, colNext + 20, 8 + pageX + row * (8 + 9) + 1, (byte) slotTable[newRow][2], rowNo, true);
                } else {
                    drawMeter(g, colNext + 20, 8 + pageX + row * (8 + 9) + 1, (byte) slotTable[newRow][2], rowNo, false);
                }

                row++;
            }
        }

        GameAssets.drawSoftKeys(g);
    }

    // 暫停畫面
    void drawPauseScreen(Graphics g) {
        // 鋪底圖
        for (int i = 0; i < GameCanvas.screenWidth; i += 14) {
            for (int j = 0; j < GameCanvas.screenHeight; j += 14) {
                GameAssets.bgTile.draw(g, 0, i, j);
            }
        }

        // 置中標題
        GameUtil.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                GameAssets.texts[53], 16777215, true);

        String str = GameAssets.texts[54];

        GameUtil.drawText(g, GameCanvas.screenWidth - GameAssets.textFont.textWidth(str) - 5,
                GameCanvas.screenHeight - 14, str, 16777215, false);
    }


    // 鍵控
    public final void onKey(int key, int type) {
        if (GameCanvas.paused) {
            if (key == KEY_SOFT_RIGHT) {
                canvas.resumeGame();
            }
            return;
        }

        switch (state) {

            case S_TITLE:

                // Confirm exits if the prompt is up; otherwise it opens the main menu and frees
                // the splash images, which are not drawn again after this.
                if (key == Canvas.KEY_NUM5 || type == Canvas.FIRE || key == KEY_SOFT_RIGHT) {
                    if (exitPromptVisible) {
                        // 離開
                        canvas.exitRequested = true;
                    } else {
                        state = S_MAIN;
                        GameAssets.releaseSplash(); // 釋放資源

                        // 解除片頭圖片參考
                        GameAssets.splashLogo1 = null;
                        GameAssets.splashLogo2 = null;
                        GameAssets.splashLogo3 = null;
                    }
                }

                // 左軟鍵切換離開提示
                if (key == KEY_SOFT_LEFT) {
                    if (exitPromptVisible) {
                        exitPromptVisible = false;
                        break;
                    }
                    exitPromptVisible = true;
                }

                break;

            case S_MAIN:
                if (!exitPromptVisible) {
                    // Up and down wrap the five rows; they are ignored while the exit prompt
                    // shows.
                    if (key == Canvas.KEY_NUM2 || type == Canvas.UP) {
                        if (menuCursor < 1) {
                            menuCursor += 4;
                        } else {
                            menuCursor--;
                        }
                    }
                    if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {
                        if (menuCursor > 3) {
                            menuCursor -= 4;
                        } else {
                            menuCursor++;
                        }
                    }
                }

                if (key == KEY_SOFT_LEFT) { // 切換離開提示
                    if (exitPromptVisible) {
                        exitPromptVisible = false;
                    } else {
                        exitPromptVisible = true;
                    }
                }

                // Only confirm keys continue. With the prompt showing they exit instead of opening
                // a menu entry.
                if (key != Canvas.KEY_NUM5 && type != Canvas.FIRE && key != KEY_SOFT_RIGHT) {
                    break;
                }

                if (!exitPromptVisible) {
                    switch (menuCursor) {
                        // Quick start with fixed cards: card 0 gets face 0 with count 4 and card 1
                        // gets face 8 with count 4, on top of resetBoard, with random sound.
                        // Setting canvas.state to 11 hands control to the canvas.
                        case 0:
                            // 以預設設定直接開始
                            GameAssets.speedLevel = -1;
                            if (assets.randomInt(0, 1) == 1) {
                                GameAssets.soundOn = true;
                            } else {
                                GameAssets.soundOn = false;
                            }

                            GameAssets.resetBoard();
                            GameAssets.cardFace[0] = 0;
                            GameAssets.cardCount[0] = 4;
                            GameAssets.cardFace[1] = 8;
                            GameAssets.cardCount[1] = 4;

                            canvas.state = 11;
                            break;

                        // Custom game: the board is reset and setup opens on page 0 with the
                        // cursor on row 1.
                        case 1:
                            GameAssets.resetBoard();
                            GameAssets.speedLevel = 0;
                            cursor = 1;
                            state = S_START;
                            break;

                        case 2:
                            state = S_OPTIONS;
                            break;

                        case 3:
                            // Text is wrapped to the width minus 30 pixels, with a height budget
                            // of 900.
                            helpLines = wordWrap(GameAssets.textFont, GameAssets.helpText, GameCanvas.screenWidth - 30, 30 * 30, 2);

                            state = S_HELP;
                            break;

                        case 4:
                            // Rules text is upper-cased before wrapping.
                            rulesLines = wordWrap(GameAssets.textFont, GameAssets.texts[50 + rulesPage].toUpperCase(), GameCanvas.screenWidth - 30, 30 * 30, 2);
                            state = S_RULES;
                            break;

                        default:
                            break;
                    }
                    break;
                }

                canvas.exitRequested = true; // 離開
                break;

            case S_START:
                // Page 0: arrows follow MOVES unless a face is being edited.
                if (inSubScreen == 0) {
                    if (!faceEditMode) {
                        // 依移動表移動游標
                        if (key == Canvas.KEY_NUM2 || type == Canvas.UP) {
                            cursor = MOVES[cursor][0];
                        }
                        if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {
                            cursor = MOVES[cursor][1];
                        }
                        if (key == Canvas.KEY_NUM4 || type == Canvas.LEFT) {
                            cursor = MOVES[cursor][2];
                        }
                        if (key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) {
                            cursor = MOVES[cursor][3];
                        }
                    } else {
                        // Up and down step the face while editing, skipping faces already in use;
                        // card 0's face is not changed here.
                        if ((key == Canvas.KEY_NUM2 || type == Canvas.UP) && cursor != 0) {
                            prevFace();
                        }
                        if ((key == Canvas.KEY_NUM8 || type == Canvas.DOWN) && cursor != 0) {
                            nextFace();
                        }
                    }

                    if (key == Canvas.KEY_NUM5 || type == Canvas.FIRE) {
                        switch (cursor) {
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Colour cycles through 0 to 3.
                                if (++GameAssets.cardColor[cursor - 8] >= 4) {
                                    GameAssets.cardColor[cursor - 8] = 0;
                                }
                                break;

                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                // Below the total of 9 a count goes up and wraps from 4 back to 1.
                                // At 9, only counts of 2 or more can be pressed, and they drop to
                                // 1. Counts 4,4,1,0 pressed on card 0 give 1,4,1,0.
                                if (GameAssets.cardCount[0] + GameAssets.cardCount[1] + GameAssets.cardCount[2] + GameAssets.cardCount[3] < 9) {
                                    if (++GameAssets.cardCount[cursor - 12] >= 5) {
                                        GameAssets.cardCount[cursor - 12] = 1;
                                    }
                                    break;
                                }
                                if (GameAssets.cardCount[cursor - 12] >= 2) {
                                    GameAssets.cardCount[cursor - 12] = 1;
                                }
                                break;

                            // Any other cursor value, including the face boxes, turns face editing
                            // on or off.
                            default:
                                faceEditMode = !faceEditMode;
                                break;
                        }
                    }
                } else {
                    // Page 1 rows 0 to 4 wrap at both ends.
                    if (key == Canvas.KEY_NUM2 || type == Canvas.UP) {
                        cursor--;
                        if (cursor < 0) {
                            cursor += 5;
                        }
                    }
                    if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {
                        cursor++;
                        if (cursor > 4) {
                            cursor -= 5;
                        }
                    }

                    if (key == Canvas.KEY_NUM5 || type == Canvas.FIRE) {
                        switch (cursor) {
                            case 0:
                                // Level and time each cycle through 0 to 5, score through 0 to 2,
                                // speed through 0 to 1, and sound toggles.
                                if (++GameAssets.levelIndex >= 6) {
                                    GameAssets.levelIndex = 0;
                                }
                                break;

                            case 1:
                                if (++GameAssets.timeIndex >= 6) {
                                    GameAssets.timeIndex = 0;
                                }
                                break;

                            case 2:
                                if (++GameAssets.scoreIndex >= 3) {
                                    GameAssets.scoreIndex = 0;
                                }
                                break;

                            case 3:
                                if (++GameAssets.speedLevel >= 2) {
                                    GameAssets.speedLevel = 0;
                                }
                                break;

                            case 4:
                                GameAssets.soundOn = !GameAssets.soundOn;
                                break;

                            default:
                                break;
                        }
                    }
                }

                // The right soft key works only when the cards pass isValid. On page 0 it goes to
                // page 1; on page 1 it fixes the colour order and starts at level 0.
                if (key == KEY_SOFT_RIGHT && isValid()) {
                    if (inSubScreen == 0) {
                        inSubScreen++;
                        cursor = 0;
                        faceEditMode = false;
                    } else {
                        checkColorOrder();
                        LevelScreen.currentLevel = 0;
                        canvas.state = 11;
                        inSubScreen = 0;
                        cursor = 1;
                    }
                }

                // The left soft key goes back one page; from page 0 it returns to the main menu
                // with cursors reset.
                if (key == KEY_SOFT_LEFT) {
                    if (inSubScreen == 0) {
                        faceEditMode = false;
                        state = S_MAIN;
                        reset();
                        break;
                    }
                    inSubScreen--;
                    cursor = 0;
                    faceEditMode = false;
                }

                break;

            case S_OPTIONS:
                // Three rows that wrap at both ends.
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) {
                    if (optionIndex == 0) {
                        optionIndex = 2;
                    } else {
                        optionIndex--;
                    }
                }
                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {
                    if (optionIndex == 2) {
                        optionIndex = 0;
                    } else {
                        optionIndex++;
                    }
                }

                // Leaving options saves, because names and slot lists changed under options are
                // only kept in memory until saveProgress runs.
                if (key == KEY_SOFT_LEFT) {
                    state = S_MAIN;
                    reset();
                    saveProgress();
                }

                if (key != Canvas.KEY_NUM5 && type != Canvas.FIRE && key != KEY_SOFT_RIGHT) {
                    break;
                }

                // Each buffer becomes 8 spaces with the current name copied over the start, so a
                // slotNames entry longer than 8 characters cannot be copied.
                if (optionIndex == 0) { // 以目前名稱填入 8 字元的編輯緩衝區
                    for (int i = 0; i < 5; i++) {
                        nameBuffers[i] = "";
                        for (int j = 0; j < 8; j++) {
                            nameBuffers[i] += " ";
                        }

                        char[] cha = nameBuffers[i].toCharArray();

                        for (int k = 0; k < GameUtil.slotNames[i].length(); k++) {
                            cha[k] = GameUtil.slotNames[i].charAt(k);
                        }

                        nameBuffers[i] = new String(cha);
                    }

                }

                if (optionIndex == 0) { // 名稱編輯
                    state = S_NAMES;
                }

                // Slot editing opens on the list stored in column 0 with the title row selected.
                if (optionIndex == 1) {
                    state = S_AMOUNTS;
                    loadSlots(SCREEN_SAVESLOT);
                    selectedSlot = 0;
                }

                // Music toggles only on a confirm key; when turned on while paused the flag is set
                // but playback does not start.
                if (optionIndex == 2 && key != KEY_SOFT_RIGHT) { // 音樂開 / 關
                    if (GameAssets.musicOn) {
                        GameUtil.stopMusic();
                        GameAssets.musicOn = false;
                        break;
                    }
                    GameAssets.musicOn = true;
                    if (!GameCanvas.paused) {
                        GameUtil.startMusic();
                    }
                }

                break;

            case S_CLEAR:
                if (key == KEY_SOFT_LEFT) {
                    state = S_MAIN;
                    reset();
                }

                break;

            case S_NAMES:   // 名稱編輯
                // Outside character mode, up and down move between the five fields and wrap.
                if (!isDialogMode) {
                    if ((key == Canvas.KEY_NUM2 || type == Canvas.UP) && --dialogPos < 0) {
                        dialogPos = 4;
                    }
                    if ((key == Canvas.KEY_NUM8 || type == Canvas.DOWN) && ++dialogPos > 4) {
                        dialogPos = 0;
                    }
                } else {
                    // Stepping up goes space, 0 to 9, A to Z and back to space: '!' follows a
                    // space and becomes '0', ':' to '@' jump to 'A', and anything past 'Z' becomes
                    // a space.
                    if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 下一個字元（空白、0-9、A-Z）
                        char smod;
                        if ((smod = (char) (nameBuffers[dialogPos].charAt(dialogCursor) + 1)) > 'Z') {
                            smod = ' ';
                        }
                        if (smod == '\u0021') {
                            smod = '0';
                        }
                        if (smod > '9' && smod < 'A') {
                            smod = 'A';
                        }

                        char[] cha = nameBuffers[dialogPos].toCharArray();
                        cha[dialogCursor] = smod;
                        nameBuffers[dialogPos] = new String(cha);
                    }
                    // Stepping down reverses that order: '@' becomes '9', '/' becomes a space, and
                    // the character below a space becomes 'Z'.
                    if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {  // 上一個字元
                        char smod;
                        if ((smod = (char) (nameBuffers[dialogPos].charAt(dialogCursor) - 1)) < 'A' && smod > '9') {
                            smod = '9';
                        }
                        if (smod < '0' && smod > ' ') {
                            smod = ' ';
                        }
                        if (smod == '\u001F') {
                            smod = 'Z';
                        }

                        char[] cha = nameBuffers[dialogPos].toCharArray();
                        cha[dialogCursor] = smod;
                        nameBuffers[dialogPos] = new String(cha);
                    }

                    // The column stops at 0 and 7 instead of wrapping.
                    if ((key == Canvas.KEY_NUM4 || type == Canvas.LEFT) && --dialogCursor < 0) { // 左移
                        dialogCursor = 0;
                    }
                    if ((key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) && ++dialogCursor > 7) {  // 右移
                        dialogCursor = 7;
                    }
                }

                // Looks from column 7 down to column 1 for the last non-space character and keeps
                // everything up to it; "AB      " becomes "AB". Column 0 is always kept, so a
                // blank field stores one space.
                if (key == KEY_SOFT_RIGHT) { // 去掉尾端空白後保存名稱
                    for (int i = 0; i < 5; i++) {
                        int start = 0;

                        for (int j = 7; j > 0; j--) {
                            if (nameBuffers[i].charAt(j) != ' ') {
                                start = j;
                                break;
                            }
                        }

                        GameUtil.slotNames[i] = nameBuffers[i].substring(0, start + 1);
                    }

                    isDialogMode = false;

                    state = S_OPTIONS;
                    saveProgress();
                    reset();
                }

                // Confirm switches character mode; entering it always starts at column 0.
                if (key != Canvas.KEY_NUM5 && type != Canvas.FIRE) {
                    break;
                }

                if (!isDialogMode) {
                    dialogCursor = 0;
                    isDialogMode = true;
                    break;
                }
                isDialogMode = false;

                break;

            // First slot list: values from -1 to 9, where -1 is shown as no slot.
            case S_AMOUNTS:
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 上移
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 12;
                    }
                }
                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) { // 下移
                    selectedSlot++;
                    if (selectedSlot > 12) {
                        selectedSlot = 0;
                    }
                }

                // On a slot row, left lowers the value and wraps from -1 to 9. On the title row it
                // stores this list in column 0 and switches to S_POWERS.
                if (key == Canvas.KEY_NUM4 || type == Canvas.LEFT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]--;
                        if (slotTable[selectedSlot - 1][2] < -1) {
                            slotTable[selectedSlot - 1][2] = 9;
                        }
                    } else {
                        state = S_POWERS;
                        GameAssets.savedLayout[12][0] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][0] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][0] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_CLEARSLOT);
                    }
                }

                // On a slot row, right raises the value and wraps from 9 to -1. On the title row
                // it stores the list and switches to S_RADII, so right steps through the three
                // lists in a ring.
                if (key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]++;
                        if (slotTable[selectedSlot - 1][2] > 9) {
                            slotTable[selectedSlot - 1][2] = -1;
                        }
                    } else {
                        state = S_RADII;
                        GameAssets.savedLayout[12][0] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][0] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][0] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_LOADSLOT);
                    }
                }

                // Stores rows 0 and 1 as layout entries 12 and 13 and rows 2 to 11 under their own
                // index, then saves.
                if (key == KEY_SOFT_RIGHT) { // 保存並返回選項

                    GameAssets.savedLayout[12][0] = (byte) slotTable[1][2];
                    GameAssets.savedLayout[13][0] = (byte) slotTable[0][2];

                    for (int i = 2; i < 12; i++) {
                        GameAssets.savedLayout[i][0] = (byte) slotTable[i][2];
                    }
                    backToOptions();
                    saveProgress();
                }

                break;

            case S_TUTORIAL:
                if (key == KEY_SOFT_LEFT) {
                    state = S_OPTIONS;
                }
                break;

            // Second list: values 0 to 5 in column 2. Left goes to S_AMOUNTS and right to
            // S_POWERS, each after storing.
            case S_RADII:
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 上移
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 12;
                    }
                }
                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) { // 下移
                    selectedSlot++;
                    if (selectedSlot > 12) {
                        selectedSlot = 0;
                    }
                }

                if (key == Canvas.KEY_NUM4 || type == Canvas.LEFT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]--;
                        if (slotTable[selectedSlot - 1][2] < 0) {
                            slotTable[selectedSlot - 1][2] = 5;
                        }
                    } else {
                        state = S_AMOUNTS;
                        GameAssets.savedLayout[12][2] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][2] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][2] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_SAVESLOT);
                    }
                }

                if (key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]++;
                        if (slotTable[selectedSlot - 1][2] > 5) {
                            slotTable[selectedSlot - 1][2] = 0;
                        }
                    } else {
                        state = S_POWERS;
                        GameAssets.savedLayout[12][2] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][2] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][2] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_CLEARSLOT);
                    }
                }

                if (key == KEY_SOFT_RIGHT) { // 保存並返回選項
                    GameAssets.savedLayout[12][2] = (byte) slotTable[1][2];
                    GameAssets.savedLayout[13][2] = (byte) slotTable[0][2];

                    for (int i = 2; i < 12; i++) {
                        GameAssets.savedLayout[i][2] = (byte) slotTable[i][2];
                    }
                    backToOptions();
                    saveProgress();
                }

                break;

            // Third list: values 0 to 9 in column 1. Left goes to S_RADII and right to S_AMOUNTS,
            // each after storing.
            case S_POWERS:
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 上移
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 12;
                    }
                }
                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) { // 下移
                    selectedSlot++;
                    if (selectedSlot > 12) {
                        selectedSlot = 0;
                    }
                }

                if (key == Canvas.KEY_NUM4 || type == Canvas.LEFT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]--;
                        if (slotTable[selectedSlot - 1][2] < 0) {
                            slotTable[selectedSlot - 1][2] = 9;
                        }
                    } else {
                        state = S_RADII;
                        GameAssets.savedLayout[12][1] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][1] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][1] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_LOADSLOT);
                    }
                }

                if (key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) {
                    if (selectedSlot != 0) {
                        slotTable[selectedSlot - 1][2]++;
                        if (slotTable[selectedSlot - 1][2] > 9) {
                            slotTable[selectedSlot - 1][2] = 0;
                        }
                    } else {
                        state = S_AMOUNTS;
                        GameAssets.savedLayout[12][1] = (byte) slotTable[1][2];
                        GameAssets.savedLayout[13][1] = (byte) slotTable[0][2];

                        for (int i = 2; i < 12; i++) {
                            GameAssets.savedLayout[i][1] = (byte) slotTable[i][2];
                        }

                        loadSlots(SCREEN_SAVESLOT);
                    }
                }

                if (key == KEY_SOFT_RIGHT) { // 保存並返回選項
                    GameAssets.savedLayout[12][1] = (byte) slotTable[1][2];
                    GameAssets.savedLayout[13][1] = (byte) slotTable[0][2];

                    for (int i = 2; i < 12; i++) {
                        GameAssets.savedLayout[i][1] = (byte) slotTable[i][2];
                    }

                    backToOptions();
                    saveProgress();
                }

                break;

            // Only the lower limit is set here; paint pulls helpScroll back at the end of the
            // text.
            case S_HELP:
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 上移
                    helpScroll--;
                    if (helpScroll < 0) {
                        helpScroll = 0;
                    }
                }

                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) { // 下移
                    helpScroll++;
                }

                if (key == KEY_SOFT_LEFT) {
                    helpScroll = 0;
                    state = S_MAIN;
                    reset();
                }
                break;

            case S_RULES:
                if (key == Canvas.KEY_NUM2 || type == Canvas.UP) { // 上移
                    rulesScroll--;

                    if (rulesScroll < 0) {
                        rulesScroll = 0;
                    }
                }

                if (key == Canvas.KEY_NUM8 || type == Canvas.DOWN) {  // 下移
                    rulesScroll++;
                }

                // Changing page goes back to the top, wraps over the three pages and wraps the new
                // text again.
                if (key == Canvas.KEY_NUM4 || type == Canvas.LEFT) { // 上一頁規則
                    rulesScroll = 0;
                    rulesPage--;
                    if (rulesPage < 0) {
                        rulesPage = 2;
                    }
                    rulesLines = wordWrap(GameAssets.textFont, GameAssets.texts[50 + rulesPage].toUpperCase(), GameCanvas.screenWidth - 30, 30 * 30, 2);
                }

                if (key == Canvas.KEY_NUM6 || type == Canvas.RIGHT) { // 下一頁規則
                    rulesScroll = 0;
                    rulesPage++;
                    if (rulesPage > 2) {
                        rulesPage = 0;
                    }
                    rulesLines = wordWrap(GameAssets.textFont, GameAssets.texts[50 + rulesPage].toUpperCase(), GameCanvas.screenWidth - 30, 30 * 30, 2);
                }

                if (key == KEY_SOFT_LEFT) {
                    rulesPage = 0;
                    rulesScroll = 0;

                    state = S_MAIN;
                    reset();
                }

                break;

            // Any key skips to the next logo. After the last one, phase is stepped back to 2 and
            // the title opens.
            case S_SPLASH:
                phase++;
                splashTick = 0;

                if (phase > 2) {
                    phase--;
                    state = S_TITLE;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns to options with the cursors reset.
     */
    private void backToOptions() {
        state = S_OPTIONS;
        reset();
    }

    /**
     * Bit n is set while some card uses face n. Bit 9 is never set, so any number of cards may be
     * empty.
     */
    private static int usedFaces = 0;

    // 下一個未使用的卡面
    private void nextFace() {
        // With counts already totalling 9, an empty card cannot take a face, because isValid would
        // raise its count to 1.
        if (GameAssets.cardCount[0] + GameAssets.cardCount[1] + GameAssets.cardCount[2] + GameAssets.cardCount[3] == 9) {
            if (GameAssets.cardFace[cursor] == 9) {
                return;
            }
        }


        boolean isGo = false;
        int oldNumber = GameAssets.cardFace[cursor];
        // Face 9 is always free, so the loop ends within ten steps.
        while (!isGo) {
            GameAssets.cardFace[cursor]++;

            if (GameAssets.cardFace[cursor] > 9) {
                GameAssets.cardFace[cursor] = 0;
            }

            if ((usedFaces & 1 << GameAssets.cardFace[cursor]) != 1 << GameAssets.cardFace[cursor]) {
                usedFaces &= ~(1 << oldNumber);

                if (GameAssets.cardFace[cursor] != 9) {
                    usedFaces |= 1 << GameAssets.cardFace[cursor];
                }

                isGo = true;
            }
        }
    }

    // 上一個未使用的卡面
    private void prevFace() {
        if (GameAssets.cardCount[0] + GameAssets.cardCount[1] + GameAssets.cardCount[2] + GameAssets.cardCount[3] == 9) {
            if (GameAssets.cardFace[cursor] == 9) {
                return;
            }
        }

        boolean isGo = false;
        int oldNumber = GameAssets.cardFace[cursor];
        while (!isGo) {
            GameAssets.cardFace[cursor]--;

            if (GameAssets.cardFace[cursor] < 0) {
                GameAssets.cardFace[cursor] = 9;
            }

            if ((usedFaces & 1 << GameAssets.cardFace[cursor]) != 1 << GameAssets.cardFace[cursor]) {
                usedFaces &= ~(1 << oldNumber);

                if (GameAssets.cardFace[cursor] != 9) {
                    usedFaces |= 1 << GameAssets.cardFace[cursor];
                }

                isGo = true;
            }
        }
    }

    /**
     * Accessors for the blink flags and splash counters used by the timer task; the setters return
     * the value they store.
     */
    public static boolean setBlink(boolean c) {
        tick = c;
        return c;
    }

    public static boolean isBlink() {
        return tick;
    }

    public static boolean setHighlight(boolean c) {
        winkTick = c;
        return c;
    }

    public static boolean isHighlight() {
        return winkTick;
    }

    /**
     * Returns the count from before the increment.
     */
    public static int nextSplashTick() {
        return splashTick++;
    }

    public static int getSplashTick() {
        return splashTick;
    }

    public static int setSplashTick(int c) {
        splashTick = c;
        return c;
    }

    /**
     * Returns the phase from before the increment.
     */
    public static int nextPhase() {
        return phase++;
    }

    public static int getPhase() {
        return phase;
    }

    public static int setPhase(int c) {
        phase = c;
        return c;
    }


    /**
     * Writes the settings through GameUtil.saveGame; any failure is ignored, so the screen carries
     * on as if the save worked.
     */
    private void saveProgress() {
        try {
            GameUtil.saveGame();
        } catch (Exception exx) {

        }
    }
}
