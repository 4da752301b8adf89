package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.soldarix.cigbasis.R;

import definitions.RewardDefinition;

import gui.Reward;
import gui.RewardProgress;

import managers.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the tutorial the HUD shows six quests marked new; a tap opens the quest's progress
 * and next payout and clears its mark for good; reaching a level marks it new again, and the
 * quest with the most progress moves to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest {
	@Test
	public void questStripOpensProgressAndMarksNewLevels() throws Exception {
		Player.start();
		Player.skipTutorial();
		ViewGroup quests = (ViewGroup) Player.view(R.id.quests);
		Player.waitFor(() -> quests.isShown() && quests.getChildCount() == 6, 60000);
		RewardDefinition roads = RewardDefinition.get(RewardDefinition.ROADS_BUILT);
		assertEquals(roads, RewardDefinition.getAllSorted().get(0));
		for (int i = 0; i < 6; i++)
			assertTrue(isNew(quests, i));

		quests.getChildAt(0).performClick();
		Player.idle(300);
		assertTrue(RewardProgress.isOpen());
		assertEquals(roads.getName(), Player.text(R.id.reward_item_title));
		assertEquals("0/1", Player.text(R.id.reward_progress_value));
		assertEquals(common.F.numberFormat(roads.getNextLevelCash(), false), Player.text(R.id.reward_currency1_amount));
		assertEquals("1", Game.dcm.getGameStateProperty("ROADS_BUILT_level_0_isShown"));
		Player.click(R.id.close);
		Player.waitFor(() -> quests.getChildCount() == 6 && !isNew(quests, 0), 60000);

		// Five roads reach level 1, seven decorations go further: decorations lead, roads follow,
		// and both are marked new on their new level.
		RewardManager.roadsBuilt(5);
		RewardDefinition decorations = RewardDefinition.get(RewardDefinition.DECORATION_BUILT);
		decorations.setCurrentValue(7);
		closeRewards(() -> RewardDefinition.getAllSorted().get(0) == decorations && RewardDefinition.getAllSorted().get(1) == roads
				&& quests.getChildCount() == 6 && isNew(quests, 0) && isNew(quests, 1));
	}

	private static boolean isNew(ViewGroup quests, int i) {
		return quests.getChildAt(i).findViewById(R.id.quest_exclamationmark).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits for the strip's condition, closing the reward popups meanwhile.
	 */
	private static void closeRewards(java.util.function.BooleanSupplier condition) {
		Player.waitFor(() -> {
			Reward.close();
			return condition.getAsBoolean();
		}, 60000);
	}
}
