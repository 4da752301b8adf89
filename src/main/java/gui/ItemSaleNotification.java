/*
 * Shows a single window that lists discounted buildings. Each building is drawn as a bitmap of a
 * price card that shows the current price next to a struck-through price without the multiplier.
 * check() decides whether to pop the window up. It runs once until recheck() re-arms it, needs no
 * other window to be visible and needs ApiManager to report an item sale, and it records a shown
 * id and a timestamp in game state. open() creates the instance through checkInstance(), fills it
 * with update() and shows it. hide() drops the static instance, so the next open builds a fresh
 * window. Tapping a card opens ConstructionOption for that item's key.
 */
package gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

public class ItemSaleNotification extends Window
{

	/****************************************************************
	* PROPERTIES
	****************************************************************/

	private static ItemSaleNotification	instance		= null;
	/**
	 * Static list of every preview view that update() adds, shared by all instances;
	 * freeResources() unbinds their drawables and empties it.
	 */
	private static ArrayList<View>		VIEWS			= new ArrayList<View>();
	/**
	 * One-shot gate for check(): it is set false once no window is visible, and later calls return
	 * false until recheck() sets it true again.
	 */
	private static boolean				check			= true;

	private ImageView					close;
	private LinearLayout				items;
	private TextView					title;

	/****************************************************************
	* CONSTRUCTORS
	****************************************************************/

	private ItemSaleNotification()
	{
		super(R.layout.item_sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}

	/****************************************************************
	* METHODS
	****************************************************************/

	/** Check whether to open the Sale Notification **/
	public static boolean check()
	{
		boolean result = false;
		// Premium Amazon distributions skip the sale notification
		if (!SSActivity.isPremium() || SSActivity.getPlatform() != SSActivity.Platform.AMAZON)
		{
			if (check)
			{
				if (!WindowManager.isAnyWindowVisible())
				{
					// Cleared before the sale test, so a call that finds no sale still uses up the
					// single attempt.
					check = false;
					long currentTimeStamp = F.getYYYYMMDDHHSS();
					int lastNotificationShown = F.toInt(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownId"), 0);
					long lastNotificationStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownStamp"), 0);
					boolean stampAllows = true;
					// A stored stamp of 0 means the window was never shown, which leaves
					// stampAllows true.
					if (lastNotificationStamp != 0)
					{
						// 5 minutes (60 * 5 = 300)
						stampAllows = F.getSecondsDiff(lastNotificationStamp, currentTimeStamp) < 300 ? false : true;
					}
					// The window opens when a sale is active and either at least 300 seconds have
					// passed or the stored id is not 10. Example: last shown 120 s ago with id 10
					// gives stampAllows false and an id equal to 10, so nothing opens; at 300 s it
					// opens again.
					if (ApiManager.isItemSale() && (stampAllows || lastNotificationShown != 10))
					{
						// Both properties are written before open(), so a later check within the
						// 300 s window is blocked.
						GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS());
						GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownId", 10);
						open();
						result = true;
					}
				}
			}
		}
		return result;
	}

	public static void checkInstance()
	{
		if (instance == null)
		{
			// The instance is built and inflated only when none exists; hide() nulls it, so each
			// open after a hide inflates a new window.
			instance = new ItemSaleNotification();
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

	/** Gets the object view bitmap **/
	private static Bitmap getObjectBitmap(final String key)
	{
		LayoutInflater li = (LayoutInflater) Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the card is never attached, only measured, laid out and drawn
		// into a bitmap.
		View v = li.inflate(R.layout.item_on_sale, null);

		TextStrokeView currencyValueView = (TextStrokeView) v.findViewById(R.id.building_currency_value);
		TextStrokeView currencyOldValueView = (TextStrokeView) v.findViewById(R.id.building_currency_old);
		ImageView currencyImageView = (ImageView) v.findViewById(R.id.building_currency_image);
		ImageView buildingPreviewView = (ImageView) v.findViewById(R.id.building_preview);

		setCustomFontToAllTextViews(v);

		// Building Image
		buildingPreviewView.setImageBitmap(ObjectManager.getPreviewBitmap(key));

		// Prices
		long constructionGold = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
		long constructionCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long originalGold = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionGold"), 0);
		long originalCash = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
		// A positive discounted gold price wins, otherwise cash is shown. The icon follows the
		// same gold test. Example: gold 0 and cash 500 shows 500 with the cash icon.
		currencyValueView.setText(F.numberFormat(constructionGold > 0 ? constructionGold : constructionCash, false));
		currencyOldValueView.setText(F.numberFormat(originalGold > 0 ? originalGold : originalCash, false));
		currencyOldValueView.setStrikeThrough(true);
		currencyImageView.setImageResource(constructionGold > 0 ? R.drawable.gold : R.drawable.cash);

		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs let the card take its natural size, which then sets the bitmap's width
		// and height.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		Bitmap bmp = F.createTransparentImage(v.getMeasuredWidth(), v.getMeasuredHeight());
		// Layout has to happen before draw(), or the child views have no positions to render at.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Canvas c = new Canvas(bmp);
		v.draw(c);

		return bmp;
	}

	/** Is the window open **/
	public static boolean isOpen()
	{
		// Needs both a live instance and WindowManager reporting this class's window as visible.
		return instance != null && WindowManager.isVisible(ItemSaleNotification.class.getName());
	}

	/** Open the window (will create an instance if needed) **/
	public static void open()
	{
		// Premium Amazon distributions skip the sale notification
		if (!SSActivity.isPremium() || SSActivity.getPlatform() != SSActivity.Platform.AMAZON)
		{
			// A call while the window is visible does nothing; the item list is not refreshed.
			if (!isOpen())
			{
				checkInstance();

				// Update the window
				instance.update();

				// Show the Window
				instance.show();
			}
		}
	}

	/** Allows check() to run again **/
	public static void recheck()
	{
		check = true;
	}

	/****************************************************************
	* OVERRIDDEN METHODS
	****************************************************************/

	@Override
	public void addListeners()
	{
		// Close button
		this.close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Taps are ignored unless this window currently has focus.
				if (hasFocus())
				{
					hide();
				}
			}
		});
	}

	@Override
	public void freeResources()
	{
		if (VIEWS != null)
		{
			for (View v : VIEWS)
			{
				if (v != null)
					unbindDrawables(v);
			}
			VIEWS.clear();
		}
		super.freeResources();
	}

	@Override
	public void getElements()
	{
		View v = this.getView();
		this.items = (LinearLayout) v.findViewById(R.id.items);
		this.title = (TextView) v.findViewById(R.id.title);
		this.close = (ImageView) v.findViewById(R.id.close);
	}

	@Override
	public void hide()
	{
		super.hide();
		ItemSaleNotification.instance = null;
	}

	public void update()
	{
		ArrayList<String> itemsOnSale = ApiManager.getItemsOnSale();
		this.title.setText("** " + GameActivity.instance.getResources().getString(R.string.discount) + " **");
		// Old previews are removed from the layout, but VIEWS keeps them until freeResources()
		// runs.
		this.items.removeAllViews();
		for (String key : itemsOnSale)
		{
			Bitmap bitmap = getObjectBitmap(key);

			// Create the building preview view
			ImageView preview = new ImageView(Game.instance);
			// When a ShopMenu instance exists, the bitmap is handed to its setDirtyBitmap instead
			// of being set directly on the view.
			if (ShopMenu.instance != null)
			{
				ShopMenu.instance.setDirtyBitmap(preview, bitmap);
			}
			else
			{
				preview.setImageBitmap(bitmap);
			}
			preview.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Opens the construction dialog for this card's key only if none is already
					// open.
					if (!ConstructionOption.isOpen())
					{
						ConstructionOption.open(key);
					}
				}
			});
			this.items.addView(preview);
			VIEWS.add(preview);
		}
	}

}
