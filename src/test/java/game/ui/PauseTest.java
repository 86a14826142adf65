/*
 * Pauses the MIDlet from the menu and by hiding the canvas, expecting the running flag to clear,
 * other keys to be ignored while paused, and only the right soft key to resume.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseShowsOverTheMenuAndOnlyTheRightSoftKeyResumes() {
        GameCanvas canvas = Emulator.toMainMenu();
        GameState.running = true;
        MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
        assertTrue(GameCanvas.paused);
        assertFalse(GameState.running);
        // Down, select and the left soft key leave the menu and its cursor as they were.
        Emulator.keys('8', '5', -6);
        assertEquals(1, MainScreen.state);
        assertEquals((byte) 0, Emulator.field(MainScreen.class, null, "menuCursor"));
        Emulator.keys(-7);
        assertFalse(GameCanvas.paused);
        assertTrue(GameState.running);

        canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        Emulator.keys(-7);
        assertFalse(GameCanvas.paused);
        Emulator.keys('8');
        assertEquals((byte) 1, Emulator.field(MainScreen.class, null, "menuCursor"));
    }
}
