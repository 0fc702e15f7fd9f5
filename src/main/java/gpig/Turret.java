/*
 * An enemy turret fixed in level coordinates that, while on screen and alive, fires enemy Blocks
 * into the shared EffectManager and shows a health bar. Each paint it recomputes its screen
 * position from its origin and the scroll, fires on a countdown, switches between a slow and a
 * rapid fire mode after random intervals, and bobs vertically. It clears all effects when it stops
 * being drawn, and takeDamage reduces its 200 health until it is marked dead, which stops drawing
 * and firing.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Floating turret enemy that fires projectiles
 */
public class Turret extends GameSprite
{
    private final int originX;
    private final int originY;

    private int bobSpeed = 3;
    private int bobOffset = 0;
    private int bobDirection = 1;

    Image bulletImage = Assets.getImage(15);
    /**
     * Both the projectile kind and the delay: a shot fires once fireFrame passes this value, so
     * type 20 fires every 21 paints and type 2 every 3.
     */
    int fireType = 20;

    int fireFrame = 0;
    /**
     * Paints before switching mode; the first interval is the slow mode's 100.
     */
    int fireInterval = 100;
    int intervalFrame = 0;
    private boolean wasVisible = false;

    /**
     * 200 health takes 20 player shots or bubble hits at 10 each.
     */
    private int health = 200;
    Random random = new Random();
    GameScreen game = null;

    private boolean dead = false;

    /**
     * Create new instance
     */
    public Turret(Image image, int tileWidth, int tileHeight, int originX, int originY)
    {
        super(image, tileWidth, tileHeight);
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Bob effect
     */
    private void bob()
    {
        // The tests use the previous offset, so they check where the turret was last drawn;
        // reaching the bottom makes it rise and reaching the top makes it sink, 3 pixels per
        // paint.
        if (getY() + getHeight() - bobOffset > Assets.SCREEN_HEIGHT)
        {
            bobDirection = 1;
        }
        else if (getY() - bobOffset < 0)
        {
            bobDirection = -1;
        }
        bobOffset += bobSpeed * bobDirection;
        setPosition(getX(), getY() - bobOffset);
    }

    /**
     * Fire a projectile
     */
    private void fire()
    {
        // Fire a projectile of a specific type
        Block t = null;
        if (fireType == 20)
        {
            t = new Block(bulletImage, bulletImage.getWidth() / 3, bulletImage.getHeight());
            // The slow-mode bullet has 3 frames and starts 15 pixels left of the turret; the
            // rapid-mode bullet is one frame placed its own width to the left. Both travel left as
            // direction 0.
            t.placeOn(getX() - 15, getY(), 0);
        }
        else if (fireType == 2)
        {
            t = new Block(bulletImage, bulletImage.getWidth(), bulletImage.getHeight());
            t.placeOn(getX() - bulletImage.getWidth(), getY(), 0);
        }
        // Phase 0 makes this an enemy shot that EffectManager tests against the player, and kind
        // 10 enters its height formula.
        t.setPhase(0);
        t.setSupport(this);
        t.setKind(10);
        EffectManager.getInstance().addEffect(t);
    }

    /**
     * Set type of projectile
     */
    public void setFireType(int type)
    {
        this.fireType = type;
    }

    /**
     * Paint turret and fire projectiles while visible
     */
    public void paintClipped(Graphics g)
    {
        // Set based on scene scroll from source
        setPosition(originX - GameScreen.scrollX, originY - GameScreen.scrollY);
        // Potential visibility
        if (getX() + getWidth() > 0 && getX() < Assets.SCREEN_WIDTH && !dead)
        {
            // Fire a projectile
            fireFrame++;
            // fire runs before bob, so at spawn getY is still the origin minus the scroll.
            if (fireFrame > fireType)
            {
                fireFrame = 0;
                fire();
            }

            // Alternate every interval
            intervalFrame++;
            // A mode lasts fireInterval plus one paints: the slow mode 100 to 140 and the rapid
            // mode 10 to 20, chosen at random.
            if (intervalFrame > fireInterval)
            {
                if (fireType == 2)
                {
                    fireType = 20;
                    fireInterval = randomRange(100, 140);
                }
                else
                {
                    fireType = 2;
                    fireInterval = randomRange(10, 20);
                }
                intervalFrame = 0;
            }

            // Float slightly up and down
            bob();

            // Health
            drawHealthBar(g);

            nextFrame();

            super.paintClipped(g);
            // Mark as visible
            wasVisible = true;
        }
        else
        {
            // Clear projectiles once the turret leaves the screen
            if (wasVisible)
            {
                wasVisible = false;
                // Clears every effect, player shots included; this also runs once after the turret
                // dies, since dead sends it to this branch.
                EffectManager.getInstance().clear();
            }
        }
    }

    /**
     * Set health
     */
    public void setHealth(int newHealth)
    {
        health = newHealth;
    }

    /**
     * Mark as dead
     */
    public void setDead(boolean dead)
    {
        this.dead = dead;
    }

    /**
     * Draw health bar
     */
    private void drawHealthBar(Graphics g)
    {
        // Background
        g.setColor(0xffffff);
        g.setClip(getX() + 10, getY() - 10, 25, 5);
        g.fillRect(getX() + 10, getY() - 10, 25, 5);

        // Health
        g.setColor(0x00ff00);
        // 200 / 8 is 25, the full bar width; 100 health fills 12 pixels.
        g.fillRect(getX() + 10, getY() - 10, health / 8, 5);
    }

    /**
     * Random number in a given range
     */
    private int randomRange(int min, int max) throws IllegalArgumentException
    {
        int end = max + 1;
        if (min >= max)
        {
            throw new IllegalArgumentException();
        }

        // The remainder's size stays below end - min, so results run from min to max inclusive:
        // for 100 and 140 the modulus is 41, giving 100 to 140.
        return Math.abs(random.nextInt() % (end - min)) + min;
    }

    /**
     * Set GameScreen handle
     */
    public void setGame(GameScreen g)
    {
        game = g;
    }

    /**
     * Take damage to turret
     */
    public void takeDamage(int amount)
    {
        if (health > 0)
        {
            health -= amount;
        }
        if (health <= 0)
        {
            // Health is held at 0; dead stops paintClipped from drawing or firing, and the shake
            // is flagged on the screen.
            health = 0;
            dead = true;
            GameScreen.showEffect(true, getX(), getY());
            game.shaking = true;
        }
    }
}
