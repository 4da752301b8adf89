/*
 * Shows a single window with a grid of the game's available languages. Each cell shows a drawable
 * named "lang_" plus the lowercased code, and the language name written in that language.
 * Selecting a cell hides this window, closes all windows, and then sets the activity locale to the
 * code at that position. hide() clears the adapter and the static instance, so the next open()
 * builds and inflates a new window.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import java.util.Locale;

import managers.WindowManager;

public class LanguageSelector extends Window
{
	/****************************************************************
	* PROPERTIES
	****************************************************************/

	private static LanguageSelector	instance	= null;

	private LanguageAdapter			adapter;
	private View					close;
	private GridView				grid;

	/****************************************************************
	* CONSTRUCTORS
	****************************************************************/

	private LanguageSelector()
	{
		// The layout is looked up by name at runtime rather than through a generated R constant.
		super(SSActivity.getLayoutResourceID("language_selector"), false);
	}

	/****************************************************************
	* METHODS
	****************************************************************/

	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new LanguageSelector();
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
		return instance != null && WindowManager.isVisible(LanguageSelector.class.getName());
	}

	/** Open the window (will create an instance if needed) **/
	public static void open()
	{
		if (!isOpen())
		{
			checkInstance();
			instance.show();
		}
	}

	/****************************************************************
	* OVERRIDDEN METHODS
	****************************************************************/

	@Override
	public void addListeners()
	{
		// The adapter is created lazily and reused if listeners are attached again on the same
		// instance.
		if (this.adapter == null)
			this.adapter = new LanguageAdapter();

		this.grid.setAdapter(this.adapter);

		this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The grid position indexes the same getAvailableLanguages() array that the
				// adapter uses, so cell n selects language n.
				if (WindowManager.hasFocus(LanguageSelector.class.getName()))
				{
					// The windows are closed before the locale changes, so no open window survives
					// the switch.
					hide();
					// Close all windows
					WindowManager.closeAll();
					// Set the new locale
					SSActivity.instance.setLocale(SSActivity.game.getAvailableLanguages()[position]);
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
					hide();
				}
			}
		});
	}

	@Override
	public void getElements()
	{
		View v = this.getView();
		this.close = SSActivity.instance.findViewByName(v, "close");
		this.grid = (GridView) SSActivity.instance.findViewByName(v, "language_grid");
	}

	@Override
	public void hide()
	{
		super.hide();
		// Cleared together with the instance, so a reopened selector gets a new adapter.
		this.adapter = null;
		LanguageSelector.instance = null;
	}

	/****************************************************************
	* INNER CLASSES
	****************************************************************/

	public static class LanguageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return SSActivity.game.getAvailableLanguages().length;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// A null observer is not passed to super; it is ignored.
			if (observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Object getItem(int position)
		{
			// Item and id are both just the position; getView reads the language code from the
			// array.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// Recycled cells skip inflation, but lookups and data binding still run on every call,
			// so a reused cell shows the new language.
			if (convertView == null)
			{
				int layout = SSActivity.getLayoutResourceID("language_item");
				view = SSActivity.instance.inflate(layout);
			}
			ImageView image = (ImageView) SSActivity.instance.findViewByName(view, "language_image");
			TextView name = (TextView) SSActivity.instance.findViewByName(view, "language_name");

			Window.setCustomFontToAllTextViews(view);

			String code = SSActivity.game.getAvailableLanguages()[position];
			// getDisplayLanguage(loc) gives the name in that language itself; for example "fr"
			// yields "français".
			Locale loc = new Locale(code);

			// Get the language drawable
			int resID = SSActivity.getDrawableResourceID("lang_" + code.toLowerCase());
			image.setImageResource(resID);

			// Set name
			name.setText(loc.getDisplayLanguage(loc));

			return view;
		}
	}

}
