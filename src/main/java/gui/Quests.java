/*
 * Layout that shows tiles for the first six rewards in RewardDefinition.getAllSorted order and
 * rebuilds them only when that set of keys changes. update does nothing while the loading screen
 * is up, compares the new keys with the last rendered ones ignoring case, and on a change replaces
 * every child view. Tapping a tile opens RewardProgress for an available reward, or otherwise
 * posts another update. The rendered keys live in a static list shared by every instance.
 */
package gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarix.cigbasis.R;

import definitions.RewardDefinition;

import engine.SSActivity;

import game.Game;

import java.util.ArrayList;

import managers.WindowManager;

public class Quests extends LinearLayout {

	/**
	 * Keys of the tiles last built; isDifferent compares against it on each update.
	 */
	private static ArrayList<String> list = new ArrayList<String>();
	
	public Quests(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Quests(Context context) {
		super(context);
	}
	

	/**
	 * Empties the list so the next update rebuilds, unless the new list is empty too, since two
	 * empty lists compare equal.
	 */
	public static void clear() {
		list.clear();
	}
	
	/**
	 * Null or a size mismatch counts as different; otherwise keys are compared in order ignoring
	 * case, so ["a","B"] and ["A","b"] count as equal.
	 */
	private static boolean isDifferent(ArrayList<String> oldList, ArrayList<String> newList) {
		boolean result = true;
		
		if (oldList == null || newList == null) {
			result = true;
		} else if (oldList.size() != newList.size()) {
			result = true;
		} else {
			result = false;
			
			for (int i = 0; i < oldList.size(); i++) {
				if (!oldList.get(i).equalsIgnoreCase(newList.get(i))) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	public void update() {
		if(!SSActivity.isLoadingscreenVisible()) {
			// collect the keys of the first six rewards
			ArrayList<String> newList = new ArrayList<String>();
			
			for (RewardDefinition reward : RewardDefinition.getAllSorted()) {
				// The loop walks every reward but keeps only the first six keys.
				if (newList.size() < 6) {
					newList.add(reward.getKey());
				}
			}
			
			// check it is a different list than in the previous update
			if (isDifferent(list, newList)) {
				// Stored before rebuilding, so a key whose definition is missing is still
				// remembered and adds no tile.
				list = newList;
				
				// remove all quests
				this.removeAllViews();
				
				// add all quests again
				LayoutInflater inflater = (LayoutInflater) Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
				for (int i = 0; i < list.size(); i++) {
					final RewardDefinition reward = RewardDefinition.get(list.get(i));
					
					if (reward != null) {
						final View view = inflater.inflate(R.layout.quest, null);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Taps are ignored while any window is visible.
								if (!WindowManager.isAnyWindowVisible()) {
									// only when the window is not open already
									if (reward.isAvailable()) {
										RewardProgress.open(reward);
									} else {
										// The update is posted rather than run inside the click,
										// and it rebuilds only if the first six keys have changed.
										final Handler handler = new Handler();
										handler.post(new Runnable() {
											@Override
											public void run() {
												update();
											}
										});
									}
								}
							}
						});
						
						final ImageView image = (ImageView) view.findViewById(R.id.quest_image);
						final ImageView fullSizeImage = (ImageView) view.findViewById(R.id.quest_image_full_size);
						final ImageView exclamationmark = (ImageView) view.findViewById(R.id.quest_exclamationmark);
						
						// The bitmap goes into one of the two image views and the other is set to
						// transparent.
						if (reward.useBackgroundInBitmap()) {
							fullSizeImage.setImageResource(R.drawable.transparent);
							image.setImageBitmap(reward.getSmallBitmap());
						} else {
							image.setImageResource(R.drawable.transparent);
							fullSizeImage.setImageBitmap(reward.getSmallBitmap());
						}
						
						// The exclamation mark stays visible until the reward reports it has been
						// shown.
						if (reward.isShown()) {
							exclamationmark.setVisibility(View.GONE);
						} else {
							exclamationmark.setVisibility(View.VISIBLE);
						}
						
						this.addView(view);
					}
				}
			}
		}
	}
}
