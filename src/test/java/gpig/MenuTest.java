/*
 * Drives the main menu's cursor and its story and credits screens. All three tests share one
 * MainCanvas, reached once before the class runs. JUnit does not fix the tests' order, so each
 * test moves the cursor itself and hands the menu back in state 2. The states used are 1 for the
 * intro, 2 for the main menu, 3 for the story and 5 for the credits.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3 and 4: the main menu, the story screen and the credits screen. */
public class MenuTest {
    /**
     * Shared by every test in the class, so each test must leave the menu at the main menu.
     */
    static MainCanvas menu;

    @BeforeClass
    public static void toTheMenu() throws Exception {
        menu = Handset.start().menuScreen;
        Handset.waitFor("the intro", () -> menu.state == 1);
        Handset.press(menu, Handset.UP);
        Handset.waitFor("the main menu", () -> menu.state == 2);
    }

    /**
     * Steps right until the cursor reaches the item. It relies on RIGHT moving through all four
     * items.
     */
    static void toItem(int item) {
        while (menu.menuIndex != item) {
            Handset.press(menu, Handset.RIGHT);
        }
    }

    @Test
    public void leftAndRightCycleTheFourItems() {
        toItem(0);
        Handset.press(menu, Handset.LEFT);
        // LEFT from item 0 wraps round to item 3.
        assertEquals(3, menu.menuIndex);
        Handset.press(menu, Handset.RIGHT);
        assertEquals(0, menu.menuIndex);
        Handset.press(menu, Handset.RIGHT);
        Handset.press(menu, Handset.RIGHT);
        assertEquals(2, menu.menuIndex);
        assertEquals(2, menu.state);
    }

    @Test
    public void storyScrollsWithinItsBoundsAndGoesBack() {
        toItem(2);
        Handset.press(menu, Handset.SELECT);
        assertEquals(3, menu.state);
        assertEquals(menu.introText, menu.displayText);
        Handset.press(menu, Handset.UP);
        // UP at the top has no effect, and the offset stays at 0.
        assertEquals(0, menu.scrollOffset);
        Handset.press(menu, Handset.DOWN);
        Handset.press(menu, Handset.DOWN);
        Handset.press(menu, Handset.UP);
        // Each step moves 14 px. Two steps down give -28, and one step up brings it back to -14.
        assertEquals(-14, menu.scrollOffset);
        for (int i = 0; i < 60; i++) {
            Handset.press(menu, Handset.DOWN);
        }
        // Sixty more steps would reach -854, but the scroll stops at -800.
        assertEquals(-800, menu.scrollOffset);
        Handset.press(menu, Handset.RIGHT_SOFT);
        assertEquals(2, menu.state);
        // Leaving the story resets the offset, so the next opening starts at the top.
        assertEquals(0, menu.scrollOffset);
    }

    @Test
    public void creditsOpenWithTheLeftSoftKeyAndGoBack() {
        toItem(1);
        Handset.press(menu, Handset.LEFT_SOFT);
        assertEquals(5, menu.state);
        assertEquals(menu.creditsText, menu.displayText);
        Handset.press(menu, Handset.RIGHT_SOFT);
        assertEquals(2, menu.state);
    }
}
