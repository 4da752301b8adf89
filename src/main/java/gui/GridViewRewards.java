/*
 * Shows a list of reward definitions as a single-column grid, with one reward_item row per
 * definition. The grid builds its own RewardsAdapter from the list given to the constructor. The
 * adapter binds each row by finding its child views by name through SSActivity. It fills in the
 * title, the progress text and bar, and four next-level amounts formatted with F.numberFormat. An
 * amount of zero or less hides both its text and its icon, and the row image goes through
 * RewardList's dirty-bitmap call when a RewardList instance exists.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

class GridViewRewards extends GridView
{
	/**
	 * Sets up hardware rendering through F and a transparent selector and cache colour hint, so
	 * touched or scrolled rows show no highlight or tint. It also sets a single full-width column
	 * with 8 px between rows.
	 */
	public GridViewRewards(Context context, ArrayList<RewardDefinition> rewardDefinitions)
	{
		super(context);
		
		F.enableHardwareRendering(this);
		this.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setGravity(Gravity.FILL);
		this.setNumColumns(1);
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setHorizontalSpacing(0);
		this.setVerticalSpacing(8);

		this.setAdapter(new RewardsAdapter(context, rewardDefinitions));
	}
	
	public class RewardsAdapter extends BaseAdapter
	{
	    /**
	     * The caller's list itself is held, so later changes to it show up on the next getCount
	     * and getView.
	     */
	    ArrayList<RewardDefinition> list;
	    
		public RewardsAdapter(Context Context, ArrayList<RewardDefinition> list)
		{
		    this.list = list;
		}
		
		public int getCount()
		{
			return list.size();
		}
		
		public Object getItem(int id)
		{
			return id;
		}
		
		public long getItemId(int pos)
		{
			return pos;
		}
		
		public View getView(int pos, View view, ViewGroup parent)
		{
			// A null list, or a position outside 0 to size-1, yields no view instead of an
			// exception.
			if(list == null || pos < 0 || pos >= list.size()) return null;
			
			if(view == null)
			{
				// A row is inflated only when no recycled view is passed in; a recycled row has
				// every text and visibility set again below, so nothing from its previous reward
				// remains.
				view = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("reward_item"));
			}
			
			View rewardCashImage = SSActivity.instance.findViewByName(view, "reward_item_cash_image");
			View rewardGoldImage = SSActivity.instance.findViewByName(view, "reward_item_gold_image");
			View rewardDiamondsImage = SSActivity.instance.findViewByName(view, "reward_item_diamonds_image");
			View rewardXpImage = SSActivity.instance.findViewByName(view, "reward_item_xp_image");
			
			ProgressBar progress = (ProgressBar)SSActivity.instance.findViewByName(view, "progressbar");
			ImageView rewardImage = (ImageView)SSActivity.instance.findViewByName(view, "reward_item_image");
			TextView rewardTitle = (TextView)SSActivity.instance.findViewByName(view, "reward_item_title");
			TextView rewardProgress = (TextView)SSActivity.instance.findViewByName(view, "reward_progress");
			TextView rewardCashAmount = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_cash");
			TextView rewardGoldAmount = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_gold");
			TextView rewardDiamondsAmount = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_diamonds");
			TextView rewardXpAmount = (TextView)SSActivity.instance.findViewByName(view, "reward_item_amount_xp");
			
			Window.setCustomFontToAllTextViews(view);
			
			RewardDefinition rewardGoal = list.get(pos);
			Bitmap bitmap = rewardGoal.getBitmap();
			
			rewardTitle.setText(rewardGoal.getName());
			rewardProgress.setText(rewardGoal.getProgressAsString());
			// The progress is requested relative to 10000 and passed straight to setProgress, so
			// it is read against whatever maximum the reward_item progress bar declares.
			progress.setProgress(rewardGoal.getProgressRelative(10000L));
			rewardCashAmount.setText(F.numberFormat(rewardGoal.getNextLevelCash(), false));
			rewardGoldAmount.setText(F.numberFormat(rewardGoal.getNextLevelGold(), false));
			rewardDiamondsAmount.setText(F.numberFormat(rewardGoal.getNextLevelDiamonds(), false));
			rewardXpAmount.setText(F.numberFormat(rewardGoal.getNextLevelXP(), false));
			
			// While the RewardList window exists, the bitmap goes through its setDirtyBitmap;
			// otherwise it is set on the ImageView directly.
			if(RewardList.instance != null)
			{
				RewardList.instance.setDirtyBitmap(rewardImage, bitmap);
			}
			else
			{
				rewardImage.setImageBitmap(bitmap);
			}
			
			// Hide rewards which are 0 so not all are shown
			rewardCashAmount.setVisibility(rewardGoal.getNextLevelCash() > 0 ? View.VISIBLE : View.GONE);
			rewardGoldAmount.setVisibility(rewardGoal.getNextLevelGold() > 0 ? View.VISIBLE : View.GONE);
			rewardDiamondsAmount.setVisibility(rewardGoal.getNextLevelDiamonds() > 0 ? View.VISIBLE : View.GONE);
			rewardXpAmount.setVisibility(rewardGoal.getNextLevelXP() > 0 ? View.VISIBLE : View.GONE);
			
			// The icons use the same greater-than-zero test as the amounts, so each amount and its
			// icon appear or hide together.
			rewardCashImage.setVisibility(rewardGoal.getNextLevelCash() > 0 ? View.VISIBLE : View.GONE);
			rewardGoldImage.setVisibility(rewardGoal.getNextLevelGold() > 0 ? View.VISIBLE : View.GONE);
			rewardDiamondsImage.setVisibility(rewardGoal.getNextLevelDiamonds() > 0 ? View.VISIBLE : View.GONE);
			rewardXpImage.setVisibility(rewardGoal.getNextLevelXP() > 0 ? View.VISIBLE : View.GONE);
			
			return view;
		}
		
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// Observers are intentionally never unregistered
		}
	};
}
