/*
 * Models the player as a small state machine of idle, shooting and hit animations, plus health,
 * score, ammo and bonuses. update is called once per tick and runs, in order, the idle animation,
 * shooting, hit recovery, item pickups and the bonus check, then ammo reload. Shooting with ammo
 * hands a phase 1 Block to the shared EffectManager; with none it sets a short muzzle flash that
 * paintClipped draws and that hits monsters and the turret directly. A bonus, earned when the
 * score reaches a rising threshold, restores health, fills ammo to 4, speeds up the game and
 * starts the effect sprite and smoke drawn above the player.
 */
package gpig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents the player sprite
 */
public class Player extends GameSprite
{
    /**
     * STATE_IDLE cycles frames 0 to 2, STATE_SHOOTING steps up to frame 4 and then shoots,
     * STATE_HIT holds frame 5.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_SHOOTING = 1;
    public final static int STATE_HIT = 2;

    /**
     * DIR_LEFT and DIR_RIGHT match the direction codes passed to Block.placeOn, where
     * EffectManager moves 0 left and 1 right.
     */
    public final static int DIR_NONE = -1;
    public final static int DIR_LEFT = 0;
    public final static int DIR_RIGHT = 1;

    int facing;
    int state;

    private GameScreen game;

    /**
     * With a limit of 1, the hit state lasts two updates before returning to idle.
     */
    private int hitFrameLimit = 1;
    private int hitFrame = 0;

    /**
     * Monsters tested against the melee flash; must be set before a flash is drawn.
     */
    private Vector enemies = null;

    private int health;
    /**
     * True for one paint after a shot with no ammo; drawFlash clears it.
     */
    private boolean firing;

    /**
     * Beads and power-ups, each cast to Monster; while null, pickups are skipped.
     */
    private Vector items = null;

    private int idleFrameLimit = 3;
    private int idleFrame = 0;

    /**
     * From 0 to 4 shots; refilled one at a time by update after the first bonus, and set to 4 by
     * each bonus.
     */
    int ammo;
    /**
     * Updates needed per reloaded shot; starts at 200 and drops by 60 with each bonus.
     */
    int reloadDelay;
    int reloadTimer;

    Image shotImage;

    /**
     * With a limit of 0, charging is cleared on the first update after shooting stops.
     */
    private int chargeFrameLimit = 0;
    private int chargeFrame = 0;
    boolean charging;

    int score;

    Image flashImage;
    /**
     * With a limit of 0, the flash is drawn for a single paint.
     */
    private int flashFrameLimit = 0;
    private int flashFrame;

    Image effectImage;
    GameSprite effectSprite;

    private boolean effectActive;
    private int effectFrameLimit = 20;
    private int effectFrame = 0;

    private int smokeFrameLimit;
    private int smokeFrame;
    private boolean smokeActive;
    private boolean smokePaused;
    private Image smokeImage;
    private int smokeHeight;
    private int smokeWidth;
    /**
     * How far the smoke image has scrolled up inside its 10 pixel window; its multiples of 10 also
     * mark where the smoke pauses.
     */
    int smokeOffset;

    /**
     * Blocks a second bonus at the same score; setScore clears it.
     */
    private boolean bonusTriggered;
    int bonusCount;

    /**
     * Score at which the next bonus is due; it grows after each bonus.
     */
    int bonusThreshold;

    int beadCount;

    public Player(Image image, int w, int h) throws IllegalArgumentException
    {
        super(image, w, h);
        facing = DIR_RIGHT;
        state = STATE_IDLE;
        health = 100;
        ammo = 0;
        reloadTimer = 0;
        reloadDelay = 200;
        shotImage = Assets.getImage(16);
        charging = false;
        smokeActive = false;
        smokeOffset = 0;
        bonusTriggered = false;
        bonusCount = 0;
        bonusThreshold = 10;
        beadCount = 0;
        flashImage = Assets.getImage(25);
        flashFrame = 0;
        effectActive = false;
        effectImage = Assets.getImage(17);
        // Four frames across, so each frame is a quarter of the image width.
        effectSprite = new GameSprite(effectImage, effectImage.getWidth() / 4, effectImage.getHeight());
        smokeActive = false;
        smokeFrameLimit = 10;
        smokeFrame = 0;
        smokePaused = false;
        smokeImage = Assets.getImage(19);
        smokeHeight = smokeImage.getHeight();
        smokeWidth = smokeImage.getWidth();
    }

    /**
     * Set current state
     */
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Set game engine handle
     */
    public void setGame(GameScreen game)
    {
        this.game = game;
    }

    /**
     * Update state of sprite
     */
    public void update()
    {
        // updateHit runs after idle and firing, so its frame 5 is the one left on hit updates.
        // checkPickups runs before checkBonus, so score from a pickup is checked in the same update.
        updateIdle();
        updateFiring();
        updateHit();
        checkPickups();
        checkBonus();
        // Process ammo reload
        if (ammo < 4 && bonusCount > 0)
        {
            reloadTimer++;
            if (reloadTimer > reloadDelay)
            {
                ammo++;
                reloadTimer = 0;
            }
        }
    }

    /**
     * Handle effect of hit on player
     */
    private void updateHit()
    {
        if (state == STATE_HIT)
        {
            // Trace: hitFrame reaches 1 on the first hit update and 2 on the second, which passes
            // the limit and returns to idle; frame 5 is shown both times.
            hitFrame++;
            if (hitFrame > hitFrameLimit)
            {
                hitFrame = 0;
                state = STATE_IDLE;
            }
            setFrame(5);
        }
    }

    /**
     * Set enemies vector
     */
    public void setEnemies(Vector enemies)
    {
        this.enemies = enemies;
    }

    /**
     * Get player's health
     */
    public int getHealth()
    {
        return health;
    }

    /**
     * Set player's health
     */
    public void setHealth(int h)
    {
        // Values above 100 are capped; only a negative result ends the game, so exactly 0 does
        // not.
        health = h;
        if (health > 100)
        {
            health = 100;
        }
        // Player dead
        if (health < 0)
        {
            // The state in force before game over is saved before it is overwritten.
            GameScreen.previousState = GameScreen.state;
            GameScreen.state = GameScreen.STATE_GAME_OVER;
            game.busy = true;
            game.dialogActive = true;
        }
    }

    /**
     * Start the flash effect
     */
    private void startFlash()
    {
        firing = true;
    }

    /**
     * Set items collection (beads and power-ups)
     */
    public void setItems(Vector v)
    {
        items = v;
    }

    /**
     * Check player contact with items
     */
    private void checkPickups()
    {
        if (items == null)
        {
            return;
        }

        for (int i = 0; i < items.size(); i++)
        {
            Monster p = (Monster)items.elementAt(i);
            // Only items whose top-left lies strictly inside the screen can be picked up.
            if (p.getX() > 0 && p.getX() < Assets.SCREEN_WIDTH && p.getY() > 0 && p.getY() < Assets.SCREEN_HEIGHT)
            {
                if (collides(p) > 0)
                {
                    // Removing then breaking limits pickups to one per update and keeps the loop
                    // index valid after the removal.
                    items.removeElementAt(i);
                    GameScreen.showEffect(true, p.getX(), p.getY());
                    // Power-ups heal 15, capped at 100. Any other pickup adds 2 to the score
                    // and raises the bead count, up to 6.
                    if (p.getMode() == Monster.MODE_POWER_UP)
                    {
                        setHealth(getHealth() + 15);
                    }
                    else
                    {
                        // +2 score
                        setScore(getScore() + 2);
                        if (beadCount < 6)
                        {
                            beadCount++;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Process idle state
     */
    public void updateIdle()
    {
        if (state == STATE_IDLE)
        {
            // The check comes before the increment, so the first step comes on the fourth idle
            // update and then one every third update.
            if (idleFrame >= idleFrameLimit)
            {
                advanceFrame(0, 2);
                idleFrame = 0;
            }
            idleFrame++;
        }
    }

    /**
     * Advance animation frame
     */
    public void advanceFrame(int start, int end)
    {
        nextFrame();
        // Steps forward and wraps to start only once past end; from a frame below start it counts
        // up through the lower frames first.
        if (getFrame() > end)
        {
            setFrame(start);
        }
    }

    /**
     * Process shooting
     */
    private void updateFiring()
    {
        // Wait to set this false
        if (charging)
        {
            chargeFrame++;
            if (chargeFrame >= chargeFrameLimit)
            {
                charging = false;
                chargeFrame = 0;
            }
        }

        if (state == STATE_SHOOTING)
        {
            // charging stays true while shooting and for one update after it ends.
            charging = true;
            chargeFrame = 0;
            // From idle frame 0 the frames go 1, 2, 3, 4, so the shot comes on the fourth shooting
            // update; from frame 2 it comes on the second.
            advanceFrame(3, 4);
            if (getFrame() == 4)
            {
                if (ammo > 0)
                {
                    fireShot();
                }
                else
                {
                    // With no ammo, a melee flash replaces the projectile.
                    startFlash();
                }
                state = STATE_IDLE;
            }
        }
    }

    /**
     * Fire a bullet
     */
    private void fireShot()
    {
        Block p = new Block(shotImage, shotImage.getWidth() / 4, shotImage.getHeight());
        if (facing == DIR_LEFT)
        {
            // Left shots start at the player's left edge and right shots at the right edge, both
            // at half the player's height.
            p.placeOn(getX(), getY() + getHeight() / 2, 0);
        }
        // Facing right
        if (facing == DIR_RIGHT)
        {
            p.placeOn(getX() + getWidth(), getY() + getHeight() / 2, 1);
        }
        // Phase 1 marks a player shot: EffectManager tests it against monsters and the turret and
        // leaves its Y alone.
        p.setPhase(1);
        p.setSupport(this);
        EffectManager.getInstance().addEffect(p);

        if (ammo > 0)
        {
            ammo--;
        }
    }

    /**
     * Set player's score
     */
    public void setScore(int s)
    {
        score = s;
        // Any score change re-arms the bonus check, which then needs the new score to be a
        // multiple of bonusThreshold.
        bonusTriggered = false;
    }

    /**
     * Get player's score
     */
    public int getScore()
    {
        return score;
    }

    /**
     * Set sprite's facing direction
     */
    public void setFacing(int facing)
    {
        this.facing = facing;
    }

    /**
     * Paint effects
     */
    public void paintClipped(Graphics g)
    {
        super.paintClipped(g);
        drawSmoke(g);
        drawFlash(g);
    }

    /**
     * Render flash effect
     */
    private void drawFlash(Graphics g)
    {
        // Y offset for bullet flash image from player Y
        int flashYOffset = 6;

        if (firing)
        {
            // True X
            int tx = 0;
            // Flipped, drawRegion used to transform image
            if (facing == DIR_LEFT)
            {
                // Set clip rectangle
                g.setClip(getX() - flashImage.getWidth(), getY() + flashYOffset, flashImage.getWidth(), flashImage.getHeight());
                // Mirrored copy drawn just left of the player; tx records the flash's left edge
                // for the hit tests.
                g.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), Sprite.TRANS_MIRROR, getX() - flashImage.getWidth(), getY() + flashYOffset, Graphics.TOP | Graphics.LEFT);
                tx = getX() - flashImage.getWidth();
            }
            // Not flipped
            else if (facing == DIR_RIGHT)
            {
                // Set clip rectangle
                g.setClip(getX() + getWidth(), getY() + flashYOffset, flashImage.getWidth(), flashImage.getHeight());
                g.drawImage(flashImage, getX() + getWidth(), getY() + flashYOffset, Graphics.TOP | Graphics.LEFT);
                tx = getX() + getWidth();
            }

            // Knock any enemies hit
            for (int i = 0; i < enemies.size(); i++)
            {
                Monster m = (Monster)enemies.elementAt(i);
                // Clipping
                if (m.getX() > 0 && m.getX() < Assets.SCREEN_WIDTH && m.getY() > 0 && m.getY() < Assets.SCREEN_HEIGHT)
                {
                    // Only monsters whose top-left lies strictly inside the screen are tested;
                    // each one touched blinks and takes a single hit.
                    if (m.hitTest(tx, getY() + flashYOffset, flashImage.getWidth(), flashImage.getHeight()) > 0)
                    {
                        m.setBlinking(true);
                        m.triggerHit();
                    }
                }
            }

            // Also test intersection with turret
            if (game.getTurret().hitTest(tx, getY() + flashYOffset, flashImage.getWidth(), flashImage.getHeight()) > 0)
            {
                // The flash deals 5 to the turret, half a projectile's 10, in any game state.
                game.getTurret().takeDamage(5);
            }

            flashFrame++;
            // Cleared after its first paint, so each flash hits only once.
            if (flashFrame > flashFrameLimit)
            {
                flashFrame = 0;
                firing = false;
            }
        }
    }

    /**
     * Return effect status
     */
    public boolean isEffectActive()
    {
        return effectActive;
    }

    /**
     * Render effect sprite and smoke image above character
     */
    private void drawSmoke(Graphics g)
    {
        // Animated effect sprite centred over the player
        if (effectActive)
        {
            // The effect sprite plays for 20 paints, counting this one.
            effectFrame++;
            if (effectFrame >= effectFrameLimit)
            {
                effectFrame = 0;
                effectActive = false;
            }

            // Centred on the player plus 5 pixels to the right, with its middle on the player's
            // top edge.
            effectSprite.setPosition((getX() - effectSprite.getWidth() / 2) + getWidth() / 2 + 5, getY() - effectSprite.getHeight() / 2);
            effectSprite.nextFrame();
            effectSprite.paintClipped(g);
        }

        if (smokeActive)
        {
            // Smoke pauses at every multiple of 10, including 0. Trace: at offset 0 it pauses for
            // 11 paints until smokeFrame passes 10, then rises 1 pixel per paint through 1 to 10
            // and pauses again.
            if (smokeOffset % 10 == 0 && !smokePaused)
            {
                smokePaused = true;
            }
            if (!smokePaused)
            {
                smokeOffset++;
            }
            else
            {
                smokeFrame++;
                if (smokeFrame > smokeFrameLimit)
                {
                    smokePaused = false;
                    smokeFrame = 0;
                    smokeOffset++;
                }
            }
            // The clip shows only a 10 pixel strip above the player, so raising the image scrolls
            // it through that window.
            g.setClip(getX(), getY() - 10, smokeWidth, 10);
            g.drawImage(smokeImage, getX(), getY() - 10 - smokeOffset, Graphics.TOP | Graphics.LEFT);
            // Ends once the whole image has scrolled past the window.
            if (smokeOffset >= smokeHeight)
            {
                smokeActive = false;
                smokeOffset = 0;
            }
        }
    }

    /**
     * Has a bonus just been given? Prevent multiple bonuses for same score.
     */
    public boolean isBonusTriggered()
    {
        return bonusTriggered;
    }

    /**
     * Check if a bonus has been earned
     */
    private void checkBonus()
    {
        // Worked thresholds: starting at 10, a bonus at score 10 sets the next to 30, at 30 to 60,
        // at 60 to 100, and at 100 to 150; bonusCount is then 4 and no more are given. Pickups add
        // 2, so each of these even scores can be reached exactly.
        if (score % bonusThreshold == 0 && score != 0 && !bonusTriggered && bonusCount < 4)
        {
            effectActive = true;
            bonusTriggered = true;
            smokeActive = true;
            bonusCount++;
            game.increaseSpeed();
            reloadDelay -= 60;
            health = 100;
            // A full 4 ammo, together with activateBubbles, is what EffectManager requires before
            // it draws the bubbles.
            ammo = 4;
            // Factor in amount of power ups: bonusCount + 1
            bonusThreshold = bonusThreshold + 10 * (bonusCount + 1);
        }
    }

    /**
     * Knockback effect - player hit by projectile
     */
    public void knockBack(int damage)
    {
        setHealth(getHealth() - damage);
        // Damage is applied first, so a blow that makes health negative sets game over before the
        // hit animation starts.
        state = Player.STATE_HIT;
    }
}
