/*
 * Drives a running fight through the harness's key presses and reflective reads of the game
 * screen's fields, checking movement, blows, special strikes, enemy waves, pickups, stage bosses,
 * lives, pause and the menu key. Each test starts from the menu with startFight and often sets
 * fields such as score, health or power directly to skip to the case it checks. Enemies and
 * pickups are the game's own int arrays inside its Vectors, so the tests watch those same arrays
 * change in place. The helpers act and beat wait on the actionPending flag, so each key is taken
 * and played out before the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class FightTest extends GameHarness {
	/**
	 * Compared by colourIn against the low 24 bits of painted pixels.
	 */
	static final int CYAN = 0x00FFFF, YELLOW = 0xFFFF00;

	/** One move or blow: held until the game takes it, then played out. */
	private void act(int key) {
		// The first wait keeps the key from going in while an earlier move still runs; the key is
		// then held until actionPending rises, showing the game took it, and the last wait lets
		// the move finish.
		waitFor("the player to be free", 3000, () -> !flag("actionPending"));
		press(key, () -> flag("actionPending"));
		waitFor("the move to end", 3000, () -> !flag("actionPending"));
	}

	/**
	 * Waits up to 5 seconds for the named Vector to hold an enemy and returns the first one.
	 */
	private int[] first(String enemies) {
		waitFor(enemies, 5000, () -> list(enemies).size() > 0);
		return (int[]) list(enemies).elementAt(0);
	}

	/**
	 * Compares y at index 1 within 3 and x at index 0 within 30, so with playerX 20 enemies from x
	 * -10 to 50 are in reach.
	 */
	private boolean inReach(int[] enemy) {
		return Math.abs(enemy[1] - num("playerY")) <= 3 && Math.abs(enemy[0] - num("playerX")) <= 30;
	}

	/** Strikes the first of the enemies, already at the end of its health, until it is gone. */
	private void beat(String enemies) {
		int[] enemy = first(enemies);
		// Index 5 is the enemy's health in these tests; with it at zero, the blows below only have
		// to land.
		enemy[5] = 0;
		waitFor("the enemy to come near", 8000, () -> inReach(enemy));
		// Blows repeat until the Vector no longer holds this very array or ten seconds pass;
		// contains compares arrays by identity, so another enemy in the list does not count.
		long end = System.currentTimeMillis() + 10000;
		while (list(enemies).contains(enemy) && System.currentTimeMillis() < end)
			act(FIRE);
		assertFalse(list(enemies).contains(enemy));
	}

	private void hold(int key, long millis) {
		// Goes straight to the host with no check that the game took the key, so it is simply down
		// for the given time.
		host().keyPressed(key);
		pause(millis);
		host().keyReleased(key);
	}

	/**
	 * Scans the half-open box from x0, y0 to x1, y1 of a 128-pixel-wide image, ignoring alpha; an
	 * empty box gives false.
	 */
	private static boolean colourIn(int[] rgb, int colour, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((rgb[y * 128 + x] & 0xFFFFFF) == colour)
					return true;
		return false;
	}

	@Test
	public void startBeginsAFreshFightWithItsHud() throws Exception {
		startFight();
		// Waiting for an enemy shows the fight is running before its fields are changed below.
		first("meleeEnemies");
		set("score", 2500);
		set("stage", 2);
		set("lives", 0);
		set("health", 10);
		set("power", 20);
		// SOFT_RIGHT asks and SOFT_LEFT answers, leaving the fight for the menu at state 3.
		press(SOFT_RIGHT, "state");
		press(SOFT_LEFT, "state");
		assertEquals(3, num("state"));
		// Starting again must reset every value set above and drop the old enemies.
		press(FIRE, "state");
		assertEquals(4, num("state"));
		assertEquals(72, num("health"));
		assertEquals(0, num("power"));
		assertEquals(2, num("lives"));
		assertEquals(0, num("score"));
		assertEquals(1, num("stage"));
		assertEquals(0, list("meleeEnemies").size());
		int[] rgb = paintScreen();
		// Cyan reaching column 110 but not 111 in rows 5 to 10, and no yellow at column 39 in rows
		// 14 and 15, fit the reset values; yellow sits in both bottom corners.
		assertTrue(colourIn(rgb, CYAN, 39, 5, 40, 11));
		assertTrue(colourIn(rgb, CYAN, 110, 5, 111, 11));
		assertFalse(colourIn(rgb, CYAN, 111, 5, 112, 11));
		assertFalse(colourIn(rgb, YELLOW, 39, 14, 40, 16));
		assertTrue(colourIn(rgb, YELLOW, 0, 116, 40, 128));
		assertTrue(colourIn(rgb, YELLOW, 90, 116, 128, 128));
	}

	@Test
	public void movingStepsUpDownTheStreetAndScrollsTheStage() {
		startFight();
		// From playerY 79 DOWN steps by 8 and stops at 95; the up presses stop at 71.
		int[] down = { 87, 95, 95 };
		for (int y : down) {
			act(DOWN);
			assertEquals(y, num("playerY"));
		}
		int[] up = { 87, 79, 71, 71 };
		for (int y : up) {
			act(Canvas.KEY_NUM2);
			assertEquals(y, num("playerY"));
		}
		int[] pickup = { 100, 20, 0, 0 };
		list("pickups").addElement(pickup);
		// KEY_NUM6 steps 4 right from playerX 20, the scroll offset grows by 4 and the pickup
		// moves from 100 to 96, so world items follow the scroll; LEFT undoes all three.
		act(Canvas.KEY_NUM6);
		assertEquals(24, num("playerX"));
		assertEquals(4, num("scrollOffset"));
		assertEquals(96, pickup[0]);
		act(LEFT);
		assertEquals(20, num("playerX"));
		assertEquals(0, num("scrollOffset"));
		assertEquals(100, pickup[0]);
		set("playerX", 118);
		set("score", 3000);
		// Score 3000 brings a boss, and RIGHT does not take the player past 118.
		int[] boss = first("bigEnemies");
		act(RIGHT);
		assertEquals(118, num("playerX"));
		set("playerX", 20);
		waitFor("the boss to come near", 8000, () -> boss[0] <= 50);
		act(RIGHT);
		// The boss blocks the step: with the boss at 50 the player stays at 20 instead of reaching
		// 24.
		assertEquals(boss[0] - 30, num("playerX"));
	}

	@Test
	public void blowsAlternateHurtFacingEnemiesAndRaisePower() {
		startFight();
		int[] enemy = first("meleeEnemies");
		waitFor("the enemy to come near", 8000, () -> inReach(enemy));
		// FIRE is taken as playerAction 4, KEY_NUM5 as 5, and DOWN here as the special attack 11,
		// not a step; each lowers the enemy's health.
		press(FIRE, () -> num("playerAction") == 4);
		waitFor("the blow to end", 3000, () -> !flag("actionPending"));
		assertTrue(enemy[5] < 10);
		// Power gains 2 for each point the blow took from 10, so an enemy left at 7 gives power 6.
		assertEquals(2 * (10 - enemy[5]), num("power"));
		int health = enemy[5];
		press(Canvas.KEY_NUM5, () -> num("playerAction") == 5);
		waitFor("the blow to end", 3000, () -> !flag("actionPending"));
		assertTrue(enemy[5] < health);
		health = enemy[5];
		press(DOWN, () -> num("playerAction") == 11);
		waitFor("the special attack to end", 3000, () -> num("playerAction") != 11);
		assertTrue(enemy[5] < health);
	}

	@Test
	public void deadlyStrikeCostsHealthAndPowerAndHurtsTheWaveAndTheBoss() {
		startFight();
		int[] enemy = first("meleeEnemies");
		set("power", 12);
		set("score", 2900);
		// At power 12, KEY_POUND starts action 8 and at once takes 5 health (72 to 67) and 5 power
		// (12 to 7).
		press(Canvas.KEY_POUND, () -> num("playerAction") == 8);
		assertEquals(67, num("health"));
		assertEquals(7, num("power"));
		waitFor("the strike to end", 3000, () -> num("playerAction") != 8);
		// The strike leaves the enemy at 2 health and throws it past x 110.
		assertEquals(2, enemy[5]);
		assertTrue(enemy[0] > 110);
		// A second strike brings power to 2 and fells the enemy; its 100 lifts score from 2900 to
		// 3000 and the boss comes.
		press(Canvas.KEY_POUND, () -> num("playerAction") == 8);
		waitFor("the enemy to fall", 3000, () -> list("meleeEnemies").size() == 0);
		int[] boss = first("bigEnemies");
		waitFor("the strike to end", 3000, () -> num("playerAction") != 8);
		assertEquals(2, num("power"));
		int health = boss[5];
		// At power 2 a held KEY_POUND still costs 5 health (67 to 62) but leaves the boss unhurt.
		hold(Canvas.KEY_POUND, 400);
		assertEquals(62, num("health"));
		assertEquals(health, boss[5]);
		set("power", 12);
		// With power back at 12 a full strike does hurt the boss.
		press(Canvas.KEY_POUND, () -> num("playerAction") == 8);
		waitFor("the strike to end", 3000, () -> num("playerAction") != 8);
		assertTrue(boss[5] < health);
	}

	@Test
	public void wavesChaseHitAndFollowEachOther() {
		startFight();
		first("meleeEnemies");
		// Left alone, the enemy hits the player and health drops below 72.
		waitFor("a hit on the player", 10000, () -> num("health") < 72);
		beat("meleeEnemies");
		// Each kill scores 100: the melee enemy drops one pickup, and ranged and fast bring the
		// score to 300.
		assertEquals(100, num("score"));
		assertEquals(1, list("pickups").size());
		beat("rangedEnemies");
		beat("fastEnemies");
		assertEquals(300, num("score"));
		// With all three gone, a new wave brings one melee enemy.
		waitFor("a new wave", 5000, () -> list("meleeEnemies").size() == 1);
	}

	@Test
	public void pickupsAreTakenWhenReached() {
		startFight();
		set("health", 40);
		set("power", 20);
		Vector pickups = list("pickups");
		// Three pickups of types 1, 2 and 3 at index 3 lie at x 44 on the player's row, and a
		// second type 1 at x 52.
		pickups.addElement(new int[] { 44, 79, 0, 1 });
		pickups.addElement(new int[] { 44, 79, 0, 2 });
		pickups.addElement(new int[] { 44, 79, 0, 3 });
		pickups.addElement(new int[] { 52, 79, 0, 1 });
		// Still at x 20 after the pause, the player has taken none.
		pause(300);
		assertEquals(4, pickups.size());
		// One step to x 24 takes the three at 44 but not the one at 52: health 40 to 60, power 20
		// to 24, score 0 to 150.
		act(RIGHT);
		waitFor("the pickups", 1000, () -> pickups.size() == 1);
		assertEquals(60, num("health"));
		assertEquals(24, num("power"));
		assertEquals(150, num("score"));
		// The second type 1 would give 80 but health stops at 72.
		act(RIGHT);
		waitFor("the second blood", 1000, () -> pickups.size() == 0);
		assertEquals(72, num("health"));
	}

	@Test
	public void bossesEndTheStagesAndTheThirdEndsTheGame() {
		startFight();
		int[] bossTypes = { 1, 2, 3 };
		int[] thresholds = { 3000, 8000, 14000 };
		for (int i = 0; i < 3; i++) {
			int stage = i + 1;
			assertEquals(stage, num("stage"));
			set("score", thresholds[i] - 100);
			beat("meleeEnemies");
			int[] boss = first("bigEnemies");
			assertEquals(bossTypes[i], boss[4]);
			int score = num("score");
			set("health", 40);
			beat("bigEnemies");
			// After each boss stageEvent reads 1, 3 and 5, and the boss is worth at least 300.
			assertEquals(2 * stage - 1, num("stageEvent"));
			assertTrue(num("score") >= score + 300);
			if (stage < 3) {
				waitFor("the next stage", 20000, () -> num("stage") == stage + 1);
				assertEquals(72, num("health"));
			}
		}
		// After the third boss the game ends at state 7, and KEY_NUM5 returns to the menu.
		waitFor("the ending", 25000, () -> num("state") == 7);
		press(Canvas.KEY_NUM5, "state");
		assertEquals(3, num("state"));
	}

	@Test
	public void losingCostsLivesThenTheGameIsOver() {
		startFight();
		set("health", 0);
		// Zero health with lives left costs one life and refills health to 72; with no lives the
		// game ends at state 8.
		waitFor("a life lost", 15000, () -> num("lives") == 1);
		assertEquals(72, num("health"));
		set("lives", 0);
		set("health", 0);
		waitFor("Game over", 15000, () -> num("state") == 8);
		press(Canvas.KEY_NUM5, "state");
		assertEquals(3, num("state"));
		// A new start gives back 2 lives and full health.
		startFight();
		assertEquals(2, num("lives"));
		assertEquals(72, num("health"));
	}

	@Test
	public void pauseFreezesTheFightAndHidingPausesIt() {
		startFight();
		int[] enemy = first("meleeEnemies");
		press(SOFT_LEFT, "paused");
		assertTrue(flag("paused"));
		// While paused, neither the enemy's x nor frameCounter moves.
		int x = enemy[0], frame = num("frameCounter");
		pause(500);
		assertEquals(x, enemy[0]);
		assertEquals(frame, num("frameCounter"));
		press(SOFT_LEFT, "paused");
		waitFor("the fight to go on", 1000, () -> num("frameCounter") != frame);
		Display display = Display.getDisplay(midlet);
		// Showing another screen pauses the game; coming back clears hidden but stays paused until
		// SOFT_LEFT.
		display.setCurrent(new Form("elsewhere"));
		waitFor("the game hidden", 2000, () -> flag("paused"));
		pause(3000);
		display.setCurrent(screen);
		waitFor("the game shown", 2000, () -> !flag("hidden"));
		int still = num("frameCounter");
		pause(500);
		assertEquals(still, num("frameCounter"));
		press(SOFT_LEFT, "paused");
		waitFor("the fight to go on", 1000, () -> num("frameCounter") != still);
	}

	@Test
	public void menuKeyAsksThenCancelsOrGoesToTheMenu() {
		startFight();
		act(DOWN);
		int[] enemy = first("meleeEnemies");
		// SOFT_RIGHT asks at state 10 and pauses; a second SOFT_RIGHT returns to state 4 with
		// playerY and the same enemy array kept, while SOFT_LEFT at the question goes to the menu.
		press(SOFT_RIGHT, "state");
		assertEquals(10, num("state"));
		assertTrue(flag("paused"));
		press(SOFT_RIGHT, "state");
		assertEquals(4, num("state"));
		assertFalse(flag("paused"));
		assertEquals(87, num("playerY"));
		assertEquals(enemy, list("meleeEnemies").elementAt(0));
		press(SOFT_RIGHT, "state");
		press(SOFT_LEFT, "state");
		assertEquals(3, num("state"));
	}
}
