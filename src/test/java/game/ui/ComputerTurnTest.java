/*
 * Plays one exchange of a quick game on flat ground: side 0 fires at its own feet, then the test
 * waits through side 1's computer turn and expects only side 0 to lose points.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerTurnTest {
    @Test
    public void theComputerAimsAtTheNearestMemberOfAnotherSide() {
        GameCanvas canvas = Emulator.toQuickGame();
        Simulation sim = canvas.gameState.simulation;
        LevelScreen level = canvas.levelScreen;
        java.util.Arrays.fill(sim.ground, 250);
        for (int m = 0; m < 8; m++) {
            // Members 0 to 3 stand at x 20 to 50 and members 4 to 7 at x 200 to 230, so the two
            // groups are far apart.
            sim.memberX[m] = m < 4 ? 20 + 10 * m : 160 + 10 * m;
            sim.memberY[m] = 250;
        }
        // side 0 fires a shot without charge at its own feet
        Emulator.keys('5');
        Emulator.waitFor(() -> level.side == 1);
        int before = sim.sidePoints(0);
        assertEquals(400, sim.sidePoints(1));
        Emulator.waitFor(() -> level.flying);
        Emulator.waitFor(() -> level.side == 0 && !level.flying);
        assertTrue("the level 5 computer hit side 0", sim.sidePoints(0) < before);
        assertEquals(400, sim.sidePoints(1));
    }
}
