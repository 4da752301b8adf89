/*
 * Shows reward definitions in a grid built from a static list. clearList() must run before
 * addToList() has any effect, because additions are ignored while the list is null. getElements()
 * hands that list to a new GridViewRewards when the window inflates. Closing with the button
 * restores the HUD action icons, and hide() also closes Guide.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class RewardList extends Window {

	public static RewardList instance;
	private static ArrayList<RewardDefinition> list;

	// Views
	private GridViewRewards rewards;
	private LinearLayout grid;
	private ImageView close;

	private RewardList() {
		super(SSActivity.getLayoutResourceID("reward_list"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}

	/**
	 * Ignored until clearList() has created the list.
	 */
	public static void addToList(RewardDefinition def) {
		if (list != null) {
			list.add(def);
		}
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardList();
			instance.inflate();
		}
	}

	/**
	 * The old list is emptied before being replaced, so anything still holding the old reference
	 * sees it empty.
	 */
	public static void clearList() {
		if (list != null) {
			list.clear();
		}
		list = new ArrayList<RewardDefinition>();
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RewardList.class.getName()));
	}

	public static void open() {
		if (isOpen()) {
			return;
		}

		checkInstance();

		instance.show();
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					SSActivity.hud.showActionIcons();
					SSActivity.hud.hideConfirmIcons();

					hide();
				}
			}
		});
	}

	@Override
	public void getElements() {
		View view = getView();
		// The grid receives the list as it stands when checkInstance() inflates a new window.
		rewards = new GridViewRewards(SSActivity.instance, list);
		grid = (LinearLayout)SSActivity.instance.findViewByName(view, "items");
		grid.addView(rewards);

		close = (ImageView)SSActivity.instance.findViewByName(view, "close_rewardlist");
	}

	/**
	 * Guide is closed before this window hides, and clearing the public static instance makes the
	 * next open() build a new grid.
	 */
	@Override
	public void hide() {
		Guide.close();
		super.hide();
		instance = null;
	}
}
