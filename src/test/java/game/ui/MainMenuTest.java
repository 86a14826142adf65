/*
 * Walks the five main menu entries, checking that the cursor wraps both ways, that each entry
 * opens its screen and the left soft key brings it back, and that a quick game starts two sides of
 * four members with GameState.running false.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void fiveEntriesWrapAndOpenTheirScreensAndQuickGameStartsItsTwoSides() {
        GameCanvas canvas = Emulator.toMainMenu();
        Emulator.keys('2');
        // Up from the first entry wraps to the last, index 4.
        assertEquals((byte) 4, Emulator.field(MainScreen.class, null, "menuCursor"));
        Emulator.keys('8');
        assertEquals((byte) 0, Emulator.field(MainScreen.class, null, "menuCursor"));

        // Each row lists the keys that move the cursor, then the MainScreen state that select
        // should open.
        int[][] entries = {{'8', 4}, {'2', '2', 17}, {'2', 18}, {'8', '8', 5}};
        for (int[] entry : entries) {
            for (int i = 0; i < entry.length - 1; i++) {
                Emulator.keys(entry[i]);
            }
            Emulator.keys('5');
            assertEquals(entry[entry.length - 1], MainScreen.state);
            Emulator.keys(-6);
            assertEquals(1, MainScreen.state);
        }
        // the clear screen, which no entry opens, goes back to the menu too
        MainScreen.state = 8;
        Emulator.keys(-6);
        assertEquals(1, MainScreen.state);

        Emulator.keys('5');
        Emulator.waitFor(() -> canvas.state == 13);
        Simulation sim = canvas.gameState.simulation;
        assertEquals(2, sim.sides);
        assertEquals(8, sim.members);
        assertEquals("ANNA", sim.names[0]);
        assertEquals("ACE", sim.names[4]);
        assertEquals(8, GameAssets.cardFace[1]);
        assertEquals(-1, GameAssets.speedLevel);
        assertFalse(GameState.running);
    }
}
