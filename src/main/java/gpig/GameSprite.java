/*
 * Extends Sprite so that the reference pixel sits at the frame's centre, overlap is tested against
 * a box shifted by offsetX and offsetY and grown by extraWidth and extraHeight, and the sprite can
 * blink by toggling visibility for a few ticks. The offsets and extras start at 0, so until they
 * are set the box equals the sprite's bounds. tickBlink must be called once per frame for blinking
 * to advance and end.
 */
package gpig;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameSprite
        extends Sprite {
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    int offsetX;
    int offsetY;
    int extraWidth;
    int extraHeight;
    int transform;
    private boolean blinking = false;
    private int blinkPeriod = 5;
    private int blinkCounter = 0;

    public GameSprite(Image image, int frameWidth, int frameHeight)
            throws IllegalArgumentException {
        super(image,
              frameWidth,
              frameHeight);
        // This is the centre of a frame, so transforms and reference-point placement work around
        // the middle; for a 16 by 24 frame that is (8, 12).
        this.defineReferencePixel(this.getWidth() / 2,
                                  this.getHeight() / 2);
    }

    public void setOffsetX(int x) {
        this.offsetX = x;
    }

    /**
     * The clip stays set to the sprite's bounds after the call, so later drawing on the same
     * Graphics is clipped too unless it is reset.
     */
    public void paintClipped(Graphics graphics) {
        graphics.setClip(this.getX(),
                          this.getY(),
                          this.getWidth(),
                          this.getHeight());
        super.paint(graphics);
    }

    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    public void setExtraWidth(int width) {
        this.extraWidth = width;
    }

    public void setExtraHeight(int height) {
        this.extraHeight = height;
    }

    public int collides(GameSprite sprite) {
        return this.hitTest(sprite.getX(),
                            sprite.getY(),
                            sprite.getWidth(),
                            sprite.getHeight());
    }

    /**
     * Returns 7 when the given rectangle overlaps the adjusted box, else 0. With the sprite at x
     * 10, width 16, offsetX 2 and extraWidth -4, the box spans 12 to 24 across.
     */
    public int hitTest(int x,
                       int y,
                       int width,
                       int height) {
        int left = x;
        int top = y;
        int right = x + width;
        int bottom = y + height;
        int boxLeft = this.getX() + this.offsetX;
        int boxTop = this.getY() + this.offsetY;
        int boxRight = boxLeft + this.getWidth() + this.extraWidth;
        int boxBottom = boxTop + this.getHeight() + this.extraHeight;
        if (this.rectOverlap(left,
                             top,
                             right,
                             bottom,
                             boxLeft,
                             boxTop,
                             boxRight,
                             boxBottom)) {
            return 7;
        } else {
            return 0;
        }
    }

    /**
     * Both rectangles come as left, top, right, bottom. The tests are strict, so rectangles that
     * only share an edge, such as one ending at 10 and one starting at 10, do not overlap.
     */
    private boolean rectOverlap(int x1,
                                int y1,
                                int x2,
                                int y2,
                                int x3,
                                int y3,
                                int x4,
                                int y4) {
        return x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1;
    }

    public void setX(int x) {
        this.setPosition(x,
                         this.getY());
    }

    public void setY(int y) {
        this.setPosition(this.getX(),
                         y);
    }

    /**
     * The field keeps the last transform so that it can be read back.
     */
    public void setTransform(int transform) {
        super.setTransform(transform);
        this.transform = transform;
    }

    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    /**
     * Each call while blinking flips visibility. On the sixth call the counter passes blinkPeriod
     * 5, so blinking stops, the counter resets and the sprite is left visible.
     */
    public void tickBlink() {
        if (this.blinking) {
            this.blinkCounter++;
            if (this.blinkCounter > this.blinkPeriod) {
                this.blinking = false;
                this.blinkCounter = 0;
                this.setVisible(true);
                return;
            }
            if (this.isVisible()) {
                this.setVisible(false);
            } else {
                this.setVisible(true);
            }
        }
    }
}
