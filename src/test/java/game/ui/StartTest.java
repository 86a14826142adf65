/*
 * Picks a language on the first screen, expecting the cursor to wrap over five languages and the
 * French texts to load, then follows the splash phases to the title and checks the frame pacing.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void languageScreenWrapsAndLoadsTheChosenLanguageThenLoadsSplashesAndTitle() {
        GameCanvas canvas = Emulator.start();
        assertEquals(0, GameState.languageIndex);
        Emulator.keys('2');
        // Up from the first language wraps to the last, index 4.
        assertEquals(4, GameState.languageIndex);
        Emulator.keys('8', '8');
        assertEquals(1, GameState.languageIndex);
        Emulator.keys(-7);
        assertEquals("PARTIE RAPIDE", GameAssets.texts[7]);
        assertEquals("PAUSE", GameAssets.texts[53]);
        assertTrue(GameAssets.helpText.startsWith("LES MENUS|"));

        Emulator.waitFor(() -> canvas.state == 1);
        Emulator.waitFor(() -> MainScreen.state == 20);
        int phase = MainScreen.getPhase();
        // Waits until the splash phase advances at least once or the splashes end.
        Emulator.waitFor(() -> MainScreen.getPhase() > phase || MainScreen.state == 0);
        Emulator.waitFor(() -> MainScreen.state == 0 && canvas.state == 10);
        assertEquals(0, MainScreen.getPhase());
        Emulator.keys('5');
        assertEquals(1, MainScreen.state);

        // a frame takes 35 ms, however short its update and paint
        int frames = 0;
        Object last = Emulator.field(GameCanvas.class, canvas, "frameCount");
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Emulator.sleep(1)) {
            Object count = Emulator.field(GameCanvas.class, canvas, "frameCount");
            frames += count.equals(last) ? 0 : 1;
            last = count;
        }
        // At 35 ms a frame, two seconds hold at most 57 frames; the bound of 66 leaves room for
        // timing slack.
        assertTrue(frames + " frames in 2 s", frames <= 2000 / 30);
    }
}
