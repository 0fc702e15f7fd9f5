package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: exit from the main menu saves the quest stage and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitSavesTheStageAndEnds() throws Exception {
        ShiHunMidlet midlet = Handset.start();
        MainCanvas menu = midlet.menuScreen;
        Handset.waitFor("the main menu", () -> {
            Handset.press(menu, Handset.UP);
            return menu.state == 2;
        });
        GameScreen.questStage = 2;
        Handset.press(menu, Handset.RIGHT_SOFT);
        Handset.waitFor("the end", () -> midlet.menuScreen == null);
        assertArrayEquals(new byte[] {2}, SaveMenu.loadProgress());
    }
}
