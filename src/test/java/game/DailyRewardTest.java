package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import gui.DailyReward;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the tutorial and five played minutes the daily reward shows on a first day and pays
 * day 1; a reward due within a day pays the next day, one overdue by more than a day starts the
 * streak again, a new round pays more, and nothing is paid before it is due or in the first
 * minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {
	@Test
	public void firstDayPaysAndTheStreakGrowsOrStartsAgain() throws Exception {
		Player.start();
		Player.skipTutorial();
		Game.dcm.setGameStateProperty("totalMinutesPlayed", 6);

		long cash = GameState.getAmountCash();
		Player.waitFor(DailyReward::isOpen, 60000);
		assertEquals(cash + 10000, GameState.getAmountCash());
		assertEquals("1", Game.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
		long next = F.toLong(Game.dcm.getGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP"), 0);
		assertTrue(Math.abs(F.getSecondsDiff(F.getYYYYMMDDHHSS(86400), next)) < 60);
		Player.click(R.id.daily_reward_thank_you);
		assertFalse(DailyReward.isOpen());

		// Not due yet.
		assertFalse(check());

		// Due two hours ago: day 2.
		due(-2 * 3600);
		cash = GameState.getAmountCash();
		assertTrue(check());
		assertEquals(cash + 25000, GameState.getAmountCash());
		assertEquals("2", Game.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
		Player.click(R.id.daily_reward_thank_you);

		// Due 30 hours ago: the streak starts again at day 1.
		due(-30 * 3600);
		cash = GameState.getAmountCash();
		assertTrue(check());
		assertEquals(cash + 10000, GameState.getAmountCash());
		assertEquals("1", Game.dcm.getGameStateProperty("DAILY_REWARD_DAYS"));
		Player.click(R.id.daily_reward_thank_you);

		// Day 10 is the gold day of the second round: 2 gold more than day 5.
		Game.dcm.setGameStateProperty("DAILY_REWARD_DAYS", 9);
		due(-2 * 3600);
		long gold = GameState.getAmountGold();
		assertTrue(check());
		assertEquals(gold + 4, GameState.getAmountGold());
		Player.click(R.id.daily_reward_thank_you);

		// Five minutes played or less: nothing, even when due.
		Game.dcm.setGameStateProperty("totalMinutesPlayed", 5);
		due(-2 * 3600);
		assertFalse(check());
	}

	private static void due(int seconds) {
		Game.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS(seconds));
	}

	/**
	 * Runs the check as the popup queue does, without its 30-second wait.
	 */
	private static boolean check() throws Exception {
		Field alert = DailyReward.class.getDeclaredField("checkAlert");
		alert.setAccessible(true);
		alert.set(null, null);
		return DailyReward.check();
	}
}
