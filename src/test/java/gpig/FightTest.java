/*
 * Checks the fight step by step on level 1 with quest stage 3. A monster patrols and shoots, which
 * costs the hero 20 health. Two hits kill a monster and score 2. A bead scores 2 and is counted,
 * and a power-up falls and heals 15.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: monsters patrol and shoot, two hits kill one, items score, power-ups fall and heal. */
public class FightTest {
    @Test
    public void theHeroFightsAndPicksUp() throws Exception {
        GameScreen.questStage = 3;
        GameScreen game = Handset.play();
        synchronized (game) {
            // Cuts the level down to its first two monsters, under the game's lock.
            game.enemies.setSize(2);
        }
        Monster shooter = (Monster) game.enemies.elementAt(1);
        int start = shooter.travelDistance;
        Handset.waitFor("the patrol", () -> shooter.travelDistance != start);
        int[] polls = {0};
        Handset.waitFor("a shot", () -> { // it shoots either way, so it stands on either side
            // The one-element array lets the lambda count its polls. Even polls place the shooter
            // 40 px to the hero's right, and odd polls place it 100 px to his left.
            Handset.placeBeside(game, shooter, polls[0]++ % 2 == 0 ? 40 : -100);
            return game.player.getHealth() < 100;
        });
        assertEquals(80, game.player.getHealth());
        synchronized (game) {
            // Taken out so that Handset.kill, which aims at element 0, hits the other monster.
            game.enemies.removeElement(shooter);
        }

        Monster killed = Handset.kill(game);
        assertEquals(2, game.player.getScore());
        assertEquals(killed.spawnIndex, game.killedSpawnIndex);
        Handset.clearEnemies(game);
        // Health at 50 leaves room for the power-up's heal to show: 50 + 15 = 65.
        game.player.setHealth(50);

        Handset.pickUp(game, Handset.firstItem(game, Monster.MODE_BEAD));
        assertEquals(4, game.player.getScore());
        assertEquals(1, game.player.beadCount);
        Monster powerUp = Handset.firstItem(game, Monster.MODE_POWER_UP);
        synchronized (game) {
            Handset.placeBeside(game, powerUp, 40);
        }
        // targetY grows as the power-up falls, so a larger value means it has started to drop.
        int top = powerUp.targetY;
        Handset.waitFor("the power-up's fall", () -> powerUp.targetY > top);
        Handset.pickUp(game, powerUp);
        assertEquals(65, game.player.getHealth());
    }
}
