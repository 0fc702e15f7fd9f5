package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: killing the level-2 boss finishes the game. */
public class WinTest {
    @Test
    public void levelTwoBossEndsTheGame() throws Exception {
        GameScreen.questStage = 3;
        GameScreen game = Handset.play();
        game.restartLevel(2, true);
        Handset.press(game, Handset.SELECT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        Handset.clearEnemies(game);
        game.player.hitCombo = 6;
        BossTest.toTheRightEdge(game);
        Handset.waitState(GameScreen.STATE_BOSS_INTRO);
        BossTest.killTheBoss(game);
        Handset.waitState(GameScreen.STATE_GAME_OVER);
        assertTrue(game.finished);
        assertTrue(game.dialogActive);
        // the ending image rises to its place
        Handset.waitFor("the ending", () -> Handset.pixel(game, 88, 120) == 0x5ca54a);
    }
}
