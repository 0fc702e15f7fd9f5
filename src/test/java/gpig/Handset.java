package gpig;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless launcher and drives it with the device's keys.
 */
class Handset {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds() throws Exception;
    }

    static ShiHunMidlet start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "gpig.ShiHunMidlet"});
        waitFor("the menu canvas", new Condition() {
            public boolean holds() {
                return ShiHunMidlet.getInstance() != null && current() == ShiHunMidlet.getInstance().menuScreen;
            }
        });
        return ShiHunMidlet.getInstance();
    }

    static Displayable current() {
        return Display.getDisplay(ShiHunMidlet.getInstance()).getCurrent();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void press(Canvas canvas, int key) {
        if (canvas instanceof MainCanvas) {
            ((MainCanvas) canvas).keyPressed(key);
        } else {
            ((GameScreen) canvas).keyPressed(key);
            ((GameScreen) canvas).keyReleased(key);
        }
    }

    /** From the start: skips the intro and opens new game, then waits for the level's intro. */
    static GameScreen newGame() throws Exception {
        final ShiHunMidlet midlet = ShiHunMidlet.getInstance() == null ? start() : ShiHunMidlet.getInstance();
        final MainCanvas menu = midlet.menuScreen;
        waitFor("the intro", new Condition() {
            public boolean holds() {
                return menu.state == 1;
            }
        });
        press(menu, '5');
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return menu.state == 2;
            }
        });
        final GameScreen before = midlet.gameCanvas;
        press(menu, SELECT);
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                return midlet.gameCanvas != before && current() == midlet.gameCanvas;
            }
        });
        return midlet.gameCanvas;
    }

    /** A new game with the level's intro closed by releasing fire. */
    static GameScreen play() throws Exception {
        GameScreen game = newGame();
        press(game, SELECT);
        waitFor("play", new Condition() {
            public boolean holds() {
                return GameScreen.state == GameScreen.STATE_PLAYING;
            }
        });
        return game;
    }

    /** Keeps an enemy just right of the hero and fires until it dies. */
    static Monster kill(final GameScreen game) throws Exception {
        final Monster enemy = (Monster) game.enemies.elementAt(0);
        waitFor("the kill", new Condition() {
            public boolean holds() {
                if (!game.enemies.contains(enemy) || GameScreen.state != GameScreen.STATE_PLAYING) {
                    return true;
                }
                enemy.setX2(game.player.getX() + game.player.getWidth() + 4 + GameScreen.scrollX - enemy.travelDistance);
                enemy.setW(game.player.getY() + GameScreen.scrollY);
                press(game, SELECT);
                return false;
            }
        });
        return enemy;
    }

    /** A pixel of the frame that the game drew last, as 0xRRGGBB. */
    static int pixel(GameCanvas canvas, int x, int y) throws Exception {
        java.lang.reflect.Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
