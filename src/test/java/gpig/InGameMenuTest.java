/*
 * Opens the in-game menu with the left soft key and picks each of its four items. The cursor
 * starts on item 1 each time the menu opens, and DOWN and UP step from there. LEFT_SOFT picks
 * resume and the main menu, and releasing fire picks restart. Restart returns to the level's intro
 * with the score at 0. Save and exit closes the game canvas and stores the quest stage.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: the in-game menu's four items. */
public class InGameMenuTest {
    @Test
    public void resumeRestartMainMenuAndSaveExit() throws Exception {
        ShiHunMidlet midlet = Handset.start();
        GameScreen game = Handset.play();
        game.player.setScore(8);
        Handset.press(game, Handset.LEFT_SOFT);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        // One step down reaches item 2.
        Handset.press(game, Handset.DOWN);
        Handset.press(game, Handset.LEFT_SOFT); // 2: resume
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);
        assertEquals(8, game.player.getScore());

        Handset.press(game, Handset.LEFT_SOFT);
        Handset.press(game, Handset.DOWN);
        Handset.press(game, Handset.DOWN);
        Handset.press(game, Handset.SELECT); // 3: restart the level, chosen by releasing fire
        assertEquals(GameScreen.STATE_INTRO, GameScreen.state);
        assertEquals(0, game.player.getScore());

        Handset.press(game, Handset.SELECT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        Handset.press(game, Handset.LEFT_SOFT);
        Handset.press(game, Handset.LEFT_SOFT); // 1: the main menu
        Handset.waitFor("the main menu", () -> Handset.current() == midlet.menuScreen);

        game = Handset.play();
        GameScreen.questStage = 2;
        Handset.press(game, Handset.LEFT_SOFT);
        // UP from item 1 wraps round to item 4.
        Handset.press(game, Handset.UP);
        Handset.press(game, Handset.LEFT_SOFT); // 4: save and exit
        assertNull(midlet.gameCanvas);
        // The stage set just before saving, 2, is what the store now holds.
        assertArrayEquals(new byte[] {2}, SaveMenu.loadProgress());
    }
}
