/*
 * Plays a quick game round from the keys: walking, aiming and choosing an item, then a shot that
 * ends the round by taking the last member of the other side, after which select returns to state
 * 10 with the round counter reset.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
    @Test
    public void quickGameRoundIsPlayedFromTheKeysToItsEndAndBackToTheMenu() {
        GameCanvas canvas = Emulator.toQuickGame();
        Simulation sim = canvas.gameState.simulation;
        LevelScreen level = canvas.levelScreen;
        assertEquals(0, level.side);
        // Flat ground at 250 keeps the walk and the shot's landing free of the random hills.
        java.util.Arrays.fill(sim.ground, 250);
        int me = level.member;
        int x = sim.memberX[me] = 100;
        for (int m = 0; m < 8; m++) {
            sim.memberY[m] = 250;
        }

        canvas.keyPressed('6');
        Emulator.waitFor(() -> sim.memberX[me] > x);
        canvas.keyReleased('6');
        int aim = level.aim;
        canvas.keyPressed('2');
        Emulator.waitFor(() -> level.aim > aim);
        canvas.keyReleased('2');
        // Key 3 moves to the next item, index 1.
        Emulator.keys('3');
        assertEquals(1, level.item);

        // the computer's side is down to one member, which stands next to the turn's member
        for (int m = 4; m < 8; m++) {
            sim.points[m] = 0;
        }
        sim.memberX[4] = sim.memberX[me] + 12;
        // With one point left, any hit ends the round.
        sim.points[4] = 1;
        // a shot without charge falls at the member's feet
        Emulator.keys('5');
        Emulator.waitForResult(0);
        assertEquals(0, sim.points[4]);
        assertEquals(0, GameState.levels[0].winner);
        assertTrue(GameState.won);
        assertEquals(4, sim.amounts[0][1]);

        Emulator.keys('5');
        Emulator.waitFor(() -> canvas.state == 10);
        assertEquals(0, LevelScreen.currentLevel);
        assertTrue(GameState.running);
    }
}
