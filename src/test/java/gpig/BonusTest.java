/*
 * Checks that a score reaching 10 gives the first bonus and that key '3' then fires a burst that
 * kills an enemy. The hero starts on 8, and a bead adds 2, so the bead's pick-up crosses the
 * threshold of 10. The bonus is then read off the ammo, health and reload delay.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: a score of 10 gives the first bonus; key '3' then sends the bubble burst. */
public class BonusTest {
    @Test
    public void bonusThenBubbleBurst() throws Exception {
        GameScreen.questStage = 3;
        GameScreen game = Handset.play();
        // Kept before the level is cleared so that the same monster can be put back as the burst's
        // target.
        Monster target = (Monster) game.enemies.elementAt(0);
        Handset.clearEnemies(game);
        game.player.setScore(8);
        game.player.setHealth(50);
        Handset.pickUp(game, Handset.firstItem(game, Monster.MODE_BEAD));
        Handset.waitFor("the bonus", () -> game.player.bonusCount == 1);
        assertEquals(4, game.player.ammo);
        assertEquals(100, game.player.getHealth());
        assertEquals(140, game.player.reloadDelay);

        // Under the game's lock, as in clearEnemies, so that no frame sees the vector while it
        // changes.
        synchronized (game) {
            game.enemies.addElement(target);
        }
        Handset.press(game, '3');
        Handset.waitFor("the burst", () -> {
            Handset.placeBeside(game, target, 10);
            return game.player.ammo == 0;
        });
        assertFalse(target.isVisible());
        // 10 from the bead plus 2 for the kill.
        assertEquals(12, game.player.getScore());
    }
}
