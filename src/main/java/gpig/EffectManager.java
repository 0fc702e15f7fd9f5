/*
 * Holds every moving projectile block in one shared instance, moves and paints them each frame,
 * and resolves their hits against the player, the monster targets and the boss turret. Before
 * painting, setOwner, setTargets and setGame must have supplied the player, the monster Vector and
 * the screen, since paint reads them. A second effect, eight bubbles thrown out from the player
 * after a bonus, is built by initBubbles, armed by activateBubbles and drawn at the start of each
 * paint. Turrets and the player push blocks in through addEffect; clear empties them, and reset
 * also drops the bubbles and the links to the player and targets.
 */
package gpig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents a container for all block areas eminating from various supports in the current level
 */
public class EffectManager
{
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static final EffectManager INSTANCE = new EffectManager();

    /**
     * Blocks currently in flight, in the order they were added; paint removes a block when it
     * leaves the screen or hits something.
     */
    private Vector effects = new Vector();

    /**
     * Monsters tested against player shots and bubbles; each element is cast to Monster.
     */
    private Vector targets;

    // Player sprite
    private GameSprite owner = null;

    /**
     * Supplies the busy flag, the right-key state and the boss turret.
     */
    private GameScreen game;

    /**
     * Holds four frames side by side; initBubbles cuts each bubble frame to a quarter of the image
     * width.
     */
    Image bubbleImage;
    // Collection of bubbles from power-up
    Vector bubbles;
    // Delay counter before bubbles begin to move
    private int bubbleDelay;
    /**
     * Shared by all eight bubbles and bumped once per bubble, so it grows by 8 on each paint.
     */
    private int bubbleCounter;
    // Bubble movement increments
    private int bubbleRise;
    /**
     * Per-axis step of the diagonal bubbles; 9 on both axes is about 12.7 pixels along the
     * diagonal, close to the 11 of the straight ones.
     */
    private int bubbleDrift;
    /**
     * Set by activateBubbles and cleared only when every bubble has left the screen.
     */
    private boolean bubblesActive;

    /**
     * Create new instance
     */
    private EffectManager()
    {
        // Cannot be instantiated externally
        bubbles = null;
        bubbleImage = Assets.getImage(16);
        bubbleDelay = 50;
        bubbleCounter = 0;
        bubbleRise = 11;
        bubbleDrift = 9;
        bubblesActive = false;
    }

    /**
     * Provide static reference
     */
    public static EffectManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Add new effect
     */
    public void addEffect(Block b)
    {
        effects.addElement(b);
    }

    /**
     * Set targets Vector
     */
    public void setTargets(Vector t)
    {
        targets = t;
    }

    /**
     * Set player sprite
     */
    public void setOwner(GameSprite owner)
    {
        this.owner = owner;
    }

    /**
     * Set GameEngine handle
     */
    public void setGame(GameScreen game)
    {
        this.game = game;
    }

    /**
     * Create bubble collection
     */
    public void initBubbles()
    {
        // Replaces any earlier Vector; drawBubbles reads elements 0 to 7, so exactly these eight
        // must be present.
        bubbles = new Vector();
        for (int i = 0; i < 8; i++)
        {
            bubbles.addElement(new GameSprite(bubbleImage, bubbleImage.getWidth() / 4, bubbleImage.getHeight()));
        }
    }

    /**
     * Activate bubbles
     */
    public void activateBubbles()
    {
        bubblesActive = true;
    }

    /**
     * Render bubbles from bonus
     */
    private void drawBubbles(Graphics g)
    {
        // owner must be set to a Player before the first paint, as it is cast here ahead of any
        // check.
        Player p = (Player)owner;
        // Bubbles run only after at least one bonus, once activated, and with a full load of 4
        // ammo; setting ammo to 0 at the end stops them.
        if (p.bonusCount >= 1 && bubblesActive && p.ammo == 4)
        {
            // Marks the game busy while the bubbles are held around the player; from the eighth
            // paint on, bubble 0 clears the flag again within the same call.
            game.setBusy(true);
            int startX = owner.getX() + owner.getWidth() / 2;
            int startY = owner.getY() + owner.getHeight() / 2;
            int yOffset = 40; // Offset of each bubble from centre
            // 28 on both axes puts the diagonal bubbles about 39.6 pixels out, near the 40 of the
            // straight ones.
            int diagOffset = 28; // Diagonal placement offset

            ///////////
            // Top end
            ///////////
            GameSprite s = (GameSprite)bubbles.elementAt(0);
            // Upward
            bubbleCounter++;
            // While held, each bubble is placed again from the player's current centre, so it
            // follows the player. Trace: after six paints the counter is 48; on the seventh,
            // bubbles 0 and 1 see 49 and 50 and stay, bubbles 2 to 7 see 51 to 56 and start
            // moving, and bubbles 0 and 1 start one paint later.
            if (bubbleCounter <= bubbleDelay)
            {
                s.setPosition(startX, startY - yOffset);
            }
            else
            {
                game.setBusy(false);
                // Once released, bubble 0 rises 11 pixels per paint; the straight bubbles all use
                // bubbleRise on their one axis.
                s.setPosition(s.getX(), s.getY() - bubbleRise);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Upper-right
            s = (GameSprite)bubbles.elementAt(1);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX + diagOffset);
                s.setY(startY - diagOffset);
            }
            else
            {
                s.setX(s.getX() + bubbleDrift);
                s.setY(s.getY() - bubbleDrift);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Right
            s = (GameSprite)bubbles.elementAt(2);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX + yOffset);
                s.setY(startY);
            }
            else
            {
                s.setX(s.getX() + bubbleRise);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Bottom-right diag
            s = (GameSprite)bubbles.elementAt(3);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX + diagOffset);
                s.setY(startY + diagOffset);
            }
            else
            {
                s.setX(s.getX() + bubbleDrift);
                s.setY(s.getY() + bubbleDrift);
            }
            s.nextFrame();
            s.paintClipped(g);

            /////////////
            // Bottom end
            /////////////
            s = (GameSprite)bubbles.elementAt(4);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX);
                s.setY(startY + yOffset);
            }
            else
            {
                s.setY(s.getY() + bubbleRise);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Bottom-left diag
            s = (GameSprite)bubbles.elementAt(5);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX - diagOffset);
                s.setY(startY + diagOffset);
            }
            else
            {
                s.setX(s.getX() - bubbleDrift);
                s.setY(s.getY() + bubbleDrift);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Left
            s = (GameSprite)bubbles.elementAt(6);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX - yOffset);
                s.setY(startY);
            }
            else
            {
                s.setX(s.getX() - bubbleRise);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Upper-left diag
            s = (GameSprite)bubbles.elementAt(7);
            bubbleCounter++;
            if (bubbleCounter <= bubbleDelay)
            {
                s.setX(startX - diagOffset);
                s.setY(startY - diagOffset);
            }
            else
            {
                s.setX(s.getX() - bubbleDrift);
                s.setY(s.getY() - bubbleDrift);
            }
            s.nextFrame();
            s.paintClipped(g);

            // Check for hit on all bubbles
            boolean onScreen = false;
            // A bubble counts as on screen while any part of it overlaps the screen rectangle,
            // edges included.
            for (int i = 0; i < bubbles.size(); i++)
            {
                s = (GameSprite)bubbles.elementAt(i);
                if (s.getX() + s.getWidth() >= 0 && s.getX() <= Assets.SCREEN_WIDTH && s.getY() + s.getHeight() >= 0 && s.getY() <= Assets.SCREEN_HEIGHT)
                {
                    onScreen = true;
                    // Test for collision with monsters
                    for (int j = 0; j < targets.size(); j++)
                    {
                        Monster m = (Monster)targets.elementAt(j);
                        // Only monsters overlapping the screen can be hit.
                        if (m.getY() + m.getHeight() >= 0 && m.getY() <= Assets.SCREEN_HEIGHT && m.getX() + m.getWidth() > 0 && m.getX() < Assets.SCREEN_WIDTH)
                        {
                            if (s.collides(m) > 0)
                            {
                                // Each contact lands two hits, and the break limits each bubble to
                                // one monster per paint.
                                m.triggerHit();
                                m.triggerHit();
                                break;
                            }
                        }
                    }
                    // Test for collision with turret
                    if (GameScreen.state == GameScreen.STATE_BOSS)
                    {
                        if (s.collides(game.getTurret()) > 0)
                        {
                            // Each overlapping bubble deals 10 per paint, so several bubbles on
                            // the turret add up within one frame.
                            game.getTurret().takeDamage(10);
                        }
                    }
                }
            }

            // Once all eight are off screen the effect ends and ammo drops to 0, which lets
            // Player.update start reloading again, since bonusCount is at least 1.
            if (!onScreen)
            {
                bubblesActive = false;
                bubbleCounter = 0;
                p.ammo = 0;
            }
        }
    }

    /**
     * Paint effects
     */
    public void paint(Graphics g)
    {
        ///////////////////////////////////////////////////
        // Bubbles from bonus (player supported processing)
        ///////////////////////////////////////////////////
        drawBubbles(g);

        // Retrieve individual effects
        for (int i = 0; i < effects.size(); i++)
        {
            Block p = (Block)effects.elementAt(i);

            // Match to elevation
            if (p.getPhase() != 1)
            {
                // Blocks other than player shots (phase 1) are held at a height set by their
                // support: getSupportY plus the block height minus its kind. A turret block has
                // kind 10, so with a support value of 100 and a height of 12 it sits at 102.
                p.setY(p.getSupportY() + p.getHeight() - p.getKind());
            }
            // Set clip rectangle
            g.setClip(p.getX(), p.getY(), p.getWidth(), p.getHeight());
            // Drawn at its current position and moved below, so each move shows on the next paint.
            p.paintClipped(g);
            p.nextFrame();

            // Direction 0 blocks travel left 10 per paint, or 17 while right is held. Direction 1
            // blocks travel right 10.
            if (p.getDirection() == 0)
            {
                if (GameScreen.state != GameScreen.STATE_BOSS)
                {
                    // Outside boss state, leftward blocks are reset to the untransformed image.
                    p.setTransform(Sprite.TRANS_NONE);
                }
                // Extra shift while right is held
                if (game.isRightHeld())
                {
                    p.setX(p.getX() - 10 - 7);
                }
                else
                {
                    p.setX(p.getX() - 10);
                }
            }
            if (p.getDirection() == 1)
            {
                p.setX(p.getX() + 10);
            }

            // Out of bounds
            if (p.getX() + p.getWidth() < 0 || p.getX() > Assets.SCREEN_WIDTH)
            {
                // Removal ends this pass; effects after this one in the Vector are moved and
                // tested on the next paint.
                effects.removeElementAt(i);
                return;
            }
            if (p.getPhase() == 1)
            {
                // Player projectile: check for collision with monsters
                for (int j = 0; j < targets.size(); j++)
                {
                    Monster m = (Monster)targets.elementAt(j);
                    if (p.collides(m) > 0)
                    {
                        // A player shot hits at most one monster, which takes two hits.
                        effects.removeElementAt(i);
                        m.triggerHit();
                        m.triggerHit();
                        break;
                    }
                }
                // Check for collision with turret, unless a monster has already taken the block
                if (GameScreen.state == GameScreen.STATE_BOSS && effects.contains(p))
                {
                    Turret t = game.getTurret();
                    if (p.collides(t) > 0)
                    {
                        effects.removeElementAt(i);
                        // A player shot that reaches the turret takes 10 off it and is used up.
                        t.takeDamage(10);
                    }
                }
            }
            else
            {
                // Check for collision with player
                if (owner != null)
                {
                    // Enemy blocks that reach the player are removed and cost 20 health through
                    // knockBack, which also puts the player in its hit state.
                    if (p.collides(owner) > 0)
                    {
                        effects.removeElementAt(i);

                        // Knockback - minus health, etc
                        ((Player)owner).knockBack(20);
                    }
                }
            }
        }
    }

    /**
     * Clear effects
     */
    public void clear()
    {
        // Leaves the bubbles and the player and target links untouched, unlike reset.
        effects.removeAllElements();
    }

    /**
     * Reset manager to beginning
     */
    public void reset()
    {
        effects.removeAllElements();
        // Empties the bubble Vector, so initBubbles must run again before bubbles are next drawn.
        bubbles.removeAllElements();
        bubbleCounter = 0;
        // With targets and owner dropped, setTargets and setOwner must be called again before the
        // next paint.
        targets = null;
        owner = null;
    }
}
