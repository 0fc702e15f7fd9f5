package gpig;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: key '1' toggles the debug radar over the level. */
public class RadarTest {
    static final int RADAR = 0x9f29a5; // the placeholder's colour, seen between the grid lines

    @Test
    public void keyOneTogglesTheRadar() throws Exception {
        GameScreen game = Handset.play();
        assertNotEquals(RADAR, Handset.pixel(game, 23, 52));
        Handset.press(game, '1');
        Handset.waitFor("the radar", () -> Handset.pixel(game, 23, 52) == RADAR);
        Handset.press(game, '1');
        Handset.waitFor("the radar to go", () -> Handset.pixel(game, 23, 52) != RADAR);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            assertNotEquals(RADAR, Handset.pixel(game, 23, 52));
        }
    }
}
