package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 2 and 6: logo, intro skipped by a key, main menu, new game into level 1's intro. */
public class StartTest {
    @Test
    public void newGameShowsLevelOneIntroWithArtLoaded() throws Exception {
        GameScreen game = Handset.newGame();
        assertEquals(GameScreen.STATE_INTRO, GameScreen.state);
        assertEquals(1, game.variant);
        assertTrue(game.dialogActive);
        for (int i = 0; i < 34; i++) {
            assertTrue("image " + i, i == 28 || Assets.getImage(i) != null);
        }
    }
}
