/*
 * Runs the screens shown before gameplay: a logo, a self-timed intro with a rising image and
 * periodic lightning, a four-entry menu, two scrollable text pages and a loading step. A
 * background thread started by startThread executes run, which advances the state every 100 ms and
 * then repaints. keyPressed changes state and menu selection from the UI thread, and paint draws
 * whatever the current state needs. The loading state fills the shared Assets image table,
 * restores the saved quest stage and hands off to the game screen; exiting first writes that stage
 * back through SaveMenu.
 */
package gpig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * Number of 100 ms run-loop ticks the intro lasts before the menu appears. A key press during
	 * the intro sets frameTick to this value, so the next tick (101 > 100) ends it.
	 */
	final int tickLimit = 100;

	
	/**
	 * paint clears the full screen size, then shifts the origin down by translateY and clips to
	 * the smaller view size.
	 */
	final int screenWidth = 176, screenHeight = 208, viewWidth = 176,
			viewHeight = 204;
	

	final int startIndex = 0;
	final int translateY = 2;
	/**
	 * run keeps looping only while this names the running thread. saveSettings sets it to null, so
	 * the loop condition fails on its next check; startThread replaces it.
	 */
	Thread gameThread;

	/**
	 * Both texts use '&' as the line break; drawWrappedText turns each '&' into one drawn line.
	 */
	String introText = "\u6e38\u620f\u7b80\u4ecb\uff1a&\u65f6\u95f4\uff1a\u4e0d\u660e\u5e94\u8be5\u5728&\u5f88\u65e9\u4ee5\u524d\u3002&\u5730\u70b9\uff1a\u795e\u5dde\u6d69\u571f\u3002&\u65b9\u4eca\u4e4b\u4e16,\u6b63\u9053\u5927&\u660c\u90aa\u9b54\u9000\u907f\u3002\u8fd9\u4e2a&\u6545\u4e8b\uff0c\u4fbf\u4ece\u8fd9\u91cc\u5f00&\u59cb\u3002\u3002\u3002&&\u6e38\u620f\u89c4\u5219:&\u6e38\u620f\u5171\u5206\u4e24\u5173\uff0c\u6bcf&\u5173\u5fc5\u987b\u6536\u96c6\u591f\u516d\u9897&\u9b42\u73e0\uff0c\u624d\u80fd\u8fdb\u5165&boss\u573a\u666f\uff0c\u6d88\u706d&\u7b2c\u4e8c\u5173boss\u9b3c\u738b&\u624d\u80fd\u901a\u5173\u3002&&\u64cd\u4f5c\u8bf4\u660e\uff1a&\u73a9\u5bb6\u63a7\u5236\u952e\uff1a&\u79fb\u52a8\uff1a\u56db\u4e2a\u65b9\u5411\u952e&\u653b\u51fb\uff1a\u786e\u8ba4\u952e&\u5fc5\u6740\u6280\uff1a\u6570\u5b57\u952e\uff08&\u5f53\u98de\u9556\u6570\u6ee1\u65f6\u53ef\u4ee5&\u53d1\u51fa\uff093&\u6682\u505c\uff1a \u53f3\u8f6f\u952e&\u83dc\u5355\uff1a \u5de6\u8f6f\u952e&",
			creditsText = "\u53d1\u884c:&\u661f\u6cb3\u5de5\u4f5c\u5ba4&STUDIO.EXAMPLE&\u7535\u8bdd\uff1a&00-0000-00000000&&QQ:&10000000&10000001&Email:&support@studio.example";// intro
									// and credit
									// text
	String displayText = ""; // text to split, used for scrolling
	/**
	 * Vertical text shift in pixels. It is 0 at the top and becomes more negative as DOWN is
	 * pressed, bounded to -800..0 on the story page. It is reset to 0 when leaving a text page.
	 */
	int scrollOffset = 0;// scroll offset

	
	/**
	 * Current screen, one of the constants below. It is read by run and paint and written by
	 * keyPressed on the UI thread.
	 */
	int state = 0;
	final int stateLogo = 0, stateIntro = 1, stateMenu = 2, stateStory = 3,
			stateLoading = 4, stateCredits = 5;

	Image logoSmall;
	Image menuImage;
	Image cursorImage;
	Image introImage;
	Image thunderImage;
	Image progressFull;// build progress bar
	Image progressBack;
	Image titleImage;
	Image bossBackground;
	/**
	 * Size of bossBackground, cached at load so drawSky can centre it.
	 */
	int backgroundWidth, backgroundHeight;
	/**
	 * Toggled between 0 and 1 by run every third menu tick, so the two menu cursors step outward
	 * and back.
	 */
	int cursorOffset = 0;
	int blinkTimer = 0;
	int blinkPhase = 0;
	int frameTick = 0;
	/**
	 * Selected menu entry, 0..3: 0 starts loading, 1 shows credits, 2 shows the story text and 3
	 * exits. LEFT and RIGHT wrap around, and paint shifts menuImage 16 px up per index.
	 */
	int menuIndex = 0;// default==newgame;
	/**
	 * Set by keyPressed and acted on by the run loop, which saves progress before exiting.
	 */
	boolean exitRequested = false;
	boolean menuActive = false;
	/**
	 * When true, the loading state skips loadResources. Only enterState sets it.
	 */
	boolean assetsPending = false;

	int lastKey;

	/**
	 * Rows of RGB triples for drawSky's 20 px bands. drawThunder switches this to the brown table
	 * during a flash and back afterwards.
	 */
	private int[][] skyColors = Assets.LAYER_DARK;// background colour rows
	int thunderHeight = 0;
	private boolean thunderActive = false;
	/**
	 * Threshold of drawThunder calls before the next flash starts. The first flash needs the timer
	 * to pass 5, and each finished flash raises the threshold by 20.
	 */
	private int thunderDelay = 5;
	private int thunderTimer = 0;
	private int thunderX = 75;
	/**
	 * Pixels the intro image has risen. drawIntroScroll adds 1 per call; enterState resets it.
	 */
	private int introScroll = 0;// intro image scroll offset
	/**
	 * Progress from 0 to 10, set by loadResources and drawn by drawLoadingBar.
	 */
	int loadStep = 0;

	public MainCanvas() {
		// Passing false keeps key events flowing to keyPressed, which drives all input here.
		super(false);
		setFullScreenMode(true);
		try {
			initAssets();// read the resources needed
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the intro and lightning animation and marks assets as pending. A later loading
	 * state then goes straight to the game without refilling the Assets table.
	 */
	public void enterState(int s) {
		state = s;
		introScroll = 0;
		thunderDelay = 5;
		thunderHeight = 0;
		assetsPending = true;
	}

	private void initAssets() throws Exception {// initialization resources
		loadImages();// image load
	}

	/**
	 * A failed load ends the try block at that image, so every field assigned after it stays null.
	 */
	private void loadImages() {
		try {// read pic
			logoSmall = Image.createImage("/logo2.png");
			menuImage = Image.createImage("/menuzi.png");
			cursorImage = Image.createImage("/cursor.png");
			introImage = Image.createImage("/intro.png");
			thunderImage = Image.createImage("/levin.png");
			progressFull = Image.createImage("/progress1.png");
			progressBack = Image.createImage("/progress2.png");
			titleImage = Image.createImage("/logo.png");
			

			bossBackground = Image.createImage("/bossbg.png");
			backgroundWidth = bossBackground.getWidth();
			backgroundHeight = bossBackground.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void releaseImages() {
		serviceRepaints();// flush pending repaints before releasing images
		logoSmall = null;// release resource
		menuImage = null;
		cursorImage = null;
		introImage = null;
		thunderImage = null;
		titleImage = null;
		
		bossBackground = null;
		progressFull = null;
		progressBack = null;
	}

	/**
	 * Flips blinkPhase on each call. On even calls, once blinkTimer exceeds 5, it sets the larger
	 * 16x21 clip and resets the timer; otherwise it sets the 9x10 clip. It only sets the clip, and
	 * the caller draws.
	 */
	void drawCursorBlink(Graphics g) {
		blinkPhase = (blinkPhase + 1) % 2;
		if (blinkPhase == 0 && blinkTimer > 5) {
			g.setClip(146,14,16,21);
			blinkTimer = 0;
		} else {
			g.setClip(150, 17, 9, 10);
		}
	}

	public void paint(Graphics g) {// draw sequence is important
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);//
		g.fillRect(0, 0, screenWidth, screenHeight);//
		// clear the whole screen, then translate and clip to the view area
		
		g.translate(0, translateY);
		g.setClip(0, 0, viewWidth, viewHeight);

		switch (state) {
		case stateLogo:// draw logo
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case stateIntro:// intro of game
			drawSky(g);
			drawIntroScroll(g);
			drawThunder(g);
			break;
		case stateMenu:// main menu
			if (!menuActive) {
				drawSky(g);
				drawIntroScroll(g);
				drawThunder(g);
				// Both cursors use the same image in 13x20 windows that cursorOffset moves 1 px
				// apart. The right window starts at 144 while the image is drawn at 131, so image
				// columns 13..25 show there.
				g.setClip(32 - cursorOffset, 170, 13, 20);// draw left
				g.drawImage(cursorImage, 32 - cursorOffset, 170, Graphics.TOP
						| Graphics.LEFT);
				g.setClip(144 + cursorOffset, 170, 13, 20);
				g.drawImage(cursorImage, 131 + cursorOffset, 170, Graphics.TOP
						| Graphics.LEFT);
				// The 17 px window shows one entry of menuImage. Drawing the image 16 px higher
				// per index brings entry n into view; index 2 draws at y 140.
				g.setClip(58, 172, 90, 17);
				g.drawImage(menuImage, 58, 172 - menuIndex * 16,
						Graphics.TOP | Graphics.LEFT);

			}
			break;
		case stateStory:// story
			drawPanel(g, 11, 26, 154, 166);
			drawDialog(g);
			break;
		case stateLoading:// load resource
			drawSky(g);
			drawLoadingBar(g, loadStep);
			break;
		case stateCredits:// credit
			drawPanel(g, 11, 26, 154, 166);
			drawDialog(g);
			break;
		}
		g.setClip(0, 195, 176, 23);
	}

	/**
	 * Draws a dark red box, two inset outlines and a light fill inset by 4 px. The 154x166 panel
	 * at (11,26) gets its fill at (15,30), sized 146x158.
	 */
	private void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, viewWidth, viewHeight);

		g.setColor(0x380000);
		g.fillRect(x, y, w, h);

		g.setColor(0xAD7B38);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);

		g.setColor(0x8D5019);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);

		g.setColor(0xFFDBBE);
		g.fillRect(x + 4, y + 4, w - 8, h - 8);
	}

	private void drawDialog(Graphics g) {

		// As scrollOffset becomes negative, the first line's y moves up from 39, under a clip that
		// stays fixed.
		drawWrappedText(g, 20, scrollOffset + 39, 135, 140);// draw the current text
	}

	private void drawWrappedText(Graphics g, int x, int y, int w, int h) {// area where text is shown
		// The clip uses a fixed top of 39 rather than y, so scrolling moves the text under a
		// stationary window.
		g.setClip(x, 39, w, h);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0x000000);
		System.gc();
		StringBuffer sb = new StringBuffer(30);
		int lineIndex = 0;
		// Only text ending in '&' is drawn; characters after the last '&' are never shown. The
		// intro text ends with '&' for this reason; the credits' last line has none.
		for (int i = 0; i < displayText.length(); i++) {
			if (displayText.charAt(i) != '&') {// '&' ends a line
				sb.append(displayText.charAt(i));
			} else {
				if (y + 15 * lineIndex > g.getClipY() - 25
						&& y + 15 * lineIndex < g.getClipY()
								+ g.getClipHeight()) {// only draw lines near the clip area
					g.drawString(sb.toString(), x, y + 15 * lineIndex,
							Graphics.TOP | Graphics.LEFT);
				}
				lineIndex++;// linenumber++
				sb.delete(0, 29);
			}
		}
		System.gc();

	}

	public void saveSettings() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeByte(GameScreen.questStage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SaveMenu.saveProgress(bos.toByteArray());
		serviceRepaints();
		gameThread = null;

	}

	public void run() {
		while (gameThread == Thread.currentThread()) {//
			try {
				if (exitRequested) {
					saveSettings();
					ShiHunMidlet.getInstance().exit();
					return;
				}
				// Story and credits have no case here; they only repaint each tick.
				switch (state) {
				case stateLogo://logo
					for (int i = 0; i < 0; i++) {//never runs
						blinkTimer++;
						Thread.sleep(100);
					}
					blinkTimer = 0;
					state = stateIntro;
					break;
				case stateIntro:// intro
					frameTick++;
					if (frameTick > tickLimit) {
						frameTick = 0;
						state = stateMenu;
					}
					break;
				case stateMenu:// main menu
					frameTick++;
					if (frameTick > 2) {
						frameTick = 0;
						cursorOffset = (cursorOffset + 1) % 2;
					}
					break;
				// Loading runs in a single pass. It fills Assets unless they are pending, restores
				// the stage, shows the game screen and returns, which ends this thread.
				case stateLoading:// load
					if (!(assetsPending)) {
						loadResources();// read image and etc
					}

					byte[] saved = SaveMenu.loadProgress();
					if (saved.length == 1) {// a single saved byte
						GameScreen.questStage = saved[0];
					}
					ShiHunMidlet.getInstance().showScreen(ShiHunMidlet.SCREEN_GAME, false);
					return;
				}
				repaint();
				serviceRepaints();
				// Sets the tick length that tickLimit and the menu cursor timing count in.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
		
	}

	/**
	 * Any key during the intro skips it. Key code -7 exits from the menu or returns from a text
	 * page. Codes -6 and -5 act on menuIndex in the menu. Other keys are mapped to game actions.
	 * Each handled branch returns, so one key does one thing.
	 */
	protected void keyPressed(int keyCode) {
		lastKey = keyCode;
		if (state == stateIntro) {
			frameTick = tickLimit;
			return;
		}
		if(keyCode == -7) {
			if (state == stateMenu) {
				exitRequested = true;
			}
			if (state == stateStory || state == stateCredits) {
				scrollOffset = 0;
				state = stateMenu;
			}
			return;
		}
		if ((keyCode == -6 || keyCode == -5) && state == stateMenu) {
			switch (menuIndex) {
			case 0:
				state = stateLoading;
				break;
			case 1:
				displayText = creditsText;
				state = stateCredits;
				break;
			case 2:
				displayText = introText;
				state = stateStory;
				break;
			case 3:
				exitRequested = true;
				break;
			}
			return;
		}

		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			if (state == stateStory) {
				// UP scrolls back 14 px, capped at 0, and DOWN is capped at -800. Only the story
				// page scrolls; credits stay fixed.
				scrollOffset += 14;
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
			}
			break;
		case Canvas.DOWN:
			if (state == stateStory) {
				scrollOffset -= 14;
				if (scrollOffset < -800) {
					scrollOffset = -800;
				}
			}
			break;
		case Canvas.LEFT:
			if (state == stateMenu) {
				// Adding 4 before subtracting keeps the result non-negative, so index 0 wraps to
				// 3.
				menuIndex = (menuIndex + 4 - 1) % 4;
			}
			break;
		case Canvas.RIGHT:
			if (state == stateMenu) {
				menuIndex = (menuIndex + 1) % 4;
			}
			break;
		}
	}

	/**
	 * Fills a base colour, then one 20 px band per colour row from the top, then centres the boss
	 * background and draws the small logo 25 px down.
	 */
	private void drawSky(Graphics g) {
		g.setClip(0, 0, 176, 235);
		g.setColor(136, 129, 69);//
		g.fillRect(0, 0, 176, 235);

		for (int i = 0; i < Assets.LAYER_DARK.length; i++) {
			g.setColor(
					skyColors[i][0],
					skyColors[i][1],
					skyColors[i][2]);

			g.fillRect(
					0,
					i * 20,
					176, 20);
		}
		// If the image is larger than the view, these offsets are negative and the image overhangs
		// both edges equally.
		int positionX = (viewWidth - backgroundWidth) / 2;
		int positionY = (viewHeight - backgroundHeight) / 2;
		g.setClip(positionX, positionY, backgroundWidth, backgroundHeight);
		g.drawImage(bossBackground, positionX, positionY, Graphics.TOP | Graphics.LEFT);
		
		g.setClip((viewWidth - logoSmall.getWidth()) / 2, 25, logoSmall.getWidth(),
				logoSmall.getHeight());
		g.drawImage(logoSmall, (viewWidth - logoSmall.getWidth()) / 2, 25,
				Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Counts calls; once the count passes thunderDelay, a flash starts and the sky turns brown.
	 * Each call then reveals 30 px more of the bolt by growing the clip height. When the height
	 * reaches the image height, the flash ends, the sky returns to dark and the delay grows by 20.
	 */
	private void drawThunder(Graphics g) {  //thunder
		thunderTimer++;
		
		if (thunderTimer > thunderDelay && !thunderActive) {//lightning
			skyColors = Assets.LAYER_BROWN;
			thunderActive = true;
			thunderTimer = 0;
		}
		
		if (!thunderActive) {
			return;
		}
		
		if (thunderHeight < thunderImage.getHeight()) {
			thunderHeight += 30;
		} else {
			skyColors = Assets.LAYER_DARK;
			thunderActive = false;
			thunderDelay += 20;
			thunderHeight = 0;
		}
		
		g.setClip(thunderX, 0, thunderImage.getWidth(), thunderHeight);//lightning image
		g.drawImage(thunderImage, thunderX, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Raises the intro image 1 px per call inside a window that starts at y 160 - introScroll and
	 * is never higher than the floor line of 20 px plus the logo height. The image is drawn 20 px
	 * above the window top. After 50 calls, with the floor above 110 and an image at least 50 px
	 * tall, the window spans y 110..160 and image rows 20..69 show.
	 */
	private void drawIntroScroll(Graphics g) {
		int canvasHeight = 160;
		int triggerY = 1;
		int position = 0;
		int drawPos = 0;

		// Once the image has risen past the floor line, it is not drawn and introScroll stops
		// advancing.
		if (canvasHeight - introScroll + introImage.getHeight() < 20
				+ logoSmall.getHeight()) {//whether reach the place
			return;
		}
		
		introScroll += triggerY;

		
		if (canvasHeight - introScroll < 20 + logoSmall.getHeight()) {
			drawPos = 20 + logoSmall.getHeight();
		} else {
			drawPos = canvasHeight - introScroll;
		}

		
		// The window height grows with the scroll but stops at the image height.
		if (introScroll > introImage.getHeight()) {
			position = introImage.getHeight();
		} else {
			position = introScroll;
		}

		g.setClip((viewWidth - introImage.getWidth()) / 2, drawPos, introImage.getWidth(),
				position);
		
		g.drawImage(introImage, (viewWidth - introImage.getWidth()) / 2, canvasHeight - introScroll - 20,
				Graphics.TOP | Graphics.LEFT);
	}

	
	/**
	 * Loads in ten groups, raising loadStep and requesting a repaint after each, so the bar can be
	 * drawn between groups.
	 */
	private void loadResources() {
		// 34 slots cover the highest index used below, 33; slot 28 is left unloaded.
		Assets.initImages(34);
		Assets.clearImages();
		loadStep = 1;
		repaint();
		Assets.loadImage(0, "/wall.png");
		Assets.loadImage(1, "/fruit.png");
		Assets.loadImage(2, "/bgrand.png");
		loadStep = 2;
		repaint();
		Assets.loadImage(3, "/fgrand.png");
		Assets.loadImage(7, "/disapper.png");
		Assets.loadImage(4, "/bg2.png");
		Assets.loadImage(33, "/score.png");
		loadStep = 3;
		repaint();
		Assets.loadImage(5, "/bg3.png");//background
		Assets.loadImage(6, "/melon.png");
		Assets.loadImage(8, "/effect.png");
		loadStep = 4;
		repaint();
		Assets.loadImage(9, "/face.png");
		Assets.loadImage(10, "/monster.png");
		Assets.loadImage(11, "/radar.png");
		Assets.loadImage(12, "/blood.png");
		loadStep = 5;
		repaint();
		Assets.loadImage(13, "/force.png");
		Assets.loadImage(14, "/boss.png");
		Assets.loadImage(15, "/bbullet.png");
		loadStep = 6;
		repaint();
		Assets.loadImage(16, "/bullet2.png");
		Assets.loadImage(17, "/upgrade.png");//upgrade
		Assets.loadImage(19, "/text.png");
		Assets.loadImage(32, "/menu1.png");
		Assets.loadImage(23, "/monster4.png");
		Assets.loadImage(24, "/boss2.png");
		Assets.loadImage(25, "/box.png");
		loadStep = 7;
		repaint();
		Assets.loadImage(21, "/wall2.png");
		Assets.loadImage(22, "/monster3.png");
		loadStep = 8;
		repaint();
		Assets.loadImage(26, "/force1.png");
		Assets.loadImage(27, "/lei.png");
		Assets.loadImage(29, "/gameover.png");
		Assets.loadImage(30, "/option.png");
		loadStep = 9;
		repaint();
		Assets.loadImage(20, "/levin.png");
		Assets.loadImage(18, "/bossbg.png");
		Assets.loadImage(31, "/menu.png");
		loadStep = 10;
		repaint();
	}

	// draw progress
	private void drawLoadingBar(Graphics g, int progress) {
		int totalProgress = 10;//total progress value
		int imageHeightPerStep = progressFull.getHeight()
				/ totalProgress;
		int startY, startX;
		startX = (viewWidth - progressFull.getWidth()) / 2;
		startY = (viewHeight - progressFull.getHeight()) / 2;
		//back
		g.setClip(startX, startY, progressFull.getWidth(),
				progressFull.getHeight());
		
		g.drawImage(progressBack, startX, startY, Graphics.TOP | Graphics.LEFT);
		//draw
		g.setClip(startX, startY, progressFull.getWidth(),
				progressFull.getHeight() - imageHeightPerStep * progress);//this is part of bar
		
		g.drawImage(progressFull, startX, startY, Graphics.TOP | Graphics.LEFT);
	}
}
