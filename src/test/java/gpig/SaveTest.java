package gpig;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 16 and the record store it rests on: the quest stage saved, and restored after a restart. */
public class SaveTest {
    @Test
    public void stageSurvivesARestart() throws Exception {
        ShiHunMidlet midlet = Handset.start();
        assertEquals(0, SaveMenu.loadProgress().length); // no store yet
        GameScreen game = Handset.play();

        GameScreen.questStage = 2;
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        Handset.waitFor("the save on hiding", () -> SaveMenu.loadProgress().length == 1);
        assertArrayEquals(new byte[] {2}, SaveMenu.loadProgress());
        Display.getDisplay(midlet).setCurrent(game);

        GameScreen.questStage = 1;
        Handset.press(game, -11);
        assertNull(midlet.gameCanvas);
        assertArrayEquals(new byte[] {1}, SaveMenu.loadProgress()); // the save replaced the earlier one

        GameScreen.questStage = 0; // as in a new run
        ShiHunMidlet restarted = Handset.start();
        game = Handset.play();
        assertEquals(1, GameScreen.questStage);

        // a record of any other length keeps the stage
        Handset.press(game, Handset.LEFT_SOFT);
        Handset.press(game, Handset.LEFT_SOFT);
        Handset.waitFor("the main menu", () -> Handset.current() == restarted.menuScreen);
        SaveMenu.saveProgress(new byte[] {3, 3});
        Handset.newGame();
        assertEquals(1, GameScreen.questStage);
    }
}
