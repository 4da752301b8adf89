/*
 * Builds the shop's gold and cash purchase tiles and binds them to a two-way grid. attach first
 * releases any earlier grid through dropCache. Outside beta builds it then merges the gold and
 * cash price points into one interleaved order and turns each distinct one into a TreasureExchange
 * with a discount, sale flags and a purchase Runnable. The tile list and the grid sit in static
 * fields shared by attach, the click listener and dropCache. Each tile is drawn by inflating a
 * layout, filling it and rendering it off-screen into a bitmap that the adapter shows in a plain
 * ImageView.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.PricePoint;
import engine.SSActivity;

import game.Game;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;

public class GridViewTreasures
{
	/**
	 * Holds the tiles in display order, and a grid click position indexes straight into it; attach
	 * replaces it and dropCache sets it to null.
	 */
	private static ArrayList<TreasureExchange> treasures;
	private static TwoWayGridView view;
	
	/**
	 * dropCache runs before the null check, so passing null still releases the previous grid and
	 * builds nothing new.
	 */
	public static void attach(Context context, TwoWayGridView v)
	{
		dropCache();
		if(v == null) return;
		view = v;
		
		// Holds the names of price points already made into tiles, so a name that appears twice
		// still yields one tile.
		ArrayList<String> used = new ArrayList<String>();
		ApiManager.isOfferwallSale();
		// Sale styling is allowed for a currency when that currency's sale or a private sale is
		// active; the price point name must also contain .sale, ignoring case.
		boolean goldPricePoint = ApiManager.isGoldSale() || ApiManager.isPrivateSale();
		boolean cashPricePoint = ApiManager.isCashSale() || ApiManager.isPrivateSale();
		treasures = new ArrayList<TreasureExchange>();
		
		// In beta builds the list stays empty and the grid gets an adapter with no items.
		if(!GameActivity.isBeta())
		{
			ArrayList<PricePoint> gold = ApiManager.getPricePointsGold(context);
			ArrayList<PricePoint> cash = ApiManager.getPricePointsCash(context);
			
			ArrayList<PricePoint> pricepointsX = new ArrayList<PricePoint>();
			
			// Interleave gold and cash price points
			for(int i = 0; i < Math.max(gold.size(), cash.size()); i++)
			{
				// For example, gold [g1, g2, g3] and cash [c1] give g1, c1, g2, g3; an entry
				// already present, compared with equals, is not added again.
				PricePoint g = i < gold.size() ? gold.get(i) : null;
				PricePoint c = i < cash.size() ? cash.get(i) : null;
				
				if(g != null && !pricepointsX.contains(g))
				{
					pricepointsX.add(g);
				}
				
				if(c != null && !pricepointsX.contains(c))
				{
					pricepointsX.add(c);
				}
			}
			
			for(final PricePoint pp : pricepointsX)
			{
				// A price point found in both lists becomes a gold tile, because the gold branch
				// is tried first and records the name in used.
				if(pp != null && gold.contains(pp) && !used.contains(pp.name))
				{
					int discount = 0;
					
					// The first gold price point sets the base rate; it and any pack not larger
					// than it get discount 0.
					PricePoint gold0 = gold.get(0);
					
					if(pp != gold0 && pp.goldAmount > gold0.goldAmount)
					{
						double gold0dbl = F.toDouble(gold0.euroPrice, 0);
						double ppdbl1 = F.toDouble(pp.euroPrice, 0);
						
						// A price that comes out as 0 or less leaves the discount at 0, which also
						// keeps gold0dbl from being a zero divisor.
						if(gold0dbl > 0.0 && ppdbl1 > 0.0)
						{
							// Example: base 100 gold for 1.00 and pack 500 gold for 4.00. At the
							// base rate 500 gold costs 5.00, so this is 100 * 4 / 5 = 80 and the
							// raw discount is 20. The loop takes 20 to 0 in four steps, giving 20;
							// a raw 17 reaches -3 in four steps and also gives 20.
							double ppPricePer100 = 100.0 * ppdbl1 / ((pp.goldAmount * gold0dbl) / gold0.goldAmount);
							double ppDiscountX = 100.0 - ppPricePer100;
							
							// Round the discount up to a multiple of 5
							while(ppDiscountX > 0.0)
							{
								ppDiscountX -= 5.0;
								discount += 5;
							}
						}
					}
					
					// This 1-based position in the gold list picks images/gold_packN.png and
					// numbers the tracking label; it is final so the Runnable can capture it.
					final int pakket = gold.indexOf(pp) + 1;
					used.add(pp.name);
					// value1 is the full amount with the gold icon. value2 is half the amount,
					// struck through on sale tiles and empty otherwise. value3 is the local price
					// with no icon, since its resource id is 0.
					treasures.add(new TreasureExchange(
							goldPricePoint && pp.name.toLowerCase().contains(".sale"),
							true,
							goldPricePoint && pp.name.toLowerCase().contains(".sale"),
							ResourceManager.getBitmapUnscaled("images/gold_pack" + pakket + ".png"),
							R.drawable.gold,
							0,
							0,
							F.numberFormat(pp.goldAmount, false),
							goldPricePoint && pp.name.toLowerCase().contains(".sale") ? F.numberFormat(pp.goldAmount / 2, false) : "",
							Game.instance.getLocalPrice(pp),
							discount,
							new Runnable() {public void run()
							{
								// The purchase starts before the click is logged and tracked; the
								// label gets (sale) under the same condition that styled the tile.
								Game.instance.purchase(pp);
								String label = (goldPricePoint && pp.name.toLowerCase().contains(".sale") ? " (sale)" : "");
								Game.buttonClicked("Purchase option", "Gold package #" + pakket + label);
								GameActivity.trackClickEvent("Gold package #" + pakket + label);
							}}
					));
				}
				else if(pp != null && cash.contains(pp) && !used.contains(pp.name))
				{
					int discount = 0;
					
					PricePoint cash0 = cash.get(0);
					
					// Same base-rate discount as the gold branch, worked out on cashAmount against
					// the first cash price point.
					if(pp != cash0 && pp.cashAmount > cash0.cashAmount)
					{
						double cash0dbl = F.toDouble(cash0.euroPrice, 0);
						double ppdbl2 = F.toDouble(pp.euroPrice, 0);
						
						if(cash0dbl > 0.0 && ppdbl2 > 0.0)
						{
							double ppPricePer100 = 100.0 * ppdbl2 / ((pp.cashAmount * cash0dbl) / cash0.cashAmount);
							double ppDiscountX = 100.0 - ppPricePer100;
							
							// Round the discount up to a multiple of 5
							while(ppDiscountX > 0.0)
							{
								ppDiscountX -= 5.0;
								discount += 5;
							}
						}
					}
					
					// The 1-based position in the cash list picks cash_packN.png and numbers the
					// Cash package label.
					final int pakket = cash.indexOf(pp) + 1;
					used.add(pp.name);
					treasures.add(new TreasureExchange(
							cashPricePoint && pp.name.toLowerCase().contains(".sale"),
							true,
							cashPricePoint && pp.name.toLowerCase().contains(".sale"),
							ResourceManager.getBitmapUnscaled("images/cash_pack" + pakket + ".png"),
							R.drawable.cash,
							0,
							0,
							F.numberFormat(pp.cashAmount, false),
							cashPricePoint && pp.name.toLowerCase().contains(".sale") ? F.numberFormat(pp.cashAmount / 2, false) : "",
							Game.instance.getLocalPrice(pp),
							discount,
							new Runnable() {public void run()
							{
								Game.instance.purchase(pp);
								String label = (cashPricePoint && pp.name.toLowerCase().contains(".sale") ? " (sale)" : "");
								Game.buttonClicked("Purchase option", "Cash package #" + pakket + label);
								GameActivity.trackClickEvent("Cash package #" + pakket + label);
							}}
					));
				}
			}
		}
			
		TreasuresAdapter adapter = new TreasuresAdapter(context, treasures);
		view.setAdapter(adapter);
		// A click runs the Runnable of the tile at that position, which relies on treasures
		// keeping the order given to the adapter.
		view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(TwoWayAdapterView parent, View view, int position, long id)
			{
				treasures.get(position).buy();
			}
		});
	}
	
	/**
	 * Detaches the current grid's click listener and unbinds its drawables through Window, then
	 * empties and drops the tile list; with nothing attached it only resets both fields.
	 */
	public static void dropCache()
	{
		if(view != null)
		{
			view.setOnItemClickListener(null);
			// The adapter is cleared only on API level 11; on other levels it stays set on the
			// released grid.
			if(Build.VERSION.SDK_INT == 11)
			{
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}
		view = null;
		if(treasures != null)
		{
			treasures.clear();
		}
		treasures = null;
	}
	
	/**
	 * One shop tile, holding its display values and the Runnable that makes its purchase; the
	 * rendered bitmap is not kept, and getBitmap builds it again on each call.
	 */
	static class TreasureExchange
	{
		private boolean showSale;
		private boolean showNoAds;
		private boolean strikeTrough;
		private Bitmap bitmap;
		private int icon1ResourceId;
		private int icon2ResourceId;
		private int icon3ResourceId;
		private String value1;
		private String value2;
		private String value3;
		private int discountRate;
		private Runnable runnable;
		
		public TreasureExchange(boolean showSale, boolean showNoAds, boolean strikeTrough, Bitmap bitmap, int icon1, int icon2, int icon3, String value1, String value2, String value3, int discountRate, Runnable runnable)
		{
			this.showSale = showSale;
			this.showNoAds = showNoAds;
			this.strikeTrough = strikeTrough;
			this.bitmap = bitmap;
			icon1ResourceId = icon1;
			icon2ResourceId = icon2;
			icon3ResourceId = icon3;
			this.value1 = value1;
			this.value2 = value2;
			this.value3 = value3;
			this.discountRate = discountRate;
			this.runnable = runnable;
		}
		
		public void buy()
		{
			runnable.run();
		}
		
		public Bitmap getBitmap()
		{
			// Each call inflates a fresh layout, so repeated calls share no views.
			View root = Game.instance.inflate(R.layout.currency_option_large);
			
			View discount = root.findViewById(R.id.discount);
			ImageView image = (ImageView)root.findViewById(R.id.image);
			View currency1 = root.findViewById(R.id.currency1);
			View currency2 = root.findViewById(R.id.currency2);
			View currency3 = root.findViewById(R.id.currency3);
			TextStrokeView currency1value = (TextStrokeView)root.findViewById(R.id.currency1_value);
			TextStrokeView currency2value = (TextStrokeView)root.findViewById(R.id.currency2_value);
			TextStrokeView currency3value = (TextStrokeView)root.findViewById(R.id.currency3_value);
			TextStrokeView discountValue = (TextStrokeView)root.findViewById(R.id.discount_value);
			ImageView currency1image = (ImageView)root.findViewById(R.id.currency1_image);
			ImageView currency2image = (ImageView)root.findViewById(R.id.currency2_image);
			ImageView currency3image = (ImageView)root.findViewById(R.id.currency3_image);
			ImageView saleImage = (ImageView)root.findViewById(R.id.sale);
			
			// On premium Amazon builds the discount badge shows a fixed value and value3 is struck
			// through below; on all other builds the badge is hidden.
			if(SSActivity.isPremium() && SSActivity.getPlatform() == SSActivity.Platform.AMAZON)
			{
				discount.setVisibility(View.VISIBLE);
				discountValue.setText("$ " + "0");
			}
			else
			{
				discount.setVisibility(View.GONE);
			}
			if(showSale)
			{
				saleImage.setVisibility(View.VISIBLE);
				saleImage.setImageResource(R.drawable.sale200);
			}
			else
			{
				saleImage.setVisibility(View.GONE);
			}
			// A currency row shows only when its value is non-empty, and its icon only for a
			// positive resource id, so a row can show text with no icon; value1 is never struck
			// through.
			if(value1 != null && !value1.equals(""))
			{
				currency1value.setText(value1);
				currency1value.setStrikeThrough(false);
				if(icon1ResourceId > 0)
				{
					currency1image.setVisibility(View.VISIBLE);
					currency1image.setImageResource(icon1ResourceId);
				}
				else
				{
					currency1image.setVisibility(View.GONE);
				}
				currency1.setVisibility(View.VISIBLE);
			}
			else
			{
				currency1.setVisibility(View.GONE);
			}
			if(value2 != null && !value2.equals(""))
			{
				currency2value.setText(value2);
				currency2value.setStrikeThrough(strikeTrough);
				if(icon2ResourceId > 0)
				{
					currency2image.setVisibility(View.VISIBLE);
					currency2image.setImageResource(icon2ResourceId);
				}
				else
				{
					currency2image.setVisibility(View.GONE);
				}
				currency2.setVisibility(View.VISIBLE);
			}
			else
			{
				currency2.setVisibility(View.GONE);
			}
			if(value3 != null && !value3.equals(""))
			{
				currency3value.setText(value3);
				currency3value.setStrikeThrough(SSActivity.isPremium() && SSActivity.getPlatform() == SSActivity.Platform.AMAZON);
				if(icon3ResourceId > 0)
				{
					currency3image.setVisibility(View.VISIBLE);
					currency3image.setImageResource(icon3ResourceId);
				}
				else
				{
					currency3image.setVisibility(View.GONE);
				}
				currency3.setVisibility(View.VISIBLE);
			}
			else
			{
				currency3.setVisibility(View.GONE);
			}
			
			if(bitmap != null)
			{
				image.setImageBitmap(bitmap);
			}
			else
			{
				image.setImageResource(0);
			}
			
			// Measure the view at its natural size and render it into a bitmap
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The bitmap takes the measured size, and layout gives the root those same bounds
			// before draw so its children have positions to render at.
			root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
			Bitmap b = F.createTransparentImage(root.getMeasuredWidth(), root.getMeasuredHeight());
			
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			root.draw(new Canvas(b));
			
			return b;
		}
	}
	
	/**
	 * Shows each tile as a bare ImageView holding that tile's rendered bitmap.
	 */
	public static class TreasuresAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<TreasureExchange> treasures;
		
		public TreasuresAdapter(Context context, ArrayList<TreasureExchange> treasures)
		{
			this.context = context;
			this.treasures = treasures;
		}
		
		public int getCount()
		{
			return treasures.size();
		}
		
		public Object getItem(int location)
		{
			return location;
		}
		
		public long getItemId(int location)
		{
			return location;
		}
		
		public View getView(int position, View view, ViewGroup parent)
		{
			ImageView image;
			if(view == null)
			{
				image = new ImageView(context);
			}
			else
			{
				image = (ImageView)view;
			}
			
			// The tile is rendered again on every bind, including a recycled view scrolling back;
			// it goes through ShopMenu's setDirtyBitmap while that menu exists.
			Bitmap bitmap = treasures.get(position).getBitmap();
			if(ShopMenu.instance != null)
			{
				ShopMenu.instance.setDirtyBitmap(image, bitmap);
			}
			else
			{
				image.setImageBitmap(bitmap);
			}
				
			return image;
		}
		
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// Android's Observable.unregisterObserver throws IllegalArgumentException for null, so
			// a null observer is skipped here.
			if(observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
