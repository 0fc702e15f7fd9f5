/*
 * Holds the program's shared static data: an index-based image table, a shared Random, a 6000-byte
 * scratch buffer, tile codes, four text lines, the screen size and several number tables.
 * initImages sizes the image table and must run before loadImage, getImage, clearImages or
 * releaseImage, since the array is null until then. Loaded images stay in their slots until
 * clearImages or releaseImage drops them, and each of those two then asks for garbage collection.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Image;

public class Assets {
    public Assets() {
    }

    public static Random random = new Random();
    public static final int TILE_EMPTY = 0;
    public static final int TILE_GROUND = 1;
    public static final int TILE_BRICK = 2;
    public static final int TILE_STONE = 3;
    public static final int TILE_WATER = 4;
    public static final int TILE_SPIKE = 5;
    public static final int TILE_6 = 6;
    public static final int TILE_WALL = 7;
    public static final int TILE_COIN = 8;
    public static final int TILE_9 = 9;
    public static final int TILE_10 = 10;
    public static final int TILE_11 = 11;
    public static final int TILE_12 = 12;
    public static final int TILE_13 = 13;
    public static final int TILE_14 = 14;
    public static final int TILE_15 = 15;
    public static final int TILE_16 = 16;
    public static final int TILE_17 = 17;
    public static final int TILE_18 = 18;
    public static final int TILE_19 = 19;
    public static final int TILE_20 = 20;
    public static final int TILE_21 = 21;
    public static final int TILE_22 = 22;
    public static final int TILE_23 = 23;
    public static final int TILE_24 = 24;
    public static final int TILE_25 = 25;
    public static final int TILE_26 = 26;
    public static final int TILE_27 = 27;
    public static final int TILE_28 = 28;
    public static final int TILE_29 = 29;
    public static final int TILE_30 = 30;
    public static final int TILE_31 = 31;
    public static final int TILE_32 = 32;
    public static final int TILE_33 = 33;
    public static final String TEXT_1 = "本次任务是收集六颗";
    public static final String TEXT_2 = "风魂珠，剿灭炼血门";
    public static final String TEXT_3 = "本次任务是收集六颗";
    public static final String TEXT_4 = "雷魂珠，铲除鬼王";
    /**
     * These are the fixed bounds of the game's view, also used to place SaveMenu's panels and soft
     * key labels.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 204;
    public static byte[] buffer = new byte[6000];

    /**
     * Each of the five LAYER tables has five rows of three values, and every value lies in the
     * range 0 to 255.
     */
    public static final int[][] LAYER_DARK = {
        {0x60, 0, 0},
        {0x48, 0, 0},
        {0x36, 0, 0},
        {0x29, 0, 0},
        {0, 0, 0}
    };
    public static final int[][] LAYER_TEAL = {
        {0, 0x5c, 0xa4},
        {0, 0x50, 0x8e},
        {0, 0x43, 0x77},
        {0, 0x39, 0x65},
        {0, 0x31, 0x56}
    };
    public static final int[][] LAYER_BLUE = {
        {0x2d, 0xa3, 0xff},
        {0x23, 0x8f, 0xe3},
        {0x1d, 0x7b, 0xc4},
        {0x1a, 0x6c, 0xac},
        {0x17, 0x60, 0x98}
    };
    public static final int[][] LAYER_BROWN = {
        {0xbf, 0x63, 2},
        {0xa4, 0x55, 2},
        {0x8c, 0x49, 2},
        {0x7d, 0x44, 8},
        {0x72, 0x1f, 8}};
    public static final int[][] LAYER_ORANGE = {
        {0xe7, 0x8d, 0x2f},
        {0xd5, 0x82, 0x2c},
        {0xba, 0x72, 0x27},
        {0xa4, 0x64, 0x21},
        {0xa4, 0x39, 0x1c}
    };
    /**
     * Eighteen pairs: the first values rise strictly from 6 to 0x3d6, and every second value lies
     * between 1 and 0xcb, below SCREEN_HEIGHT.
     */
    public static final int[][] SPAWN_POINTS = {{6, 44}, {9, 188}, {96, 116}, {0x86, 0xb0}, {0xac, 1}, {0x108, 74}, {0x128, 0xcb}, {0x149, 0x94}, {0x187, 75}, {0x1e0, 1}, {0x1ee, 0x94}, {0x265, 0x73}, {0x288, 41}, {0x2a3, 0xbc}, {0x2e8, 0x72}, {0x327, 1}, {0x3bf, 81}, {0x3d6, 0xb0}};
    private static int imageCount = 0;
    private static Image[] images;

    /**
     * Replaces the table with a new one of i empty slots, so any images loaded before are dropped;
     * valid indexes are then 0 to i-1.
     */
    public static void initImages(int i) {
        imageCount = i;
        images = new Image[imageCount];
    }

    /**
     * A failed load is printed and leaves the slot as it was, so getImage may still return null
     * for it; an index outside the table throws inside the try and is caught and printed the same
     * way.
     */
    public static void loadImage(int resourceId,
                                 String filename) {
        try {
            images[resourceId] = Image.createImage(filename);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static Image getImage(int resourceId) {
        return images[resourceId];
    }

    /**
     * Only slots below the count given to initImages are cleared, and the table itself is kept, so
     * its slots can be loaded again.
     */
    public static void clearImages() {
        for (int i = 0; i < imageCount; i++) {
            images[i] = null;
        }

        System.gc();
    }

    public static void releaseImage(int resourceId) {
        images[resourceId] = null;
        System.gc();
    }
}
