/*
 * Shows one reward definition's progress toward its next level: name, progress text and bar,
 * image, an optional action button and up to three next-level amounts. open() stores the
 * definition in a static field, fills the views with update() and shows the window, then marks the
 * definition as shown. The first time a definition is marked shown, the game's quests are cleared.
 * hide() closes Guide and clears both static fields, so update() must only run between open() and
 * hide().
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import managers.WindowManager;

public class RewardProgress extends Window {

	private static RewardProgress instance;
	/**
	 * Set by open() and read by update(); null again after hide().
	 */
	private static RewardDefinition reward;

	// Views
	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;
	private TextView  currency1Value;
	private TextView  currency2Value;
	private TextView  currency3Value;
	private ImageView image;
	private TextView title;
	private TextView progressValue;
	private ProgressBar progressbar;
	private ImageView close;

	private RewardProgress() {
		super(SSActivity.getLayoutResourceID("reward_progress"), AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardProgress();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RewardProgress.class.getName()));
	}

	/**
	 * Returns early for a null definition or an already open window, so a visible window keeps its
	 * current reward.
	 */
	public static void open(RewardDefinition _reward) {
		if (isOpen() || _reward == null) {
			return;
		}

		reward = _reward;

		checkInstance();
		instance.update();
		instance.show();

		// isShown() is read before setShown(true), so clearQuests() runs only the first time a
		// given definition is opened.
		boolean wasShown = reward.isShown();
		reward.setShown(true);
		if (!wasShown) {
			SSActivity.game.clearQuests();
		}
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	@Override
	public void getElements() {
		View view = getView();
		close = (ImageView)SSActivity.instance.findViewByName(view, "close");
		progressbar = (ProgressBar)SSActivity.instance.findViewByName(view, "progressbar");
		image = (ImageView)SSActivity.instance.findViewByName(view, "reward_item_image");
		title = (TextView)SSActivity.instance.findViewByName(view, "reward_item_title");
		progressValue = (TextView)SSActivity.instance.findViewByName(view, "reward_progress_value");

		currency1Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency1_image");
		currency2Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency2_image");
		currency3Image = (ImageView)SSActivity.instance.findViewByName(view, "reward_currency3_image");

		currency1Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency1_amount");
		currency2Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency2_amount");
		currency3Value = (TextView)SSActivity.instance.findViewByName(view, "reward_currency3_amount");
	}

	@Override
	public void hide() {
		Guide.close();
		super.hide();
		instance = null;
		reward = null;
	}

	/**
	 * Reads everything from the static reward field, which open() sets just before calling this.
	 */
	public void update() {
		View.OnClickListener buttonListener = reward.getButtonListener();
		String buttonText = reward.getButtonText();
		// The button is made visible only when both a listener and a text are given; otherwise it
		// keeps the visibility it already has.
		if (buttonListener != null && buttonText != null) {
			View view = getView();
			TextView buttonView = (TextView)SSActivity.instance.findViewByName(view, "button");
			buttonView.setText(buttonText);
			buttonView.setOnClickListener(buttonListener);
			buttonView.setVisibility(View.VISIBLE);
		}
		Bitmap bitmap = reward.getBitmap();
		long nextLevelCash = reward.getNextLevelCash();
		long nextLevelGold = reward.getNextLevelGold();
		long nextLevelDiamonds = reward.getNextLevelDiamonds();
		long nextLevelXP = reward.getNextLevelXP();
		
		title.setText(reward.getName());
		progressValue.setText(reward.getProgressAsString());
		progressbar.setProgress(reward.getProgressRelative(10000L));

		// Reached through open(), so instance is set here and the bitmap goes through
		// setDirtyBitmap.
		if (instance != null) {
			instance.setDirtyBitmap(image, bitmap);
		}
		else {
			image.setImageBitmap(bitmap);
		}

		// Uses the same packing as Reward: positive amounts fill rows in the order cash, gold,
		// diamonds, xp. For example, diamonds 5 and xp 100 alone put diamonds in row 0 and xp in
		// row 1, and the third slot is hidden. Only three slots are displayed, so a fourth
		// positive amount is not shown.
		long[][] values = new long[][] {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
		int index = 0;
		if (nextLevelCash > 0) {
			values[index][0] = nextLevelCash;
			values[index][1] = SSActivity.getDrawableResourceID("cash_small");
			index += 1;
		}
		if (nextLevelGold > 0) {
			values[index][0] = nextLevelGold;
			values[index][1] = SSActivity.getDrawableResourceID("gold_small");
			index += 1;
		}
		if (nextLevelDiamonds > 0) {
			values[index][0] = nextLevelDiamonds;
			values[index][1] = SSActivity.getDrawableResourceID("diamond_small");
			index += 1;
		}
		if (nextLevelXP > 0) {
			values[index][0] = nextLevelXP;
			values[index][1] = SSActivity.getDrawableResourceID("xp_small");
			index += 1;
		}
		// An unused row hides both its image and its text, so no slot shows a stale value.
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
	}
}
