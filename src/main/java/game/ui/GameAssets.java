package game.ui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The texts, images, layout and settings that the screens read, kept in a record store.
 */
public abstract class GameAssets extends RecordStorage {
    // texts[] and helpText in the chosen language: 0 English, 1 French, 2 Italian, 3 German, 4 Spanish
    public static int languageIndex = 0;
    public static String[] texts;
    public static String helpText;

    public static Image titleImage;
    public static Image slotIcons;
    public static ImageFont labelFont;
    public static ImageFont textFont;
    public static ImageFont arrows;
    public static ImageFont slotArrow;
    public static ImageFont starSprite;
    public static ImageFont meterTiny;
    public static ImageFont meterSmall;
    public static ImageFont meterLarge;
    public static ImageFont noSlotIcon;
    public static ImageFont bgTile;
    public static ImageFont splashLogo1;
    public static ImageFont splashLogo2;
    public static ImageFont splashLogo3;

    public static int menuTop = 100;
    public static int menuSpacing = 24;

    // The four cards of the setup: face 0 to 3 a side from the keys, 4 to 8 a computer side of level
    // 1 to 5, 9 empty; the colour as an index into colorTable; the members of the side.
    public static int[] cardFace = {0, 9, 9, 9};
    public static int[] cardColor = {0, 1, 2, 3};
    public static int[] cardCount = {4, 0, 0, 0};
    public static final int[] colorTable = {0xE03030, 0x3070F0, 0x30C040, 0xF0D020};
    private static final int[] TIMES = {1, 2, 3, 5, 10, 30};
    public static int levelIndex = 0;
    public static int timeIndex = 2;
    public static int scoreIndex = 0;
    public static int speedLevel = 0;
    public static boolean soundOn = true;
    public static boolean musicOn = true;

    // Rows 13, 12 and 2 to 11 are the twelve items; the columns are the amount each side has (-1
    // no limit), the power (0 to 9) and the blast radius (0 to 5).
    public static byte[][] savedLayout = {
        {0, 0, 0}, {0, 0, 0}, {3, 6, 3}, {2, 7, 4}, {1, 9, 5}, {3, 3, 1}, {2, 5, 2},
        {1, 8, 3}, {0, 6, 4}, {0, 2, 1}, {1, 7, 5}, {0, 9, 2}, {5, 5, 3}, {-1, 4, 2}
    };

    private static final Random random = new Random();

    public GameAssets(String name) {
        super(name);
    }

    // Inclusive at both ends.
    public static int randomInt(int min, int max) {
        // The unsigned shift makes the random value non-negative, so the result stays in range.
        // Example: -4 to 4 gives 9 values, -4 to 4. Max must be at least min.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    public static int getLevelValue() {
        return levelIndex + 1;
    }

    // A round's time in seconds.
    public static int getTimeValue() {
        // Example: timeIndex 2 gives 3 * 60 = 180 seconds.
        return TIMES[timeIndex] * 60;
    }

    public static void resetBoard() {
        for (int i = 0; i < 4; i++) {
            // Card 0 goes back to a side from the keys and the others to empty; cardCount is left
            // as it is.
            cardFace[i] = i == 0 ? 0 : 9;
            cardColor[i] = i;
        }
    }

    public static void releaseSplash() {
        // Dropping the only references lets the collector free the splash images.
        splashLogo1 = null;
        splashLogo2 = null;
        splashLogo3 = null;
        System.gc();
    }

    public static void drawFrame(Graphics g) {
        // A grey outer border with a black one just inside it.
        g.setColor(9211020);
        g.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);
        g.setColor(0);
        g.drawRect(1, 1, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3);
    }

    public static void drawSoftKeys(Graphics g) {
        // The left label is 4 px from the left edge and the right label is right-aligned 4 px from
        // the right edge, both 3 px above the bottom.
        int y = GameCanvas.screenHeight - labelFont.height - 3;
        labelFont.drawText(g, texts[4], 4, y);
        labelFont.drawText(g, texts[5], GameCanvas.screenWidth - labelFont.textWidth(texts[5]) - 4, y);
    }

    // Loads the chosen language: one entry a line; line 0 is the help page.
    public static void loadMenu() {
        Vector lines = new Vector();
        try {
            InputStream in = GameAssets.class.getResourceAsStream("/lang" + languageIndex + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // The last line is kept even without a trailing newline, so an empty file still gives
            // one entry and texts[0] exists.
            lines.addElement(line.toString());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
        helpText = texts[0];
    }

    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            // Gives null when the image can't be read.
            return null;
        }
    }

    static ImageFont loadFont(String name, int cellWidth) {
        // cellWidth is each frame's width in pixels; the height is the image's.
        return new ImageFont(loadImage(name), cellWidth);
    }
}
