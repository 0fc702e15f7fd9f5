/*
 * Defines a sprite that stands on a given bottom edge and carries a kind, a phase, a direction and
 * an optional supporting sprite, with its own overlap test against another sprite.
 */
package gpig;

import javax.microedition.lcdui.Image;

public class Block
        extends GameSprite {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int MAX_HITS = 10;
    public static final int STATE_DEAD = 0;
    public static final int FLAG_ON = 1;
    private GameSprite support = null;
    private int phase = 0;
    private int kind = 0;
    private int direction;

    public Block(Image image,
                 int frameWidth,
                 int frameHeight) {
        super(image,
              frameWidth,
              frameHeight);
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Here y is the bottom edge, so the block stands on it. For example, y 150 and height 20 put
     * the top at 130. Direction 0 sends the block left and 1 sends it right.
     */
    public void placeOn(int x,
                        int y,
                        int direction) {
        this.direction = direction;
        this.setPosition(x,
                         y - this.getHeight());
    }

    public void setSupport(GameSprite support) {
        this.support = support;
    }

    /**
     * Without a support this returns 0, which cannot be told apart from a support whose top is at
     * 0.
     */
    public int getSupportY() {
        if (this.support == null) {
            return 0;
        } else {
            return this.support.getY();
        }
    }

    public int getDirection() {
        return this.direction;
    }

    /**
     * Unlike GameSprite.collides, this ignores offsets and extra sizes and returns 1 or 0. For a
     * block at y 100 with height 20 and a sprite at y 110 with height 30, the bottom 120 lies
     * strictly inside 110 to 140, so it hits if the x ranges overlap too; a block with exactly the
     * sprite's top and height gives 0.
     */
    public int collides(GameSprite sprite) {
        if (this.getX() + this.getWidth() > sprite.getX() && this.getX() < sprite.getX() +
            sprite.getWidth() && (this.getY() > sprite.getY() && this.getY() <
                                  sprite.getY() + sprite.getHeight() || this.getY() +
                                  this.getHeight() > sprite.getY() && this.getY() +
                                  this.getHeight() < sprite.getY() +
                                  sprite.getHeight())) {
            return 1;
        } else {
            return 0;
        }
    }
}
