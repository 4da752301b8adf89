/*
 * Shows a single window with global or local high scores from SspGameLeaderboard in a one-column
 * grid, switched by two tabs. open() shows the loading panel and calls update(). update() shows a
 * login prompt when no one is logged in and the error panel for a flagged cheater. It re-polls
 * every 500 ms while loading is incomplete, and once loading is done it renders the tab held in
 * the static currentType. Because currentType outlives the instance, reopening the window returns
 * to the last tab. hide() also closes Guide and clears the static instance.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;

import managers.ApiManager;
import managers.WindowManager;

import ssp.SspGameLeaderboard;
import ssp.SspGameLeaderboard.Score;

public class Leaderboard extends Window
{

	/****************************************************************
	* PROPERTIES
	****************************************************************/

	public static enum Type {
		GLOBAL, LOCAL
	}

	public static Leaderboard	instance	= null;

	/**
	 * Static, so the selected tab is remembered across instances that hide() discards.
	 */
	private static Type			currentType	= Type.GLOBAL;

	private ImageView			close;
	private LinearLayout		container;
	private RelativeLayout		content;
	private RelativeLayout		error;
	/**
	 * Each list is refetched from SspGameLeaderboard every time its tab is shown, not cached
	 * between switches.
	 */
	private ArrayList<Score>	globalScores;
	private RelativeLayout		loading;
	private TextView			loginMessage;
	private ArrayList<Score>	localScores;
	private RelativeLayout		tabGlobal;
	private RelativeLayout		tabLocal;

	/****************************************************************
	* CONSTRUCTOR
	****************************************************************/

	private Leaderboard()
	{
		super(SSActivity.getLayoutResourceID("leaderboard"), AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	/****************************************************************
	* GAME SPECIFIC METHODS
	****************************************************************/

	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new Leaderboard();
			instance.inflate();
		}
	}

	/** Close the window if it exists **/
	public static void close()
	{
		if (instance != null)
		{
			instance.hide();
		}
	}

	/** Is the window open **/
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(Leaderboard.class.getName());
	}

	/** Open the window (will create an instance if needed) **/
	public static void open()
	{
		if (!isOpen())
		{
			checkInstance();
			// Starts in the loading state; update() later switches to the error or content panel.
			instance.error.setVisibility(View.GONE);
			instance.loading.setVisibility(View.VISIBLE);
			instance.content.setVisibility(View.GONE);
			instance.show();
			// update() runs after show() because its loaded branch only renders when isOpen() is
			// true, which needs WindowManager to report the window as visible.
			instance.update();
		}
	}

	private void showGlobal()
	{
		globalScores = SspGameLeaderboard.getGlobalHighScores();
		Leaderboard.currentType = Type.GLOBAL;
		tabGlobal.setBackgroundResource(SSActivity.getDrawableResourceID("tab"));
		tabLocal.setBackgroundResource(SSActivity.getDrawableResourceID("tab_inactive"));
		// Every tab switch discards the old grid and builds a new GridViewScores over the freshly
		// fetched list.
		this.container.removeAllViews();
		GridViewScores gridViewScores = new GridViewScores(SSActivity.instance, globalScores);
		this.container.addView(gridViewScores);
	}

	private void showLocal()
	{
		localScores = SspGameLeaderboard.getLocalHighScores();
		Leaderboard.currentType = Type.LOCAL;
		tabGlobal.setBackgroundResource(SSActivity.getDrawableResourceID("tab_inactive"));
		tabLocal.setBackgroundResource(SSActivity.getDrawableResourceID("tab"));
		container.removeAllViews();
		GridViewScores gridViewScores = new GridViewScores(SSActivity.instance, localScores);
		this.container.addView(gridViewScores);
	}

	/** Update the window **/
	private void update()
	{
		// User logged in
		if (SspGameLeaderboard.instance != null && SspGameLeaderboard.instance.isLoggedIn())
		{
			// Works through the static instance rather than this, so the delayed re-run acts on
			// whichever instance is current.
			instance.loginMessage.setVisibility(View.GONE);
		}
		// User not logged in
		else
		{

			instance.loginMessage.setVisibility(View.VISIBLE);
		}

		// The cheater test comes first, so a flagged player gets the error panel and no polling is
		// scheduled.
		if (ApiManager.isCheater())
		{
			instance.error.setVisibility(View.VISIBLE);
			instance.loading.setVisibility(View.GONE);
			instance.content.setVisibility(View.GONE);
		}
		else if (!SspGameLeaderboard.isLoadingComplete())
		{
			// The Handler posts to the calling thread's looper, and each run schedules the next
			// one until loading completes. Example: loading that finishes at 1.2 s is checked at
			// 0, 0.5, 1.0 and 1.5 s, and renders at 1.5 s.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Polling stops once the window is closed, because hide() nulls the instance
					// or the window is no longer visible.
					if (instance != null && Leaderboard.isOpen())
					{
						update();
					}
				}
			}, 500);
		}
		// Successfully loaded the leaderboard
		else
		{
			// Also guarded here, so a load that completes after the window closes draws nothing.
			if (instance != null && Leaderboard.isOpen())
			{
				if (currentType == Type.GLOBAL)
					instance.showGlobal();
				else
					instance.showLocal();
				instance.error.setVisibility(View.GONE);
				instance.loading.setVisibility(View.GONE);
				instance.content.setVisibility(View.VISIBLE);
			}
		}
	}

	/****************************************************************
	* OVERRIDDEN METHODS
	****************************************************************/

	@Override
	public void addListeners()
	{
		loginMessage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (hasFocus())
				{
					SspLoginCreateAccount.open();
				}
			}
		});
		tabGlobal.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (hasFocus())
				{
					// Tapping the already active tab does nothing, so it does not refetch.
					if (currentType != Type.GLOBAL)
						showGlobal();
				}
			}
		});
		tabLocal.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (hasFocus())
				{
					if (currentType != Type.LOCAL)
						showLocal();
				}
			}
		});
		// Close button
		this.close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (hasFocus())
				{
					// Show the action icons
					SSActivity.hud.showActionIcons();
					SSActivity.hud.hideConfirmIcons();
					hide();
				}
			}
		});
	}

	@Override
	public void getElements()
	{
		View v = this.getView();
		this.loginMessage = (TextView) SSActivity.instance.findViewByName(v, "login_message");
		this.tabGlobal = (RelativeLayout) SSActivity.instance.findViewByName(v, "tab_global");
		this.tabLocal = (RelativeLayout) SSActivity.instance.findViewByName(v, "tab_local");
		this.loading = (RelativeLayout) SSActivity.instance.findViewByName(v, "loading");
		this.content = (RelativeLayout) SSActivity.instance.findViewByName(v, "content");
		this.error = (RelativeLayout) SSActivity.instance.findViewByName(v, "error");
		this.container = (LinearLayout) SSActivity.instance.findViewByName(v, "container");
		this.close = (ImageView) SSActivity.instance.findViewByName(v, "close");
	}

	@Override
	public void hide()
	{
		// Guide is closed first, so it is not left over a window that is gone.
		Guide.close();
		super.hide();
		Leaderboard.instance = null;
	}

	/****************************************************************
	* INNER CLASSES
	****************************************************************/

	static class GridViewScores extends GridView
	{

		public GridViewScores(Context context, ArrayList<Score> list)
		{
			super(context);
			F.enableHardwareRendering(this);
			this.setSelector(new ColorDrawable(Color.TRANSPARENT));
			this.setCacheColorHint(0);
			this.setGravity(Gravity.FILL);
			// A single stretched column with 8 px between rows, a transparent selector so tapped
			// rows show no highlight, and a cache color hint of 0.
			this.setNumColumns(1);
			this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			this.setHorizontalSpacing(0);
			this.setVerticalSpacing(8);
			this.setAdapter(new ScoresAdapter(context, list));
		}

		public class ScoresAdapter extends BaseAdapter
		{

			ArrayList<Score>	list;

			public ScoresAdapter(Context context, ArrayList<Score> list)
			{
				this.list = list;
			}

			/** Returns how many view there are in the adapter
			 * @see android.widget.Adapter#getCount()
			 */
			public int getCount()
			{
				return list.size();
			}

			/** Ignores observer unregistration
			 * @see android.widget.BaseAdapter#unregisterDataSetObserver(android.database.DataSetObserver)
			 */
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer)
			{
			}

			/** Returns the item at that position
			 * @see android.widget.Adapter#getItem(int)
			 */
			public Object getItem(int position)
			{
				return position;
			}

			/** Returns the id of the item at the position
			 * @see android.widget.Adapter#getItemId(int)
			 */
			public long getItemId(int position)
			{
				return position;
			}

			/** Returns the view at that position
			 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View item = null;
				// A position outside the list, or a null list, returns null instead of a view.
				if (list != null && position >= 0 && position < list.size())
				{
					View view = convertView;
					if (convertView == null)
					{
						int layout = SSActivity.getLayoutResourceID("leaderboard_score");
						view = SSActivity.instance.inflate(layout);
					}
					TextView rank = (TextView) SSActivity.instance.findViewByName(view, "rank");
					TextView name = (TextView) SSActivity.instance.findViewByName(view, "name");
					TextView primaryscore = (TextView) SSActivity.instance.findViewByName(view, "primaryscore");
					TextView secondaryscore = (TextView) SSActivity.instance.findViewByName(view, "secondaryscore");

					setCustomFontToAllTextViews(view);
					// Fill the view with the correct data
					Score score = list.get(position);
					// A null score leaves every text field blank instead of showing stale values
					// from a recycled view.
					if (score == null)
					{
						name.setText("");
						rank.setText("");
						primaryscore.setText("");
						secondaryscore.setText("");
					}
					else
					{
						name.setText(score.getUsername() + "");
						rank.setText(score.getGameRank() + "");
						primaryscore.setText(F.numberFormat(score.getPrimaryScore(), false));
						secondaryscore.setText(F.numberFormat(score.getSecondaryScore(), false));
					}
					// The player's own row gets the highlighted background with white text. Every
					// other row is reset explicitly to the normal background and black text,
					// because a recycled view may still carry the highlight.
					if (score != null && score.isMe())
					{
						view.setBackgroundResource(SSActivity.getDrawableResourceID("leaderboard_score_highlighted"));
						rank.setTextColor(Color.WHITE);
						name.setTextColor(Color.WHITE);
						primaryscore.setTextColor(Color.WHITE);
						secondaryscore.setTextColor(Color.WHITE);
					}
					else
					{
						view.setBackgroundResource(SSActivity.getDrawableResourceID("leaderboard_score"));
						rank.setTextColor(Color.BLACK);
						name.setTextColor(Color.BLACK);
						primaryscore.setTextColor(Color.BLACK);
						secondaryscore.setTextColor(Color.BLACK);
					}

					item = view;
				}
				return item;
			}
		}
	}
}
