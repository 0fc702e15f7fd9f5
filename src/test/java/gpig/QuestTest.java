package gpig;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 10: the quest prompt after the first kill at stage 0, and its SMS purchase. */
public class QuestTest {
    @Test
    public void promptAdvancesOnlyWhenTheMessageIsSent() throws Exception {
        GameScreen game = Handset.play();
        Handset.kill(game);
        Handset.waitState(GameScreen.STATE_QUEST);
        Handset.press(game, Handset.RIGHT_SOFT);
        assertEquals(0, GameScreen.questStage);
        assertEquals(GameScreen.STATE_QUEST, GameScreen.state);

        // back to the main menu; a new game starts again without reloading the art
        ShiHunMidlet midlet = ShiHunMidlet.getInstance();
        Image wall = Assets.getImage(0);
        Handset.press(game, Handset.LEFT_SOFT);
        Handset.waitFor("the main menu", () -> Handset.current() == midlet.menuScreen);
        GameScreen again = Handset.newGame();
        assertNotSame(game, again);
        assertSame(wall, Assets.getImage(0));

        Handset.press(again, Handset.SELECT);
        Handset.kill(again);
        Handset.waitState(GameScreen.STATE_QUEST);
        org.microemu.cldc.sms.Connection.accepting = true;
        Handset.press(again, Handset.RIGHT_SOFT);
        assertEquals(1, GameScreen.questStage);
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);
    }
}
