/*
 * Runs the in-game menu for a GameScreen and saves progress to the device's record store. openMenu
 * stores the game's state in previousState and sets the paused state; moveCursor and selectItem
 * pick and run one of four items, and closeMenu puts the stored state back. pauseGame and
 * resumeFromPause do the same save and restore on their own path and also set the game's busy
 * flag. drawMenu paints either the soft key labels or the open panel from these flags, and the
 * static loadProgress and saveProgress keep one byte array as the single record of a named store.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SaveMenu {

    private GameScreen gameCanvas = null;
    private boolean paused;
    Random random = new Random();
    boolean visible;
    int cursor;
    final int ITEM_MENU = 0;
    final int ITEM_RESUME = 1;
    final int ITEM_RESTART = 2;
    final int ITEM_SAVE_EXIT = 3;
    Image cursorImage;
    int cursorWidth;
    int cursorHeight;
    Image titleImage;
    int titleWidth;
    int titleHeight;
    Image selectorImage;
    /**
     * Static and shared by both persistence methods, each of which opens the store and closes it
     * again before returning.
     */
    static RecordStore recordStore = null;

    /**
     * Images 31, 32 and 1 must already be loaded through Assets, since their sizes are read here
     * and a missing one throws.
     */
    public SaveMenu(GameScreen gameScreen) {
        cursorImage = Assets.getImage(31);
        cursorWidth = cursorImage.getWidth();
        cursorHeight = cursorImage.getHeight();
        titleImage = Assets.getImage(32);
        titleWidth = titleImage.getWidth();
        titleHeight = titleImage.getHeight();
        selectorImage = Assets.getImage(1);
        gameCanvas = gameScreen;
    }

    /**
     * Passing resume true makes ShiHunMidlet reuse the existing menu screen and enter its intro
     * state instead of building a new one.
     */
    public void returnToMenu() {
        gameCanvas.gameThread = null;
        System.gc();
        ShiHunMidlet.getInstance().showScreen(ShiHunMidlet.SCREEN_MENU, true);
    }

    public void restartGame() {
        gameCanvas.restartLevel(gameCanvas.variant, true);
    }

    public void saveAndExit() {
        gameCanvas.saveProgress();
    }

    /**
     * Setting paused blocks openMenu and switches drawMenu to the single right label until
     * resumeFromPause clears it.
     */
    public void pauseGame() {
        // Because openMenu refuses to run while paused is set, the state saved here is not
        // overwritten before resumeFromPause restores it.
        gameCanvas.previousState = gameCanvas.state;
        gameCanvas.state = GameScreen.STATE_PAUSED;
        gameCanvas.busy = true;
        paused = true;
    }

    public void resumeFromPause() {
        gameCanvas.state = gameCanvas.previousState;
        gameCanvas.busy = false;
        paused = false;
    }

    public void openMenu() {
        // The menu does not open while paused through pauseGame or while state is -1.
        if (!paused && gameCanvas.state != GameScreen.STATE_INTRO ) {
            visible = true;
            gameCanvas.previousState = gameCanvas.state;
            gameCanvas.state = GameScreen.STATE_PAUSED;
        }
    }

    /**
     * The cursor goes back to 0, so the next opening starts on the first item.
     */
    public void closeMenu() {
        visible = false;
        gameCanvas.state = gameCanvas.previousState;
        cursor = 0;
    }

    /**
     * closeMenu runs after every action, so item 1 runs it twice. In every case state returns to
     * previousState and the cursor to 0.
     */
    public void selectItem() {
        switch (cursor) {
            case ITEM_MENU:
                returnToMenu();
                break;
            case ITEM_RESUME:
                closeMenu();
                break;
            case ITEM_RESTART:
                restartGame();
                break;
            case ITEM_SAVE_EXIT:
                saveAndExit();
                break;
        }
        closeMenu();
    }

    /**
     * Wraps over the four items: from 3 with dir 1 the sum 4 becomes 0, and from 0 with dir -1 the
     * sum -1 becomes 3.
     */
    public void moveCursor(int dir) {
        cursor += dir;
        if (cursor < 0) {
            cursor = 3;
        }
        cursor %= 4;
    }

    /**
     * cursorImage is a column of quarter-height labels, and each clip shows one quarter. With
     * height 40, the left label shows rows 0 to 9 and the right one rows 10 to 19, or rows 20 to
     * 29 when paused. The clip is left set afterwards.
     */
    public void drawMenu(Graphics g) {
        if (!visible) {
            if (!paused) {
                // soft key labels, right and left
                g.setClip(Assets.SCREEN_WIDTH - cursorImage.getWidth(), Assets.SCREEN_HEIGHT -
                          cursorImage.getHeight() / 4, cursorImage.getWidth(), cursorImage.getHeight() / 4);
                g.drawImage(cursorImage, Assets.SCREEN_WIDTH - cursorImage.getWidth(),
                            Assets.SCREEN_HEIGHT - 2 * cursorImage.getHeight() / 4,
                            Graphics.TOP | Graphics.LEFT);
                g.setClip(0, Assets.SCREEN_HEIGHT - cursorImage.getHeight() / 4, cursorImage.getWidth(),
                          cursorImage.getHeight() / 4);
                g.drawImage(cursorImage, 0, Assets.SCREEN_HEIGHT - cursorImage.getHeight() / 4,
                            Graphics.TOP | Graphics.LEFT);
            } else {
                // right soft key label only
                g.setClip(Assets.SCREEN_WIDTH - cursorImage.getWidth(), Assets.SCREEN_HEIGHT -
                          cursorImage.getHeight() / 4, cursorImage.getWidth(), cursorImage.getHeight() / 4);
                g.drawImage(cursorImage, Assets.SCREEN_WIDTH - cursorImage.getWidth(),
                            Assets.SCREEN_HEIGHT - 3 * cursorImage.getHeight() / 4,
                            Graphics.TOP | Graphics.LEFT);
            }
        }
        // Panel parts are cut by fifths of titleImage's height. With a panel 120 wide and 100 high
        // on the 176 by 204 screen, the panel sits at (28, 52), its first 80 rows show, and cursor
        // 2 puts the highlight 40 rows below the panel's top.
        if (visible) {
            // menu panel without its last strip
            g.setClip((Assets.SCREEN_WIDTH - titleWidth) / 2, (Assets.SCREEN_HEIGHT - titleHeight) / 2,
                      titleImage.getWidth(), titleImage.getHeight() - titleImage.getHeight() / 5);
            g.drawImage(titleImage, (Assets.SCREEN_WIDTH - titleWidth) / 2,
                        (Assets.SCREEN_HEIGHT - titleHeight) / 2, Graphics.TOP | Graphics.LEFT);
            // highlight of the selected item
            g.setClip((Assets.SCREEN_WIDTH - titleWidth) / 2, (Assets.SCREEN_HEIGHT - titleHeight) / 2 +
                      cursor * titleImage.getHeight() / 5, selectorImage.getWidth(), selectorImage.getHeight());
            g.drawImage(selectorImage, (Assets.SCREEN_WIDTH - titleWidth) / 2,
                        (Assets.SCREEN_HEIGHT - titleHeight) / 2 + cursor * titleImage.getHeight() / 5,
                        Graphics.TOP | Graphics.LEFT);
            // parts of the panel's last strip in the bottom corners
            g.setClip(0,
                      Assets.SCREEN_HEIGHT - titleImage.getHeight() / 5 + 5,
                      titleImage.getWidth() / 3, titleImage.getHeight() / 5);
            g.drawImage(titleImage, -5,
                        Assets.SCREEN_HEIGHT - titleImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(Assets.SCREEN_WIDTH - titleImage.getWidth() / 3,
                      Assets.SCREEN_HEIGHT - titleImage.getHeight() / 5 + 5,
                      titleImage.getWidth() / 3, titleImage.getHeight() / 5);
            g.drawImage(titleImage, Assets.SCREEN_WIDTH - titleImage.getWidth() + 5,
                        Assets.SCREEN_HEIGHT - titleImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Returns a value from min to max inclusive, and min must be below max or
     * IllegalArgumentException is thrown. For min 2 and max 5 the remainder modulo 4 is folded to
     * 0 to 3 by Math.abs and shifted to 2 to 5.
     */
    public int nextInRange(int min, int max) {
        int roof = max + 1;
        if (min >= max) {
            throw new IllegalArgumentException();
        }
        return Math.abs(random.nextInt() % (roof - min)) + min;
    }

    /**
     * Returns the first record the enumeration yields, or an empty array when no stores exist, the
     * named store is missing, it holds no records or any step throws, so callers can tell that
     * nothing is saved by a length of 0. The store is opened without being created, and the
     * finally block closes it whenever the static field is set.
     */
    public static byte[] loadProgress() {
        byte[] data = null;
        try {
            // Check if the record store exists
            String recStores[] = RecordStore.listRecordStores();
            if (recStores == null) {
                return new byte[ 0];
            }
            for (int i = 0; i < recStores.length; i++) {
                if (recStores[i].equals("moncter1")) {
                    recordStore = RecordStore.openRecordStore("moncter1",
                    false);
                }
            }
            if (recordStore == null) {
                return new byte[ 0];
            }
            // get the record
            RecordEnumeration re = recordStore.enumerateRecords(null, null,
            false);
            if (re.hasNextElement()) {
                data = re.nextRecord();
            } else {
                return new byte[ 0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[ 0];
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Deleting the whole store first leaves the new record as its only one, so loadProgress reads
     * back exactly this array. A failure in either step is printed and not passed on to the
     * caller; a null array fails at its length and is caught the same way.
     */
    public static void saveProgress(byte data[]) {
        // check if the record store exists, if it does, delete it
        try {
            String recStores[] = RecordStore.listRecordStores();
            if (recStores != null) {
                for (int i = 0; i < recStores.length; i++) {
                    if (recStores[i].equals("moncter1")) {
                        RecordStore.deleteRecordStore("moncter1");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            recordStore = RecordStore.openRecordStore("moncter1", true);
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }
}
