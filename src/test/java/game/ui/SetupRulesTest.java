package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SetupRulesTest {
    @Test
    public void countsStayAtNineInAllAndTheFirstFaceIsFixed() {
        Emulator.toMainMenu();
        Emulator.keys('8', '5');
        // Faces and counts are set directly; card 0 keeps its count of 4.
        GameAssets.cardFace[1] = 4;
        GameAssets.cardFace[2] = 5;
        GameAssets.cardCount[1] = 4;
        GameAssets.cardCount[2] = 1;
        // cursor 1 -> 13 (card 1's count): 4 + 4 + 1 = 9, so a 4 drops to 1
        Emulator.keys('6', '5');
        assertEquals(1, GameAssets.cardCount[1]);
        // Counts cycle back to 4 when the total allows it.
        Emulator.keys('5', '5', '5');
        assertEquals(4, GameAssets.cardCount[1]);
        Emulator.keys('5');
        assertEquals(1, GameAssets.cardCount[1]);
        Emulator.keys('5', '5', '5');

        // card 3 is empty and stays so at nine in all
        Emulator.keys('4', '2', '5', '8', '2', '5');
        assertEquals(9, GameAssets.cardFace[3]);
        // back from page 2 the cursor is on card 0, whose face does not change
        Emulator.keys(-7, -6, '5', '8', '2');
        assertArrayEquals(new int[] {0, 4, 5, 9}, GameAssets.cardFace);
    }
}
