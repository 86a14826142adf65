package game.ui;

/**
 * The round itself: the terrain, the sides with their members and points, and the items each
 * side has left.
 */
public final class Simulation {
    // The savedLayout rows of the twelve items, in the order of the item screens.
    public static final int[] ITEM_ROWS = {13, 12, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    // The y of the terrain's surface in each column.
    public final int[] ground = new int[240];
    public int sides;
    public final int[] sideCard = new int[4];
    public final int[][] amounts = new int[4][12];
    public int members;
    public final int[] memberSide = new int[9];
    public final int[] memberX = new int[9];
    public final int[] memberY = new int[9];
    public final int[] points = new int[9];
    public final String[] names = new String[9];
    public Simulation(GameCanvas canvas, GameState game) {
    }

    // Sets up a fresh round from the setup.
    public final void update() {
        int round = LevelScreen.currentLevel;
        // Only round 0 resets the game; later rounds keep what the earlier ones left.
        if (round == 0) {
            GameState.resetGame();
        }
        GameState.levels[round].solved = false;
        GameUtil.stopMusic();

        // The round number shapes the hills.
        for (int x = 0; x < ground.length; x++) {
            // The two waves add at most 50 either way, so the surface y stays between 190 and 290.
            ground[x] = 240 + (int) (35 * Math.sin(x * (0.02 + 0.006 * round) + round)
                    + 15 * Math.sin(x * (0.05 + 0.01 * round) + 2 * round));
        }

        sides = 0;
        members = 0;
        for (int card = 0; card < 4; card++) {
            int face = GameAssets.cardFace[card];
            // A face of 9 or more marks an empty card. It gets no side, so side numbers count only
            // used cards, in card order.
            if (face >= 9) {
                continue;
            }
            sideCard[sides] = card;
            for (int k = 0; k < 12; k++) {
                // Every side starts with the same amounts, taken from column 0 of each item's row.
                amounts[sides][k] = GameAssets.savedLayout[ITEM_ROWS[k]][0];
            }
            // The member arrays hold nine, so the card counts together must not exceed nine.
            for (int j = 0; j < GameAssets.cardCount[card]; j++) {
                memberSide[members] = sides;
                names[members] = GameUtil.slotNames[face * 5 + 1 + j];
                // Each scoreIndex step adds 50 points; scoreIndex 1 gives 150.
                points[members] = 100 + 50 * GameAssets.scoreIndex;
                members++;
            }
            sides++;
        }

        // Each member gets one of the evenly spaced places, in a random order.
        int[] place = new int[members];
        for (int m = 0; m < members; m++) {
            place[m] = m;
        }
        for (int m = members - 1; m > 0; m--) {
            int other = GameAssets.randomInt(0, m);
            int swap = place[m];
            place[m] = place[other];
            place[other] = swap;
        }
        for (int m = 0; m < members; m++) {
            // Places spread from x 14 to 226. With 8 members the step is 212/7, so place 7 lands
            // at 226. Math.max keeps a lone member from dividing by zero and puts it at 14.
            memberX[m] = 14 + place[m] * 212 / Math.max(1, members - 1);
            memberY[m] = ground[memberX[m]];
        }
    }

    /**
     * Members at 0 points add nothing, so an out side totals 0.
     */
    public final int sidePoints(int side) {
        int total = 0;
        for (int m = 0; m < members; m++) {
            if (memberSide[m] == side) {
                total += points[m];
            }
        }
        return total;
    }
}
