/*
 * Runs one round on the terrain and members held in game.simulation. tickPlay and tickResult
 * advance a frame, onKey and release handle key presses and releases, and paint draws the field,
 * the turn bar and the result panel. A turn begins in startTurn, which picks the side and member.
 * The keys or planShot then give an angle and power, fire launches the shot, move steps it and
 * explode digs the ground and takes points, after which the next turn starts. When the round clock
 * runs out or only one side is left, endRound stores the winning card in GameState.levels.
 */
package game.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Shows and drives a round: turns in card order, walking, aiming, charging and firing from the
 * keys, the computer's shots, the blasts, both clocks and the round's result.
 */
public final class LevelScreen {
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    /**
     * Added to the vertical speed in each move step, scaled by dt, in MathUtil's fixed-point form.
     */
    private static final int GRAVITY = MathUtil.fixed(200);
    /**
     * Launch speed at power 100; launch scales it linearly, so power 50 gives 150.
     */
    private static final int MAX_SPEED = 300;
    // Where each item's 16x16 icon sits in the slotIcons sheet, as the item screens show it.
    private static final int[] ICON_X = {2, 2, 32, 32, 77, 17, 17, 47, 62, 2, 62, 77};
    private static final int[] ICON_Y = {2, 47, 2, 17, 47, 92, 32, 32, 32, 62, 77, 77};

    // The round, an index into GameState.levels.
    public static int currentLevel;
    // The pause time in the current turn.
    public static long pausedTotal;
    // The frame time as a fixed-point fraction of a second.
    public int timeStep;
    // Set when the loading bar has built the round.
    public boolean built;

    private final GameCanvas canvas;
    private final GameState game;
    private boolean started;
    /**
     * Index of the playing side within the simulation's sides; sideCard maps it to a card 0 to 3.
     */
    int side;
    int member;
    /**
     * Per side, the member index the next search starts from, so a side's members take turns.
     */
    private final int[] nextMember = new int[4];
    int item;
    /**
     * Angle in degrees from 0 (right) to 180 (left); 90 points straight up.
     */
    int aim;
    /**
     * Horizontal step per frame (-1, 0 or 1), and below that, the aim change per frame (times 2
     * degrees).
     */
    private int walk;
    private int turnAim;
    private long turnStart;
    boolean flying;
    /**
     * The shot in flight as {x, y, vx, vy} in fixed point.
     */
    final int[] shot = new int[4];
    private int shotItem;
    /**
     * Frames since a computer turn began; the planned shot fires after 20.
     */
    private int thinkFrames;
    private int cpuAim;
    private int cpuPower;
    /**
     * Frames the result has been shown; keys are ignored for the first 10.
     */
    private int resultFrames;

    public LevelScreen(GameCanvas canvas, GameState game) {
        this.canvas = canvas;
        this.game = game;
    }

    public static void init() {
        currentLevel = 0;
        pausedTotal = 0;
    }

    // Stops play; the next frames build the round again.
    public final void pause() {
        built = false;
        // Clearing started makes the next tickPlay restart the round clock and the turn order from
        // the first side.
        started = false;
        flying = false;
        walk = 0;
        turnAim = 0;
        resultFrames = 0;
        game.charge = 0;
    }

    public final boolean isDone() {
        return built;
    }

    public final void dispose() {
        pause();
    }

    private Simulation sim() {
        return game.simulation;
    }

    // A frame of play.
    public final void tickPlay() {
        Simulation sim = sim();
        if (!started) {
            // side starts at -1 so that startTurn's first try, (side + 1) % sides, is side 0.
            started = true;
            GameState.totalTime = System.currentTimeMillis();
            side = -1;
            for (int s = 0; s < 4; s++) {
                nextMember[s] = 0;
            }
            startTurn();
        }
        // The round only ends between shots, so a shot in flight always lands first.
        if (!flying && (roundTimeLeft() <= 0 || livingSides() <= 1)) {
            endRound();
            return;
        }
        if (flying) {
            // Four steps of a quarter frame each, so hits are checked four times per frame instead
            // of once.
            for (int i = 0; i < 4; i++) {
                int hit = move(shot, timeStep / 4);
                if (hit == 1) {
                    explode(MathUtil.toInt(shot[0]), MathUtil.toInt(shot[1]), shotItem);
                }
                // A hit (1) blasts at the shot's position; leaving the field (2) passes the turn
                // without a blast.
                if (hit != 0) {
                    flying = false;
                    startTurn();
                    break;
                }
            }
            return;
        }
        // A timed-out turn also drops any charge, because startTurn zeroes it.
        if (turnTimeLeft() <= 0) {
            startTurn();
            return;
        }
        // Computer sides take no keys; they wait 20 frames and then fire the aim and power that
        // planShot chose.
        if (cardFace() >= 4) {
            if (++thinkFrames > 20) {
                fire(cpuAim, cpuPower);
            }
            return;
        }
        int x = sim.memberX[member] + walk;
        // A step is allowed only inside x 4 to 235 and onto ground at most 5 pixels higher (y
        // grows downward). For a member at y 150, ground at 146 passes (146 > 144) but ground at
        // 143 blocks the step; a drop of any size is allowed.
        if (walk != 0 && x >= 4 && x < 236 && sim.ground[x] > sim.memberY[member] - 6) {
            sim.memberX[member] = x;
            sim.memberY[member] = sim.ground[x];
        }
        aim = Math.max(0, Math.min(180, aim + turnAim * 2));
        // The charge rises by 2 per frame from the 1 that fire sets, and stops once it passes 99.
        if (game.charge > 0 && game.charge < 100) {
            game.charge += 2;
        }
    }

    // A frame of the round's result.
    public final void tickResult() {
        resultFrames++;
    }

    public final void onKey(int key, int action) {
        // While paused, only the right soft key acts, and it resumes play.
        if (GameCanvas.paused) {
            if (key == KEY_SOFT_RIGHT) {
                canvas.resumeGame();
            }
            return;
        }
        if (GameState.levels[currentLevel].solved) {
            // getLevelValue is the number of rounds in the game. With levelIndex 2, rounds 0 and 1
            // move on and set canvas state 11, while round 2 goes back through toMenu.
            if (resultFrames > 10 && (key == Canvas.KEY_NUM5 || action == Canvas.FIRE || key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT)) {
                if (currentLevel + 1 < GameAssets.getLevelValue()) {
                    currentLevel++;
                    canvas.state = 11;
                } else {
                    toMenu();
                }
            }
            return;
        }
        if (key == KEY_SOFT_LEFT) {
            toMenu();
            return;
        }
        // Play keys are ignored before the first frame, while a shot flies and on computer turns.
        if (!started || flying || cardFace() >= 4) {
            return;
        }
        if (key == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
            walk = -1;
        }
        if (key == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
            walk = 1;
        }
        if (key == Canvas.KEY_NUM2 || action == Canvas.UP) {
            // Up always moves the aim toward 90: from 45 it rises to 47, and from 135 it falls to
            // 133. Down moves it back toward the horizontal on the side it faces.
            turnAim = aim > 90 ? -1 : 1;
        }
        if (key == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            turnAim = aim > 90 ? 1 : -1;
        }
        // Walking against the facing mirrors the aim, keeping its elevation. Aim 45 with a step
        // left becomes 135.
        if (walk != 0 && (walk < 0) != (aim > 90)) {
            aim = 180 - aim;
        }
        if (key == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
            game.charge = 1;
        }
        if (key == Canvas.KEY_NUM1) {
            pickItem(-1);
        }
        if (key == Canvas.KEY_NUM3) {
            pickItem(1);
        }
    }

    // A key was released: walking and aiming stop, and a charged shot is fired.
    public final void release() {
        walk = 0;
        turnAim = 0;
        // Fires only under the same conditions onKey uses for play keys, with the charge as the
        // power.
        if (game.charge > 0 && started && !flying && !GameState.levels[currentLevel].solved && cardFace() < 4) {
            fire(aim, game.charge);
        }
    }

    private void toMenu() {
        currentLevel = 0;
        canvas.state = 15;
        if (GameAssets.musicOn) {
            GameUtil.startMusic();
        }
    }

    private int cardFace() {
        // Faces 4 and up belong to computer sides (levels 1 to 5 for faces 4 to 8).
        return GameAssets.cardFace[sim().sideCard[side]];
    }

    long turnTimeLeft() {
        // speedLevel 0 gives 20 seconds per turn and 1 gives 10; pause time within the turn is not
        // counted.
        return (20 - 10 * GameAssets.speedLevel) * 1000L - (System.currentTimeMillis() - turnStart - pausedTotal);
    }

    long roundTimeLeft() {
        return GameAssets.getTimeValue() * 1000L - (System.currentTimeMillis() - GameState.totalTime);
    }

    int livingSides() {
        int count = 0;
        for (int s = 0; s < sim().sides; s++) {
            // firstLiving from member 0 scans every member, so a side counts if any of its members
            // has points.
            if (firstLiving(s, 0) >= 0) {
                count++;
            }
        }
        return count;
    }

    // The side's first living member from the given member on, wrapping round; -1 when none lives.
    private int firstLiving(int s, int from) {
        Simulation sim = sim();
        for (int i = 0; i < sim.members; i++) {
            // The scan wraps: with 8 members, starting at 6 it checks 6, 7, 0, 1 and so on.
            int m = (from + i) % sim.members;
            if (sim.memberSide[m] == s && sim.points[m] > 0) {
                return m;
            }
        }
        return -1;
    }

    // The next side in card order with a living member plays its next living member.
    void startTurn() {
        Simulation sim = sim();
        // i runs up to sides, so the same side is tried last. If no side has a living member, side
        // and member keep their old values.
        for (int i = 1; i <= sim.sides; i++) {
            int s = (side + i) % sim.sides;
            int m = firstLiving(s, nextMember[s]);
            if (m >= 0) {
                side = s;
                member = m;
                // m + 1 may equal members; firstLiving's modulo wraps it back to 0.
                nextMember[s] = m + 1;
                break;
            }
        }
        turnStart = System.currentTimeMillis();
        pausedTotal = 0;
        game.charge = 0;
        walk = 0;
        turnAim = 0;
        // Members on the left half (x below 120) first aim right at 45 degrees; the others aim
        // left at 135.
        aim = sim.memberX[member] < 120 ? 45 : 135;
        // If the side has none of the selected item left, the next item it has is selected.
        if (sim.amounts[side][item] == 0) {
            pickItem(1);
        }
        if (cardFace() >= 4) {
            planShot(cardFace() - 3);
        }
    }

    // Picks the previous or next item that the side still has.
    void pickItem(int step) {
        for (int i = 1; i <= 12; i++) {
            // Adding 24 keeps the index positive when step is -1: item 0 with i 1 gives (0 - 1 +
            // 24) % 12 = 11. An amount of -1 (no limit) counts as available, and if nothing is
            // left the item stays the same.
            int k = (item + step * i + 24) % 12;
            if (sim().amounts[side][k] != 0) {
                item = k;
                return;
            }
        }
    }

    // The computer aims at the nearest member of another side, closer at a higher level.
    private void planShot(int level) {
        Simulation sim = sim();
        int target = -1;
        for (int m = 0; m < sim.members; m++) {
            // Nearest here means the smallest horizontal distance only.
            if (sim.memberSide[m] != side && sim.points[m] > 0
                    && (target < 0 || Math.abs(sim.memberX[m] - sim.memberX[member]) < Math.abs(sim.memberX[target] - sim.memberX[member]))) {
                target = m;
            }
        }
        if (target < 0) {
            return;
        }
        int best = Integer.MAX_VALUE;
        int[] p = new int[4];
        // Tries 35 angles times 21 powers, tracing each shot with small time steps. Only shots
        // that land (hit 1) count, and the landing closest to the target in squared distance wins.
        // If no shot lands, the previous values of cpuAim and cpuPower stay.
        for (int angle = 5; angle < 180; angle += 5) {
            for (int power = 20; power <= 100; power += 4) {
                launch(p, angle, power);
                int hit = 0;
                for (int i = 0; i < 2000 && hit == 0; i++) {
                    hit = move(p, MathUtil.fixed(1) / 100);
                }
                int dx = MathUtil.toInt(p[0]) - sim.memberX[target];
                int dy = MathUtil.toInt(p[1]) - sim.memberY[target];
                if (hit == 1 && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    cpuAim = angle;
                    cpuPower = power;
                }
            }
        }
        // Level 1 adds up to ±16 to both the angle and the power; level 5 adds no error.
        int error = (5 - level) * 4;
        cpuAim = Math.max(0, Math.min(180, cpuAim + GameAssets.randomInt(-error, error)));
        cpuPower = Math.max(1, Math.min(100, cpuPower + GameAssets.randomInt(-error, error)));
        thinkFrames = 0;
    }

    private void launch(int[] p, int angle, int power) {
        double rad = Math.toRadians(angle);
        int speed = MAX_SPEED * power / 100;
        p[0] = MathUtil.fixed(sim().memberX[member]);
        // The shot starts 10 pixels above the member's feet. The y speed is negated because screen
        // y grows downward, so angles between 0 and 180 launch upward.
        p[1] = MathUtil.fixed(sim().memberY[member] - 10);
        p[2] = (int) (MathUtil.fixed(speed) * Math.cos(rad));
        p[3] = (int) (-MathUtil.fixed(speed) * Math.sin(rad));
    }

    void fire(int angle, int power) {
        if (sim().amounts[side][item] == 0) {
            return;
        }
        // Negative amounts mean no limit and are never counted down.
        if (sim().amounts[side][item] > 0) {
            sim().amounts[side][item]--;
        }
        launch(shot, angle, power);
        shotItem = item;
        flying = true;
        game.charge = 0;
        tone(84, 80);
    }

    // Moves a shot p = {x, y, vx, vy} in fixed point by dt: 0 while it flies, 1 when it hits the
    // ground or a member of another turn, 2 when it leaves the field.
    int move(int[] p, int dt) {
        Simulation sim = sim();
        // Speed is updated before position, so each step moves with the new speed. For example, vy
        // changes by GRAVITY times dt before y moves.
        p[3] += MathUtil.fixedMul(GRAVITY, dt);
        p[0] += MathUtil.fixedMul(p[2], dt);
        p[1] += MathUtil.fixedMul(p[3], dt);
        int x = MathUtil.toInt(p[0]);
        int y = MathUtil.toInt(p[1]);
        // Checked before ground[x] is read, so x is always a valid index there. A shot above the
        // screen (negative y) keeps flying.
        if (x < 0 || x >= sim.ground.length || y >= GameCanvas.screenHeight) {
            return 2;
        }
        if (y >= sim.ground[x]) {
            return 1;
        }
        for (int m = 0; m < sim.members; m++) {
            // A member is hit within 4 pixels horizontally, from its feet up to 10 pixels above
            // them. The member whose turn it is cannot be hit.
            if (m != member && sim.points[m] > 0 && Math.abs(x - sim.memberX[m]) <= 4
                    && y <= sim.memberY[m] && y >= sim.memberY[m] - 10) {
                return 1;
            }
        }
        return 0;
    }

    // Blows a hole of the item's radius and takes points from every member in reach: more for
    // more power, less with distance.
    void explode(int x, int y, int k) {
        Simulation sim = sim();
        byte[] row = GameAssets.savedLayout[Simulation.ITEM_ROWS[k]];
        // The radius column 0 to 5 gives 6 to 26 pixels; for example, a radius value of 3 gives
        // 18.
        int radius = 6 + 4 * row[2];
        for (int cx = Math.max(0, x - radius); cx < Math.min(sim.ground.length, x + radius + 1); cx++) {
            int bottom = y + (int) Math.sqrt(radius * radius - (cx - x) * (cx - x));
            // The hole's bottom at each column is y plus half the circle's chord there. The ground
            // only ever moves down, and it is capped at the screen's last row.
            sim.ground[cx] = Math.max(sim.ground[cx], Math.min(bottom, GameCanvas.screenHeight - 1));
        }
        int reach = radius + 10;
        for (int m = 0; m < sim.members; m++) {
            int dx = sim.memberX[m] - x;
            int dy = sim.memberY[m] - 5 - y;
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            if (sim.points[m] > 0 && distance < reach) {
                // Distance is measured from 5 pixels above the feet. With power 6 and radius 18,
                // reach is 28, so a member at distance 14 loses (10 + 48) * 14 / 28 = 29 points.
                sim.points[m] = Math.max(0, sim.points[m] - (10 + 8 * row[1]) * (reach - distance) / reach);
            }
            // Every member drops onto the ground at its x, even when it was not hit, since the
            // hole may have removed the ground beneath it.
            sim.memberY[m] = sim.ground[sim.memberX[m]];
        }
        tone(40, 250);
    }

    // The side with most points left wins the round.
    void endRound() {
        Simulation sim = sim();
        int winner = 0;
        for (int s = 1; s < sim.sides; s++) {
            // The comparison is strict, so a tie goes to the earlier side.
            if (sim.sidePoints(s) > sim.sidePoints(winner)) {
                winner = s;
            }
        }
        GameState.levels[currentLevel].winner = sim.sideCard[winner];
        // won is set when the winning card is played from the keys (face below 4).
        GameState.won = GameAssets.cardFace[sim.sideCard[winner]] < 4;
        GameState.levels[currentLevel].solved = true;
        resultFrames = 0;
    }

    // The card that won most rounds so far.
    int gameWinner() {
        int[] wins = new int[4];
        int winner = GameState.levels[0].winner;
        for (int i = 0; i <= currentLevel; i++) {
            int card = GameState.levels[i].winner;
            // The leader changes only when another card strictly passes it, so in a tie the card
            // that reached that count first wins. For rounds won by A then B, A stays the winner.
            if (++wins[card] > wins[winner]) {
                winner = card;
            }
        }
        return winner;
    }

    private void tone(int note, int duration) {
        if (GameAssets.soundOn) {
            try {
                // The note, duration in ms and volume 80 go to the platform tone generator; a host
                // that cannot play tones stays silent.
                Manager.playTone(note, duration, 80);
            } catch (Exception e) {
            }
        }
    }

    public final void paint(Graphics g) {
        Simulation sim = sim();
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        g.setColor(100, 150, 220);
        g.fillRect(0, 0, width, height);
        g.setColor(139, 90, 43);
        for (int x = 0; x < sim.ground.length; x++) {
            // Each column is filled from its ground height down to the bottom of the screen.
            g.drawLine(x, sim.ground[x], x, height);
        }
        for (int m = 0; m < sim.members; m++) {
            if (sim.points[m] > 0) {
                g.setColor(GameAssets.colorTable[GameAssets.cardColor[sim.sideCard[sim.memberSide[m]]]]);
                g.fillRect(sim.memberX[m] - 3, sim.memberY[m] - 8, 7, 8);
                String s = "" + sim.points[m];
                GameAssets.textFont.drawText(g, s, sim.memberX[m] - GameAssets.textFont.textWidth(s) / 2, sim.memberY[m] - 18);
            }
        }
        if (started && !GameState.levels[currentLevel].solved) {
            int x = sim.memberX[member];
            int y = sim.memberY[member] - 10;
            g.setColor(16777215);
            g.fillTriangle(x - 4, y - 14, x + 4, y - 14, x, y - 9);
            double rad = Math.toRadians(aim);
            g.drawLine(x, y, x + (int) (16 * Math.cos(rad)), y - (int) (16 * Math.sin(rad)));
            if (flying) {
                g.setColor(0);
                g.fillRect(MathUtil.toInt(shot[0]) - 1, MathUtil.toInt(shot[1]) - 1, 3, 3);
            }
            g.setColor(0);
            g.fillRect(0, 0, width, 30);
            // cardFace() * 5 picks the side's title out of the five names for each face.
            String s = GameUtil.slotNames[cardFace() * 5] + " " + sim.names[member];
            GameAssets.textFont.drawText(g, s, 4, 4);
            long left = Math.max(0, roundTimeLeft() / 1000);
            // The clock shows minutes and seconds with two-digit seconds: 75 seconds shows 1:15,
            // and 65 shows 1:05.
            s = GameAssets.texts[20] + " " + left / 60 + ":" + (left % 60 < 10 ? "0" : "") + left % 60;
            GameAssets.textFont.drawText(g, s, width - GameAssets.textFont.textWidth(s) - 4, 4);
            s = "" + Math.max(0, turnTimeLeft() / 1000);
            GameAssets.textFont.drawText(g, s, width - GameAssets.textFont.textWidth(s) - 4, 16);
            // The 16x16 clip plus the shifted sheet show only the item's icon at (4, 13). The clip
            // is then reset to the whole screen.
            g.setClip(4, 13, 16, 16);
            g.drawImage(GameAssets.slotIcons, 4 - ICON_X[item], 13 - ICON_Y[item], Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, width, height);
            int amount = sim.amounts[side][item];
            GameAssets.textFont.drawText(g, amount < 0 ? "-" : "" + amount, 24, 17);
            g.setColor(16776960);
            // The bar is one pixel wide per point of charge.
            g.fillRect(40, 18, game.charge, 6);
        }
        if (GameState.levels[currentLevel].solved) {
            g.setColor(0);
            g.fillRect(10, 90, width - 20, 90);
            String s = GameAssets.texts[26] + " " + (currentLevel + 1) + "/" + GameAssets.getLevelValue();
            GameAssets.labelFont.drawText(g, s, (width - GameAssets.labelFont.textWidth(s)) / 2, 98);
            s = GameUtil.slotNames[GameAssets.cardFace[GameState.levels[currentLevel].winner] * 5] + " " + GameAssets.texts[27];
            GameAssets.textFont.drawText(g, s, (width - GameAssets.textFont.textWidth(s)) / 2, 124);
            // The game's overall winner is shown only on the last round.
            if (currentLevel + 1 >= GameAssets.getLevelValue()) {
                s = GameUtil.slotNames[GameAssets.cardFace[gameWinner()] * 5] + " " + GameAssets.texts[28];
                GameAssets.textFont.drawText(g, s, (width - GameAssets.textFont.textWidth(s)) / 2, 140);
            }
            GameAssets.textFont.drawText(g, GameAssets.texts[54], (width - GameAssets.textFont.textWidth(GameAssets.texts[54])) / 2, 164);
        }
        // Drawn last so the pause screen covers everything else.
        if (GameCanvas.paused) {
            canvas.menuScreen.drawPauseScreen(g);
        }
    }
}
