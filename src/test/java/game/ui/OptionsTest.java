package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void namesItemsAndMusicAreEditedSavedAndReadBack() throws Exception {
        GameCanvas canvas = Emulator.toMainMenu();
        // Two downs reach the options entry, state 5.
        Emulator.keys('8', '8', '5');
        assertEquals(5, MainScreen.state);

        // names: the title's first letter R steps up to S; a blank name is kept as one space
        Emulator.keys('5');
        assertEquals(10, MainScreen.state);
        // Name buffers are padded with spaces to eight characters.
        assertEquals("REDS    ", canvas.menuScreen.nameBuffers[0]);
        Emulator.keys('5', '2', '6', '6', '6', '6', '2', '5');
        // A name of only spaces, which is saved as a single space.
        canvas.menuScreen.nameBuffers[2] = "        ";
        Emulator.keys(-7);
        assertEquals(5, MainScreen.state);
        assertEquals("SEDS0", GameUtil.slotNames[0]);
        assertEquals(" ", GameUtil.slotNames[2]);
        // Slot 1 was not edited.
        assertEquals("ANNA", GameUtil.slotNames[1]);

        // items: amounts, then the title row's right key goes on to the radii
        Emulator.keys('8', '5');
        assertEquals(11, MainScreen.state);
        Emulator.keys('8', '6', '6', '8', '4');
        // Eleven downs reach the title row; its right key opens the radii, state 14.
        Emulator.keys('8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '8', '6');
        assertEquals(14, MainScreen.state);
        // Rows 13 and 12 are the first two items in ITEM_ROWS; column 0 holds the amounts and
        // column 2 the radii.
        assertEquals(1, GameAssets.savedLayout[13][0]);
        assertEquals(4, GameAssets.savedLayout[12][0]);
        Emulator.keys('8', '4', -7);
        assertEquals(5, MainScreen.state);
        assertEquals(1, GameAssets.savedLayout[13][2]);

        // music off and on; back from a list the first entry is selected again
        Emulator.keys('8', '8', '5');
        assertFalse(GameAssets.musicOn);
        // With music off, running is false.
        assertFalse(GameState.running);
        Emulator.keys('5');
        assertTrue(GameState.running);
        Emulator.keys('5', -6);
        assertEquals(1, MainScreen.state);

        GameUtil.slotNames[0] = "X";
        GameAssets.savedLayout[13][0] = 7;
        GameAssets.musicOn = true;
        // Reading the records back overwrites the three changed values with the saved ones.
        canvas.gameState.open(true);
        assertEquals("SEDS0", GameUtil.slotNames[0]);
        assertEquals(1, GameAssets.savedLayout[13][0]);
        assertFalse(GameAssets.musicOn);
    }
}
