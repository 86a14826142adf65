/*
 * Opens and closes the exit prompt from the title, then confirms it and expects the MIDlet to quit
 * with the running flag cleared and levelIndex saved, as readRecords shows.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitPromptsToggleAndConfirmingSavesAndQuits() throws Exception {
        GameCanvas canvas = Emulator.toTitle();
        Emulator.keys(-6, -6, '5');
        assertEquals(1, MainScreen.state);
        assertFalse(canvas.exitRequested);

        Emulator.keys(-6, '8');
        assertEquals((byte) 0, Emulator.field(MainScreen.class, null, "menuCursor"));
        Object midlet = Emulator.midlet();
        // Because this value differs from 0, the reread at the end shows that it was saved.
        GameAssets.levelIndex = 3;
        Emulator.keys('5');
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse(GameState.running);

        GameAssets.levelIndex = 0;
        canvas.gameState.readRecords();
        assertEquals(3, GameAssets.levelIndex);
    }
}
