package gpig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Main screen of the game.
 * 
 * It extends the <code>GameCanvas</code> class and implements the <code>Runnable</code> to be used as a separate thread.
 * The continuos screen scrolling is achieved by keeping the hero centered whenever is able to although the hero moves on the
 * screen as he approaches the edges of the screen the background scrolls according to his movements...
 * 
 * It holds references to all the sprites that appear in the game including the hero, the enemies...
 */
public class GameScreen extends GameCanvas implements Runnable {
	private final int topAreaHeight=70;
	private final int worldWidth=2280;
	private final int worldHeight=270;

	/** Horizontal and vertical scroll of the level */
	static int scrollX;
	static int scrollY;

	private final int SCREEN_WIDTH=176;
	private final int SCREEN_HEIGHT=204;

	/** Position of the screen center within the level */
	private int centerX=88;
	private int centerY=102;

	/** Distance moved per frame */
	private int moveStep=5;

	/** Current level variant, selects the theme of the level */
	int variant=1;

	Stub stats=new Stub();

	Image radarImage=Assets.getImage(11);

	/** Field that holds the game specific graphics object used to draw on double buffer */
	Graphics graphics;

	/** Boss sprite shown at the end of the level */
	private Turret turret;

	/** Reference to the main hero sprite */
	Player player;
	Image playerImage=Assets.getImage(9);

	/** A collection of all the enemies that we draw in the game... */
	Vector enemies=new Vector();
	final int enemyCount = 12;
	Image beadImage=Assets.getImage(1);
	Image beadImageAlt=Assets.getImage(27);

	int killedSpawnIndex=-1;

	Vector items=new Vector();
	int spawnCount=4;

	private GameSprite effectSprite=null;
	Image effectImage=Assets.getImage(8);

	/** The thread that is used for updating and drawing */
	Thread gameThread;

	private boolean collided=false;

	private int walking=0;

	Image hudFrame=Assets.getImage(13);
	Image hudBar=Assets.getImage(26);
	Image hudIcon=Assets.getImage(3);
	int hudIconWidth=hudIcon.getWidth();
	int hudIconHeight=hudIcon.getHeight();
	Image hudHealthBar=Assets.getImage(5);
	int hudBarWidth=hudHealthBar.getWidth();
	int hudBarHeight=hudHealthBar.getHeight();
	private Image ammoImage=Assets.getImage(16);
	GameSprite ammoSprite=new GameSprite(ammoImage, ammoImage.getWidth() / 4, ammoImage.getHeight());
	int ammoWidth=ammoSprite.getWidth();
	int ammoHeight=ammoSprite.getHeight();

	Image scoreIcon=Assets.getImage(33);

	Image parallaxImage=Assets.getImage(18);
	int parallaxTileWidth=parallaxImage.getWidth();
	int parallaxTileHeight=parallaxImage.getHeight();

	private int[][] bgColors=null;
	int parallaxOffset=0;
	int parallaxSecondX=parallaxImage.getWidth();
	private static boolean effectActive=false;
	private static int effectX;
	private static int effectY;
	/** Effect animation frame count */
	private int effectFrames=4;
	/** Effect animation tick */
	private int effectCounter=0;
	/** Positions of the level tiles, the spawn points repeated twice */
	private int[][] tilePositions;

	int tileHeight=25;
	int tileWidth=147;
	Image tileImageA=Assets.getImage(0);
	Image tileImageB=Assets.getImage(21);

	int firstTileIndex;
	int lastTileIndex;
	boolean rightKey;
	boolean leftKey;
	boolean upKey;
	boolean downKey;
	private boolean showDebug;
	
	/** The private object that is use as implementation for menus within game */
	private SaveMenu menu=new SaveMenu(this);
	/** Specific key code for the right soft key, select */
	int softKeyRight=-7;
	/** Specific key code for the left soft key, back */
	int softKeyLeft=-6;

	/** Size of a cell of the transition animation */
	private final int cellWidth=29;
	private final int cellHeight=40;
	/** Current size of the transition blocks */
    private int flashWidth=29;
    int flashHeight=40;
    
    /**
     * previousState decides where a transition leads, and it is also read by drawBackground in
     * game over.
     */
    static int previousState=0;
    /** Intro state */
    final static int STATE_INTRO=-1;
    /** Playing state */
    final static int STATE_PLAYING=0;
    /** Transition state */
    final static int  STATE_TRANSITION=1;
    /** Boss stage state */
    final static int  STATE_BOSS=2;
    /** State after the screen has finished shaking */
    final static int STATE_SHAKE=3;
    /** Game over state */
    final static int STATE_GAME_OVER=4;
    /** Paused state, with or without the in-game menu */
    final static int STATE_PAUSED=5;
    /** Prompt to unlock the next part of the story */
    final static int STATE_QUEST=6;
    
	/** Current game state */
    static int state=-1;
    /** The direction of the screen shaking effect */
    int shakeDirection=1;
    /** Indicates whether the screen is shaking at the moment */
    boolean shaking;
    /** The offset to move the scene to simulate shaking */
    int shakeOffset=0;
    /** The number of changes in direction we undergo while the screen is shaking */
    int shakeDuration=40;
    /** Automatic counter to keep track of progress */
    private int shakeCounter=0;
    /** Indicates wheather we are currently busy doing something or should we skip updating */
    boolean busy;
	/** Indicates whether the game is finished */
	boolean finished;
	Image fallImage=Assets.getImage(20);
	int fallOffsetY=0;
	private boolean fallingActive=false;

	private int colorSwitchTicks=200;
	private int colorCounter;
	private int fallX=95;

	/** Automatic counter to keep track of progress */
	private int dialogTicks=0;
	private int dialogWidth=0;
	private int dialogMaxWidth=150;
	private int dialogHeight=40;
	boolean dialogActive=true;

	Image endingImage=Assets.getImage(29);
	Image endingFooter=Assets.getImage(30);
	/** Current story state */
	static int questStage = 0;
	static final String SMS_ADDRESS = "sms://12345";


	/**
	 * Speed rises by 1 up to 7. Beyond that it rises only while bonusCount is exactly 4, and then
	 * on every call.
	 */
	public void increaseSpeed() {
		if (moveStep < 7) {
			moveStep++;
		} else {
			if (player.bonusCount == 4) {
				moveStep++;
			}
		}
	}
	
	/**
	 * Initializes and sets up everything before the game is started
	 */
	public GameScreen() {
		super(false);
		setFullScreenMode(true);
		// Get the graphics object.
		graphics = getGraphics();

		buildTilePositions();
		
		createPlayer();
		spawnItems();
		spawnEnemies();

		createEffect();

		createTurret();

		player.setItems(items);
		player.setEnemies(enemies);
		EffectManager.getInstance().initBubbles();
		EffectManager.getInstance().setTargets(enemies);
		EffectManager.getInstance().setOwner(player);
		EffectManager.getInstance().setGame(this);

	}

	public void resetCounters() {
		scrollX = 0;
		scrollY = 0;
	}
	
	public Turret getTurret() {
		return turret;
	}

	/**
	 * The variant 1 sheet has 4 frames; the other has 3 frames drawn mirrored. Both are placed at
	 * 2220, 70.
	 */
	private void createTurret() {
		Image turretImage = Assets.getImage(14);
		if (variant == 1) {
			turret = new Turret(
					turretImage,
					turretImage.getWidth() / 4,
					turretImage.getHeight(),
					2220,
					70);

		} else {
			turretImage = Assets.getImage(24);
			turret = new Turret(
					turretImage,
					turretImage.getWidth() / 3,
					turretImage.getHeight(),
					2220,
					70);
			
			turret.setTransform(Sprite.TRANS_MIRROR);
		}
		turret.setGame(this);
	}

	private void createPlayer() {
		player = new Player(playerImage, playerImage.getWidth() / 6,
				playerImage.getHeight());
		player.setFrame(0);
		player.setTransform(Sprite.TRANS_NONE);
		// Make hero stand on the middle
		player.setX(88- player.getWidth() / 2-20);
		// This is the same baseline used by every reset: 102 - (frame height / 4 + 10). Player
		// frames are one sixth of the image width.
		player.setY(102-(playerImage.getHeight()/4+10));
		player.setGame(this);
		player.setOffsetX(8);
		player.setOffsetY(10);
		
		// Adjust the collision box
		player.setExtraHeight(-18);
		player.setExtraWidth(-22);
		
	}

	public Player getPlayer() {
		return player;
	}
	
	public Vector getEnemies() {
		return enemies;
	}

	private void spawnEnemies() {
		Monster.setPathTable(tilePositions);
		enemies.removeAllElements();
		Image monsterImage = null;
		Image shooterImage = null;
		if (variant == 1) {
			monsterImage = Assets.getImage(10);
			shooterImage = Assets.getImage(4);
		} else {
			monsterImage = Assets.getImage(23);
			shooterImage = Assets.getImage(22);
		}
		for (int i = 0; i < enemyCount; i++) {
			Monster enemy =null;
			// The sign of a random int picks between the two sprite sheets and their modes.
			if (menu.random.nextInt() > 0) {
				enemy = new Monster(shooterImage,
						shooterImage.getWidth() / 4,
						shooterImage.getHeight());
				enemy.setMode(Monster.MODE_FIRE);
				enemy.setFrameDelay(3);
				enemy.setOrientation(Monster.FACING_RIGHT);
			} else {
				enemy = new Monster(monsterImage, monsterImage.getWidth() / 4,
						monsterImage.getHeight());
				enemy.setMode(Monster.MODE_FIREBALL);
				enemy.setFrameDelay(3);
				enemy.setOrientation(Monster.FACING_LEFT);
			}
			enemy.setFrame(0);
			// Enemy i draws its spawn point from its own group of three path entries starting at
			// i*3, so the last of 12 enemies uses the group starting at 33.
			int targetPoint = menu.nextInRange(i*3,i*3 + 2);
			enemy.placeAtSpawn(targetPoint);
			enemy.setWorld(this);
			enemies.addElement(enemy);
			
			// A hidden bead may be placed on the same spawn point. drawItems reveals it
			// once killedSpawnIndex matches its spawnIndex.
			if (menu.nextInRange(1,4)>1) {
				Monster obj =null;
				if (variant == 1) {
					obj = new Monster(
							beadImage,
							beadImage.getWidth(),
									beadImage.getHeight());
				} else {
					obj = new Monster(
							beadImageAlt,	
							beadImageAlt.getWidth(),
									beadImageAlt.getHeight());
				}
				obj.setFrame(0);
				obj.setMode(Monster.MODE_BEAD);
				obj.placeAtSpawn(targetPoint);
				obj.setVisible(false);
			
				items.addElement(obj);
			}

		}
	}

	private void spawnItems() {
		// This clears items, which spawnEnemies also fills, so it has to run before spawnEnemies
		// to keep the items that call adds.
		items.removeAllElements();
		Monster.setPathTable(tilePositions);
		for (int i = 0; i < spawnCount; i++) {
			Image powerUp = Assets.getImage(6);
			Monster item = new Monster(
					powerUp,
					powerUp.getWidth(),
					powerUp.getHeight());
			item.setMode(Monster.MODE_POWER_UP);
			item.setTargetX(menu.nextInRange(80,2200));
			item.setTargetY(menu.nextInRange(0, 200));
			items.addElement(item);

		}

	}
	
	public void createEffect() {
			effectSprite = new GameSprite(
					effectImage,
					effectImage.getWidth() / 4,
					effectImage.getHeight());
			
			effectSprite.setX(58);
			effectSprite.setY(68);
	}
	
	/**
	 * Method used to start the thread for the game.
	 */
	public void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	private boolean hitsTile() {
		int tileWidth=tileImageA.getWidth();
		int tileHeight=tileImageA.getHeight();
		if (variant==1) {
		tileWidth=tileImageA.getWidth();
		tileHeight=tileImageA.getHeight();
		}
		else if (variant==2) {
		tileWidth=tileImageB.getWidth();
		tileHeight=tileImageB.getHeight();
		}
		// Only the tiles found by the last drawTiles call are tested, so the range is one frame
		// old. A positive hitTest means overlap.
		for (int i=firstTileIndex;  i <= lastTileIndex ;i++)
		{		
			if (player.hitTest(tilePositions[i][0]-scrollX,tilePositions[i][1]-scrollY,tileWidth, tileHeight )>0)
			{
			return true;	
			}
		}
		return false;
	}
	
	/**
	 * ...continuous loop.
	 */
	public void run() {
		try {
			// This is the main loop of the game
			while (gameThread == Thread.currentThread()) {
				// Keys arrive on another thread, where a restart refills the vectors that a frame
				// walks through, so a frame and restartLevel take turns.
				synchronized (this) {

					// Store current center of screen before any changes are made to it
					int prevCenterX = centerX;
					int prevCenterY = centerY;
				
					// Previous scroll value, in case we need to restore it for collision detection
					int prevScrollX=scrollX;
					int prevScrollY=scrollY;
				

					// read user input...
					updateInput();

					// compute proper scroll offsets from the center pixel
					clampScroll(centerX, centerY);
							

					int tempX=player.getX();
					int tempY=player.getY();
				
					updateCamera();
				
					// Overlapping a tile while playing undoes this frame's movement. Sprite position,
					// center and scroll all return to the values saved at the top of the loop, and
					// collided also freezes the parallax offset.
					if (hitsTile() && state == STATE_PLAYING) {
						// Restore player last X
						player.setX(tempX);
						player.setY(tempY);
					
					
						centerX=prevCenterX;
						centerY=prevCenterY;
					
						collided=true;
						scrollX=prevScrollX;
						scrollY=prevScrollY;
					}
					else
					{
						collided=false;
					}
				
					// Now update the player
					player.update();
				
					// Advance the screen shake effect
					updateShake();

				
					drawScreen(graphics);

				}
				flushGraphics();
				
				// Reaching the right screen edge (x >= 176 - player width) while playing ends the
				// level only with a beadCount of at least 6; otherwise the warning dialog is
				// reopened. At quest stage 1 in variant 1, or stage 2 in variant 2, the quest
				// prompt comes first.
				if (null != player && player.getX() >= SCREEN_WIDTH
						- player.getWidth()
						&& state == STATE_PLAYING
						) {
					if (player.beadCount >= 6)
					{
						if (questStage == 1 && variant == 1) {
							state= STATE_QUEST;
						}
						else if (questStage == 2 && variant == 2) {
							state= STATE_QUEST;
						}
						else {
						previousState = state;
						state = STATE_TRANSITION;
						}
					}
					else 
					{
						dialogActive=true;
					}
					
				}
				// Sleep for speed control.
				sleep(70);
			} //end while
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Fills rectangle with black by setting the clip region to the rectangle
	 * 
	 * @param x     Left position of the rectangle
	 * @param y     Top position of the rectangle
	 * @param rectWidth      Width of the rectangle
	 * @param rectHeight      Height of the rectangle
	 * @param g     Graphics object used on the rectangle
	 */
	private final void fillRectClip(int x, int y, int rectWidth, int rectHeight,
			Graphics g) {
		g.setColor(0);
		g.setClip(x, y, rectWidth, rectHeight);
		g.fillRect(x, y, rectWidth, rectHeight);
	}

	/**
	 * Sleeps the the main thread for <code>millis</code> amount of milliseconds
	 * 
	 * @param millis int
	 * 
	 */
	public void sleep(int millis) {
		try {
			Thread.currentThread().sleep(millis);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Converts key states into movement of the screen center...
	 */
	private void updateInput() {
		// First check if the center needs to be moved...
		if (scrollX > 0 && scrollX < 2104  && state == STATE_PLAYING)
		{	walking=1;
			if (leftKey)
				centerX -= moveStep;
			if (rightKey)
				centerX += moveStep;	
		}
		else
		{
			walking=0;
		}
		
		if (scrollY > -66
				 && scrollY < 66) 
		{
			if (upKey)
				centerY -= moveStep;
			if (downKey)
				centerY += moveStep;	
		}
		
	}

	private void updateCamera() {
		
		// If we have reached the left limit than the player is free to move the courser left and right on screen...
		if (scrollX <= 0  || state == STATE_BOSS) {
			if (leftKey) {
				player.setX(player.getX() - moveStep > 0 ? player.getX()
						- moveStep : 0);
				if (player.getX() == 0 && state == STATE_BOSS) {
					previousState= state;
					state = STATE_TRANSITION;
				}
			}
			if (rightKey
					&& state == STATE_PLAYING) {
				player.setX(player.getX() + moveStep);
				// It affects the scrolled value
				if (player.getX() >= 88-player.getWidth()/2) {
					player.setX(88-player.getWidth()/2);
					// Bumping scrollX to 1 hands control back to the screen center. On the next
					// frame updateInput sees scrollX > 0 and moves centerX, and clampScroll then
					// recomputes scrollX from centerX, overwriting this value.
					scrollX++;
				}
			}

		}
		// If the scroll just passed the right background limit put the player in control again
		if ( scrollX >= 2104 
                || state == STATE_BOSS) {			
			if (rightKey) {
				player.setX(player.getX() + moveStep > SCREEN_WIDTH
						- player.getWidth() ? SCREEN_WIDTH - player.getWidth()
						: player.getX() + moveStep);
			}
			if (leftKey && state == STATE_PLAYING) {
				player.setX(player.getX() - moveStep);
				// Here it actually changes the scrolling value...
				if (player.getX() <= 88-player.getWidth()/2) {
					player.setX(88-player.getWidth()/2);
					// Dropping scrollX to 2103 lets updateInput move the center again on the next
					// frame. clampScroll then recomputes scrollX from centerX.
					scrollX--;
				}
			}
		}
		
		// If we have reached the top limit the player moves vertically on screen
		if (scrollY <= -66) {
			if (upKey) {
				player.setY(player.getY() - moveStep > 0 ? player.getY()
						- moveStep : 0);
			}
			if (downKey) {
				player.setY(player.getY() + moveStep);
				// It affects the scrolled value
				if (player.getY() >= 102-(player.getHeight()/4+10)) {
					// Raising scrollY above -66 lets updateInput move centerY again on the next
					// frame, so the view scrolls down instead of the sprite.
					scrollY++;
				}
			}
		}

		// If we have reached the bottom limit the player moves vertically on screen
		if (scrollY >= 66){
				
			if (downKey) {
				player.setY(player.getY() + moveStep > SCREEN_HEIGHT
						- player.getHeight() ? SCREEN_HEIGHT
						- player.getHeight() : player.getY() + moveStep);
			}
			if (upKey) {	
				player.setY(player.getY() - moveStep);
				// Here the actual scrolling direction
				if (player.getY() <= 102-(player.getHeight()/4+10)) {
					scrollY--;
				}
			}
		}

	}
	
	public void drawScreen(Graphics g) {
		switch (state) {
		case STATE_INTRO:
			drawBackground(g);
			drawTiles(g);
			player.paintClipped(g);
			
			updateMessage();
			if (variant==1) {
			drawDialog(g,"本次任务是收集六颗","风魂珠，剿灭炼血门",80,10,0);
			}
			else
			{
			drawDialog(g,"本次任务是收集六颗","雷魂珠，铲除鬼王",80,10,0);
			}
			break;

		case STATE_PLAYING:
			drawBackground(g);
			drawTiles(g);
			drawEnemies(g);
			player.paintClipped(g);
			drawFallingObject(g);
			drawItems(g);
			drawEffect(g);
			EffectManager.getInstance().paint(g);
			drawHud(g);
			
			if  (showDebug) {
				drawRadar(g);
			}
			menu.drawMenu(g);
			
			if  (variant==1 ) {
				drawDialog(g,"未收集够六颗魂珠不能进",
						"入炼血谷",80,30,0);						
				}
				else if  (variant==2 ) {
					drawDialog(g,"未收集够六颗魂珠不能进",
					"入鬼王谷",80,30,0);						
				}
			
			
			break;
		case STATE_TRANSITION:
			drawTransition(g);
			break;
		case STATE_QUEST:
			fillRectClip(20, 80, 140,  78, g);
			// current story state
			switch  (questStage ) {
			case 0:
				g.setColor(0xFFFFFF);
				g.drawString("欲知主角如何消", 25, 90,20);
				g.drawString("灭邪魔，点击确定", 25, 107,20);
				g.drawString("1.5元继续游戏", 25, 124,20);
			break;
			case 1:
				g.setColor(0xFFFFFF);
				g.drawString("欲知主角怎样消灭大", 25, 90,20);
				g.drawString("BOSS？点击确定1.5", 25, 107,20);
				g.drawString("元即知", 25, 124,20);
			break;
			case 2:
				g.setColor(0xFFFFFF);
				g.drawString("缴灭邪魔的大战胜利", 25, 90,20);
				g.drawString("在即!点击确定1.5", 25, 107,20);
				g.drawString("元即可玩至通关", 25, 124,20);
			break;
			default:
			break;
			}
			
		    g.setClip(0,SCREEN_HEIGHT-20,SCREEN_WIDTH,22);
		    g.setColor(136, 129, 69);
		    g.fillRect(0,SCREEN_HEIGHT-20,SCREEN_WIDTH,22); 
		    g.setColor(0xFFFFFF);
		    g.drawString("发送短信",SCREEN_WIDTH-48,SCREEN_HEIGHT-15,20);
		    g.drawString("返回菜单",5,SCREEN_HEIGHT-15,20);
			
			break;
		case STATE_BOSS:
			drawBackground(g);
			EffectManager.getInstance().paint(g);
			// draw boss image
			try {
			turret.paintClipped(g);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			player.paintClipped(g);
			drawEffect(g);
			drawHud(g);
			menu.drawMenu(g);
			break;

		case STATE_GAME_OVER:
			drawBackground(g);
			player.paintClipped(g);
			
			if  (!finished ) {
			drawDialog(g,"道行太浅，",
					"没能完成师傅交给的任务",80,30,0);
			}
			else {
				drawDialog(g,"完成任务，",
						"消灭鬼王",80,30,0);
			}
			drawEndingCredits(g);
			break;

		case STATE_PAUSED:
			drawBackground(g);
			drawTiles(g);
			player.paintClipped(g);
			
			menu.drawMenu(g);
			break;

		default:
			break;
		}
		g.setClip(88, 102, 50, 15);
		g.setColor(255, 255, 255);
	}

	

	/** Draws a radar with the enemies near the hero */
	public void drawRadar(Graphics g) {
		// radarImage must be assigned before this is called.
		g.setClip(20, 50, radarImage.getWidth(), radarImage.getHeight());
		g.drawImage(radarImage, 20, 50, Graphics.TOP | Graphics.LEFT);

		// Draw the hero
		g.setColor(255, 0, 0);
		g.fillArc(20 + radarImage.getWidth() / 2 - 5, 50
				+ radarImage.getHeight() / 2 - 5, 7, 7, 0, 360);

		// Draw the grid
		g.setColor(0, 0, 0);
		for (int i = 0; i < 15; i++) {
			g.drawLine(20, 50 + (i * 5), 20 + radarImage.getWidth(), 50
					+ (i * 5));
			g.drawLine(20 + (i * 2 * 5), 50, 20 + (i * 2 * 5), 47
					+ radarImage.getHeight());
		}

		// Draw the enemies
		g.setColor(255, 255, 255);
		for (int i = 0; i < enemies.size(); i++) {
			Monster enemy = ((Monster) enemies.elementAt(i));
			// Only enemies within 235 px horizontally are plotted, at a quarter of their distance
			// from the hero.
			if (Math.abs(enemy.getX() - player.getX()) < 235) {
				g.fillArc(20 + radarImage.getWidth() / 2
						+ ((enemy.getX() - player.getX()) / 4), 50
						+ radarImage.getHeight() / 2
						+ ((enemy.getY() - player.getY()) / 4), 5, 5, 0, 360);
			}
		}

	}

	private void drawHud(Graphics g) {
		g.setClip(0, 0, hudFrame.getWidth(), hudFrame.getHeight());
		g.drawImage(hudFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
		// decrease the bar with the beads collected
		g.setClip(0, 0, hudBar.getWidth(), hudBar.getHeight() - player.beadCount
				* 5);
		g.drawImage(hudBar, 0, 0, Graphics.TOP | Graphics.LEFT);

		int start = hudFrame.getHeight() - 2;
		for (int i = 0; i < player.bonusCount; i++) {
			g.setClip(start + i * hudIconWidth + 2, 5, hudIconWidth,
					hudIconHeight);
			g.drawImage(hudIcon, start + i * hudIconWidth + 2, 5,
					Graphics.TOP | Graphics.LEFT);
		}

		int ti =  start + 5;
		// The health bar moves below the icon row once at least one bonus icon is shown.
		int tj = (player.bonusCount >= 1 ? hudIconHeight + 10 : 5);
		
		g.setClip(ti
				, tj, hudBarWidth,
				hudBarHeight);
		g.drawImage(hudHealthBar, ti
				, tj, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 0, 0);
		// The fill width is health/3 + 2, e.g. 100 health gives 35 px.
		g.fillRect(ti +3, tj + 3, player.getHealth()/3 + 2, 4);
		
		// Paint the top score
		
		g.setClip(SCREEN_WIDTH - 60,3, scoreIcon.getWidth(), scoreIcon.getHeight());
		g.drawImage(scoreIcon,SCREEN_WIDTH - 60,3, Graphics.TOP | Graphics.LEFT);
		
		g.setFont(Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setClip(SCREEN_WIDTH - 60 + 18,6,28,15);
		
		g.setColor(255,255,255);
		g.drawString(":"+String.valueOf(player.getScore()), SCREEN_WIDTH - 60 + 20,6,Graphics.TOP | Graphics.LEFT);

		// Paint the ammo
		for (int i = 0; i < player.ammo;i++) {
			ammoSprite.setX(SCREEN_WIDTH - 60 + i * ammoWidth + 2);
			ammoSprite.setY(25);
			// The ammo animation advances one frame per round per draw.
			ammoSprite.nextFrame();
			ammoSprite.paintClipped(g);
		}

	}

	
	private void drawBackground(Graphics g) {
		
		// bgColors is only assigned for variant 1 or 2, so the variant must be one of these when
		// the band loop below reads it.
		if (variant==1 && !fallingActive)
			bgColors= Assets.LAYER_TEAL;
		
		if (variant==2 && !fallingActive)
			bgColors= Assets.LAYER_BROWN;
		
		
		g.setClip(0, 0, SCREEN_WIDTH,235);
		g.setColor(136, 129, 69);
		g.fillRect(0, 0, SCREEN_WIDTH, 235);

		// When scrolled above the level, the top 70 px are filled with the first band color.
		if (scrollY < 0) {
			
			if  (state== STATE_BOSS 
					|| (previousState==STATE_BOSS && state== STATE_GAME_OVER)
					)
			{
				g.setColor(Assets.LAYER_DARK[0][0],Assets.LAYER_DARK[0][1],Assets.LAYER_DARK[0][2]);
			}
			else 
			{
				g.setColor(bgColors[0][0],
						bgColors[0][1],
						bgColors[0][2]);
			}
			
			
			g.fillRect(0,0,SCREEN_WIDTH,70);
		}
		
		if  (state== STATE_BOSS 
				|| (previousState==STATE_BOSS && state== STATE_GAME_OVER)
				) {
			for (int i = 0; i < Assets.LAYER_DARK.length; i++) {
					g.setColor(Assets.LAYER_DARK[i][0], Assets.LAYER_DARK[i][1],
							Assets.LAYER_DARK[i][2]);
					g.fillRect(0,
							(i * 20 - scrollY),
							SCREEN_WIDTH, 20);
				}
			}
			else {
				// Color bands are 20 px tall and shift up with the vertical scroll.
				for (int i = 0; i < bgColors.length; i++) {
					g.setColor(bgColors[i][0],
							bgColors[i][1],							bgColors[i][2]);
					g.fillRect(0,
							(i * 20 - scrollY),
							SCREEN_WIDTH, 20);
				}
			}
		
		
		// update the parallax background
		drawParallax(g);
	}

	private void drawParallax(Graphics g) {
		int tmpOffset = parallaxOffset;
		
		if (rightKey && walking==1) {
			// The parallax moves at half the walking step, e.g. 5/2 = 2 px per frame, wrapping
			// within one image width.
			parallaxOffset += (moveStep / 2);
			if (parallaxOffset >= parallaxImage.getWidth()) {
				parallaxOffset = 0;
			}
		}else if (leftKey && walking==1) {
			parallaxOffset -= (moveStep / 2);
			if (parallaxOffset <=0) {
				parallaxOffset = parallaxImage.getWidth();
			}
		}
	
		int imgY = ((SCREEN_HEIGHT - parallaxTileHeight) / 2) - scrollY;
		
		// After a tile collision this frame's offset change is undone, so the background does not
		// drift while the player is blocked.
		if (collided) 
		{
			parallaxOffset=tmpOffset;
		}
		
		g.setClip(-parallaxOffset, imgY+shakeOffset, parallaxTileWidth, parallaxTileHeight);
		g.drawImage(parallaxImage, -parallaxOffset, imgY+shakeOffset,Graphics.TOP | Graphics.LEFT);
		
		
		// A second copy one image width to the right fills the gap as the first slides off.
		g.setClip(parallaxSecondX - parallaxOffset, imgY+shakeOffset, 15+parallaxOffset, parallaxTileHeight);
		g.drawImage(parallaxImage, parallaxSecondX - parallaxOffset, imgY+shakeOffset,Graphics.TOP | Graphics.LEFT);

	}

	

	/** Draws the enemies... */
	private void drawEnemies(Graphics g) {
		for (int i = 0; i < enemies.size(); i++) {
			((Monster) enemies.elementAt(i)).paintClipped(g);
		}
	}

	private void drawItems(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			Monster item= ((Monster) items.elementAt(i));
			 
			if (item.getMode() == Monster.MODE_BEAD
					&& item.spawnIndex == killedSpawnIndex) {
				item.setVisible(true);
			}
		    
			item.paintClipped(g);
		}
	}

	/**
	 * These fields are static so other classes can trigger the effect; the effect sprite is
	 * centered on the given point.
	 */
	public static void showEffect(boolean active, int x, int y) {
		GameScreen.effectX=x;
		GameScreen.effectY=y;
		GameScreen.effectActive=active;
		
	}

	private void drawEffect(Graphics g) {
		if (effectActive) {
			if (player.isEffectActive())
			{
				effectActive=false;
				return;
			}
			
			// The effect plays for effectFrames (4) drawn frames, then stops. It is dropped at
			// once if the player's own effect is active.
			if(++effectCounter >= effectFrames )
		 	{
				effectCounter = 0;
				effectActive = false;
			}
			
			effectSprite.setX(effectX-effectSprite.getWidth()/2);
			effectSprite.setY(effectY-effectSprite.getHeight()/2);
			
		  	effectSprite.nextFrame();
		  	effectSprite.paintClipped(g);
		}
	}

	
	/** Clamp check for scroll to avoid areas off-level */
	private void clampScroll(int centerX, int centerY) {
		// Scroll is the center minus half the screen (176/2 = 88, 204/2 = 102). The horizontal
		// limits are 0..2104, where 2104 = worldWidth 2280 - screen width 176; the vertical limits
		// are -66..66. Example: centerX 300 gives scrollX 212.
		scrollX = (centerX - 88);
		scrollY = (centerY - 102);
		if (scrollX < 0) {
			scrollX = 0;
		}
		
		if (scrollX > 2104) {
			scrollX = 2104;
		}
		if (scrollY < -66 
			) {
			scrollY = -66;
		}
		if (scrollY > 66) {
			scrollY = 66;
		}
	}
	
	private void buildTilePositions()
	{
		
		// Each spawn point appears twice. The first half shares the row arrays of
		// Assets.SPAWN_POINTS, because arraycopy copies row references. The second half gets new
		// rows shifted 1140 px right, half of the 2280 px world, so the layout repeats.
		tilePositions = new int[Assets.SPAWN_POINTS.length*2][3];
		System.arraycopy(Assets.SPAWN_POINTS, 0, tilePositions, 0, Assets.SPAWN_POINTS.length);
		for (int i=Assets.SPAWN_POINTS.length;i<Assets.SPAWN_POINTS.length*2;i++)
		{
			tilePositions[i][0]=tilePositions[i-Assets.SPAWN_POINTS.length][0]+1140;
			tilePositions[i][1]=tilePositions[i-Assets.SPAWN_POINTS.length][1];
		}
	}
	
	/**
	 * Draws the game level...
	 */
	private void drawTiles(Graphics g)
	{
	
		firstTileIndex = findFirstTile(scrollX);
		lastTileIndex = findLastTile(scrollX);
		if (variant==1) {
			tileHeight=tileImageA.getHeight();
			tileWidth=tileImageA.getWidth();
		}
		else
		{
			tileHeight=tileImageB.getHeight();
			tileWidth=tileImageB.getWidth();
		}
		
		for (int i=firstTileIndex;i<=lastTileIndex;i++) {
			g.setClip(tilePositions[i][0]-scrollX, tilePositions[i][1]-scrollY, tileWidth, tileHeight);
			if (variant==1) 
			{
			g.drawImage(tileImageA, tilePositions[i][0]-scrollX, tilePositions[i][1]-scrollY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{	
			g.drawImage(tileImageB, tilePositions[i][0]-scrollX, tilePositions[i][1]-scrollY, Graphics.TOP | Graphics.LEFT);
			}
			
		}
	}
	
	//Returns the sequence number of the first tile to be displayed, given the scroll dist
    private int findFirstTile(int dist)
    {
        int firstTile = 0;
              
        for (int i = 0; i < tilePositions.length; i++)
        {
            // This uses the tileWidth field as last set by drawTiles, which updates it only after
            // this call, so the width is the previous frame's (147 before the first draw). It
            // returns 0 if no tile reaches past dist, and assumes tiles are ordered by x.
            if (dist < tilePositions[i][0] + tileWidth)
            {
            	firstTile = i;
                break;
            }
            
        }

        return firstTile;
    }

    public boolean isRightHeld() {
    	return rightKey;
    }
    public boolean isLeftHeld() {
    	return leftKey;
    }
    
    //Returns the sequence number of the last tile to be displayed, given the scroll dist
    private int findLastTile(int dist)
    {
        int lastTile = 0;
        int i = 0;
    
        for (;i < tilePositions.length;i++)
        {
            // The loop stops at the first tile starting beyond the right screen edge, so one tile
            // past the edge is included. If none is found, the last index is used.
            if (tilePositions[i][0] > dist + SCREEN_WIDTH)
            {
                lastTile = i;
                break;
            }
        }
        if(i>=tilePositions.length-1){
        	lastTile=tilePositions.length-1;
        }
        return lastTile;
    }
    
	/** Saves the current quest stage, releases the resources and exits */
	public void saveProgress() {		
		// The save holds a single byte, questStage; saving also releases everything and exits the
		// MIDlet.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(questStage);
		}catch  (Exception e) {
			e.printStackTrace();
		}
		SaveMenu.saveProgress(baos.toByteArray());
		// Release all resources before exiting
			releaseResources();
			ShiHunMidlet.getInstance().exit();
	}
	  
    public void releaseResources()
     {
    	 // do final repaints methods...
    	 serviceRepaints();
     
	    turret=null;
    	player=null;
    	if (enemies!=null) {
    		enemies.removeAllElements();
    		enemies=null;
    	}
    	if (items!=null) {
    		items.removeAllElements();
    		items=null;
    	}
    	// Clearing gameThread ends the run loop at its next check.
    	gameThread=null;
    	EffectManager.getInstance().reset();
        endingScroll=0;
        
        menu=null;
        
        playerImage=null;
        
        fallImage=null;
        
        endingImage=null;
        endingFooter=null;
        beadImage=null;
        beadImageAlt=null;
        effectImage=null;
        hudFrame=null;
        hudBar=null;
        hudIcon=null;
        hudHealthBar=null;
        
        ammoImage=null;
        ammoSprite=null;
        
        scoreIcon=null;
        parallaxImage=null;
        bgColors=null;
        
        tileImageA=null;
        tileImageB=null;
        fallImage=null;
        
        radarImage=null;
        Assets.clearImages();
		System.gc();
        
    }
	
	/**
	 * Standard method to handle <code>KeyEvents</code>
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		
		// In the quest prompt every key is consumed here. The right soft key advances questStage
		// and resumes play only if sending succeeds; the left soft key goes to menu.returnToMenu.
		if (state ==STATE_QUEST){
			if (keyCode == softKeyRight) {
				switch  (questStage ) {
				case 0:
					if (sendSms()) {
					questStage=1;
					state = STATE_PLAYING;
					}
				break;
				case 1:
					if (sendSms()) {
					 questStage=2;
					 state = STATE_PLAYING;
					 
					}
				break;
				case 2:
					if (sendSms()) {
					questStage=3;
					state = STATE_PLAYING;
					}

					break;
				default:
					break;
				}
			}
			else if (keyCode == softKeyLeft) {
				menu.returnToMenu();
			}
			
			return;
		}
		
		// Key code -11 saves and exits.
		if (keyCode == -11) saveProgress();
		if (keyCode == softKeyRight) 
		{			
			if (state == STATE_GAME_OVER) 
			{
				// The right soft key in game over saves and exits.
				saveProgress();
				return;
			}
			if (!menu.visible) 
			{
				if (state== STATE_PAUSED){
				menu.resumeFromPause();
				}
				else
				{
				menu.pauseGame();
				}
			}
			else 
			{
				menu.closeMenu();
			}
		}
		if (keyCode == softKeyLeft) 
		{
			
			// Back to last state
			if (state == STATE_GAME_OVER) 
			{
				// The left soft key in game over restarts the current variant with a full reset.
				restartLevel(variant, true);
				return;
			}
			if (!menu.visible)
			{
				menu.openMenu();
			}
			else
			{
				menu.selectItem();
			}
			return;
		}
		// 49 is the code of the '1' key in MIDP; it toggles showDebug.
		if (49==keyCode)
		{
			if (showDebug)
			showDebug=false;
			else
			showDebug=true;
		}
		// While busy (intro dialog, shaking), direction and fire keys are ignored, but the soft
		// keys above still work.
		if (busy) {
			return;
		}
		int gameAction = getGameAction(keyCode); 
		switch (gameAction) {
		case Canvas.UP: 
			if (!menu.visible)
			{
				upKey = true; 
			}
			else
			{
			menu.moveCursor(-1);
			}
			break;
		case Canvas.DOWN: 
			if (!menu.visible) 
			{
				downKey = true;
			}
			else
			{
				menu.moveCursor(1); 
			}
			
			break; 
		case Canvas.LEFT: 
			leftKey = true; 
			// Facing left mirrors the sprite.
			player.setTransform(Sprite.TRANS_MIRROR);
			player.setFacing(Player.DIR_LEFT);
			break;
			
		case Canvas.RIGHT: 
			rightKey = true;
			player.setTransform(Sprite.TRANS_NONE);
			player.setFacing(Player.DIR_RIGHT);
		break; 
		case Canvas.FIRE:
			if (!menu.visible)
			{
				if (!player.charging)
				player.setState(Player.STATE_SHOOTING);
			}
			
			break;
		}

	}

	/**
	 * Standard method to handle <code>KeyEvents</code>
	 */
	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		
		// Any key release clears all four direction flags, so releasing one key stops movement in
		// every direction.
		clearKeys();
		// 51 is the '3' key; bubbles need at least 4 ammo.
		if (keyCode==51 && player.ammo >= 4 	) {
			EffectManager.getInstance().activateBubbles();
		}
		
		switch (getGameAction(keyCode)) {
		case Canvas.FIRE:
			if (!menu.visible)
			{
				// Releasing FIRE closes the intro dialog early and starts play. During play it
				// only closes the open dialog.
				if (state==STATE_INTRO && dialogActive)
				{
				previousState = state;
				state = STATE_PLAYING;
				busy=false;
				dialogActive=false;
				dialogWidth=0;
				}
				if (state==STATE_PLAYING && dialogActive)
				{
				dialogActive=false;
				dialogWidth=0;
				}
			}
			else
			{
				menu.selectItem();
			}

			break;
		}

	}
	     
	/** Clears all the key states. */
	private void clearKeys() {
		rightKey=false;
		leftKey=false;
		downKey=false;
		upKey=false;
	}
	
	private void drawTransition(Graphics g) {
			
		 g.setColor(0,0,0);
		 g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		 g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT); 
		 
		 if  (flashWidth>0)
		 flashWidth=flashWidth-1;
		 
		 if  (flashHeight>0)
		     flashHeight=flashHeight-1;
		 
		 
		 // flashWidth starts at 29 and flashHeight at 40, each losing 1 per frame, so the width
		 // reaches 0 first, after 29 frames (about 2 s). The next state depends on previousState,
		 // and both sizes are reset for the next transition.
		 if((flashHeight == 0 ||flashWidth==0)&& state == STATE_TRANSITION) {
				if  (previousState==STATE_PLAYING) {
					state = STATE_BOSS;
					
					enemies.removeAllElements();
					EffectManager.getInstance().clear();
					items.removeAllElements();
					

					player.setX(0);
					player.setY(102-(player.getHeight()/4+10));
					
					flashWidth=29;
					flashHeight=40;
					return;
				}
				else 
				if  (previousState==STATE_BOSS) {
					state = STATE_PLAYING;
					previousState= STATE_PLAYING;
					
					flashWidth=29;
					flashHeight=40;
					
					player.setX(88-player.getWidth()/2);
					player.setY(102-(player.getHeight()/4+10));		
					
					EffectManager.getInstance().clear();
					spawnItems();
					spawnEnemies();
					return;
					
				}
				else 
				if  (previousState==STATE_SHAKE) {
					if (variant==1) {
					// After the shake, variant 1 continues as variant 2 without resetting score,
					// bonuses or speed. In variant 2 the game ends as finished.
					restartLevel(2, false);
					}
					else {
						previousState = state;
						state = STATE_GAME_OVER;
						dialogActive=true;
						busy=true;
						finished=true;
					}
					return;
				}
				
				
		    }
		 
		 g.setColor(10, 103, 255);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				g.fillRect(i*cellWidth,j*cellHeight,flashWidth,flashHeight);
				// The 88 px offsets draw copies of the 3x3 grid to the right and below. Their
				// blocks are aligned to the far side of each cell, so they shrink toward the
				// opposite corner.
				g.fillRect(i*cellWidth+88+(cellWidth-flashWidth),j*cellHeight , flashWidth, flashHeight);
				g.fillRect(i*cellWidth,j*cellHeight+88+(cellHeight-flashHeight), flashWidth, flashHeight);
				g.fillRect(i*cellWidth+88+(cellWidth-flashWidth),j*cellHeight+88+(cellHeight-flashHeight), flashWidth, flashHeight);
			}      
		}
		 
	}

	private void updateShake() {
		if (!shaking)
			return;

		shakeOffset = 3;
		shakeOffset *= shakeDirection;
		shakeDirection *= -1;
		busy = true;

		// Because of the post-increment the counter runs 0..40, so the shake lasts 41 frames of
		// alternating +3/-3 px. It then hands over to the transition with previousState
		// STATE_SHAKE.
		if (shakeCounter++ >= shakeDuration) {
			shaking = false;
			shakeOffset = 0;
			shakeCounter = 0;
			previousState=STATE_SHAKE;
			state = STATE_TRANSITION;
			busy=false;
		}
	}
	
	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	/** Periodically drops an object from the top of the screen that hurts the hero on contact */
	  private void drawFallingObject(Graphics g) {
		  // This fires on the 201st call, since the counter must exceed 200. It swaps in the
		  // alternate band colors, which drawBackground keeps while fallingActive is true.
		  if ( ++colorCounter > colorSwitchTicks  ) {
				fallingActive=true;
				colorCounter=0;
				
				if (variant==1) {
					bgColors=  Assets.LAYER_BLUE;
				}
				if (variant==2) {
					bgColors=  Assets.LAYER_ORANGE;
				}
				
			}
		  
		  if (!fallingActive)
			  return;
		  
		  // The visible part grows 30 px per frame until it reaches the image height. Then the
		  // drop ends and a new x between 50 and 150 is chosen.
		  if (fallOffsetY < fallImage.getHeight()) {
			  fallOffsetY+=30;
		  } else {
			  fallingActive=false;
			  fallOffsetY=0;
			  fallX=menu.nextInRange(50, 150);
		  }
		  // The drop is shifted against the walk so it keeps its place relative to the scrolling
		  // level.
		  if (walking==1)
		  {
		  if (leftKey) fallX+=moveStep;
		  else if (rightKey) fallX-=moveStep;
		  }

		  g.setClip(fallX,0,fallImage.getWidth(),fallOffsetY);
		  g.drawImage(fallImage, fallX, 0,Graphics.TOP|Graphics.LEFT);
		  // Damage of 3 is applied on every frame the player overlaps the visible part.
		  if (player.hitTest(fallX, 0,fallImage.getWidth(),fallOffsetY) > 0) {
				player.knockBack(3);
			}
	  }
		
		private void drawDialog(Graphics g,String text1,String text2, int ticks, int stepWidth, int top) {
			
			// dialogTicks and dialogWidth are shared by all dialogs. The box slides out stepWidth
			// px per frame up to 150 and closes after ticks frames. For example, step 10 needs 15
			// frames to open fully, and step 30 only 5.
			if (dialogActive) {
				++dialogTicks;
				if (dialogTicks>ticks) {
					dialogActive=false;
					dialogTicks=0;
					dialogWidth=0;
				}
				if  (dialogWidth < dialogMaxWidth) {
					dialogWidth+=stepWidth;
				}
				g.setColor(136, 129, 69);
				g.setClip(0,top,dialogWidth,dialogHeight);
				g.fillRect(0,top,dialogMaxWidth,dialogHeight);
				
				g.setColor(0,0,0);
				
				if (text1!=null)
				g.drawString(text1,5,top+4,Graphics.TOP | Graphics.LEFT);
				if (text2!=null)
					g.drawString(text2,5,top+20,Graphics.TOP | Graphics.LEFT);
				
				int width = hudFrame.getWidth();
				int height = hudFrame.getHeight();
				g.setClip(dialogWidth, top, hudFrame.getWidth(),hudFrame.getHeight());
				g.drawRegion(hudFrame, 0, 0, width,height, Sprite.TRANS_MIRROR, dialogWidth, top , Graphics.TOP | Graphics.LEFT);
			}

		}
	  
	  private void updateMessage()
	  {
		  // The intro stays busy, blocking movement and fire, until the dialog closes by timeout
		  // or a FIRE release.
		  if  (! dialogActive)
		  {
		  previousState = state;
		  state = STATE_PLAYING;
		  busy=false;
		 }
		  else
		  {
			  busy=true;
		  }
	  }

	  /** Resets all the properties of the game so we can start a NEW level  */
	  public synchronized void restartLevel(int variant, boolean fullReset) {
		    // restart level
			state = STATE_INTRO;
			previousState=STATE_INTRO;
			
			dialogActive=true;
			
			flashWidth=29;
			flashHeight=40;
			//reset scroll
			scrollX=0;
			scrollY=0;
			
			
			centerX=88;
			centerY=102;
			
			player.setX(88-player.getWidth()/2);
			player.setY(102-(player.getHeight()/4+10));
			//reset player properties
			 player.beadCount=0;
			 player.setHealth(100);
			 // fullReset resets score, bonuses, ammo and speed. The variant 2 continuation passes
			 // false to carry them over.
			 if (fullReset) {
				 player.bonusCount=0;
				 player.ammo=0;
				 player.setScore(0);
				 
				 player.bonusThreshold=10;
				 player.reloadDelay=200;
				 
				 moveStep=5;
			 }
			 
			 EffectManager.getInstance().clear();
			 // variant must be set before the spawns and createTurret, which read it.
			 this.variant=variant;
			 
			 spawnItems();
			 spawnEnemies();
			 createTurret();
			 turret.setHealth(200);
			 turret.setDead(false);
			 
			 busy=false;
			 finished=false;
			 
			 endingScroll=0;
	  }

	  private int endingScroll ;	  
	  
	  private void drawEndingCredits(Graphics g) {
		g.setClip(0,SCREEN_HEIGHT-endingFooter.getHeight()/2,endingFooter.getWidth(),endingFooter.getHeight()/2);
		g.drawImage(endingFooter,0,SCREEN_HEIGHT-endingFooter.getHeight()/2+3,Graphics.TOP | Graphics.LEFT);
    	
		g.setClip(SCREEN_WIDTH-endingFooter.getWidth(),SCREEN_HEIGHT-endingFooter.getHeight()/2,endingFooter.getWidth(),endingFooter.getHeight()/2);
    	g.drawImage(endingFooter,SCREEN_WIDTH-endingFooter.getWidth(),SCREEN_HEIGHT-endingFooter.getHeight(),Graphics.TOP | Graphics.LEFT);
    	// draw ending framework
    	int imageY=SCREEN_HEIGHT-20- endingScroll;
    	if  (imageY>SCREEN_HEIGHT/2) endingScroll+=10;
    	g.setClip(88-endingImage.getWidth()/2,imageY,endingImage.getWidth(),endingImage.getHeight());
    	g.drawImage(endingImage,88-endingImage.getWidth()/2,imageY,Graphics.TOP | Graphics.LEFT);
    	
	  }
	  
	

		/**
		 * This returns false if opening, building or sending throws. Errors on close are ignored
		 * and do not change the result.
		 */
		private final boolean sendSms() {
			boolean success = true;
			MessageConnection msgConn = null;
			TextMessage message = null;
			try {
				msgConn = (MessageConnection) Connector.open(SMS_ADDRESS);
				message = (TextMessage) msgConn.newMessage("text");
				message.setPayloadText("SERVICE_CODE");
				msgConn.send(message);
			} catch (Exception e) {
				success = false;
			} finally {
				try {
					if (msgConn != null) {
						msgConn.close();
					}
				} catch (Exception e) {
				}
			}
			return success; 
		}
		
		/** Saves the current quest stage when the screen is hidden */
		protected void hideNotify() {
			// This is the same single-byte save as saveProgress, without exiting, so the quest
			// stage is kept when the screen is hidden.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeByte(questStage);
			}catch  (Exception e) {
				e.printStackTrace();
			}
			SaveMenu.saveProgress(baos.toByteArray());
		}
}
