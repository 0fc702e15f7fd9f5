package gpig;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless launcher and drives it with the device's keys.
 * Record stores are files under a home folder of this test JVM's own.
 */
class Handset {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds() throws Exception;
    }

    static ShiHunMidlet start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (!System.getProperty("user.home").contains("handset")) {
            System.setProperty("user.home", Files.createTempDirectory("handset").toString());
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "gpig.ShiHunMidlet"});
        final ShiHunMidlet midlet = ShiHunMidlet.getInstance();
        waitFor("the menu canvas", () -> midlet.menuScreen != null && current() == midlet.menuScreen);
        return midlet;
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

    static void waitState(int state) throws Exception {
        waitFor("game state " + state, () -> GameScreen.state == state);
    }

    /** Press and release; on the game canvas a key held down is keyPressed alone. */
    static void press(Canvas canvas, int key) {
        if (canvas instanceof MainCanvas) {
            ((MainCanvas) canvas).keyPressed(key);
        } else {
            ((GameScreen) canvas).keyPressed(key);
            ((GameScreen) canvas).keyReleased(key);
        }
    }

    /** From the start or the main menu: skips the intro and opens new game. */
    static GameScreen newGame() throws Exception {
        final ShiHunMidlet midlet = ShiHunMidlet.getInstance() == null ? start() : ShiHunMidlet.getInstance();
        final MainCanvas menu = midlet.menuScreen;
        waitFor("the intro", () -> menu.state == 1);
        press(menu, '5');
        waitFor("the main menu", () -> menu.state == 2);
        final GameScreen before = midlet.gameCanvas;
        press(menu, SELECT);
        waitFor("the game canvas", () -> midlet.gameCanvas != before && current() == midlet.gameCanvas);
        return midlet.gameCanvas;
    }

    /** A new game with the level's intro closed by releasing fire. */
    static GameScreen play() throws Exception {
        GameScreen game = newGame();
        press(game, SELECT);
        waitState(GameScreen.STATE_PLAYING);
        return game;
    }

    /** Keeps the monster just right of the hero, at its height, while the condition waits. */
    static void placeBeside(GameScreen game, Monster monster, int gap) {
        monster.setTargetX(game.player.getX() + game.player.getWidth() + gap + GameScreen.scrollX - monster.travelDistance);
        monster.setTargetY(game.player.getY() + GameScreen.scrollY);
    }

    /** Keeps an enemy just right of the hero and fires until it dies. */
    static Monster kill(final GameScreen game) throws Exception {
        final Monster enemy = (Monster) game.enemies.elementAt(0);
        waitFor("the kill", () -> {
            if (!game.enemies.contains(enemy) || GameScreen.state != GameScreen.STATE_PLAYING) {
                return true;
            }
            placeBeside(game, enemy, 4);
            press(game, SELECT);
            return false;
        });
        return enemy;
    }

    /** Takes the monsters and their shots out of the level, between two frames. */
    static void clearEnemies(GameScreen game) {
        synchronized (game) {
            game.enemies.removeAllElements();
            EffectManager.getInstance().clear();
        }
    }

    static Monster firstItem(GameScreen game, int mode) {
        for (int i = 0; i < game.items.size(); i++) {
            Monster item = (Monster) game.items.elementAt(i);
            if (item.getMode() == mode) {
                return item;
            }
        }
        throw new AssertionError("no item of mode " + mode);
    }

    /** Brings the item onto the hero until he has picked it up. */
    static void pickUp(GameScreen game, Monster item) throws Exception {
        waitFor("the pick-up", () -> {
            item.setTargetX(game.player.getX() + GameScreen.scrollX);
            item.setTargetY(game.player.getY() + GameScreen.scrollY);
            return !game.items.contains(item);
        });
    }

    /** A pixel of the frame that the game drew last, as 0xRRGGBB. */
    static int pixel(GameCanvas canvas, int x, int y) throws Exception {
        java.lang.reflect.Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Sets a private int field of the game, to place the view quickly. */
    static void set(Object target, String field, int value) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(target, value);
    }
}
