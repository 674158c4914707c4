/*
 * Checks that no fight runs behind the menu: after three idle seconds it has no enemies and full
 * lives and health, and Start brings one enemy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuIdleTest extends GameHarness {

	@Test
	public void noFightIsPlayedAtTheMenuUntilStart() {
		toMenu();
		pause(3000);
		assertEquals(3, num("state"));
		assertEquals(0, list("meleeEnemies").size());
		assertEquals(72, num("health"));
		assertEquals(2, num("lives"));
		startFight();
		waitFor("the first enemy", 2000, () -> list("meleeEnemies").size() == 1);
	}
}
