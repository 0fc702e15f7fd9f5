/*
 * Tests the rules directly on the game's objects, with the game loop stopped. The test checks the
 * overlap rules for hit boxes, the menu's random range and cursor wrap, the score thresholds for
 * bonuses, the health limits, and the monster's and turret's deaths. The tests share one
 * GameScreen, and its art is loaded by a real new game. Stopping the loop first means no frame
 * changes state while a test reads it.
 */
package gpig;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the running MIDlet's art with its game loop stopped. */
public class RulesTest {
    static GameScreen game;

    @BeforeClass
    public static void stoppedGame() throws Exception {
        game = Handset.newGame();
        // The join returns only once the loop has ended after gameThread was cleared, so no frame
        // runs while these tests work.
        Thread loop = game.gameThread;
        game.gameThread = null;
        loop.join();
    }

    @Test
    public void boxesOverlapOnlyPastTheirEdges() {
        GameSprite sprite = new GameSprite(Image.createImage(16, 16), 16, 16);
        sprite.setPosition(10, 10);
        sprite.setOffsetX(2);
        sprite.setExtraWidth(-4); // x 12 to 24
        sprite.setOffsetY(3);
        sprite.setExtraHeight(-6); // y 13 to 23
        // The probe covers x 23 to 28 and y 22 to 27, which overlaps the box's corner. The test
        // expects 7 for a hit and 0 for a miss.
        assertEquals(7, sprite.hitTest(23, 22, 5, 5));
        // Starting at x 24 it only touches the right edge, which does not count as a hit.
        assertEquals(0, sprite.hitTest(24, 15, 5, 5));
        assertEquals(0, sprite.hitTest(7, 15, 5, 5));
        // The probe covers x 8 to 13 and y 9 to 14, which reaches into the top-left corner.
        assertEquals(7, sprite.hitTest(8, 9, 5, 5));
        assertEquals(0, sprite.hitTest(15, 23, 5, 5));
        assertEquals(0, sprite.hitTest(15, 8, 5, 5));

        Block block = new Block(Image.createImage(16, 16), 16, 16);
        GameSprite other = new GameSprite(Image.createImage(16, 16), 16, 16);
        other.setPosition(8, 8);
        // The other sprite is shifted by half a tile both ways, so each edge falls strictly inside
        // the block's area.
        assertEquals(1, block.collides(other));
        other.setPosition(8, 0); // the same rows: neither edge lies strictly inside
        assertEquals(0, block.collides(other));
        other.setPosition(16, 8);
        // Lying side by side with no overlap is not a collision.
        assertEquals(0, block.collides(other));
    }

    @Test
    public void menuRangeAndCursorWrap() {
        SaveMenu menu = new SaveMenu(game);
        boolean low = false, high = false;
        for (int i = 0; i < 400; i++) {
            int n = menu.nextInRange(2, 5);
            // Both bounds are inclusive. Over 400 draws, each end must come up at least once.
            assertTrue(n >= 2 && n <= 5);
            low |= n == 2;
            high |= n == 5;
        }
        assertTrue(low && high);
        try {
            // Equal bounds are expected to throw.
            menu.nextInRange(3, 3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // From 0, a step back wraps to 3, so the menu has four positions.
        menu.moveCursor(-1);
        assertEquals(3, menu.cursor);
        menu.moveCursor(1);
        assertEquals(0, menu.cursor);
    }

    @Test
    public void bonusesAtTheirThresholdsAndHealthLimits() {
        Image face = Assets.getImage(9);
        // The sheet holds six frames side by side.
        Player player = new Player(face, face.getWidth() / 6, face.getHeight());
        player.setGame(game);
        int[] scores = {10, 20, 30, 60, 100, 150};
        // The score thresholds are 10, 30, 60 and 100, with one bonus for each. 20 adds nothing to
        // 10, and 150 adds nothing to 100.
        int[] bonuses = {1, 1, 2, 3, 4, 4};
        for (int i = 0; i < scores.length; i++) {
            player.setScore(scores[i]);
            player.update();
            assertEquals("score " + scores[i], bonuses[i], player.bonusCount);
        }

        player.setHealth(150);
        // Health is capped at 100.
        assertEquals(100, player.getHealth());
        // state is static, so it is set first, and an earlier test cannot decide the result.
        GameScreen.state = GameScreen.STATE_PLAYING;
        player.setHealth(0);
        // A health of 0 still counts as alive. Only a value below zero ends the game.
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);
        player.setHealth(-1);
        assertEquals(GameScreen.STATE_GAME_OVER, GameScreen.state);
    }

    @Test
    public void monsterPaysOnceAfterTwoHitsAndTheTurretDiesAtZero() {
        Image sheet = Assets.getImage(10);
        Monster monster = new Monster(sheet, sheet.getWidth() / 4, sheet.getHeight());
        monster.setWorld(game);
        int score = game.player.getScore();
        monster.triggerHit();
        // The first hit pays nothing.
        assertEquals(score, game.player.getScore());
        monster.triggerHit();
        monster.triggerHit();
        // The second hit pays 2, and the third pays nothing more.
        assertEquals(score + 2, game.player.getScore());

        Image boss = Assets.getImage(14);
        // The boss's sheet holds four frames.
        Turret turret = new Turret(boss, boss.getWidth() / 4, boss.getHeight(), 2220, 70);
        turret.setGame(game);
        turret.takeDamage(195);
        assertFalse(game.shaking);
        turret.takeDamage(5);
        // The turret's health runs out after 200 damage in total, 195 and then 5, and only then
        // does the game shake.
        assertTrue(game.shaking);
    }
}
