package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.Tile;

import gui.ConstructionOption;
import gui.Reward;

import java.lang.reflect.Field;

import managers.ObjectManager;
import managers.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A built road counts toward its achievement, whose popup pays its cash and XP when shown;
 * building the fountain pays the gold building reward; a count that crosses two levels at once
 * pays each level in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementRewardTest {
	@Test
	public void countersReachLevelsAndThePopupsPay() throws Exception {
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_road);
		Tile tile = Game.grid.getTile(14, 14);
		Player.tapScene(tile.getCenterPixelX(), tile.getCenterPixelY());
		Player.shown(R.id.button_ok).performClick();
		snapshot();
		assertEquals("1", Game.dcm.getGameStateProperty("roadsBuilt"));
		assertEquals("1", Game.dcm.getGameStateProperty("roadsBuilt.level"));
		RewardDefinition roads = RewardDefinition.get(RewardDefinition.ROADS_BUILT);
		expectPopup(plural(R.plurals.reward_roads_built, roads.getValue(1)), roads.getCashReward(1), 0, roads.getXpReward(1));

		// The fountain, the free build's gold building, once level 11 allows it, built from its
		// construction window: facilities, the fountain and decorations count.
		Field xp = GameState.class.getDeclaredField("xp");
		xp.setAccessible(true);
		xp.setLong(null, LevelDefinition.getXpNeededForLevel(11));
		ConstructionOption.open("fountain");
		Player.click(R.id.button_ok);
		Player.shown(R.id.button_ok).performClick();
		snapshot();
		assertEquals("1", Game.dcm.getGameStateProperty("fountainBuilt"));
		RewardDefinition facilities = RewardDefinition.get(RewardDefinition.FACILITIES_BUILT);
		expectPopup(plural(R.plurals.reward_facilities_built, 1), facilities.getCashReward(1), 0, facilities.getXpReward(1));
		expectPopup(Player.game.getString(R.string.reward_build_a_specific_building, ObjectManager.getName("fountain")), 0, 2, 50);
		RewardDefinition decorations = RewardDefinition.get(RewardDefinition.DECORATION_BUILT);
		expectPopup(plural(R.plurals.reward_decorations_built, 1), decorations.getCashReward(1), 0, decorations.getXpReward(1));

		// From 1 to 50 roads: levels 2 and 3, one popup each.
		RewardManager.roadsBuilt(49);
		snapshot();
		assertEquals("3", Game.dcm.getGameStateProperty("roadsBuilt.level"));
		expectPopup(plural(R.plurals.reward_roads_built, roads.getValue(2)), roads.getCashReward(2), roads.getGoldReward(2), roads.getXpReward(2));
		expectPopup(plural(R.plurals.reward_roads_built, roads.getValue(3)), roads.getCashReward(3), roads.getGoldReward(3), roads.getXpReward(3));
	}

	private static String plural(int id, long value) {
		return Player.game.getResources().getQuantityString(id, (int) value, (int) value);
	}

	/**
	 * Waits for the next reward popup, checks its title and what it paid on showing, and closes it.
	 */
	private static void expectPopup(String title, long cash, long gold, long xp) {
		Player.waitFor(Reward::isOpen, 60000);
		assertEquals(title, Player.text(R.id.reward_title));
		assertEquals(cashBefore + cash, GameState.getAmountCash());
		assertEquals(goldBefore + gold, GameState.getAmountGold());
		assertEquals(xpBefore + xp, GameState.getAmountXP());
		Player.idle(600);
		Player.shown(R.id.reward_close).performClick();
		assertFalse(Reward.isOpen());
		snapshot();
	}

	private static long cashBefore, goldBefore, xpBefore;

	/**
	 * Keeps the balances before the next popup shows: popups show only while the main looper
	 * runs.
	 */
	private static void snapshot() {
		cashBefore = GameState.getAmountCash();
		goldBefore = GameState.getAmountGold();
		xpBefore = GameState.getAmountXP();
	}
}
