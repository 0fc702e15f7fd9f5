/*
 * Walks the hero to the level's end, through the quest payment, into the boss stage and back out
 * again, then kills the boss and expects level 2's intro. Both helpers repeat their pokes on every
 * poll of waitFor, so the game's own frames cannot undo them between checks. WinTest reuses both
 * helpers.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11, with job 10's prompt at the level's end: the boss stage and the way to level 2. */
public class BossTest {
    /**
     * Holds RIGHT and keeps pushing the view's centre far right and up. The wait ends when the
     * hero's right side reaches x 176, or when the game has left the playing state first.
     */
    static void toTheRightEdge(GameScreen game) throws Exception {
        game.keyPressed(Handset.RIGHT);
        Handset.waitFor("the right edge", () -> {
            Handset.set(game, "centerX", 5000);
            Handset.set(game, "centerY", -1000); // above the tiles at the level's end
            return game.player.getX() >= 176 - game.player.getWidth() || GameScreen.state != GameScreen.STATE_PLAYING;
        });
    }

    /**
     * With the turret's health at 5 and the hero placed at x 70, fire is pressed on each poll
     * until the game shakes. RulesTest ties the shaking to the turret's health running out. Health
     * is refilled each time so that the boss's shots cannot end the game first.
     */
    static void killTheBoss(GameScreen game) throws Exception {
        game.getTurret().setHealth(5);
        game.player.setX(70);
        Handset.waitFor("the boss's end", () -> {
            game.player.setHealth(100);
            Handset.press(game, Handset.SELECT);
            return game.shaking;
        });
    }

    @Test
    public void bossStageAndOnToLevelTwo() throws Exception {
        GameScreen.questStage = 1;
        GameScreen game = Handset.play();
        Handset.clearEnemies(game);
        game.player.setScore(8);
        toTheRightEdge(game);
        // The prompt comes up while play goes on, because 8 beads are not enough yet.
        Handset.waitFor("the warning", () -> game.dialogActive);
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);

        // Six beads take the game on to the quest prompt.
        game.player.beadCount = 6;
        Handset.waitState(GameScreen.STATE_QUEST);
        // The stub SMS connection refuses to send until this is set, so the purchase succeeds only
        // from here on.
        org.microemu.cldc.sms.Connection.accepting = true;
        Handset.press(game, Handset.RIGHT_SOFT);
        assertEquals(2, GameScreen.questStage);
        Handset.waitState(GameScreen.STATE_BOSS);

        Turret boss = game.getTurret();
        int y = boss.getY();
        Handset.waitFor("the bob", () -> boss.getY() != y);
        // Sampled at 11 px right of the boss and 8 px above it, which is where its green bar is
        // drawn.
        Handset.waitFor("the health bar", () -> Handset.pixel(game, boss.getX() + 11, boss.getY() - 8) == 0x00ff00);
        for (int spell : new int[] {2, 20}) { // rapid, then slow again; its shots must not kill the hero
            Handset.waitFor("the spell of " + spell, () -> {
                game.player.setHealth(100);
                return boss.fireType == spell;
            });
        }

        // back at the left edge, the level again
        game.keyPressed(Handset.LEFT);
        Handset.waitState(GameScreen.STATE_PLAYING);
        game.keyReleased(Handset.LEFT);
        Handset.waitFor("the level's monsters", () -> !game.enemies.isEmpty());
        // Locked so that the game's frames do not change the items while they are searched.
        synchronized (game) {
            assertFalse("a hidden bead", Handset.firstItem(game, Monster.MODE_BEAD).isVisible());
        }
        Handset.clearEnemies(game);
        // At stage 2 no quest prompt comes up, so the edge leads straight back to the boss.
        toTheRightEdge(game);
        Handset.waitState(GameScreen.STATE_BOSS);

        killTheBoss(game);
        Handset.waitFor("level 2", () -> game.variant == 2 && GameScreen.state == GameScreen.STATE_INTRO);
        assertTrue(game.dialogActive);
        // The score of 8 is carried into level 2.
        assertEquals(8, game.player.getScore());
    }
}
