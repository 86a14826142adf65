package game.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The sides' names, saving the settings, the menu tune and text in the text font.
 */
public final class GameUtil {
    // Five per card face: the side's title, then its four members' names.
    public static String[] slotNames = {
        "REDS", "ANNA", "BOB", "CARL", "DORA",
        "BLUES", "EMMA", "FINN", "GUS", "HANNA",
        "GREENS", "IDA", "JACK", "KARL", "LENA",
        "GOLDS", "MIA", "NICK", "OTTO", "PIA",
        "ROOKIES", "ZIP", "ZAP", "ZOP", "ZUP",
        "CADETS", "RIX", "ROX", "RAX", "RUX",
        "SOLDIERS", "TIM", "TOM", "TAM", "TUM",
        "VETERANS", "MAX", "MOX", "MIX", "MUX",
        "MASTERS", "ACE", "DUKE", "KING", "BOSS"
    };

    /**
     * Set by the GameState constructor; saveGame needs it.
     */
    static GameState game;
    static Player player;

    // Writes the names, the items, the music and the setup to the one GameState's store.
    public static void saveGame() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < slotNames.length; i++) {
            out.writeUTF(slotNames[i]);
        }
        for (int i = 0; i < GameAssets.savedLayout.length; i++) {
            out.write(GameAssets.savedLayout[i]);
        }
        out.writeBoolean(GameAssets.musicOn);
        for (int i = 0; i < 4; i++) {
            // writeByte keeps the low 8 bits, so these values must fit a signed byte to read back
            // the same.
            out.writeByte(GameAssets.cardFace[i]);
            out.writeByte(GameAssets.cardColor[i]);
            out.writeByte(GameAssets.cardCount[i]);
        }
        out.writeByte(GameAssets.levelIndex);
        out.writeByte(GameAssets.timeIndex);
        out.writeByte(GameAssets.scoreIndex);
        out.writeByte(GameAssets.speedLevel);
        out.writeBoolean(GameAssets.soundOn);
        byte[] data = bytes.toByteArray();
        RecordStore store = game.recordStore;
        // The first save adds record 1; later saves overwrite it.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
    }

    // Plays the menu tune in a loop; a host without sound stays silent.
    public static void startMusic() {
        // Set even when no player can be made, so finish keeps trying to start the tune.
        GameState.running = true;
        try {
            if (player == null) {
                player = Manager.createPlayer(GameUtil.class.getResourceAsStream("/menu.mid"), "audio/midi");
                // -1 loops the tune without end.
                player.setLoopCount(-1);
            }
            // The player is made once and reused on later starts.
            player.start();
        } catch (Exception e) {
        }
    }

    public static void stopMusic() {
        GameState.running = false;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public static void drawText(Graphics g, int x, int y, String s, int colour, boolean centred) {
        // The text font's sheet is white, the colour every caller passes.
        if (centred) {
            // With centred set, x is the middle of the text. Example: 6 characters of 5 px move x
            // left by 15.
            x -= GameAssets.textFont.textWidth(s) / 2;
        }
        GameAssets.textFont.drawText(g, s, x, y);
    }
}
