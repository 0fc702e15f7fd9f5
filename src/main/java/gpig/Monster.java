/*
 * Drives a map enemy or item sprite that is placed from a shared table of path points and drawn
 * relative to the GameScreen scroll. In fireball and fire modes each paint moves it back and
 * forth; in other modes it stays fixed, and a power-up sinks over time. Painting advances its
 * animation, and in the two attacking modes it launches a projectile through EffectManager at
 * frame 3. triggerHit counts hits; the second hit scores for the player and starts a death
 * animation, after which the monster leaves the world's enemy list. setPathTable and setWorld must
 * come before placeAtSpawn and painting.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Monster extends GameSprite {
	private static Random random = new Random();// 随机对象
	int spawnIndex;// 出生点索引
	private static int[][] pathPoints; // 出生点数组
	/**
	 * Width of Assets image 0, read when the monster is built, so that table must already be
	 * loaded. It sizes the spawn offset and the patrol range.
	 */
	int tileWidth = Assets.getImage(0).getWidth();
	int targetX, targetY;// 怪物位置坐标
	/**
	 * +1 moves right and -1 moves left; the starting sign comes from a random int.
	 */
	int direction = random.nextInt() < 0 ? 1 : -1;// 运动方向
	/**
	 * Accumulated patrol offset, added to targetX when positioning.
	 */
	int travelDistance;// 移动距离
	int speed = 1;// 怪物移动速度
	/**
	 * Visible paints between animation frames. The counter must exceed this, so 3 advances every
	 * fourth paint.
	 */
	private int frameDelay = 3;
	private int frameCounter = 0;
	private int hitLimit = 2;
	private int hitCount = 0;
	private int mode = 0;
	
	public static final int MODE_FIREBALL = 0;
	public static final int MODE_BEAD = 1;
	public static final int MODE_POWER_UP = 2;
	public static final int MODE_FIRE = 3;
	
	private boolean dying;// 怪物死亡指示
	private boolean killed;
	private GameScreen world;
	
	Image deathImage = Assets.getImage(7);
	GameSprite deathSprite ;// 死亡动画效果
	{
		// The death image holds five equal-width frames side by side.
		deathSprite = new GameSprite(deathImage, deathImage.getWidth() / 5,deathImage.getHeight());
	}
	private int facing;
	public static final int FACING_LEFT = 0;//left
	public static final int FACING_RIGHT = 1;//right
	/**
	 * Their product is how many pixels a power-up sinks per step.
	 */
	int verticalStep = 1, moveStep = 1;
	/**
	 * fallTimer is compared before it increments, so a power-up sinks on every fourth visible
	 * paint when fallInterval is 2.
	 */
	int fallInterval = 2, fallTimer = 0;

	Image bulletImage = Assets.getImage(2);
	Image fireballImage = Assets.getImage(12);

	public Monster(Image srcImage, int width, int height) {
		super(srcImage, width, height);// 继承父类的构造函数

	}

	public void setTargetX(int x) {
		targetX = x;
	}

	public void setTargetY(int y) {
		targetY = y;
	}

	public void placeAtSpawn(int index) {// 依据出生点索引移动怪物
		spawnIndex = index;
		// Shifts the spawn point right by a quarter tile plus 8, and places the sprite so its
		// bottom edge sits 5 px below the point's y.
		targetX = pathPoints[spawnIndex][0] + tileWidth / 4 + 8;
		targetY = pathPoints[spawnIndex][1] - getHeight() + 5;
		deathSprite.setVisible(false);//
	}

	public void triggerHit() {
		// killed keeps the +2 score from being awarded twice if more hits arrive after the
		// kill.
		if (++hitCount >= hitLimit && !killed) {// 至少被打两次才能杀死怪物由hitCount控制
			Player player = world.getPlayer();
			player.setScore(player.getScore() + 2);
			killed = true;
			setDying(true);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	private void setDying(boolean dying) {
		this.dying = dying;
		deathSprite.setPosition(getX(), getY());
		deathSprite.setVisible(true);
		setVisible(false);
	}

	public void setWorld(GameScreen world) {
		this.world = world;
	}

	/**
	 * Called on each visible paint while dying. When the death animation is back at frame 0, it
	 * removes the monster from world.enemies, records its spawn index and drops the death sprite,
	 * so paintClipped stops drawing it.
	 */
	public void removeFromWorld() {
		deathSprite.nextFrame();// 动画播放到下一帧
		if (deathSprite.getFrame() == 0) {// 如果动画播放完毕，则从不断循环帧中的List中移除死亡的怪物
			world.enemies.removeElement(this);
			world.killedSpawnIndex = spawnIndex;
			deathImage = null;
			deathSprite = null;
		}
	}

	public void moveHorizontal() {
		
		travelDistance += speed * direction;// 怪物的位置
		setPosition(targetX - GameScreen.scrollX + travelDistance, targetY
				- GameScreen.scrollY);// 移动过程中怪物的位置坐标

		if (facing == FACING_LEFT) {
			if (direction == 1) {
				this.setTransform(Sprite.TRANS_MIRROR);// 镜像翻转
			} else {
				this.setTransform(Sprite.TRANS_NONE);// 无翻转
			}
		} else {
			if (direction == 1) {
				this.setTransform(Sprite.TRANS_NONE);// 无翻转
			} else {
				this.setTransform(Sprite.TRANS_MIRROR);// 镜像翻转
			}
		}

		// Reverses the patrol when x leaves the range from 10 px left of the path point to half a
		// tile width right of it.
		if (getX() < pathPoints[spawnIndex][0] - GameScreen.scrollX - 10
				|| getX() > pathPoints[spawnIndex][0] - GameScreen.scrollX
						+ tileWidth / 2) {// 左右边界,不断改变怪物的移动方向,实现走动而不出移动的边界
			direction *= -1;// 翻转方向
		}
	}

	public void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	public void setOrientation(int orientation) {
		facing = orientation;
	}

	public void paintClipped(Graphics g) {
		if (mode == MODE_FIREBALL || mode == MODE_FIRE) {
			if (!dying) {
				moveHorizontal();// 怪物的横向移动
			}
		} else {
			setPosition(targetX - GameScreen.scrollX, targetY
					- GameScreen.scrollY);// 移动过程中怪物的位置坐标
		}

		// Animation, sinking, drawing and death handling run only while part of the sprite is on
		// screen.
		if (getY() + getHeight() > 0 && getY() < Assets.SCREEN_HEIGHT
				&& getX() + getWidth() > 0 && getX() < Assets.SCREEN_WIDTH) {

			frameCounter++;

			// 播放动画
			if (frameCounter > frameDelay && mode != MODE_POWER_UP) {
				frameCounter = 0;
				nextFrame();// 播放动画

				// In fire and fireball modes a projectile is launched each time the animation
				// reaches frame 3.
				if (mode == MODE_FIRE && getFrame() == 3) {
					fireProjectile();
				}

				if (mode == MODE_FIREBALL && getFrame() == 3) {
					fireProjectile();
				}

			}

			if (mode == MODE_POWER_UP && fallTimer++ > fallInterval) {
				fallTimer = 0;
				targetY += moveStep * verticalStep;// the next paint places it this much lower
			}

			if (!dying) {//怪物不死亡
				
				g.setClip(getX(), getY(), getWidth(), getHeight());
				
				super.paintClipped(g);// 绘制怪物
				
			} else if (deathSprite != null) {//怪物死亡的动画效果
				
				// While a death animation plays with questStage 0, the game switches to its quest
				// state.
				if(GameScreen.questStage==0) {
					GameScreen.state=GameScreen.STATE_QUEST;
				}
				
				deathSprite.paintClipped(g);

				removeFromWorld();
				
			}
		}
		tickBlink();
	}

	/**
	 * Only reached in fireball or fire mode; any other mode would leave projectile null.
	 */
	private void fireProjectile() {
		Block projectile = null;
		if (mode == MODE_FIREBALL) {
			applyHitDamage();
			projectile = new Block(fireballImage, fireballImage.getWidth(),
					fireballImage.getHeight());
			projectile.setKind((fireballImage.getHeight() - 15));
		} else if (mode == MODE_FIRE) {

			applyHitDamage();
			projectile = new Block(bulletImage, bulletImage.getWidth() / 3,
					bulletImage.getHeight());
			projectile.setKind(10);
		}

		// A projectile starts at the right edge when moving right, otherwise at the left edge; the
		// third argument passes the direction as 1 or 0.
		if (direction == 1) {
			projectile.placeOn(getX() + getWidth(), getY(), 1);
			
		} else {
			projectile.placeOn(getX(), getY(), 0);
		}

		projectile.setPhase(0);
		projectile.setSupport(this);
		EffectManager.getInstance().addEffect(projectile);
	}

	/**
	 * Each launch also checks contact: a touching player who is not shooting is knocked back by 5.
	 */
	private void applyHitDamage() {
		// 击打玩家
		if (collides(world.getPlayer()) > 0) {
			if (world.getPlayer().state != Player.STATE_SHOOTING) {
				world.getPlayer().knockBack(5);
			}
		}
	}

	
	/**
	 * Shared by every monster. placeAtSpawn reads x from column 0 and y from column 1 of the row
	 * at the spawn index.
	 */
	public static void setPathTable(int[][] list) {
		pathPoints = list;
	}
}
