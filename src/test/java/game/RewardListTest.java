package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.RewardDefinition;

import gui.Reward;
import gui.RewardList;
import gui.Tutorial;

import java.util.ArrayList;

import managers.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's rewards button lists every reward still to reach, each with its progress and
 * next payout; a reward done to its top level leaves the list, one with progress shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardListTest {
	@Test
	public void rewardListShowsEachOpenRewardWithItsProgress() throws Exception {
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);
		Player.click(R.id.tutorial_button);

		ArrayList<String> rows = open();
		ArrayList<String> expected = new ArrayList<>();
		for (RewardDefinition r : RewardDefinition.getAll())
			if (r.isVisibleInRewardsListWindow())
				expected.add(r.getName() + " 0/" + r.getNextValue() + " " + F.numberFormat(r.getNextLevelCash(), false));
		assertEquals(expected, rows);
		Player.click(R.id.close_rewardlist);

		// Demolitions done to the top level leave the list; five roads show their progress.
		RewardDefinition demolish = RewardDefinition.get(RewardDefinition.DEMOLISH);
		demolish.skip();
		RewardManager.roadsBuilt(5);
		Player.waitFor(() -> {
			Reward.close();
			return !managers.WindowManager.isAnyWindowVisible();
		}, 60000);
		RewardDefinition roads = RewardDefinition.get(RewardDefinition.ROADS_BUILT);
		rows = open();
		assertEquals(expected.size() - 1, rows.size());
		assertFalse(rows.toString().contains(demolish.getName()));
		assertTrue(rows.contains(roads.getName() + " 5/10 " + F.numberFormat(roads.getNextLevelCash(), false)));
	}

	/**
	 * Opens the list from the HUD and reads its rows: title, progress and cash.
	 */
	private static ArrayList<String> open() {
		Player.click(R.id.button_rewards);
		assertTrue(RewardList.isOpen());
		GridView grid = (GridView) ((ViewGroup) Player.shown(R.id.items)).getChildAt(0);
		ListAdapter adapter = grid.getAdapter();
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, grid);
			rows.add(text(row, R.id.reward_item_title) + " " + text(row, R.id.reward_progress) + " " + text(row, R.id.reward_item_amount_cash));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
