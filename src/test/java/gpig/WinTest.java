package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: killing the level-2 boss finishes the game; a restart after it does not. */
public class WinTest {
    @Test
    public void levelTwoBossEndsTheGame() throws Exception {
        GameScreen.questStage = 3;
        GameScreen game = Handset.play();
        game.restartLevel(2, true);
        Handset.press(game, Handset.SELECT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        Handset.clearEnemies(game);
        game.player.beadCount = 6;
        BossTest.toTheRightEdge(game);
        Handset.waitState(GameScreen.STATE_BOSS);
        BossTest.killTheBoss(game);
        Handset.waitState(GameScreen.STATE_GAME_OVER);
        assertTrue(game.finished);
        assertTrue(game.dialogActive);
        // the ending image rises to its place
        Handset.waitFor("the ending", () -> Handset.pixel(game, 88, 120) == 0x5ca54a);

        // -6 plays level 2 again, and a death there is a loss, not the win
        Handset.press(game, Handset.LEFT_SOFT);
        assertEquals(2, game.variant);
        Handset.press(game, Handset.SELECT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        DeathTest.die(game);
    }
}
