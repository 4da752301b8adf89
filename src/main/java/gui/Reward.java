/*
 * Queues reward popups and shows them one at a time, crediting the player as each one is
 * displayed. add() appends a RewardConfig to a static list in insertion order. check() takes the
 * head of that list only when no window is visible and passes it to show(), which fills the views
 * through update(). update() both renders the amounts and grants them, and it stamps lastShowed,
 * which the close button uses to ignore clicks for the first half second. hide() notifies the
 * reward's definition and clears the instance, so the next reward inflates a fresh window.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class Reward extends Window {

	private static Reward instance;
	/**
	 * Pending rewards in insertion order; static, so they survive hide(), and only check() removes
	 * them.
	 */
	private static ArrayList<RewardConfig> rewards = new ArrayList<RewardConfig>();
	/**
	 * Time in milliseconds of the last update(); 0 until a reward has been shown.
	 */
	private static long lastShowed = 0;
	
	// Views
	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;

	private TextView currency1Value;
	private TextView currency2Value;
	private TextView currency3Value;
	
	private ImageView image;
	private ImageView ribbon;
	private TextView close;
	private TextView title;
	
	private RewardConfig reward;

	private Reward() {
		super(SSActivity.getLayoutResourceID("reward"), false);
	}
	
	public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound) {
		RewardConfig config = new RewardConfig(def, name, bitmap, level, cash, gold, diamonds, xp, enableSound);
		rewards.add(config);
	}
	
	/**
	 * Overload without diamonds; it passes 0, which update() skips.
	 */
	public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long xp, boolean enableSound) {
		RewardConfig config = new RewardConfig(def, name, bitmap, level, cash, gold, 0, xp, enableSound);
		rewards.add(config);
	}
	
	/**
	 * Shows at most one reward per call, and only when no window is visible, so queued rewards
	 * appear one after another over later calls.
	 */
	public static boolean check() {
		if (rewards.size() == 0 || WindowManager.isAnyWindowVisible()) {
			return false;
		}
		else {
			RewardConfig config = rewards.remove(0);
			show(config);
			return true;
		}
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Reward();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(Reward.class.getName()));
	}
	
	/**
	 * Returns without change if the window is already open; otherwise the reward is stored on the
	 * instance before update() reads it.
	 */
	public static void show(RewardConfig reward) {
		if (isOpen()) {
			return;
		}
		checkInstance();
		
		instance.reward = reward;
		instance.update();
		instance.show();
	}
	
	/**
	 * Packs the positive amounts into the first free rows, in the order cash, gold, diamonds, xp.
	 * For example, cash 0, gold 50 and xp 20 put gold in row 0 and xp in row 1, leaving rows 2 and
	 * 3 at -1. Only three rows are displayed, so when all four amounts are positive the xp row is
	 * not shown, though all four are still credited.
	 */
	private void update() {
		if (reward == null) {
			return;
		}
		title.setText(reward.name);
		
		// Each row holds an amount and its drawable id; -1 marks an unused row.
		long[][] values = new long[][] {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
		int index = 0;
		if (reward.cash > 0) {
			values[index][0] = reward.cash;
			values[index][1] = SSActivity.getDrawableResourceID("cash_small");
			index += 1;
		}
		if (reward.gold > 0) {
			values[index][0] = reward.gold;
			values[index][1] = SSActivity.getDrawableResourceID("gold_small");
			index += 1;
		}
		if (reward.diamonds > 0) {
			values[index][0] = reward.diamonds;
			values[index][1] = SSActivity.getDrawableResourceID("diamond_small");
			index += 1;
		}
		if (reward.xp > 0) {
			values[index][0] = reward.xp;
			values[index][1] = SSActivity.getDrawableResourceID("xp_small");
			index += 1;
		}
		// An unused row hides both its image and its text, so values from a previous reward do not
		// stay visible.
		if (values[0][0] >= 0) {
			currency1Value.setText(F.numberFormat(values[0][0], false));
			currency1Image.setImageResource((int)values[0][1]);
			currency1Value.setVisibility(View.VISIBLE);
			currency1Image.setVisibility(View.VISIBLE);
		}
		else {
			currency1Image.setVisibility(View.GONE);
			currency1Value.setVisibility(View.GONE);
		}
		if (values[1][0] >= 0) {
			currency2Value.setText(F.numberFormat(values[1][0], false));
			currency2Image.setImageResource((int)values[1][1]);
			currency2Value.setVisibility(View.VISIBLE);
			currency2Image.setVisibility(View.VISIBLE);
		}
		else {
			currency2Image.setVisibility(View.GONE);
			currency2Value.setVisibility(View.GONE);
		}
		if (values[2][0] >= 0) {
			currency3Value.setText(F.numberFormat(values[2][0], false));
			currency3Image.setImageResource((int)values[2][1]);
			currency3Value.setVisibility(View.VISIBLE);
			currency3Image.setVisibility(View.VISIBLE);
		}
		else {
			currency3Image.setVisibility(View.GONE);
			currency3Value.setVisibility(View.GONE);
		}

		// Reached through show(), so instance is set here and the bitmap goes through
		// setDirtyBitmap.
		if (instance != null) {
			instance.setDirtyBitmap(image, reward.bitmap);
		}
		else {
			image.setImageBitmap(reward.bitmap);
		}
		ribbon.setImageResource(SSActivity.getDrawableResourceID("reward"));
		
		if (reward.enableSound) {
			SSActivity.game.playApplauseSound();
		}
		// Amounts are credited when the reward is shown, not when add() queues it; zero amounts
		// are passed through as well.
		SSActivity.game.addCash(reward.cash, false);
		SSActivity.game.addGold(reward.gold, false);
		SSActivity.game.addDiamonds(reward.diamonds, false);
		SSActivity.game.addXP(reward.xp);

		// Starts the half-second period during which the close button ignores clicks.
		lastShowed = System.currentTimeMillis();

		SSActivity.trackGameEvent("Reward received", reward.def.getKey() + " (level " + reward.level + ")");
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes only when more than 500 ms have passed since update() and the
				// window has focus.
				if (System.currentTimeMillis() - lastShowed > 500 && hasFocus()) {
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View view = getView();
		currency1Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency1_image");
		currency2Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency2_image");
		currency3Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency3_image");

		currency1Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency1_amount");
		currency2Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency2_amount");
		currency3Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency3_amount");

		image = (ImageView)SSActivity.instance.findViewByName(view, "reward_image");
		ribbon = (ImageView)SSActivity.instance.findViewByName(view, "reward_ribbon");
		close = (TextView)SSActivity.instance.findViewByName(view, "reward_close");
		title = (TextView)SSActivity.instance.findViewByName(view, "reward_title");
	}
	
	/**
	 * The definition's onHide() runs before the reward is cleared; a null reward or definition
	 * skips that callback.
	 */
	@Override
	public void hide() {
		super.hide();
		
		if (reward != null && reward.def != null) {
			reward.def.onHide();
		}
		reward = null;
		
		instance = null;
	}
	
	/**
	 * Holds the values of one queued reward; its fields are public and read directly by update().
	 */
	static class RewardConfig {
		public RewardDefinition def;
		public String name;
		public Bitmap bitmap;
		public int level;
		public long cash;
		public long gold;
		public long diamonds;
		public long xp;
		public boolean enableSound;
		
		public RewardConfig(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound) {
			this.def = def;
			this.name = name;
			this.bitmap = bitmap;
			this.level = level;
			this.cash = cash;
			this.gold = gold;
			this.diamonds = diamonds;
			this.xp = xp;
			this.enableSound = enableSound;
		}
		
		/**
		 * Diamonds and the definition are not included in this text.
		 */
		public String toString() {
			return "name: " + name + ", level: " + level + ", xp: " + xp + ", cash: " + cash + ", gold: " + gold;
		}
	}
}
