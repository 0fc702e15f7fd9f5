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
    private int groundLevel;

    public Block(Image image1,
                 int tileWidth,
                 int tileHeight) {
        super(image1,
              tileWidth,
              tileHeight);
    }

    public void setKind(int kind1) {
        this.kind = kind1;
    }

    public int getKind() {
        return this.kind;
    }

    public void setPhase(int phase1) {
        this.phase = phase1;
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Here y is the bottom edge, so the block stands on it. For example, y 150 and height 20 put
     * the top at 130.
     */
    public void placeOn(int x,
                        int y,
                        int groundLevel1) {
        this.groundLevel = groundLevel1;
        this.setPosition(x,
                         y - this.getHeight());
    }

    public void setSupport(GameSprite blocks) {
        this.support = blocks;
    }

    /**
     * Without a support this returns 0, which callers cannot tell apart from a support at y 0.
     */
    public int getSupportY() {
        if (this.support == null) {
            return 0;
        } else {
            return this.support.getY();
        }
    }

    public int getGroundLevel() {
        return this.groundLevel;
    }

    /**
     * Overlap needs a strict horizontal overlap, plus the top or bottom edge lying strictly inside
     * the sprite's vertical span. It returns 1 or 0, unlike the 7 returned by GameSprite.hitTest.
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
