package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;

/**
 * The game's state: the settings kept in the record store, the rounds of a game and the menu tune.
 */
public final class GameState extends GameAssets {
    // One record per round of a game.
    public static final class Round {
        public boolean solved;
        public int winner;
    }

    /**
     * Room for six rounds, indexed by LevelScreen.currentLevel.
     */
    public static Round[] levels = new Round[6];
    // The last round went to a side played from the keys.
    public static boolean won;
    // The menu tune is wanted.
    public static boolean running;
    // When the round clock started, moved on by each pause.
    public static long totalTime;
    public static byte lastState;

    public Simulation simulation;
    // The fire key's charge in a round.
    public int charge;
    private final GameCanvas canvas;
    private int loadStep = 0;

    public GameState(GameCanvas canvas, String name) {
        super(name);
        this.canvas = canvas;
        GameUtil.game = this;
        try {
            // A failure here is only printed; the fonts, title and texts below still load.
            checkEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        labelFont = loadFont("/label.png", 7);
        textFont = loadFont("/text.png", 5);
        titleImage = loadImage("/title.png");
        loadMenu();
    }

    public static void resetGame() {
        for (int i = 0; i < levels.length; i++) {
            // A fresh Round per slot, so every round starts unsolved with winner 0.
            levels[i] = new Round();
        }
        won = false;
    }

    // The colour y / height of the way from top to bottom.
    public static int[] blendColor(int[] top, int[] bottom, int height, int y) {
        int[] color = new int[3];
        for (int i = 0; i < 3; i++) {
            // Integer interpolation. Example: top 0, bottom 100, height 50, y 25 gives 50. Height
            // must not be zero.
            color[i] = top[i] + (bottom[i] - top[i]) * y / height;
        }
        return color;
    }

    // Writes the default records on a first run.
    public final void prepare() {
        save();
    }

    public final byte currentMode() {
        return canvas.state;
    }

    // One step of loading per frame: the records first, then the images.
    public final void load() {
        // Each call does the next step. Calls after step 5 do nothing.
        switch (loadStep++) {
            case 0:
                try {
                    // A failed open is only printed; the later steps still load the images.
                    open(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                slotIcons = loadImage("/icons.png");
                break;
            case 2:
                arrows = loadFont("/arrows.png", 8);
                slotArrow = loadFont("/slotarrow.png", 8);
                starSprite = loadFont("/stars.png", 8);
                break;
            case 3:
                meterTiny = loadFont("/meter8.png", 8);
                meterSmall = loadFont("/meter4.png", 4);
                meterLarge = loadFont("/meter5.png", 5);
                break;
            case 4:
                noSlotIcon = loadFont("/noslot.png", 20);
                bgTile = loadFont("/tile.png", 14);
                break;
            case 5:
                splashLogo1 = loadFont("/splash1.png", 96);
                splashLogo2 = loadFont("/splash2.png", 96);
                splashLogo3 = loadFont("/splash3.png", 96);
                break;
            default:
                break;
        }
    }

    // Writes the settings; a failed write leaves the old records.
    public final void save() {
        try {
            GameUtil.saveGame();
        } catch (Exception e) {
        }
    }

    // Keeps the menu tune playing while it is wanted; a host without sound has no player.
    public final void tick() {
        // Restarts the tune whenever it is not playing. startMusic also sets running.
        if (GameUtil.player != null && GameUtil.player.getState() != Player.STARTED) {
            GameUtil.startMusic();
        }
    }

    // Prepares the tune to start again after a pause.
    public final void begin() {
        if (GameUtil.player != null) {
            try {
                GameUtil.player.stop();
                // Rewinding makes the tune start from its beginning the next time it plays.
                GameUtil.player.setMediaTime(0);
            } catch (Exception e) {
            }
        }
    }

    public final void finish() {
        // running is set by startMusic and cleared by stopMusic.
        if (running) {
            GameUtil.startMusic();
        }
    }

    public final void readRecords() throws Exception {
        // Record 1 must be read in exactly the order GameUtil.saveGame writes it; a change to one
        // needs the same change to the other.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
        for (int i = 0; i < GameUtil.slotNames.length; i++) {
            GameUtil.slotNames[i] = in.readUTF();
        }
        for (int i = 0; i < savedLayout.length; i++) {
            // Each row is filled to its current length of three bytes.
            in.readFully(savedLayout[i]);
        }
        musicOn = in.readBoolean();
        for (int i = 0; i < 4; i++) {
            cardFace[i] = in.readByte();
            cardColor[i] = in.readByte();
            cardCount[i] = in.readByte();
        }
        levelIndex = in.readByte();
        timeIndex = in.readByte();
        scoreIndex = in.readByte();
        speedLevel = in.readByte();
        soundOn = in.readBoolean();
        in.close();
    }

    public final void createRecords() throws Exception {
        // Adds record 1 when the store has no records yet.
        GameUtil.saveGame();
    }
}
