package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoundRulesTest {
    /**
     * All tests share one quick game, and JUnit does not fix their order, so each test sets what
     * it needs first.
     */
    private static GameCanvas canvas;
    private static Simulation sim;
    private static LevelScreen level;

    @BeforeClass
    public static void startQuickGame() {
        canvas = Emulator.toQuickGame();
        sim = canvas.gameState.simulation;
        level = canvas.levelScreen;
    }

    /**
     * The tests call round methods directly on a paused game with flat ground at 250.
     */
    private static void pause() {
        if (!GameCanvas.paused) {
            canvas.hideNotify();
        }
        java.util.Arrays.fill(sim.ground, 250);
    }

    @Test
    public void blastsTakeMoreNearerAndForMorePowerAndDigAHole() {
        pause();
        // Distances from the blast at x 100 are 0, 10, 20 and 100; only the last is beyond the
        // reach of 24.
        int[] xs = {100, 110, 120, 200};
        for (int m = 0; m < 4; m++) {
            sim.memberX[m] = xs[m];
            sim.memberY[m] = 250;
            sim.points[m] = 100;
        }
        // item 0: power 4, radius 2 (14 pixels, reach 24)
        level.explode(100, 245, 0);
        assertTrue(100 - sim.points[0] > 100 - sim.points[1]);
        assertTrue(100 - sim.points[1] > 100 - sim.points[2]);
        assertEquals(100, sim.points[3]);
        // The hole goes down to 245 + 14 = 259 at its centre. Column 115 lies past the 14-pixel
        // radius and keeps 250.
        assertEquals(259, sim.ground[100]);
        assertEquals(250, sim.ground[115]);
        assertEquals("members fall into the hole", 259, sim.memberY[0]);

        // The same member at the same distance, now hit by the stronger item.
        int weak = sim.points[1];
        sim.points[1] = 100;
        sim.memberY[1] = 250;
        java.util.Arrays.fill(sim.ground, 250);
        // item 4: power 9
        level.explode(100, 245, 4);
        assertTrue(100 - sim.points[1] > 100 - weak);

        // A blast that takes more than the 5 points left stops at 0.
        sim.points[0] = 5;
        level.explode(100, 245, 0);
        assertEquals("a member at 0 points is out", 0, sim.points[0]);
    }

    @Test
    public void sidesTakeTurnsInCardOrderEachWithItsNextLivingMember() {
        pause();
        java.util.Arrays.fill(sim.points, 100);
        sim.points[1] = 0;
        level.startTurn();
        int first = level.side;
        // Side 0 gets 6 of the 12 turns.
        int[] own = new int[6];
        int count = 0;
        for (int turn = 0; turn < 12; turn++) {
            // The two sides alternate every turn.
            assertEquals((first + turn) % 2, level.side);
            if (level.side == 0) {
                own[count++] = level.member;
            }
            // as every frame of play does
            level.livingSides();
            level.startTurn();
        }
        // side 0's members 0, 2 and 3 play in turn; member 1 is out
        for (int i = 0; i < 3; i++) {
            // Three different members play in a fixed cycle, and it repeats after three turns.
            assertTrue(own[i] != 1 && own[i] != own[(i + 1) % 3]);
            assertEquals(own[i], own[i + 3]);
        }
    }

    @Test
    public void itemsRunOutAndOnlyItemsLeftArePicked() {
        pause();
        int side = level.side;
        for (int k = 0; k < 12; k++) {
            sim.amounts[side][k] = 0;
        }
        // -1 means no limit.
        sim.amounts[side][0] = -1;
        sim.amounts[side][5] = 1;
        level.item = 0;
        // Stepping forward skips items with 0 left and lands on 5.
        level.pickItem(1);
        assertEquals(5, level.item);
        // Each shot uses one of the item.
        level.fire(45, 50);
        assertTrue(level.flying);
        assertEquals(0, sim.amounts[side][5]);
        level.flying = false;
        level.fire(45, 50);
        assertFalse("none left", level.flying);
        // Stepping back skips the empty items 4 to 1 and lands on unlimited item 0.
        level.pickItem(-1);
        assertEquals(0, level.item);
        level.fire(45, 50);
        level.flying = false;
        assertEquals("no limit", -1, sim.amounts[side][0]);
    }

    @Test
    public void clocksLeavePausesOutAndAtTimeUpMostPointsWin() {
        // This test needs the clocks running, so it resumes if an earlier test paused.
        if (GameCanvas.paused) {
            Emulator.keys(-7);
        }
        level.startTurn();
        long start = System.currentTimeMillis();
        long turn = level.turnTimeLeft();
        long round = level.roundTimeLeft();
        canvas.hideNotify();
        Emulator.sleep(400);
        Emulator.keys(-7);
        long turnUsed = turn - level.turnTimeLeft();
        long roundUsed = round - level.roundTimeLeft();
        // Wall time minus all paused time; neither clock may count more than this.
        long played = System.currentTimeMillis() - start - LevelScreen.pausedTotal;
        assertTrue(LevelScreen.pausedTotal >= 400);
        assertTrue(turnUsed <= played);
        assertTrue(roundUsed <= played);

        for (int m = 0; m < sim.members; m++) {
            sim.points[m] = sim.memberSide[m] == 0 ? 10 : 20;
        }
        // Moves the round's start back by its whole time (seconds to ms), so time is up at once.
        GameState.totalTime -= GameAssets.getTimeValue() * 1000L;
        Emulator.waitFor(() -> GameState.levels[0].solved);
        assertEquals(1, GameState.levels[0].winner);
        // Side 1 won with 20 points per member; won is false because side 0 lost.
        assertFalse(GameState.won);
    }
}
