package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: moving, scrolling and its clamps, tiles, parallax, the lightning and the HUD. */
public class PlayTest {
    @Test
    public void theHeroWalksTheLevel() throws Exception {
        GameScreen game = Handset.play();
        Handset.clearEnemies(game);
        synchronized (game) {
            game.items.removeAllElements();
        }
        Handset.waitFor("the HUD's health bar", () -> Handset.pixel(game, 37, 9) == 0xff0000);

        game.keyPressed(Handset.RIGHT);
        Handset.waitFor("the scroll", () -> GameScreen.scrollX > 20);
        game.keyReleased(Handset.RIGHT);
        assertNotEquals(0, game.parallaxOffset);

        // the tile above the hero stops the view at -20, short of the clamp at -66
        game.keyPressed(Handset.UP);
        Handset.waitFor("the tile", () -> GameScreen.scrollY == -20);
        Thread.sleep(300);
        assertEquals(-20, GameScreen.scrollY);
        game.keyReleased(Handset.UP);

        // the lightning strikes where the hero stands
        Handset.waitFor("the lightning", () -> {
            Handset.set(game, "fallX", game.player.getX() - 10);
            Handset.set(game, "colorCounter", 200);
            return game.player.getHealth() < 100;
        });

        // the view stays within the level
        Handset.waitFor("the right end", () -> {
            Handset.set(game, "centerX", 5000);
            Handset.set(game, "centerY", -1000);
            return GameScreen.scrollX == 2104 && GameScreen.scrollY == -66;
        });
        Handset.waitFor("the left end", () -> {
            Handset.set(game, "centerX", -500);
            Handset.set(game, "centerY", 1000);
            return GameScreen.scrollX == 0 && GameScreen.scrollY == 66;
        });
    }
}
