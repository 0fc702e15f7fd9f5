/*
 * Checks both ways out of the game-over dialog after a death. The left soft key restarts the level
 * at full health with no score. The right soft key saves stage 3 and closes the game canvas.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: health below 0 ends in the game-over dialog; -6 restarts the level, -7 saves and exits. */
public class DeathTest {
    /**
     * Enemies are removed so that only the lightning can do the damage. fallX and colorCounter are
     * forced on every poll so that each strike lands 10 px left of the hero's x, until a 2-health
     * hero drops below zero.
     */
    static void die(GameScreen game) throws Exception {
        Handset.clearEnemies(game);
        game.player.setHealth(2);
        Handset.waitFor("the lightning's kill", () -> {
            Handset.set(game, "fallX", game.player.getX() - 10);
            Handset.set(game, "colorCounter", 200);
            return GameScreen.state == GameScreen.STATE_GAME_OVER;
        });
        assertTrue(game.player.getHealth() < 0);
        assertTrue(game.dialogActive);
        assertFalse(game.finished);
    }

    @Test
    public void deathRestartsOrSavesAndExits() throws Exception {
        GameScreen.questStage = 3;
        ShiHunMidlet midlet = Handset.start();
        GameScreen game = Handset.play();
        game.player.setScore(8);
        die(game);
        // LEFT_SOFT is -6 in Handset.
        Handset.press(game, Handset.LEFT_SOFT);
        assertEquals(GameScreen.STATE_INTRO, GameScreen.state);
        assertEquals(100, game.player.getHealth());
        assertEquals(0, game.player.getScore());

        Handset.press(game, Handset.SELECT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        die(game);
        // RIGHT_SOFT is -7, the key that saves and exits.
        Handset.press(game, Handset.RIGHT_SOFT);
        assertNull(midlet.gameCanvas);
        assertArrayEquals(new byte[] {3}, SaveMenu.loadProgress());
    }
}
