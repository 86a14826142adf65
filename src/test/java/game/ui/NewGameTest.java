/*
 * Goes through the two setup pages of a new game: the right soft key moves on only when at least
 * two cards are in play and no two share a colour, and page 2's five rows set rounds, time,
 * points, speed and sound before a game starts.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NewGameTest {
    /**
     * Reads the static inSubScreen field, the setup page shown, by reflection.
     */
    private static int page() {
        return (Integer) Emulator.field(MainScreen.class, null, "inSubScreen");
    }

    @Test
    public void setupPagesContinueOnlyWhenValidAndStartAGame() {
        GameCanvas canvas = Emulator.toMainMenu();
        Emulator.keys('8', '5');
        assertEquals(4, MainScreen.state);
        Emulator.keys(-7);
        assertEquals("one side is not a game", 0, page());

        // card 1: face 9 steps past the used face 0 to face 1
        Emulator.keys('5', '8', '5');
        assertEquals(1, GameAssets.cardFace[1]);
        // card 1's colour cycles to card 0's colour: not valid
        Emulator.keys('4', '5', '5', '5');
        assertEquals(0, GameAssets.cardColor[1]);
        Emulator.keys(-7);
        assertEquals(0, page());
        Emulator.keys('5', -7);
        assertEquals(1, page());

        // page 2: rounds, time, points, speed, sound; the cursor wraps over five rows
        Emulator.keys('5', '8', '5', '8', '5', '8', '5', '8', '5', '8', '5');
        assertEquals(3, GameAssets.timeIndex);
        assertEquals(1, GameAssets.scoreIndex);
        assertEquals(1, GameAssets.speedLevel);
        assertFalse(GameAssets.soundOn);
        assertEquals(2, GameAssets.levelIndex);

        Emulator.keys(-6);
        assertEquals(0, page());
        // The first press moves from page 0 to page 1, and the second starts the game.
        Emulator.keys(-7, -7);
        Emulator.waitFor(() -> canvas.state == 13);
        assertEquals(0, LevelScreen.currentLevel);
        assertEquals(2, canvas.gameState.simulation.sides);
        // Points start at 100 plus 50 per score step, so score index 1 gives 150.
        assertEquals(150, canvas.gameState.simulation.points[0]);
    }
}
