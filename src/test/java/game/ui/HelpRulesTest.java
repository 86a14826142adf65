/*
 * Checks the help screen and the rules pages: scrolling by key, a scroll limit that keeps the last
 * page full, paging that wraps over three pages, and the word wrapper that splits at spaces and
 * bars.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpRulesTest {
    /**
     * Reads a static int of MainScreen, such as a scroll offset or page number, by reflection.
     */
    private static int scroll(String name) {
        return (Integer) Emulator.field(MainScreen.class, null, name);
    }

    /**
     * Paints the menu into an off-screen 240x320 image; the scroll limits are checked only after a
     * paint.
     */
    private static void paint(GameCanvas canvas) {
        canvas.menuScreen.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void helpAndThreeRulesPagesScroll() {
        GameCanvas canvas = Emulator.toMainMenu();
        Emulator.keys('2', '2', '5');
        assertEquals(17, MainScreen.state);
        Emulator.keys('2', '8', '8');
        assertEquals(2, scroll("helpScroll"));
        // Forty more steps down go past the end, so the offset has to stop at its limit.
        for (int i = 0; i < 40; i++) {
            Emulator.keys('8');
        }
        paint(canvas);
        String[] help = (String[]) Emulator.field(MainScreen.class, canvas.menuScreen, "helpLines");
        // the box shows 28 lines; the last page stays full
        assertEquals(help.length - 1 - 28, scroll("helpScroll"));
        Emulator.keys(-6, '2', '5');
        assertEquals(18, MainScreen.state);

        Emulator.keys('6', '8');
        assertEquals(1, scroll("rulesPage"));
        paint(canvas);
        assertEquals("a page that fits is not scrolled", 0, scroll("rulesScroll"));
        // Two presses left from page 1 reach page 2, so paging wraps over the three pages.
        Emulator.keys('4', '4');
        assertEquals(2, scroll("rulesPage"));
        String[] rules = (String[]) Emulator.field(MainScreen.class, canvas.menuScreen, "rulesLines");
        assertEquals("EACH ITEM HAS AN AMOUNT FOR EVERY TEAM, A", rules[0]);
        Emulator.keys('6');
        assertEquals(0, scroll("rulesPage"));
    }

    @Test
    public void wordWrapBreaksAtSpacesAndBars() throws Exception {
        Emulator.start();
        Method wrap = MainScreen.class.getDeclaredMethod("wordWrap", ImageFont.class, String.class, int.class, int.class, int.class);
        wrap.setAccessible(true);
        // 20 pixels hold four 5-pixel characters
        String[] lines = (String[]) wrap.invoke(null, GameAssets.textFont, "AB CD EFG|HI||J", 20, 900, 2);
        // A bar ends a line, two bars give an empty line, and a null follows the last line.
        assertArrayEquals(new String[] {"AB", "CD", "EFG", "HI", "", "J", null}, lines);
    }
}
