/*
 * Checks that the right soft key pauses play and that a second press resumes it. The test reads
 * the soft key labels straight from the last drawn frame: the left label sits at (5, 200) and the
 * right label at (170, 200). While the game is paused, holding RIGHT for 300 ms must not move the
 * hero or scroll the view.
 */
package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: the right soft key pauses, with only the right label shown, and resumes. */
public class PauseTest {
    /**
     * Compared with pixels read through Handset.pixel, which returns colours as 0xRRGGBB.
     */
    static final int LABEL = 0xe5678d; // the soft key labels' placeholder colour

    @Test
    public void pauseHoldsThePlayUntilResumed() throws Exception {
        GameScreen game = Handset.play();
        // The wait lets the first frames be drawn before the label is checked.
        Handset.waitFor("the left label", () -> Handset.pixel(game, 5, 200) == LABEL);
        Handset.press(game, Handset.RIGHT_SOFT);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        Handset.waitFor("the left label to go", () -> Handset.pixel(game, 5, 200) != LABEL);
        assertEquals(LABEL, Handset.pixel(game, 170, 200));

        int x = game.player.getX();
        game.keyPressed(Handset.RIGHT);
        // 300 ms gives the loop time to run several frames that, if the game were not paused,
        // would move the hero.
        Thread.sleep(300);
        assertEquals(x, game.player.getX());
        assertEquals(0, GameScreen.scrollX);

        Handset.press(game, Handset.RIGHT_SOFT);
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);
        // RIGHT is pressed again after resuming, and the walk must begin.
        game.keyPressed(Handset.RIGHT);
        Handset.waitFor("the walk", () -> game.player.getX() > x);
    }
}
