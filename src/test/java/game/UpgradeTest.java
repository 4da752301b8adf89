package game;

import static org.junit.Assert.assertEquals;

import com.soldarix.cigbasis.R;

import common.Alert;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building window's upgrade option charges the upgrade's cash, grants its XP and starts
 * the upgrade; when its time is up the building stands one level higher, saved.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	@Test
	public void upgradeRaisesTheLevelWhenItsTimeIsUp() {
		Player.start();
		Player.skipTutorial();
		StaticUnit church = Player.place("church", 12, 12, 3);

		Player.tap(church);
		long cash = GameState.getAmountCash(), xp = GameState.getAmountXP();
		// Checked before the game runs on: the first upgrade's achievement pays XP and cash.
		Player.shown(R.id.option1).performClick();
		assertEquals(4, church.getState());
		assertEquals(cash - church.getUpgradeCostCash(), GameState.getAmountCash());
		assertEquals(xp + church.getUpgradeXP(), GameState.getAmountXP());
		assertEquals("4", Player.saved("SELECT state FROM objects WHERE id = ?", "" + church.getId()));

		church.setUpgradeTimer(Alert.setRelativeExpirationSeconds(0));
		Player.waitClosingPopups(() -> church.getState() == 3, 60000);
		assertEquals(1, church.getCurrentUpgradeLevel());
		assertEquals("1", Player.saved("SELECT currentLevel FROM objects WHERE id = ? AND state = 3", "" + church.getId()));
	}
}
