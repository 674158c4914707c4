/*
 * Runs a side-scrolling brawler on a fixed 128 by 128 canvas. One thread, started by startThread,
 * ticks every 100 ms: it advances the player, pickups, enemies, waves and stage changes, then asks
 * paint to draw the current screen. Key events only record the last key and whether it is held,
 * and the tick loop turns that into actions through handleKeys behind a short cooldown. Enemies
 * and pickups are int arrays kept in Vectors. The AI, collision, scrolling and drawing code all
 * read the same slot indices for position, state, frame, direction-type and health. Images load on
 * first use and are set to null again when a stage, an enemy kind or a session ends.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds all game state in fields shared by the tick thread and paint. state selects the screen
 * (intro, menu, game, help, ending, game over, credits, confirm), and most other fields only
 * matter while state is stateGame.
 */
public class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Set on the Graphics at the start of every paint, so all drawString calls share this one
	 * small font.
	 */
	public final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Logical screen size used for clearing, clipping, anchoring the soft-key labels and as the
	 * scroll period. Sprite and text coordinates are laid out for this size, not for the real
	 * canvas size.
	 */
	private final int width = 128, height = 128;
	/**
	 * Set by startThread; no other shown code reads it.
	 */
	private Thread gameThread;
	// image list
	private Image iconImage = null;
	private Image stageImage1 = null;
	private Image stageImage2 = null;
	private Image stageImage3 = null;
	private Image splashImage = null;
	private Image playerImage1 = null;
	private Image enemyImage1 = null;
	private Image enemyImage2 = null;
	private Image enemyImage3 = null;
	private Image enemyImage4 = null;
	private Image enemyImage5 = null;
	private Image enemyImage6 = null;
	/**
	 * One sheet per boss, loaded by spawnBoss1 to spawnBoss3 and set to null again when that boss
	 * is defeated.
	 */
	private Image bossImage1 = null;
	private Image bossImage2 = null;
	private Image bossImage3 = null;
	private Image shadowImage = null;
	private Image menuImage = null;
	/**
	 * Horizontal strip of 8-pixel-wide digits. paint picks a digit by clipping an 8 by 8 window
	 * and shifting the strip left by the digit times 8.
	 */
	private Image scoreDigits = null;
	/**
	 * Drawn while waveTimer is 1 or 3, so it blinks during the pause between waves.
	 */
	private Image goSignImage = null;
	private Image endingImage = null;
	/**
	 * The three pickup images are loaded together by addItem, the only method that creates
	 * pickups, so they exist before any pickup is drawn.
	 */
	private Image skillImage = null;
	private Image bloodImage = null;
	private Image goldImage = null;

    private boolean keyHeld; // Whether a key is currently held
    private int inputCooldown = 0; // Cooldown to prevent rapid key repeat
	private int creditsY = 0; // Vertical position for credits screen scroll
	/**
	 * keyReleased does not clear it, so it keeps the last key until another is pressed. handleKeys
	 * reads it only while keyHeld is true.
	 */
	private int lastKeyCode; // Last pressed key code
	/**
	 * Tick counter that cycles 0 to 49 while not paused. The player and enemy updates need it to
	 * be at least 1, enemy steps need an even value, and the wave logic needs a multiple of 5.
	 */
	private int frameCounter = 0;
	/**
	 * paint draws the first four entries at y 70, 85, 100 and 115, the four menuCursor values that
	 * handleKeys acts on.
	 */
	private final String[] menuLabels = {
		"Start",  
		"Help", // Shows game instructions
		"About",  
		"Quit", // Exit the game
		"Quit"  
};
	// storage container
	private Vector bigEnemies = new Vector();
	/**
	 * Each regular enemy is six int slots: x, y, behaviour state (0 approaching, 1 attacking, 2 to
	 * 4 dying and removal), animation frame, direction-type and health. bigEnemies uses the same
	 * layout plus a seventh slot, a one-time rage flag.
	 */
	private Vector meleeEnemies = new Vector();
	/**
	 * Direction-type records which side of the player an enemy is on: melee uses 1 or 5, ranged 2
	 * or 6, fast 3 or 7. The first value of each pair means the enemy is to the right and walks
	 * left.
	 */
	private Vector rangedEnemies = new Vector();
	private Vector fastEnemies  = new Vector();
	/**
	 * Pickups are x, y, a state slot (every caller passes 0) and a kind. Kind 1 restores health, 2
	 * adds power and 3 adds score.
	 */
	private Vector pickups = new Vector();
	/**
	 * Shared by randomInt for the stun chances and the pickup kinds.
	 */
	private Random random = new Random();

	// visibility callbacks
    public void showNotify() { hidden = false; }
    public void hideNotify() { hidden = true; paused = true; }
    /**
     * volatile because it is written by the platform's event callbacks and read by the tick thread
     * on every loop.
     */
    private volatile boolean hidden;
	// game state variables
	private boolean scrollComplete = false;
	/**
	 * Starts at stateIntro. The screen constants below are matched in both paint and handleKeys,
	 * so a new screen needs a case in each.
	 */
	private int state = 1;
	/**
	 * Starts true and is cleared when Start is chosen. While it is true the tick loop skips all
	 * simulation but still handles keys, the intro timer and stage transitions.
	 */
	private boolean paused = true;
	/**
	 * Horizontal map scroll in pixels, moved in steps of 4 and wrapped to 0 on reaching width, so
	 * it stays between 0 and 124.
	 */
	private int scrollOffset = 0;
	/**
	 * Player top-left position. Y moves in steps of 8 between the lanes 71, 79, 87 and 95,
	 * starting at 79.
	 */
	private int playerX = 20;
	private int playerY = 79;
	/**
	 * Player action code: 0 idle or step down, 1 walk left, 2 walk right, 3 step up, 4 and 5
	 * alternating punches, 8 special strike, 11 combo finisher, 16 hit stun. handleKeys sets it
	 * and run advances it.
	 */
	private int playerAction = 0;
	/**
	 * The menu selection, stored as the y of the selected label (70, 85, 100 or 115). It both
	 * places the icon and picks the action.
	 */
	private int menuCursor = 70;
	/**
	 * Extra lives. The game ends when this drops below 0, so a value of 2 gives three tries. paint
	 * shows it as a single digit.
	 */
	private byte lives = 2;
	/**
	 * Ticks spent in hit stun (action 16); reset to 0 after 3.
	 */
	private byte hitCounter = 0;
	/**
	 * When true, handleKeys refuses the four movement keys.
	 */
	private boolean locked = false;
	/**
	 * Counts down presses during action 12, capped at 2. With power 12 or more, a fire press then
	 * starts action 13 instead of the finisher.
	 */
	private byte comboCount = 0;
	/**
	 * The player's key input and action updates run only while this is 0. Each regular enemy death
	 * writes 0 to it.
	 */
	private byte attackLock = 0;
	/**
	 * 0 faces right (set by moving right) and 1 faces left. It picks the player sheet and decides
	 * which enemies a punch can reach.
	 */
	private byte facing = 0;
	/**
	 * Flipped at the end of each punch, so fire alternates between actions 4 and 5.
	 */
	private boolean alternateAttack = false;
	/**
	 * Set when a key starts an action and cleared by run once that action's step is applied, so
	 * each handled key moves at most one step.
	 */
	private boolean actionPending = false;
	/**
	 * Number of bosses spawned so far. A stage spawns its boss only while this equals the stage
	 * number minus one, which prevents a second spawn.
	 */
	private byte stageLevel = 0;
	/**
	 * Stage transition phase: 1, 3 and 5 run after bosses 1, 2 and 3 fall, counting stageTimer and
	 * showing the cleared message. 2, 4 and 6 mark a finished transition.
	 */
	private byte stageEvent = 0;
	/**
	 * Staging values for the last boss spawned. The spawn methods copy them into the int array
	 * added to bigEnemies, and only that array is updated afterwards.
	 */
	private byte spawnRaged = 0;
	private byte spawnState = 0;
	private byte spawnType = 0;
	private int score = 0;
	private int introTimer = 0;
    private int spawnX = 180;
    private int spawnY = 70;
    private byte spawnHealth = 40;
    /**
     * Staging values for the last regular enemy spawned; only the copied int array in its Vector
     * is updated afterwards.
     */
    private int enemyX=0;
    private int enemyY=0;
    private byte  enemyState = 0;
    private byte  enemyHealth = 0;
    private byte enemyType = 0;
    private byte enemyFrame = 0;
	/**
	 * Player health, which is also the health bar width in pixels. 72 is full, and respawns and
	 * pickups cap it there.
	 */
	private int health = 72;
	/**
	 * Power meter, raised by 2 per landed hit below 24 and by 12 per power pickup up to 24. The
	 * special strike costs 5.
	 */
	private byte power = 0;
	/**
	 * Punches completed in a row, wrapping to 0 after 9. At 2 or more, up or down starts the
	 * finisher; at 4 or more, fire or a finished step does. Walking clears it.
	 */
	private byte comboStreak = 0;
	/**
	 * Current player frame, matched by paint's frame layout. 17 is the hit frame set by
	 * checkCollisions.
	 */
	private byte animFrame = 0;
	private byte spawnFrame = 29;
    /**
     * How many enemies of the current wave have spawned (0 to 3). Each wave spawns melee, then
     * ranged, then fast, each after the previous kill.
     */
    private byte waveStep = 0;
	/**
	 * Kills of any kind in the current wave; 3 completes the wave.
	 */
	private byte killCount = 0;
	/**
	 * Counts wave checks after a wave's third kill. At 2 the map may scroll again, and at 4 the
	 * next wave begins.
	 */
	private byte waveTimer = 0;
	/**
	 * Current stage, 1 to 3. It selects the map, the score threshold and which spawn block runs.
	 */
	private byte stage = 0;
	/**
	 * Ticks spent in the current stage transition; 100, 150 or 200 ticks end it.
	 */
	private int stageTimer = 0;

	// game states
	private final int stateIntro = 1;
	private final int stateMenu = 3;
	private final int stateGame = 4;
	private final int stateHelp = 5;
	private final int stateEnding= 7;
	private final int stateGameOver = 8;
	private final int stateCredits = 9;
	private final int stateConfirm = 10;

	/**
	 * The owning MIDlet, used only to exit when Quit is chosen.
	 */
	private gfmidlet midlet;
	private Image backgroundImage = null;
	private Image playerImage2 = null;

	/**
	 * Passes false so key events are not suppressed and keyPressed and keyReleased are delivered.
	 * The tick loop is not started here; startThread must be called.
	 */
	public GameScreen(gfmidlet midlet) {
		super(false);
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.stage = 1;
	}
	/**
	 * The constructor does not start the loop, so this must be called before anything moves or
	 * repaints.
	 */
	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}
	/**
	 * Drops the game-session images when leaving play for the menu. Menu, splash and ending images
	 * are kept. Each dropped image is reloaded by its loader the next time it is needed.
	 */
	public final void releaseImages() {
		shadowImage = null;
		menuImage = null;
		bloodImage = null;
		skillImage = null;
		goldImage = null;
		scoreDigits = null;
		goSignImage = null;
		playerImage1 = null;
		playerImage2 = null;
		enemyImage1 = null;
		enemyImage2 = null;
		enemyImage3 = null;
		enemyImage4 = null;
		enemyImage5 = null;
		enemyImage6 = null;
		bossImage1 = null;
		bossImage2 = null;
		bossImage3 = null;
		stageImage1 = null;
		stageImage2 = null;
		stageImage3 = null;
		// Requests a collection immediately after the references are dropped.
		System.gc();
	}
	/**
	 * Called from paint on every intro frame; the null check means only the first call reads the
	 * resource. If loading fails the error is printed and splashImage stays null.
	 */
	private final void loadSplash() {
		try {
			if (splashImage == null)
				splashImage = Image.createImage("/sp.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called on every menu paint; the menu icon and background load once and then stay until
	 * releaseMenuImages.
	 */
	private final void loadMenuImages() {
		try {
			if (iconImage == null)
				iconImage = Image.createImage("/ico.png");
			if (backgroundImage == null)
				backgroundImage = Image.createImage("/0001.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called from the game branch of paint, so the menu images are not held during play;
	 * loadMenuImages reloads them on the next menu paint.
	 */
	private final void releaseMenuImages() {
		iconImage = null;
		backgroundImage = null;
	}
	/**
	 * Loads the HUD frame, shadow, digit strip, go sign and both player sheets once. The two
	 * player sheets share one frame layout, one per facing direction.
	 */
	private final void loadStageUi() {
		try {
			if (shadowImage == null)
				shadowImage = Image.createImage("/yingzi.png");
			if (menuImage == null)
				menuImage = Image.createImage("/caidan.png");
			if (this.scoreDigits == null)
				this.scoreDigits = Image.createImage("/fenshu.png");
			if (goSignImage == null)
				goSignImage = Image.createImage("/lu.png");
			if (this.playerImage1 == null)
				this.playerImage1 = Image.createImage("/1.png");
			if (this.playerImage2 == null)
				this.playerImage2 = Image.createImage("/2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps only the current stage's map in memory. Stage 2 drops map 1 and stage 3 drops map 2
	 * before loading their own.
	 */
	private final void loadStageMap() {
		try {
			if (this.stage == 1 && this.stageImage1 == null)
				this.stageImage1 = Image.createImage("/map1.png");
			if (this.stage == 2) {
				this.stageImage1 = null;
				if (this.stageImage2 == null)
					this.stageImage2 = Image.createImage("/map2.png");
			}
			if (this.stage == 3) {
				this.stageImage2 = null;
				if (this.stageImage3 == null)
					this.stageImage3 = Image.createImage("/map3.png");
			}
			// state is tested here, not stage, because stage stays 3 during the ending. This is
			// why the ending branch of paint also calls this method.
			if (this.state == stateEnding) {
				this.stageImage3 = null;
				if (endingImage == null)
					endingImage = Image.createImage("/jies.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called after each regular enemy death with a random kind from 0 to 8. Only kinds 1 to 3 are
	 * drawn or collected, so the other kinds stay in pickups until the list is cleared. The
	 * parameter named state shadows the screen-state field and goes into slot 2.
	 */
	private final void addItem(int x, int y, int state, int kind) {
		try {
			if (bloodImage == null)
				bloodImage = Image.createImage("/xue.png");
			if (this.skillImage == null)
				this.skillImage = Image.createImage("/jineng.png");
			if (goldImage == null)
				goldImage = Image.createImage("/jinzi.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		int[] item = new int[] { x, y, state, kind };
		pickups.addElement(item);
	}
	private final void spawnMeleeEnemy() {
		try {
			// Both sheets are loaded again here because each death of this enemy kind sets them to
			// null.
			if (this.enemyImage1 == null)
				this.enemyImage1 = Image.createImage("/3.png");
			if (this.enemyImage2 == null)
				this.enemyImage2 = Image.createImage("/4.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every melee enemy enters at x 110, y 90 with 10 health, in state 0 and facing left (type
		// 1).
		enemyX = 110;
		enemyY = 90;
		enemyState = 0;
		enemyFrame = 0;
		enemyType = 1;
		enemyHealth = 10;
		int[] item = new int[] { enemyX, enemyY, enemyState, enemyFrame, enemyType, enemyHealth };
		meleeEnemies.addElement(item);
	}
	/**
	 * Same pattern as spawnMeleeEnemy for the ranged kind: its own two sheets, type 2, entering at
	 * y 80.
	 */
	private final void spawnRangedEnemy() {
		try {
			if (this.enemyImage3 == null)
				this.enemyImage3 = Image.createImage("/5.png");
			if (this.enemyImage4 == null)
				this.enemyImage4 = Image.createImage("/6.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		enemyX = 110;
		enemyY = 80;
		enemyState = 0;
		enemyFrame = 0;
		enemyType = 2;
		enemyHealth = 10;
		int[] item = new int[] { enemyX, enemyY, enemyState, enemyFrame, enemyType, enemyHealth };
		rangedEnemies.addElement(item);
	}
	/**
	 * Same pattern for the fast kind: its own two sheets and type 3.
	 */
	private final void spawnFastEnemy() {
		try {
			if (enemyImage5 == null)
				enemyImage5 = Image.createImage("/7.png");
			if (enemyImage6 == null)
				enemyImage6 = Image.createImage("/8.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		enemyX = 110;
		enemyY = 90;
		enemyState = 0;
		enemyFrame = 0;
		enemyType = 3;
		enemyHealth = 10;
		int[] item = new int[] { enemyX, enemyY, enemyState, enemyFrame, enemyType, enemyHealth };
		fastEnemies .addElement(item);
	}
	/**
	 * Adds the first boss with 80 health and rage flag 0 in slot 6; the flag lets it enrage once
	 * when its health falls low.
	 */
	private final void spawnBoss1() {
		try {
			if (bossImage1 == null)
				bossImage1 = Image.createImage("/9.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		spawnX = 110;
		spawnY = 90;
		spawnState = 0;
		spawnFrame = 0;
		spawnType = 1;
		spawnHealth = 80;
		spawnRaged = 0;
		int[] item = new int[] { spawnX, spawnY, spawnState, spawnFrame, spawnType, spawnHealth, spawnRaged };
		bigEnemies.addElement(item);
		// Requests a collection right after the boss sheet and entry are created.
		System.gc();
	}
	/**
	 * Adds the second boss with 100 health as type 2.
	 */
	private final void spawnBoss2() {
		try {
			if (bossImage2 == null)
				bossImage2 = Image.createImage("/11.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		spawnX = 110;
		spawnY = 90;
		spawnState = 0;
		spawnFrame = 0;
		spawnType = 2;
		spawnHealth = 100;
		spawnRaged = 0;
		int[] item = new int[] { spawnX, spawnY, spawnState, spawnFrame, spawnType, spawnHealth, spawnRaged };
		bigEnemies.addElement(item);
		System.gc();
	}
	/**
	 * Adds the third boss with 120 health as type 3.
	 */
	private final void spawnBoss3() {
		try {
			if (bossImage3 == null)
				bossImage3 = Image.createImage("/13.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		spawnX = 110;
		spawnY = 90;
		spawnState = 0;
		spawnFrame = 0;
		spawnType = 3;
		spawnHealth = 120;
		spawnRaged = 0;
		int[] item = new int[] { spawnX, spawnY, spawnState, spawnFrame, spawnType, spawnHealth, spawnRaged };
		bigEnemies.addElement(item);
		System.gc();
	}
	/**
	 * Applies enemy hits to the player once per active tick, after the enemy AI. An enemy deals
	 * damage only while its frame is one of its strike frames and it is within 3 pixels vertically
	 * and 30 horizontally. Actions 8, 10 and 11 make the player immune. Some strikes have a 1 in 4
	 * chance to stun (action 16) instead of only showing hit frame 17.
	 */
	private final void checkCollisions() {
		for (int i = 0; i < meleeEnemies.size(); i++) {
			int[] item = (int[]) meleeEnemies.elementAt(i);
			// The melee strike frame is 4. randomInt(4) == 3 picks the stun in one case out of
			// four.
			if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				if (randomInt(4) == 3)
					playerAction = 16;
				else
					animFrame = 17;
				health--;
			}
		}
		for (int i = 0; i < rangedEnemies.size(); i++) {
			int[] item = (int[]) rangedEnemies.elementAt(i);
			// Ranged enemies hit on frame 3 without a stun chance and on frame 4 with it.
			if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 3 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				animFrame = 17;
				health--;
			} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				if (randomInt(4) == 3)
					playerAction = 16;
				else
					animFrame = 17;
				health--;
			}
		}
		for (int i = 0; i < fastEnemies.size(); i++) {
			int[] item = (int[]) fastEnemies.elementAt(i);
			// Fast enemies hit on frame 4, and on frame 5 with the stun chance.
			if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				animFrame = 17;
				health--;
			} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 5 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				if (randomInt(4) == 3)
					playerAction = 16;
				else
					animFrame = 17;
				health--;
			}
		}
		for (int i = 0; i < bigEnemies.size(); i++) {
			int[] item = (int[]) bigEnemies.elementAt(i);
			// Types 1 and 4 are the first boss and fall to the final else branches; types 2/5 and
			// 3/6 are the other two bosses.
			if (item[4] != 1 && item[4] != 4) {
				if (item[4] == 2 || item[4] == 5)
					if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 3 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
						animFrame = 17;
						health--;
					} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 46 && item[0] >= playerX - 46) {
						animFrame = 17;
						health = health - 2;
					}
				if (item[4] == 3 || item[4] == 6)
					if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 3 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
						if (randomInt(4) == 3)
							playerAction = 16;
						else
							animFrame = 17;
						health--;
					} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
						if (randomInt(4) == 3)
							playerAction = 16;
						else
							animFrame = 17;
						health--;
					} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 5 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
						if (randomInt(4) == 3)
							playerAction = 16;
						else
							animFrame = 17;
						health = health - 3;
					}
			} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 4 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				health--;
			} else if (playerAction != 11 && playerAction != 10 && playerAction != 8 && item[3] == 5 && item[1] <= playerY + 3 && item[1] >= playerY - 3 && item[0] <= playerX + 30 && item[0] >= playerX - 30) {
				animFrame = 17;
				health = health - 2;
			}
		}
	}
	/**
	 * Returns 0 to bound - 1. A signed remainder can be negative, so the absolute value is taken:
	 * nextInt -7 with bound 4 gives -3, which becomes 3.
	 */
	private final int randomInt(int bound) {
		return Math.abs(this.random.nextInt() % bound);
	}
	/**
	 * Keeps enemies and pickups fixed to the map while it scrolls. run calls this before changing
	 * scrollOffset. Everything shifts 4 pixels right when walking left over a scrolled map, and 4
	 * left when walking right before scrollComplete, matching the map's own 4-pixel move.
	 */
	private final void scrollObjects() {
		for (int i = 0; i < meleeEnemies.size(); i++) {
			int[] item = (int[]) meleeEnemies.elementAt(i);
			if (this.scrollOffset > 0 && playerAction == 1 && actionPending)
				item[0] += 4;
			if (playerAction == 2 && !scrollComplete && actionPending)
				item[0] -= 4;
		}
		for (int i = 0; i < rangedEnemies.size(); i++) {
			int[] item = (int[]) rangedEnemies.elementAt(i);
			if (this.scrollOffset > 0 && playerAction == 1 && actionPending)
				item[0] += 4;
			if (playerAction == 2 && !scrollComplete && actionPending)
				item[0] -= 4;
		}
		for (int i = 0; i < fastEnemies.size(); i++) {
			int[] item = (int[]) fastEnemies.elementAt(i);
			if (this.scrollOffset > 0 && playerAction == 1 && actionPending)
				item[0] += 4;
			if (playerAction == 2 && !scrollComplete && actionPending)
				item[0] -= 4;
		}
		for (int i = 0; i < bigEnemies.size(); i++) {
			int[] item = (int[]) bigEnemies.elementAt(i);
			if (this.scrollOffset > 0 && playerAction == 1 && actionPending)
				item[0] += 4;
			if (playerAction == 2 && !scrollComplete && actionPending)
				item[0] -= 4;
		}
		for (int i = 0; i < pickups.size(); i++) {
			int[] item = (int[]) pickups.elementAt(i);
			if (this.scrollOffset > 0 && playerAction == 1 && actionPending)
				item[0] += 4;
			if (playerAction == 2 && !scrollComplete && actionPending)
				item[0] -= 4;
		}
	}
	/**
	 * Clears to black and draws the screen for the current state. It has side effects: the game
	 * branch loads and frees images and empties all lists while a stage-cleared message shows, the
	 * ending and game-over branches set paused, and each credits paint scrolls the text.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setFont(this.font);
		switch (state) {
		case stateIntro:
			loadSplash();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);
			g.drawImage(splashImage, 0, 0, 0);
			break;
		case stateMenu:
			loadMenuImages();
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(iconImage, 30, menuCursor, 0);
			// The selected label is green and the others cyan, chosen by comparing menuCursor with
			// each label's y.
			if (this.menuCursor == 70)
				g.setColor(0, 255, 0);
			else
				g.setColor(0, 255, 255);
			g.drawString(menuLabels[0], 64, 70, Graphics.HCENTER | Graphics.TOP);
			if (this.menuCursor == 85)
				g.setColor(0, 255, 0);
			else
				g.setColor(0, 255, 255);
			g.drawString(menuLabels[1], 64, 85, Graphics.HCENTER | Graphics.TOP);
			if (this.menuCursor == 100)
				g.setColor(0, 255, 0);
			else
				g.setColor(0, 255, 255);
			g.drawString(menuLabels[2], 64, 100, Graphics.HCENTER | Graphics.TOP);
			if (this.menuCursor == 115)
				g.setColor(0, 255, 0);
			else
				g.setColor(0, 255, 255);
			g.drawString(menuLabels[3], 64, 115, Graphics.HCENTER | Graphics.TOP);
			break;
		case stateGame:
			// Menu images are dropped and stage images loaded on each game paint; after the first
			// call the loaders do nothing.
			releaseMenuImages();
			loadStageUi();
			loadStageMap();
			// The map is drawn twice, one width apart, so a shift by scrollOffset leaves no gap.
			// With a 128-wide map at offset 40, the first copy covers screen x 0 to 87 and the
			// second starts at 88.
			if (stage == 1) {
				g.drawImage(this.stageImage1, -scrollOffset, 0, 0);
				g.drawImage(this.stageImage1, width - scrollOffset, 0, 0);
			} else if (stage == 2) {
				g.drawImage(this.stageImage2, -scrollOffset, 0, 0);
				g.drawImage(this.stageImage2, width - scrollOffset, 0, 0);
			} else if (stage == 3) {
				g.drawImage(this.stageImage3, -scrollOffset, 0, 0);
				g.drawImage(this.stageImage3, width - scrollOffset, 0, 0);
			}
			// While a boss-cleared transition runs, every enemy and pickup list is emptied on each
			// paint, so nothing acts during the bonus count.
			if (this.stageEvent == 1 || this.stageEvent == 3 || this.stageEvent == 5) {
				g.setColor(0, 255, 255);
				g.drawString("Congratulations!", 64, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("You have passed", 64, 65, Graphics.HCENTER | Graphics.TOP);
				g.drawString("the stage.", 64, 80, Graphics.HCENTER | Graphics.TOP);
				bigEnemies.removeAllElements();
				meleeEnemies.removeAllElements();
				rangedEnemies.removeAllElements();
				fastEnemies.removeAllElements();
				pickups.removeAllElements();
			}
			if (paused) {
				g.setColor(0, 255, 255);
				g.drawString("The game is", 64, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("under pause...", 64, 65, Graphics.HCENTER | Graphics.TOP);
			}
			g.setColor(255, 255, 0);
			g.drawString("Pause", 0, height, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("Menu", width, height, Graphics.RIGHT | Graphics.BOTTOM);
			if (waveTimer==1|| waveTimer==3)
				g.drawImage(goSignImage, 100, 70, 0);
			// Pickups are drawn offset by 13 and 22 from the position of the enemy that dropped
			// them.
			for (int i = 0; i < pickups.size(); i++) {
				int[] item = (int[]) pickups.elementAt(i);
				if (item[3] == 1)
					g.drawImage(bloodImage, item[0] + 13, item[1] + 22, 0);
				if (item[3] == 2)
					g.drawImage(skillImage, item[0] + 13, item[1] + 22, 0);
				if (item[3] == 3)
					g.drawImage(goldImage, item[0] + 13, item[1] + 22, 0);
			}
			g.drawImage(menuImage, 0, 0, 0);
			g.setColor(0, 255, 255); // Cyan
			// The health bar width is health itself, so a full bar is 72 pixels.
			g.fillRect(39, 5, health, 6);
			g.setColor(255, 255, 0); // Yellow
			// Power bar width is power*2 + power*3/12: full power 24 gives 48 + 6 = 54 pixels, and
			// 12 gives 24 + 3 = 27.
			g.fillRect(39, 14, power * 2 + power * 3 / 12, 2);
			// Shadows are drawn before all sprites so the bodies cover them.
			g.drawImage(shadowImage, playerX + 4, playerY + 28, 0);
			for (int i = 0; i < meleeEnemies.size(); i++) {
				int[] item = (int[]) meleeEnemies.elementAt(i);
				g.drawImage(shadowImage, item[0] + 4, item[1] + 28, 0);
			}
			for (int i = 0; i < rangedEnemies.size(); i++) {
				int[] item = (int[]) rangedEnemies.elementAt(i);
				g.drawImage(shadowImage, item[0] + 4, item[1] + 28, 0);
			}
			for (int i = 0; i < fastEnemies.size(); i++) {
				int[] item = (int[]) fastEnemies.elementAt(i);
				g.drawImage(shadowImage, item[0] + 4, item[1] + 28, 0);
			}
			for (int i = 0; i < bigEnemies.size(); i++) {
				int[] item = (int[]) bigEnemies.elementAt(i);
				g.drawImage(shadowImage, item[0] + 5, item[1] + 30, 0);
			}
			// The boss health bar along the bottom is as wide as its health: green above 50,
			// yellow from 31 to 50, red at 30 or less.
			for (int i = 0; i < bigEnemies.size(); i++) {
				int[] item = (int[]) bigEnemies.elementAt(i);
				if (item[5] > 50)
					g.setColor(0, 255, 0);
				else if (item[5] > 30 && item[5] <= 50)
					g.setColor(255, 255, 0);
				else
					g.setColor(255, 0, 0);
				g.fillRect(0, 120, item[5], 5);
				g.setColor(0, 0, 255);
				g.drawRect(0, 120, item[5], 5);
				// Bosses are drawn only between x -50 and 150. Each frame clips a window of that
				// frame's size and shifts the whole sheet left by where the frame starts. For
				// example, the first boss's frame 2 shows sheet columns 65 to 91.
				if (item[0] < 150 && item[0] > -50) {
					// Draw boss1
					if ((item[0] < 180) && (item[4] == 1 || item[4] == 4)) {
						if (item[3] == 0) {
							g.setClip(item[0], item[1], 32, 42);
							g.drawImage(bossImage1, item[0], item[1], 0);
						} else if (item[3] == 1) {
							g.setClip(item[0], item[1], 32, 42);
							g.drawImage(bossImage1, item[0] - 32, item[1], 0);
						} else if (item[3] == 2) {
							g.setClip(item[0], item[1], 27, 42);
							g.drawImage(bossImage1, item[0] - 65, item[1], 0);
						} else if (item[3] == 3) {
							g.setClip(item[0], item[1], 40, 42);
							g.drawImage(bossImage1, item[0] - 92, item[1], 0);
						} else if (item[3] == 4) {
							g.setClip(item[0], item[1], 26, 42);
							g.drawImage(bossImage1, item[0] - 132, item[1], 0);
						} else if (item[3] == 5) {
							g.setClip(item[0], item[1], 37, 42);
							g.drawImage(bossImage1, item[0] - 158, item[1], 0);
						} else if (item[3] == 6) {
							g.setClip(item[0], item[1], 30, 42);
							g.drawImage(bossImage1, item[0] - 195, item[1], 0);
						} else if (item[3] == 7) {
							g.setClip(item[0], item[1], 37, 42);
							g.drawImage(bossImage1, item[0] - 225, item[1], 0);
						} else if (item[3] == 8) {
							g.setClip(item[0], item[1], 39, 42);
							g.drawImage(bossImage1, item[0] - 263, item[1], 0);
						} else if (item[3] == 9) {
							g.setClip(item[0], item[1], 26, 42);
							g.drawImage(bossImage1, item[0] - 303, item[1], 0);
						} else if (item[3] == 10) {
							g.setClip(item[0], item[1], 33, 42);
							g.drawImage(bossImage1, item[0] - 329, item[1], 0);
						}
					}
					
					// Draw boss2
					if ((item[0] < 180) && (item[4] == 2 || item[4] == 5)) {
						if (item[3] == 0) {
							g.setClip(item[0], item[1], 31, 41);
							g.drawImage(bossImage2, item[0], item[1], 0);
						} else if (item[3] == 1) {
							g.setClip(item[0], item[1], 28, 41);
							g.drawImage(bossImage2, item[0] - 31, item[1], 0);
						} else if (item[3] == 2) {
							g.setClip(item[0], item[1], 28, 41);
							g.drawImage(bossImage2, item[0] - 59, item[1], 0);
						} else if (item[3] == 3) {
							g.setClip(item[0], item[1], 34, 41);
							g.drawImage(bossImage2, item[0] - 87, item[1], 0);
						} else if (item[3] == 4) {
							g.setClip(item[0], item[1], 43, 41);
							g.drawImage(bossImage2, item[0] - 121, item[1], 0);
						} else if (item[3] == 5) {
							g.setClip(item[0], item[1], 50, 41);
							g.drawImage(bossImage2, item[0] - 164, item[1], 0);
						} else if (item[3] == 6) {
							g.setClip(item[0], item[1], 48, 41);
							g.drawImage(bossImage2, item[0] - 216, item[1], 0);
						} else if (item[3] == 7) {
							g.setClip(item[0], item[1], 22, 41);
							g.drawImage(bossImage2, item[0] - 264, item[1], 0);
						} else if (item[3] == 8) {
							g.setClip(item[0], item[1], 36, 41);
							g.drawImage(bossImage2, item[0] - 286, item[1], 0);
						} else if (item[3] == 9) {
							g.setClip(item[0], item[1], 65, 41);
							g.drawImage(bossImage2, item[0] - 329, item[1], 0);
						} else if (item[3] == 10) {
							g.setClip(item[0], item[1], 59, 41);
							g.drawImage(bossImage2, item[0] - 395, item[1], 0);
						} else if (item[3] == 11) {
							g.setClip(item[0], item[1], 33, 41);
							g.drawImage(bossImage2, item[0] - 455, item[1], 0);
						}
					}
					
					// Draw boss3
					if ((item[0] < 180) && (item[4] == 3 || item[4] == 6)) {
						if (item[3] == 0) {
							g.setClip(item[0], item[1], 50, 46);
							g.drawImage(bossImage3, item[0], item[1], 0);
						} else if (item[3] == 1) {
							g.setClip(item[0], item[1], 50, 46);
							g.drawImage(bossImage3, item[0] - 50, item[1], 0);
						} else if (item[3] == 2) {
							g.setClip(item[0], item[1], 45, 46);
							g.drawImage(bossImage3, item[0] - 100, item[1], 0);
						} else if (item[3] == 3) {
							g.setClip(item[0], item[1], 37, 46);
							g.drawImage(bossImage3, item[0] - 145, item[1], 0);
						} else if (item[3] == 4) {
							g.setClip(item[0], item[1], 40, 46);
							g.drawImage(bossImage3, item[0] - 182, item[1], 0);
						} else if (item[3] == 5) {
							g.setClip(item[0], item[1], 35, 46);
							g.drawImage(bossImage3, item[0] - 222, item[1], 0);
						} else if (item[3] == 6) {
							g.setClip(item[0], item[1], 45, 46);
							g.drawImage(bossImage3, item[0] - 256, item[1], 0);
						} else if (item[3] == 7) {
							g.setClip(item[0], item[1], 51, 46);
							g.drawImage(bossImage3, item[0] - 301, item[1], 0);
						} else if (item[3] == 8) {
							g.setClip(item[0], item[1], 55, 46);
							g.drawImage(bossImage3, item[0] - 352, item[1], 0);
						} else if (item[3] == 9) {
							g.setClip(item[0], item[1], 42, 46);
							g.drawImage(bossImage3, item[0] - 407, item[1], 0);
						} else if (item[3] == 10) {
							g.setClip(item[0], item[1], 50, 46);
							g.drawImage(bossImage3, item[0] - 455, item[1], 0);
						} else if (item[3] == 11) {
							g.setClip(item[0], item[1], 50, 46);
							g.drawImage(bossImage3, item[0] - 503, item[1], 0);
						} else if (item[3] == 12) {
							g.setClip(item[0], item[1], 51, 46);
							g.drawImage(bossImage3, item[0] - 561, item[1], 0);
						}
					}
				}
			}
			// An attacking enemy shows a health bar at 4 pixels per point inside a 40-pixel
			// outline, which matches the spawn health of 10.
			for (int i = 0; i < meleeEnemies.size(); i++) {
				int[] item = (int[]) meleeEnemies.elementAt(i);
				if (item[2] == 1) {
					g.setColor(0, 255, 0);
					g.fillRect(20, 120, item[5]*4, 5);
					g.setColor(0, 0, 255);
					g.drawRect(20, 120, 40, 5);
				}
				// Draw enemy1
				if ((item[0] < 180) && item[4] == 1) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1], 25, 41);
						g.drawImage(enemyImage1, item[0] - 25 * item[3], item[1], 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1], 25, 41);
						g.drawImage(enemyImage1, item[0] - 25, item[1], 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1], 32, 41);
						g.drawImage(enemyImage1, item[0] - 49, item[1], 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1], 24, 41);
						g.drawImage(enemyImage1, item[0] - 80, item[1], 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1], 30, 41);
						g.drawImage(enemyImage1, item[0] - 105, item[1], 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1], 27, 41);
						g.drawImage(enemyImage1, item[0] - 134, item[1], 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1], 33, 41);
						g.drawImage(enemyImage1, item[0] - 160, item[1], 0);
					}
				}
				
				// Draw enemy2
				if ((item[0] > 0) && (item[4] == 5)) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1], 25, 41);
						g.drawImage(enemyImage2, item[0] - 25 * item[3], item[1], 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1], 25, 41);
						g.drawImage(enemyImage2, item[0] - 25, item[1], 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1], 32, 41);
						g.drawImage(enemyImage2, item[0] - 49, item[1], 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1], 24, 41);
						g.drawImage(enemyImage2, item[0] - 80, item[1], 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1], 30, 41);
						g.drawImage(enemyImage2, item[0] - 105, item[1], 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1], 27, 41);
						g.drawImage(enemyImage2, item[0] - 134, item[1], 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1], 33, 41);
						g.drawImage(enemyImage2, item[0] - 160, item[1], 0);
					}
				}
			}
			for (int i = 0; i < rangedEnemies.size(); i++) {
				int[] item = (int[]) rangedEnemies.elementAt(i);
				if (item[2] == 1) {
					g.setColor(0, 255, 0);
					g.fillRect(20, 120, item[5]*4, 5);
					g.setColor(0, 0, 255);
					g.drawRect(20, 120, 40, 5);
				}
				// Draw enemy3
				if ((item[0] < 180) &&(item[4] == 2)) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1], 29, 36);
						g.drawImage(enemyImage3, item[0], item[1], 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1], 29, 36);
						g.drawImage(enemyImage3, item[0] - 29, item[1], 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1], 35, 36);
						g.drawImage(enemyImage3, item[0] - 58, item[1], 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1], 51, 36);
						g.drawImage(enemyImage3, item[0] - 93, item[1], 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1], 47, 36);
						g.drawImage(enemyImage3, item[0] - 145, item[1], 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1], 27, 36);
						g.drawImage(enemyImage3, item[0] - 192, item[1], 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1], 33, 36);
						g.drawImage(enemyImage3, item[0] - 218, item[1], 0);
					}
				}
				
				// Draw enemy4
				if (item[4] == 6) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1], 29, 36);
						g.drawImage(enemyImage4, item[0], item[1], 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1], 29, 36);
						g.drawImage(enemyImage4, item[0] - 29, item[1], 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1], 35, 36);
						g.drawImage(enemyImage4, item[0] - 58, item[1], 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1], 51, 36);
						g.drawImage(enemyImage4, item[0] - 93, item[1], 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1], 47, 36);
						g.drawImage(enemyImage4, item[0] - 145, item[1], 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1], 27, 36);
						g.drawImage(enemyImage4, item[0] - 192, item[1], 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1], 33, 36);
						g.drawImage(enemyImage4, item[0] - 218, item[1], 0);
					}
				}
			}
			for (int i = 0; i < fastEnemies.size(); i++) {
				int[] item = (int[]) fastEnemies.elementAt(i);
				if (item[2] == 1) {
					g.setColor(0, 255, 0);
					g.fillRect(20, 120, item[5]*4, 5);
					g.setColor(0, 0, 255);
					g.drawRect(20, 120, 40, 5);
				}
				// Draw enemy5
				if ((item[0] < 180) && (item[4] == 3)) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1] + 4, 21, 37);
						g.drawImage(enemyImage5, item[0], item[1] + 4, 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1] + 4, 26, 37);
						g.drawImage(enemyImage5, item[0] - 21, item[1] + 4, 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1] + 4, 25, 37);
						g.drawImage(enemyImage5, item[0] - 46, item[1] + 4, 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1] + 4, 22, 37);
						g.drawImage(enemyImage5, item[0] - 71, item[1] + 4, 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1] - 6, 34, 37);
						g.drawImage(enemyImage5, item[0] - 92, item[1] - 6, 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1] - 6, 33, 37);
						g.drawImage(enemyImage5, item[0] - 126, item[1] - 6, 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1] + 4, 20, 37);
						g.drawImage(enemyImage5, item[0] - 158, item[1] + 4, 0);
					}
					if (item[3] == 7) {
						g.setClip(item[0], item[1] + 4, 27, 37);
						g.drawImage(enemyImage5, item[0] - 177, item[1] + 4, 0);
					}
				}
				
				// Draw enemy6
				if ((item[0] > 0 )&&(item[4] == 7)) {
					if (item[3] == 0) {
						g.setClip(item[0], item[1] + 4, 21, 37);
						g.drawImage(enemyImage6, item[0], item[1] + 4, 0);
					}
					if (item[3] == 1) {
						g.setClip(item[0], item[1] + 4, 26, 37);
						g.drawImage(enemyImage6, item[0] - 21, item[1] + 4, 0);
					}
					if (item[3] == 2) {
						g.setClip(item[0], item[1] + 4, 25, 37);
						g.drawImage(enemyImage6, item[0] - 46, item[1] + 4, 0);
					}
					if (item[3] == 3) {
						g.setClip(item[0], item[1] + 4, 22, 37);
						g.drawImage(enemyImage6, item[0] - 71, item[1] + 4, 0);
					}
					if (item[3] == 4) {
						g.setClip(item[0], item[1] - 6, 34, 37);
						g.drawImage(enemyImage6, item[0] - 92, item[1] - 6, 0);
					}
					if (item[3] == 5) {
						g.setClip(item[0], item[1] - 6, 33, 37);
						g.drawImage(enemyImage6, item[0] - 126, item[1] - 6, 0);
					}
					if (item[3] == 6) {
						g.setClip(item[0], item[1] + 4, 20, 37);
						g.drawImage(enemyImage6, item[0] - 158, item[1] + 4, 0);
					}
					if (item[3] == 7) {
						g.setClip(item[0], item[1] + 4, 27, 37);
						g.drawImage(enemyImage6, item[0] - 177, item[1] + 4, 0);
					}
				}
			}
			// The player is drawn only while x is below 180. Actions 8, 10 and 11 use their own
			// frame sets below; other actions use frames 0 to 6 or hit frame 17 from the sheet's
			// upper rows.
			if (playerX < 180) {
				if (playerAction != 10 && playerAction != 8 && playerAction != 11) {
					switch (animFrame) {
					case 0:
						g.setClip(playerX, playerY, 23, 33);
						// facing 0 draws from playerImage1 and facing 1 from playerImage2, both
						// cut at the same offsets.
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX, playerY, 0);
						break;
					case 1:
						g.setClip(playerX, playerY, 23, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 23, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 23, playerY, 0);
						break;
					case 2:
						g.setClip(playerX, playerY, 14, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 45, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 45, playerY, 0);
						break;
					case 3:
						g.setClip(playerX, playerY, 33, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 58, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 58, playerY, 0);
						break;
					case 4:
						g.setClip(playerX, playerY, 26, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 91, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 91, playerY, 0);
						break;
					case 5:
						g.setClip(playerX, playerY, 33, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 118, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 118, playerY, 0);
						break;
					case 6:
						g.setClip(playerX, playerY, 31, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 151, playerY, 0);
						else
							g.drawImage(this.playerImage2, playerX - 151, playerY, 0);
						break;
					case 17:
						g.setClip(playerX, playerY, 28, 33);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX, playerY - 124, 0);
						else
							g.drawImage(this.playerImage2, playerX, playerY - 124, 0);
						break;
					}
				}
				// Finisher frames 7 to 9 come from the row 33 pixels down. They are lifted a few
				// pixels so their 39-pixel-tall box fits.
				if (playerAction == 11) {
					if (animFrame == 7) {
						g.setClip(playerX, playerY - 4, 38, 39);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX, playerY - 33 - 4, 0);
						else
							g.drawImage(this.playerImage2, playerX, playerY - 33 - 4, 0);
					} else if (animFrame == 8) {
						g.setClip(playerX, playerY - 5, 43, 39);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 38, playerY - 33 - 5, 0);
						else
							g.drawImage(this.playerImage2, playerX - 38, playerY - 33 - 5, 0);
					} else if (animFrame == 9) {
						g.setClip(playerX, playerY - 6, 46, 39);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 81, playerY - 33 - 6, 0);
						else
							g.drawImage(this.playerImage2, playerX - 81, playerY - 33 - 6, 0);
					}
				}
				// Special-strike frames 10 and 11 come from the row at 33, and frames 12 and 13
				// from the row at 72 with a 52-pixel box.
				if (playerAction == 8) {
					switch (animFrame) {
					case 10:
						g.setClip(playerX, playerY - 6, 26, 39);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 127, playerY - 33 - 6, 0);
						else
							g.drawImage(this.playerImage2, playerX - 127, playerY - 33 - 6, 0);
						break;
					case 11:
						g.setClip(playerX, playerY - 9, 59, 39);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 153, playerY - 33 - 6, 0);
						else
							g.drawImage(this.playerImage2, playerX - 153, playerY - 33 - 6, 0);
						break;
					case 12:
						g.setClip(playerX, playerY - 13, 42, 52);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX, playerY - 72 - 13, 0);
						else
							g.drawImage(this.playerImage2, playerX, playerY - 72 - 13, 0);
						break;
					case 13:
						g.setClip(playerX, playerY - 19, 44, 52);
						if (facing == 0)
							g.drawImage(this.playerImage1, playerX - 42, playerY - 72 - 19, 0);
						else
							g.drawImage(this.playerImage2, playerX - 42, playerY - 72 - 19, 0);
						break;
					}
				}
			}
			// Shifting the strip left by lives*8 puts that digit in the 8-pixel clip, so 2 lives
			// draws the strip at x 99.
			g.setClip(115, 5, 8, 8); // Remaining lives
			g.drawImage(this.scoreDigits, 115 - (lives) * 8, 5, 0);
			// Each score digit is taken with a mod and a divide and selected the same way. For
			// score 3450, the thousands digit is 3450 % 10000 / 1000 = 3, so the strip is drawn at
			// 85 - 24 = 61.
			g.setClip(75, 25, 8, 8); // Ten thousands digit
			g.drawImage(this.scoreDigits, 75 - (score % 100000 / 10000) * 8, 25, 0);
			g.setClip(85, 25, 8, 8); // Thousands digit
			g.drawImage(this.scoreDigits, 85 - (score % 10000 / 1000) * 8, 25, 0);
			g.setClip(95, 25, 8, 8); // Hundreds digit
			g.drawImage(this.scoreDigits, 95 - (score % 1000 / 100) * 8, 25, 0);
			g.setClip(105, 25, 8, 8); // Tens digit
			g.drawImage(this.scoreDigits, 105 - (score % 100 / 10) * 8, 25, 0);
			g.setClip(115, 25, 8, 8); // Ones digit, always zero
			g.drawImage(this.scoreDigits, 115, 25, 0);
			break;
		case stateHelp:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(255, 255, 255);
			// The body text is clipped above the bottom 15 pixels, and the Back label is clipped
			// to that bottom strip.
			g.setClip(0, 0, this.getWidth(), this.getHeight() - 15);
			g.drawString("Attack 5", 64, 10, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Move up  down", 64, 25, Graphics.HCENTER | Graphics.TOP);
			g.drawString("left  right/2846", 64, 40, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Deadly strike # ", 64, 55, Graphics.HCENTER | Graphics.TOP);
			g.drawString("More than 3 times ", 64, 70, Graphics.HCENTER | Graphics.TOP);
			g.drawString("continual attack+Down ", 64, 85, Graphics.HCENTER | Graphics.TOP);
			g.drawString("=God ", 64, 100, Graphics.HCENTER | Graphics.TOP);
			g.setColor(255, 255, 0);
			g.setClip(0, this.getHeight() - 15, this.getWidth(), this.getHeight());
			g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case stateEnding:
			// Gets the ending image through the stateEnding branch of loadStageMap. paused is
			// forced on every paint, so no simulation runs behind the ending.
			loadStageMap();
			g.drawImage(endingImage, 0, 0, 0);
			paused = true;
			g.setColor(255, 255, 0);
			g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case stateGameOver:
			g.setColor(255, 255, 0);
			g.drawString("Game over", 64, 50, Graphics.TOP | Graphics.HCENTER);
			paused = true;
			break;
		case stateCredits:
			// Each paint moves the text up 2 pixels from the creditsY of 20 set by the menu;
			// nothing limits how far it scrolls.
			creditsY -= 2;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(255, 255, 255);
			g.drawString("Pixelfox is a", 10, creditsY,0);
			g.drawString("professional", 10, creditsY + 15,0);
			g.drawString("company which", 10, creditsY + 30,0);
			g.drawString("deals in mobile", 10, creditsY + 45,0);
			g.drawString("games and other", 10, creditsY + 60,0);
			g.drawString("mobile products,", 10, creditsY + 75,0);
			g.drawString("you can find ", 10, creditsY + 90,0);
			g.drawString("the best and ", 10, creditsY + 105,0);
			g.drawString("cheapest games", 10, creditsY + 120,0);
			g.drawString("here which can", 10, creditsY + 135,0);
			g.drawString("make your game", 10, creditsY + 150,0);
			g.drawString("experience much", 10, creditsY + 165,0);
			g.drawString("more wonderful,", 10, creditsY + 180,0);
			g.drawString("each game is", 10, creditsY + 190,0);
			g.drawString("selected carefully", 10, creditsY + 205,0);
			g.drawString("by our", 10, creditsY + 230,0);
			g.drawString("professional ", 10, creditsY + 245,0);
			g.drawString("staffs in order", 10, creditsY + 260,0);
			g.drawString("to make you  ", 10, creditsY + 275,0);
			g.drawString("satisfied. If you", 10,creditsY + 290, 0);
			g.drawString(" have any questions,", 10,creditsY + 305, 0);
			g.drawString(" or suggestions", 10,creditsY + 320, 0);
			g.drawString(" please login our ", 10,creditsY + 335, 0);
			g.drawString("website ", 10,creditsY + 350, 0);
			g.drawString("www.pixelfox.example", 10,creditsY + 365, 0);
			g.drawString(" to find the answer", 10,creditsY + 380, 0);
			g.drawString("s or email us ", 10,creditsY + 395, 0);
			g.drawString("atsupport@pixel", 10,creditsY + 410, 0);
			g.drawString("fox.example,we will", 10,creditsY + 425, 0);
			g.drawString("be always there ", 10,creditsY + 440, 0);
			g.drawString("and waiting for you!", 10,creditsY + 455, 0);
			g.setColor(255, 255, 0);
			g.drawString("Back", width, height, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		// The left soft key (-6) confirms and returns to the menu; the right soft key (-7) cancels
		// back to the game, as handled in handleKeys.
		case stateConfirm:
			g.setColor(0xFFFF00); // Yellow text
			g.drawString("Do you confirm to back?", 64, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to menuback to menu?", 64, 65, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Confirm ", 20, 90, 0);   
			g.drawString("Cancel ", 98, 90, Graphics.RIGHT | Graphics.TOP);
			break;
		}
	}

	/**
	 * Runs in the platform's key callback and only records the key. The tick thread acts on it in
	 * handleKeys, so a held key repeats its action whenever the cooldown allows.
	 */
	public final void keyPressed(int keyCode) {
        keyHeld = true;
		lastKeyCode = keyCode;
	}
	/**
	 * Clears only keyHeld; lastKeyCode keeps the released key.
	 */
	public final void keyReleased(int keyCode) {
		keyHeld = false;
	}
	// Raw device key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
	private final void handleKeys() {
		// Acts only when inputCooldown is 0. The game sets it to 1, which run decrements right
		// after this call, so a held key acts every tick. The menu and confirm screen set 2, so
		// after the same decrement one tick is skipped and a held key acts every 200 ms.
		if (inputCooldown == 0) {
			inputCooldown = 1;
			switch (state) {
			case stateMenu:
				inputCooldown = 2;
				switch (lastKeyCode) {
				case -2:
					// The cursor moves 15 pixels per label. The checks after the switch wrap it,
					// so down from 115 goes to 70 and up from 70 goes to 115.
					menuCursor += 15;
					break;
				case -1:
					menuCursor -= 15;
					break;
				case -6:
				case -5:
					switch (menuCursor) {
					// Start resets the whole run (player, score, waves, scroll, lives and every
					// object list) and begins stage 1 unpaused.
					case 70:
						state = stateGame;
						paused = false;
						animFrame = 0;
						playerAction = 0;
						stageEvent = 0;
						stageLevel = 0;
						health = 72;
						power = 0;
						attackLock = 0;
						comboCount = 0;
						comboStreak = 0;
						lives = 2;
						playerX = 20;
						playerY = 79;
						score = 0;
						scrollOffset = 0;
						waveTimer = 0;
						waveStep = 0;
						killCount = 0;
						bigEnemies.removeAllElements();
						meleeEnemies.removeAllElements();
						rangedEnemies.removeAllElements();
						fastEnemies.removeAllElements();
						pickups.removeAllElements();
						stage = 1;
						break;
					case 85:
						state = stateHelp;
						break;
					case 100:
						state = stateCredits;
						creditsY = 20;
						break;
					case 115:
						midlet.notifyDestroyed();
						break;
					}
					break;
				}
				if (menuCursor < 70)
					menuCursor = 115;
				if (menuCursor > 115)
					menuCursor = 70;
				break;
			case stateGame:
				// Game input is ignored while health is 0 or less, during the special strike, or
				// while attackLock is nonzero. The pause and menu keys below are outside this
				// check.
				if (health > 0 && playerAction != 8 && attackLock == 0) {
					// Up steps up one lane (action 3). After 2 or more punches in a row it becomes
					// the finisher, action 11 starting from frame 6.
					if (!locked && !actionPending && ((lastKeyCode == -1) || (lastKeyCode == Canvas.KEY_NUM2))) {
						if (comboStreak >= 2) {
							playerAction = 11;
							animFrame = 6;
						} else
							playerAction = 3;
						actionPending = true;
						comboCount = 0;
					}
					// Down with actionPending set to action 0 makes run step down one lane. The
					// finisher and comboCount cases take priority.
					if (!locked && !actionPending && ((lastKeyCode == -2) || (lastKeyCode == Canvas.KEY_NUM8))) {
						if (comboStreak >= 2) {
							playerAction = 11;
							animFrame = 6;
						} else if (playerAction == 12) {
							if (comboCount < 2)
								comboCount++;
						} else
							playerAction = 0;
						actionPending = true;
					}
					// Left and right are refused during action 12 and reset comboCount. They also
					// set facing, which changes which enemies a punch can reach.
					if (!locked && !actionPending && playerAction != 12 && ((lastKeyCode == -3) || (lastKeyCode == Canvas.KEY_NUM4))) {
						playerAction = 1;
						facing = 1;
						comboCount = 0;
						actionPending = true;
					}
					if (!locked && !actionPending && playerAction != 12 && ((lastKeyCode == -4) || (lastKeyCode == Canvas.KEY_NUM6))) {
						playerAction = 2;
						comboCount = 0;
						facing = 0;
						actionPending = true;
					}
					// Fire starts a punch only when nothing else is pending, alternating actions 4
					// and 5 through alternateAttack. Both start at frame 5, so run reaches the
					// hitting frame 6 on the next tick. From 4 punches in a row, fire starts the
					// finisher instead.
					if ((lastKeyCode == -5) || (lastKeyCode == Canvas.KEY_NUM5)) {
						if (playerAction == 12) {
							if (comboCount >= 2 && power >= 12) {
								animFrame = 4;
								playerAction = 13;
							} else {
								animFrame = 6;
								playerAction = 11;
							}
							actionPending = true;
						}
						if (!actionPending) {
							actionPending = true;
							if (!alternateAttack)
								playerAction = 4;
							if (alternateAttack)
								playerAction = 5;
							if (playerAction == 4)
								animFrame = 5;
							if (playerAction == 5)
								animFrame = 5;
						}
						if (comboStreak >= 4) {
							animFrame = 6;
							playerAction = 11;
						}
						if (playerAction == 6)
							playerAction = 9;
						if (playerAction == 7)
							playerAction = 14;
					}
					// The # key starts the special strike (action 8) only with more than 5 health
					// and more than 5 power, and costs 5 of each. In run it pushes back and
					// damages every enemy whatever the facing.
					if (lastKeyCode == Canvas.KEY_POUND) {
						if (health > 5 && power > 5) {
							playerAction = 8;
							health = health - 5;
							power = (byte) (power - 5);
							animFrame = 9;
							comboCount = 0;
						}
					}
				}
				// The right soft key opens the exit confirmation and pauses; it is ignored while
				// paused.
				if (lastKeyCode == -7 && !paused) {
					state = stateConfirm;
					paused = true;
				}
				// The left soft key toggles pause; both paths leave the switch through a break.
				if (lastKeyCode == -6) {
					if (paused == false) {
						paused = true;
						break;
					} else {
						paused = false;
					}
				}
				break;
			case stateHelp:
				if (lastKeyCode == -7)
					state = stateMenu;
				break;
			case stateEnding:
				// While a key is held on this screen, any key returns to the menu and frees the
				// game images.
				if (lastKeyCode != 0) {
					releaseImages();
					state = stateMenu;
				}
				break;
			case stateGameOver:
				if (lastKeyCode != 0) {
					releaseImages();
					state = stateMenu;
				}
				break;
			case stateCredits:
				if (lastKeyCode == -7)
					state = stateMenu;
				break;
			case stateConfirm:
				// Both choices set a cooldown of 2 so the held soft key does not act again on the
				// next screen.
				switch (lastKeyCode) {
				case -7:
					inputCooldown = 2;
					state = stateGame;
					paused = false;
					break;
				case -6:
					inputCooldown = 2;
					state = stateMenu;
					releaseImages();
					break;
				}
				break;
			}
			// Repaints after every handled key so menu movement shows without waiting for the
			// tick's repaint.
			repaint();
		}
	}
	/**
	 * The main loop, with one tick per 100 ms sleep. While visible and not paused it updates the
	 * player, pickups, enemies and collisions, and every fifth tick the waves and spawns. Then, in
	 * every state, it handles held keys, the intro timer and stage transitions before repainting.
	 * The loop has no exit condition.
	 */
	public void run() {
		while(true){
			// While hidden, the rest of the tick, including the sleep, is skipped until showNotify
			// clears the flag.
			if(hidden){
				continue;
			}
			if (!paused) {
				// frameCounter wraps to 0 after 49. On that tick the player, pickup and enemy
				// updates are skipped, but the wave check still runs because 0 is a multiple of 5.
				frameCounter++;
				if (frameCounter == 50)
					frameCounter = 0;
				if (frameCounter >= 1) {
					if (attackLock == 0) {
						if (playerAction == 0) {
							// A step down is applied once per key: 8 pixels while y is below 95,
							// so 79 goes to 87 and then 95, and then actionPending is cleared.
							// After 4 punches in a row the step becomes the finisher; otherwise
							// the streak resets.
							if (actionPending) {
								animFrame++;
								if (playerY < 95)
									playerY += 8;
								actionPending = false;
								if (comboStreak >= 4) {
									playerAction = 11;
									animFrame = 6;
								} else
									comboStreak = 0;
							}
							// Walking frames cycle 0 to 2.
							if (animFrame >= 3)
								animFrame = 0;
						}
						if (playerAction == 1) {
							if (actionPending) {
								// Objects shift before scrollOffset changes, so scrollObjects
								// still sees the old offset when deciding whether the map scrolls
								// back.
								scrollObjects();
								animFrame++;
								if (this.scrollOffset > 0)
									this.scrollOffset = (this.scrollOffset - 4);
								// The player moves 4 pixels while the map can scroll and 8 pixels
								// once scrollComplete is set.
								if (playerX >= 0)
									if (!scrollComplete)
										playerX -= 4;
									else
										playerX -= 8;
								actionPending = false;
								comboStreak = 0;
							}
							if (animFrame >= 3)
								animFrame = 0;
						}
						if (playerAction == 2) {
							// A boss ahead blocks walking right. If its x is within 30 pixels in
							// front, the player is placed exactly 30 pixels left of it and the
							// step is cancelled.
							for (int i = 0; i < bigEnemies.size(); i++) {
								int[] item = (int[]) bigEnemies.elementAt(i);
								if (playerX + 30 >= item[0] && playerX < item[0]) {
									playerX = item[0] - 30;
									actionPending = false;
								}
							}
							if (actionPending) {
								scrollObjects();
								animFrame++;
								// Before scrollComplete the player walks right while x is 50 or
								// less (from 20 it stops at 52), and after that the map scrolls
								// instead. After 32 scroll steps of 4 the offset reaches width, so
								// it resets to 0 and scrollComplete is set. From then on the
								// player walks 8 pixels at a time while x is at most 110.
								if (playerX <= 50 && !scrollComplete)
									playerX += 4;
								else if (playerX <= 110 && scrollComplete)
									playerX += 8;
								if (!scrollComplete)
									this.scrollOffset = (this.scrollOffset + 4);
								if (this.scrollOffset >= width) {
									this.scrollOffset = 0;
									scrollComplete = true;
								}
								actionPending = false;
								comboStreak = 0;
							}
							if (animFrame >= 3)
								animFrame = 0;
						}
						if (playerAction == 3) {
							if (actionPending) {
								animFrame++;
								// Up moves 8 pixels while y is above 75, so the top lane is 71.
								if (playerY > 75)
									playerY -= 8;
								actionPending = false;
								if (comboStreak >= 4) {
									playerAction = 11;
									animFrame = 6;
								} else
									comboStreak = 0;
							}
							if (animFrame >= 3)
								animFrame = 0;
						}
						// A punch goes from frame 5 (set by handleKeys) to 6 on its first tick,
						// where the frame-6 hit checks fire. It ends on the second tick at 7: the
						// player returns to action 0, the next punch kind is chosen, and
						// comboStreak counts one more, wrapping from 10 to 0.
						if (playerAction == 4) {
							animFrame++;
							if (animFrame > 6 && actionPending) {
								animFrame = 0;
								alternateAttack = true;
								playerAction = 0;
								++comboStreak;
								comboStreak = comboStreak > 9 ? 0 : comboStreak;
								actionPending = false;
							}
						}
						if (playerAction == 5) {
							animFrame++;
							if (animFrame > 6 && actionPending) {
								animFrame = 0;
								alternateAttack = false;
								playerAction = 0;
								++comboStreak;
								comboStreak = comboStreak > 9 ? 0 : comboStreak;
								actionPending = false;
							}
						}
						// The special strike runs from frame 9 (set by the key or a respawn)
						// through 14, five ticks, then clears the streak.
						if (playerAction == 8) {
							animFrame++;
							if (animFrame > 13) {
								animFrame = 0;
								playerAction = 0;
								comboStreak = 0;
							}
						}
						// Finisher frames advance only while actionPending is set and end after
						// frame 9; from frame 6 that takes four ticks.
						if (playerAction == 11) {
							if (actionPending) {
								animFrame++;
								comboStreak = 0;
							}
							if (animFrame > 9) {
								animFrame = 0;
								playerAction = 0;
								actionPending = false;
							}
						}
						// Hit stun holds frame 7 for three ticks before the player returns to
						// action 0.
						if (playerAction == 16) {
							animFrame = 7;
							hitCounter++;
							if (hitCounter >= 3) {
								playerAction = 0;
								hitCounter = 0;
							}
						}
						// When health drops below 0 a life is spent. With lives left, health
						// refills to 72 and the special strike plays from frame 9, which knocks
						// enemies back and keeps the player immune while it runs. With none left,
						// the game-over screen is shown.
						if (health < 0) {
							playerAction = 100;
							if (playerAction == 100) {
								animFrame = 7;
								playerAction = 101;
								lives--;
								if (playerAction == 101 && lives >= 0) {
									health = 72;
									animFrame = 9;
									playerAction = 8;
								}
								if (lives < 0) {
									state = stateGameOver;
									paused = true;
								}
							}
						}
					}
					// Pickups are collected within 8 pixels vertically and 20 horizontally. Kind 1
					// adds 20 health capped at 72 (60 becomes 72), kind 2 adds 12 power capped at
					// 24, and kind 3 adds 150 score.
					for (int i = 0; i < pickups.size(); i++) {
						int[] item = (int[]) pickups.elementAt(i);
						if (item[3] == 1 && item[1] <= playerY + 8 && item[1] >= playerY - 8 && item[0] <= playerX + 20 && item[0] >= playerX - 20) {
							if (health > 52)
								health = 72;
							else
								health += 20;
							pickups.removeElementAt(i);
						}
						if (item[3] == 2 && item[1] <= playerY + 8 && item[1] >= playerY - 8 && item[0] <= playerX + 20 && item[0] >= playerX - 20) {
							if (power > 12)
								power = 24;
							else
								power += 12;
							pickups.removeElementAt(i);
						}
						if (item[3] == 3 && item[1] <= playerY + 8 && item[1] >= playerY - 8 && item[0] <= playerX + 20 && item[0] >= playerX - 20) {
							score += 150;
							pickups.removeElementAt(i);
						}
					}
				}
				if (frameCounter >= 1) {
					for (int i = 0; i < meleeEnemies.size(); i++) {
						int[] item = (int[]) meleeEnemies.elementAt(i);
						// Enemy movement and animation step only on even ticks, half the player's
						// rate. Walking frames cycle 0 to 2 and attack frames 3 to 4.
						if (frameCounter % 2 == 0) {
							if (item[2] == 0) {
								item[3]++;
								if (item[3] > 2)
									item[3] = 0;
							} else if (item[2] == 1 && playerAction != 16) {
								item[3]++;
								if (item[3] > 4)
									item[3] = 3;
							}
							// The enemy steps 4 pixels toward the player when it is more than 20
							// away horizontally or 3 vertically, and its direction-type is updated
							// to its side. Enemies in state 2 or 3 do not move.
							if (item[0] > playerX + 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 1;
								item[0] -= 4;
								item[2] = 0;
							}
							if (item[0] < playerX - 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 5;
								item[0] += 4;
								item[2] = 0;
							}
							if (item[1] > playerY + 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] -= 4;
								item[2] = 0;
							}
							if (item[1] < playerY - 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] += 4;
								item[2] = 0;
							}
							// Inside the same 3-by-30 box used for hits, the enemy switches to
							// attacking.
							if ((item[2] != 5) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4) && (item[2] != 2) && (item[2] != 3))
								item[2] = 1;
						}
						// Player hits count only when the player is turned toward the enemy:
						// facing right with the enemy on the right (type 1), or facing left with
						// it on the left (type 5).
						if ((((facing == 0) && (item[4] == 1)) || ((facing == 1) && (item[4] == 5)))) {
							// Action 4 or the finisher lands a hit on every tick the boxes
							// overlap, and frame 6 can land a second hit in the same tick. Each
							// hit shows the stagger frame, knocks the enemy to 30 pixels away,
							// takes 1 health while health is 0 or more, and gives 2 power below
							// 24.
							if ((playerAction == 4 || playerAction == 11) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 2;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
							if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 5;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
						}
						// The special strike hits every melee enemy on each tick it runs: 2 damage
						// and a 20-pixel push away from the player while the enemy is on screen.
						if (playerAction == 8) {
							item[3] = 2;
							if (item[4] == 1 && item[0] < 140)
								item[0] += 20;
							if (item[4] == 5 && item[0] > 0)
								item[0] -= 20;
							item[5] -= 2;
						}
						// Death runs through states 2, 3 and 4 in a single pass. The frame jumps
						// to 5, then 6 passes the end, so an enemy whose health drops below 0 is
						// removed on the same tick.
						if (item[5] < 0 && (item[2] != 3) && (item[2] != 4))
							item[2] = 2;
						if (item[2] == 2) {
							item[3] = 5;
							item[2] = 3;
						}
						if (item[2] == 3) {
							item[3]++;
							if (item[3] > 5)
								item[2] = 4;
						}
						if (item[2] == 4) {
							// The sheets are set to null and reloaded by the next spawn of this
							// kind. The kill adds 100 score, counts toward the wave and drops a
							// random pickup where the enemy stood.
							meleeEnemies.removeElementAt(i);
							enemyImage1 = null;
							enemyImage2 = null;
							attackLock = 0;
							score += 100;
							this.killCount++;
							addItem(item[0], item[1], 0, randomInt(9));
						}
					}
					// Same rules as the melee loop with direction-types 2 and 6, except that the
					// attack animation keeps cycling while the player is stunned.
					for (int i = 0; i < rangedEnemies.size(); i++) {
						int[] item = (int[]) rangedEnemies.elementAt(i);
						if (frameCounter % 2 == 0) {
							if (item[2] == 0) {
								item[3]++;
								if (item[3] > 2)
									item[3] = 0;
							} else if (item[2] == 1) {
								item[3]++;
								if (item[3] > 4)
									item[3] = 3;
							}
							if (item[0] > playerX + 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 2;
								item[0] -= 4;
								item[2] = 0;
							} else if (item[0] < playerX - 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 6;
								item[0] += 4;
								item[2] = 0;
							}
							if (item[1] > playerY + 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] -= 4;
								item[2] = 0;
							} else if (item[1] < playerY - 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] += 4;
								item[2] = 0;
							}
							if ((item[2] != 5) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4) && (item[2] != 2) && (item[2] != 3))
								item[2] = 1;
						}
						if ((((facing == 0) && (item[4] == 2)) || ((facing == 1) && (item[4] == 6)))) {
							if ((playerAction == 4 || playerAction == 11) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 2;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
							if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 5;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
						}
						if (playerAction == 8) {
							item[3] = 2;
							if (item[4] == 2 && item[0] < 140)
								item[0] += 20;
							if (item[4] == 6 && item[0] > 0)
								item[0] -= 20;
							item[5] -= 2;
						}
						if (item[5] < 0 && (item[2] != 3) && (item[2] != 4))
							item[2] = 2;
						if (item[2] == 2) {
							item[3] = 5;
							item[2] = 3;
						}
						if (item[2] == 3) {
							item[3]++;
							if (item[3] > 5)
								item[2] = 4;
						}
						if (item[2] == 4) {
							this.killCount++;
							rangedEnemies.removeElementAt(i);
							enemyImage3 = null;
							enemyImage4 = null;
							attackLock = 0;
							score += 100;
							addItem(item[0], item[1], 0, randomInt(9));
						}
					}
					// Fast enemies use types 3 and 7 and attack frames 4 and 5. They show frame 3
					// when punched, frame 4 under the special strike, and play their death from
					// frame 6.
					for (int i = 0; i < fastEnemies.size(); i++) {
						int[] item = (int[]) fastEnemies.elementAt(i);
						if (frameCounter % 2 == 0) {
							if (item[2] == 0) {
								item[3]++;
								if (item[3] > 2)
									item[3] = 0;
							} else if (item[2] == 1) {
								item[3]++;
								if (item[3] > 5)
									item[3] = 4;
							}
							if (item[0] > playerX + 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 3;
								item[0] -= 4;
								item[2] = 0;
							} else if (item[0] < playerX - 20 && (item[2] != 2) && (item[2] != 3)) {
								item[4] = 7;
								item[0] += 4;
								item[2] = 0;
							}
							if (item[1] > playerY + 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] -= 4;
								item[2] = 0;
							} else if (item[1] < playerY - 3 && (item[2] != 2) && (item[2] != 3)) {
								item[1] += 4;
								item[2] = 0;
							}
							if ((item[2] != 5) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4) && (item[2] != 2) && (item[2] != 3))
								item[2] = 1;
						}
						if ((((facing == 0) && (item[4] == 3)) || ((facing == 1) && (item[4] == 7)))) {
							if ((playerAction == 4 || playerAction == 11) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 3;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
							if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
								item[3] = 3;
								if (item[0] <= playerX + 20 && facing == 0)
									item[0] = playerX + 30;
								if (item[0] >= playerX - 20 && facing == 1)
									item[0] = playerX - 30;
								if (item[5] >= 0)
									item[5]--;
								if (power < 24)
									power += 2;
							}
						}
						if (playerAction == 8) {
							item[3] = 4;
							if (item[4] == 3 && item[0] < 140)
								item[0] += 20;
							if (item[4] == 7 && item[0] > 0)
								item[0] -= 20;
							item[5] -= 2;
						}
						if (item[5] < 0 && (item[2] != 3) && (item[2] != 4))
							item[2] = 2;
						if (item[2] == 2) {
							item[3] = 6;
							item[2] = 3;
						}
						if (item[2] == 3) {
							item[3]++;
							if (item[3] > 6)
								item[2] = 4;
						}
						if (item[2] == 4) {
							fastEnemies.removeElementAt(i);
							enemyImage5 = null;
							enemyImage6 = null;
							attackLock = 0;
							score += 100;
							this.killCount++;
							addItem(item[0], item[1], 0, randomInt(9));
						}
					}
					// Each boss has its own branch. The third (3/6) and first (1/4) bosses take
					// punches, finisher hits and frame-6 hits, plus special-strike damage. The
					// second (2/5) is hurt only on player frames 6 and 8 and ignores the special
					// strike.
					for (int i = 0; i < bigEnemies.size(); i++) {
						int[] item = (int[]) bigEnemies.elementAt(i);
						if (item[4] == 3 || item[4] == 6) {
							if (frameCounter % 2 == 0) {
								if (item[2] == 0) {
									item[3]++;
									if (item[3] > 2)
										item[3] = 0;
								}
								if (item[2] == 1) {
									item[3]++;
									if (item[3] > 5)
										item[3] = 3;
								}
								// Bosses stop 30 pixels from the player instead of 20, and do not
								// move while in state 3 or 4.
								if (item[0] > playerX + 30 && item[2] != 4 && item[2] != 3) {
									item[4] = 3;
									item[0] -= 4;
									item[2] = 0;
								} else if (item[0] < playerX - 30 && item[2] != 4 && item[2] != 3) {
									item[4] = 6;
									item[0] += 4;
									item[2] = 0;
								}
								if (item[1] > playerY + 3 && item[2] != 4 && item[2] != 3) {
									item[1] -= 4;
									item[2] = 0;
								} else if (item[1] < playerY - 3 && item[2] != 4 && item[2] != 3) {
									item[1] += 4;
									item[2] = 0;
								}
								if ((item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4))
									item[2] = 1;
							}
							if ((((facing == 0) && (item[4] == 3)) || ((facing == 1) && (item[4] == 6)))) {
								if ((playerAction == 4 || playerAction == 11) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
									item[3] = 1;
									if (item[0] <= playerX + 20 && facing == 0)
										item[0] = playerX + 30;
									if (item[0] >= playerX - 20 && facing == 1)
										item[0] = playerX - 30;
									if (item[5] >= 0)
										item[5]--;
									if (power < 24)
										power += 2;
								}
								if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
									item[3] = 1;
									if (item[0] <= playerX + 20 && facing == 0)
										item[0] = playerX + 30;
									if (item[0] >= playerX - 20 && facing == 1)
										item[0] = playerX - 30;
									if (item[5] >= 0)
										item[5]--;
									if (power < 24)
										power += 2;
								}
							}
							if (playerAction == 8) {
								item[3] = 1;
								if (item[4] == 3 && item[0] < 140)
									item[0] += 20;
								if (item[4] == 6 && item[0] > 0)
									item[0] -= 20;
								item[5]--;
							}
							// A third boss whose health drops below 0 is removed at once, adding
							// 300 score and starting the final transition (stageEvent 5).
							if (item[5] < 0)
								item[2] = 2;
							if (item[2] == 2) {
								item[2] = 3;
							}
							if (item[2] == 3) {
								item[3] = 6;
								stageEvent = 5;
								score += 300;
								bigEnemies.removeElementAt(i);
								bossImage3 = null;
							}
						} else {
							if (item[4] == 2 || item[4] == 5) {
								if (frameCounter % 2 == 0) {
									if (item[2] == 0) {
										item[3]++;
										if (item[3] > 2)
											item[3] = 0;
									}
									if (item[2] == 1) {
										item[3]++;
										if (item[3] > 4)
											item[3] = 3;
									}
									if (item[0] > playerX + 30 && item[2] != 4 && item[2] != 3) {
										item[4] = 2;
										item[0] -= 4;
										item[2] = 0;
									} else if (item[0] < playerX - 30 && item[2] != 4 && item[2] != 3) {
										item[4] = 5;
										item[0] += 4;
										item[2] = 0;
									}
									if (item[1] > playerY + 3 && item[2] != 4 && item[2] != 3) {
										item[1] -= 4;
										item[2] = 0;
									} else if (item[1] < playerY - 3 && item[2] != 4 && item[2] != 3) {
										item[1] += 4;
										item[2] = 0;
									}
									if ((item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4))
										item[2] = 1;

								}
								if ((((facing == 0) && (item[4] == 2)) || ((facing == 1) && (item[4] == 5)))) {
									if (animFrame == 8 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
										item[3] = 2;
										if (item[0] <= playerX + 20 && facing == 0)
											item[0] = playerX + 30;
										if (item[0] >= playerX - 20 && facing == 1)
											item[0] = playerX - 30;
										if (item[5] >= 0)
											item[5]--;
										if (power < 24)
											power += 2;
									}
									if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
										item[3] = 2;
										if (item[0] <= playerX + 20 && facing == 0)
											item[0] = playerX + 30;
										if (item[0] >= playerX - 20 && facing == 1)
											item[0] = playerX - 30;
										if (item[5] >= 0)
											item[5]--;
										if (power < 24)
											power += 2;
									}
								}
								if (item[5] < 0)
									item[2] = 2;
								if (item[2] == 2) {
									item[2] = 3;
								}
								// The second boss's defeat starts stageEvent 3 and resets the wave
								// counters, so stage 3 begins with a fresh wave.
								if (item[2] == 3) {
									item[3] = 5;
									score += 300;
									stageEvent = 3;
									waveStep = 0;
									killCount = 0;
									waveTimer = 0;
									bigEnemies.removeElementAt(i);
									bossImage2 = null;
								}
								if (item[2] == 4) {
									item[3]++;
									if (item[3] > 4) {
										item[3] = 3;
										item[2] = 1;
									}
								}
							} else if (item[4] == 1 || item[4] == 4) {
								if (frameCounter % 2 == 0) {
									if (item[2] == 0) {
										item[3]++;
										if (item[3] > 2)
											item[3] = 0;
									}
									if (item[2] == 1) {
										item[3]++;
										if (item[3] > 5)
											item[3] = 4;
									}
									if (item[0] > playerX + 30 && item[2] != 4 && item[2] != 3) {
										item[4] = 1;
										item[0] -= 4;
										item[2] = 0;
									} else if (item[0] < playerX - 30 && item[2] != 4 && item[2] != 3) {
										item[4] = 4; 
										item[0] += 4;
										item[2] = 0;
									}
									if (item[1] > playerY + 3 && item[2] != 4 && item[2] != 3) {
										item[1] -= 4;
										item[2] = 0;
									} else if (item[1] < playerY - 3 && item[2] != 4 && item[2] != 3) {
										item[1] += 4;
										item[2] = 0;
									}
									if ((item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30) && (item[2] != 4))
										item[2] = 1;

								}
								if ((((facing == 0) && (item[4] == 1)) || ((facing == 1) && (item[4] == 4)))) {
									if ((playerAction == 4 || playerAction == 11) && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
										item[3] = 0;
										if (item[0] <= playerX + 20 && facing == 0)
											item[0] = playerX + 30;
										if (item[0] >= playerX - 20 && facing == 1)
											item[0] = playerX - 30;
										if (item[5] >= 0)
											item[5]--;
										if (power < 24)
											power += 2;
									}
									if (animFrame == 6 && (item[1] <= playerY + 3) && (item[1] >= playerY - 3) && (item[0] <= playerX + 30) && (item[0] >= playerX - 30)) {
										item[3] = 0;
										if (item[0] <= playerX + 20 && facing == 0)
											item[0] = playerX + 30;
										if (item[0] >= playerX - 20 && facing == 1)
											item[0] = playerX - 30;
										if (item[5] >= 0)
											item[5]--;
										if (power < 24)
											power += 2;
									}
								}
								// The first boss enrages once when its health falls to 20 or less:
								// state 4 freezes its movement while frames 4 to 5 play, then it
								// returns to attacking. Slot 6 is set to 1 so this never repeats,
								// and on the tick it enrages the special strike does not hurt it.
								if (item[5] <= 20 && item[6] == 0) {
									item[2] = 4;
									item[3] = 4;
									item[6] = 1;
								} else if (playerAction == 8) {
									item[3] = 6;
									if ((item[4] == 1) && (item[0] < 140))
										item[0] += 20;
									if ((item[4] == 4) && (item[0] > 0))
										item[0] -= 20;
									item[5]--;
								}
								if (item[5] < 0)
									item[2] = 2;
								if (item[2] == 2) {
									item[3] = 6;
									item[2] = 3;
								}
								if (item[2] == 3) {
									item[3] = 6;
									score += 300;
									waveStep = 0;
									killCount = 0;
									waveTimer = 0;
									stageEvent = 1;
									bigEnemies.removeElementAt(i);
									bossImage1 = null;
								}
								if (item[2] == 4) {
									item[3]++;
									if (item[3] > 5) {
										item[3] = 4;
										item[2] = 1;
									}
								}
							}
						}
					}
					// Collisions run after the AI, so the enemy frames set this tick are the ones
					// that strike.
					checkCollisions();
				}
				// Wave logic runs on ticks 0, 5, ..., 45, once every 500 ms. After a wave's third
				// kill waveTimer counts these checks. From 2 the map may scroll again, and at 4,
				// about 2 seconds after the kill, the counters reset so the next wave spawns.
				if (frameCounter % 5 == 0) {
					if (stage == 1) {
						if (this.killCount == 3)
							waveTimer++;
						if (waveTimer > 1)
							scrollComplete = false;
						if (waveTimer == 4) {
							waveStep = 0;
							killCount = 0;
							waveTimer = 0;
						}
					}
					if (stage == 2) {
						if (this.killCount == 3)
							waveTimer++;
						if (waveTimer > 1)
							scrollComplete = false;
						if (waveTimer == 4) {
							waveStep = 0;
							killCount = 0;
							waveTimer = 0;
						}
					}
					if (stage == 3) {
						if (this.killCount == 3)
							waveTimer++;
						if (waveTimer > 1)
							scrollComplete = false;
						if (waveTimer == 4) {
							waveStep = 0;
							killCount = 0;
							waveTimer = 0;
						}
					}
					if (!hidden && paused != true) {
						if (stage == 1) {
							// Stage 1 spawns waves until the score reaches 3000 and then its boss
							// once. Stages 2 and 3 repeat this at 8000 and 14000 and need
							// stageLevel 1 and 2, so each boss appears only after the previous
							// one.
							if (score < 3000 && stageLevel == 0) {
								if (waveStep == 0) {
									spawnMeleeEnemy();
									waveStep++;
								}
								if (this.killCount == 1 && waveStep == 1) {
									spawnRangedEnemy();
									waveStep++;
								}
								if (this.killCount == 2 && waveStep == 2) {
									spawnFastEnemy();
									waveStep++;
								}
							}
							if (score >= 3000 && stageLevel == 0) {
								spawnBoss1();
								stageLevel = 1;
							}
						}
						if (stage == 2) {
							if (score < 8000 && stageLevel == 1) {
								if (waveStep == 0) {
									spawnMeleeEnemy();
									waveStep++;
								}
								if (this.killCount == 1 && waveStep == 1) {
									spawnRangedEnemy();
									waveStep++;
								}
								if (this.killCount == 2 && waveStep == 2) {
									spawnFastEnemy();
									waveStep++;
								}
							}
							if (score >= 8000 && stageLevel == 1) {
								spawnBoss2();
								stageLevel = 2;
							}
						}
						if (stage == 3) {
							if (score < 14000 && stageLevel == 2) {
								if (waveStep == 0) {
									spawnMeleeEnemy();
									waveStep++;
								}
								if (this.killCount == 1 && waveStep == 1) {
									spawnRangedEnemy();
									waveStep++;
								}
								if (this.killCount == 2 && waveStep == 2) {
									spawnFastEnemy();
									waveStep++;
								}
							}
							if (score >= 14000 && stageLevel == 2) {
								spawnBoss3();
								stageLevel = 3;
							}
						}
					}
				}
			}
			// Runs every tick in every state, paused or not, so menus, pause toggling and
			// transitions keep working.
			if (frameCounter >= 0) {
				if (keyHeld)
					handleKeys();
				// Decrementing after handleKeys makes a cooldown of 1 expire within the same tick.
				if (inputCooldown > 0)
					inputCooldown--;
				if (state == stateIntro) {
					// The intro lasts 15 ticks: introTimer goes from 0 to 140 in steps of 10, and
					// the next tick switches to the menu.
					if (introTimer < 140) {
						introTimer += 10;
					} else {
						state = stateMenu;
						introTimer = 0;
					}
				}
				// Stage transitions add 10 score per tick, even while paused. Stage 2 comes after
				// 100 ticks (1000 points) and stage 3 after 150 (1500); both refill health, reset
				// the wave counters and unpause. The ending comes after 200 ticks (2000).
				if (stageEvent == 1) {
					stageTimer++;
					score += 10;
					if (stageTimer >= 100) {
						stageTimer = 0;
						stageEvent = 2;
						stage = 2;
						health = 72;
						waveStep = 0;
						killCount = 0;
						waveTimer = 0;
						paused = false;
					}
				}
				if (stageEvent == 3) {
					stageTimer++;
					score += 10;
					if (stageTimer >= 150) {
						stageTimer = 0;
						stageEvent = 4;
						stage = 3;
						health = 72;
						waveStep = 0;
						killCount = 0;
						waveTimer = 0;
						paused = false;
					}
				}
				if (stageEvent == 5) {
					stageTimer++;
					score += 10;
					if (stageTimer >= 200) {
						stageTimer = 0;
						stageEvent = 6;
						state = stateEnding;
						paused = false;
					}
				}
			}
			// repaint only schedules paint; the 100 ms sleep sets the rate of about ten ticks per
			// second.
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
