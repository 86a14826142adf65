/*
 * Starts a new game of two rounds and ends each one by zeroing one side's points, so each side
 * wins one round, then expects new terrain for the second round and a return to the new game
 * screen.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TwoRoundsTest {
    @Test
    public void aNewGameOfTwoRoundsGoesBackToTheMenu() {
        GameCanvas canvas = Emulator.toMainMenu();
        Emulator.keys('8', '5', '5', '8', '5', -7, '5', -7);
        Emulator.waitFor(() -> canvas.state == 13);
        Simulation sim = canvas.gameState.simulation;
        // The copy is compared with the ground rebuilt for round 1, whose hills depend on the
        // round number.
        int[] firstGround = sim.ground.clone();
        Emulator.sleep(200);
        for (int m = 4; m < sim.members; m++) {
            sim.points[m] = 0;
        }
        Emulator.waitForResult(0);
        Emulator.keys('5');
        Emulator.waitFor(() -> canvas.state == 13 && LevelScreen.currentLevel == 1);
        assertFalse("each round has its own terrain", java.util.Arrays.equals(firstGround, sim.ground));
        Emulator.sleep(200);
        for (int m = 0; m < 4; m++) {
            sim.points[m] = 0;
        }
        Emulator.waitForResult(1);
        assertEquals(0, GameState.levels[0].winner);
        assertEquals(1, GameState.levels[1].winner);
        Emulator.keys(-7);
        Emulator.waitFor(() -> canvas.state == 10);
        assertEquals(0, LevelScreen.currentLevel);
        assertEquals(4, MainScreen.state);
    }
}
