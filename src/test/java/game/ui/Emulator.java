package game.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/** Starts the MIDlet once per test JVM in MicroEmulator's 240x320 device, without a window. */
final class Emulator {
    static GameCanvas canvas;

    static GameCanvas start() {
        // The MIDlet starts only once per JVM. Later calls reuse the canvas, so each test inherits
        // what earlier tests left.
        if (canvas == null) {
            // Set before MicroEmulator starts so no window is opened.
            System.setProperty("java.awt.headless", "true");
            // An in-memory record store keeps saved data from outliving the JVM.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory",
                    "--resizableDevice", "240", "320", "Worms.Worms_2"});
            // The display may not show the canvas yet right after start.
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(midlet()).getCurrent();
            // State 16 is the language screen that toTitle starts from.
            waitFor(() -> canvas.state == 16);
        }
        return canvas;
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static void waitFor(BooleanSupplier condition) {
        // After 30 s the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Presses and releases each key, a frame apart.
    static void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            // The 40 ms pause gives the game more than one 35 ms frame to handle each key.
            sleep(40);
        }
    }

    // From the language screen in English to the title, the splash skipped by keys. The canvas
    // takes keys again only in state 10, after the menu tune has started.
    static GameCanvas toTitle() {
        start();
        keys('5');
        waitFor(() -> canvas.state == 10);
        // Keys go on until the splash state 20 is left.
        while (MainScreen.state == 20) {
            keys('0');
        }
        return canvas;
    }

    static GameCanvas toMainMenu() {
        toTitle();
        keys('5');
        waitFor(() -> MainScreen.state == 1);
        return canvas;
    }

    // From the main menu into the first round of a quick game, once it has started.
    static GameCanvas toQuickGame() {
        toMainMenu();
        keys('5');
        // State 13 is a running round; the 200 ms sleep lets its first frames pass.
        waitFor(() -> canvas.state == 13);
        sleep(200);
        return canvas;
    }

    // Waits until the round is over and its result screen takes keys.
    static void waitForResult(int round) {
        waitFor(() -> GameState.levels[round].solved
                && (Integer) field(LevelScreen.class, canvas.levelScreen, "resultFrames") > 10);
    }

    /**
     * Reads a private field; a null owner reads a static one.
     */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
