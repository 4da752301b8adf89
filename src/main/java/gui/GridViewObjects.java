/*
 * Fills a shop grid with buildings of one category and opens the construction option for an item
 * the player clicks. attach() collects the keys of the chosen category that ObjectManager lists as
 * available, sorts them, and hands a copy to an ObjectsAdapter. The click listener reads the
 * static KEYS list, whose order matches that copy. Every view the adapter returns is stored in
 * VIEWS, so dropCache() can unbind their drawables and clear both lists before the next attach.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects 
{
	/**
	 * Sorted keys of the current grid, shared with the click listener. dropCache() empties it.
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();
	/**
	 * Every cell view handed out, kept only so that its drawables can be released later.
	 */
	private static ArrayList<View> VIEWS = new ArrayList<View>();
	
	/**
	 * Category of the last attach(). If the sort matches none of the four branches, it keeps its
	 * previous value and KEYS stays empty.
	 */
	private static Type type;
	
	public enum Type
	{
		RESIDENTIAL,
		COMMERCIAL,
		COMMUNITY,
		DECORATION,
		NEW
	}
	
	public static void attach(Context context, TwoWayGridView view, ShopMenu.Type sort) 
	{
		dropCache();
		
		if(view != null)
		{
			if(KEYS == null) KEYS = new ArrayList<String>();
			KEYS.clear();
			
			// Sort properly based on type
 			if(sort == ShopMenu.Type.RESIDENTIAL) 
			{
 				type = Type.RESIDENTIAL;
 				
				for( int i = 0; i < GridObject.RESIDENTIAL.length; i++)
				{
					if(ObjectManager.isAvailableInShopMenu(GridObject.RESIDENTIAL[i]))
					{
						KEYS.add(GridObject.RESIDENTIAL[i]);
					}
				}
			}
 			else if(sort == ShopMenu.Type.COMMERCIAL) 
 			{
 				type = Type.COMMERCIAL;
 				
 				for( int i = 0; i < GridObject.COMMERCIAL.length; i++)
				{
					if(ObjectManager.isAvailableInShopMenu(GridObject.COMMERCIAL[i]))
					{
						KEYS.add(GridObject.COMMERCIAL[i]);
					}
				}
 			}
 			else if(sort == ShopMenu.Type.COMMUNITY) 
 			{
 				type = Type.COMMUNITY;
 				
 				for( int i = 0; i < GridObject.COMMUNITY.length; i++)
				{
					if(ObjectManager.isAvailableInShopMenu(GridObject.COMMUNITY[i]))
					{
						KEYS.add(GridObject.COMMUNITY[i]);
					}
				}
 			}
			else if(sort == ShopMenu.Type.DECORATIONS) 
			{
				type = Type.DECORATION;
				
				for( int i = 0; i < GridObject.DECORATION.length; i++)
				{
					if(ObjectManager.isAvailableInShopMenu(GridObject.DECORATION[i]))
					{
						KEYS.add(GridObject.DECORATION[i]);
					}
				}
			}

			// Order objects by rules
			Comparator<String> comp = new Comparator<String>() 
			{
				// Sort order: new items already unlocked at the current level come first, then
				// lower unlock levels, then more env points, then the key alphabetically. Example:
				// if a has level 3 and 10 points, b has level 3 and 20 points, and neither is new,
				// b comes first. Missing properties count as 0.
				@Override
				public int compare(String lhs, String rhs) 
				{
					int lhsUnlockLevel = F.toInt(ObjectDefinition.getProperty(lhs, "unlockLevel"),0);
					int rhsUnlockLevel = F.toInt(ObjectDefinition.getProperty(rhs, "unlockLevel"),0);
					int currentLevel = GameState.getLevel();
					
					boolean lhsIsNewAndAvailable = (ObjectManager.isNew(lhs) && lhsUnlockLevel <= currentLevel);
					boolean rhsIsNewAndAvailable = (ObjectManager.isNew(rhs) && rhsUnlockLevel <= currentLevel);
					
					// New and available items first
					if(lhsIsNewAndAvailable && !rhsIsNewAndAvailable)
					{
						return -1;
					}
					else
					if(!lhsIsNewAndAvailable && rhsIsNewAndAvailable)
					{
						return 1;
					}
					
					// Level
					if(lhsUnlockLevel > rhsUnlockLevel)
					{
						return 1;
					}
					else
					if(lhsUnlockLevel < rhsUnlockLevel)
					{
						return -1;
					}
					
					// Env points
					int lhsEnvPoints = F.toInt(ObjectDefinition.getProperty(lhs, "envPoints"),0);
					int rhsEnvPoints = F.toInt(ObjectDefinition.getProperty(rhs, "envPoints"),0);
					
					if(lhsEnvPoints < rhsEnvPoints)
					{
						return 1;
					}
					else
					if(lhsEnvPoints > rhsEnvPoints)
					{
						return -1;
					}
					
					// The final string comparison gives equal items the same order on every
					// attach.
					return lhs.compareTo(rhs);
				}
			};
			
			Collections.sort(KEYS, comp);
			
			// The adapter gets its own list, so when dropCache() clears KEYS, a grid still on
			// screen keeps its items.
			ArrayList<String> list = (ArrayList<String>)KEYS.clone();
			ObjectsAdapter adapter = new ObjectsAdapter(list);
			view.setAdapter(adapter);
			
			// Only add a click listener if the items in this list are not new
			if(type != Type.NEW)
			{
				view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(TwoWayAdapterView adapterView, View view, int position, long id) 
					{
						// Things are only handled when the shop window has focus
						if(WindowManager.hasFocus(ShopMenu.class.getName()) && KEYS != null && position >= 0 && position < KEYS.size())
						{
							String key = KEYS.get(position);
							if(key != null)
							{
								// Disallow items that are still locked
								if(!ObjectManager.isLocked(key) || key.equals("currency_exchange_office"))
								{
									ConstructionOption.open(key);
								}
							}
						}
					}
				});
			}
		}
	}
	
	public static void dropCache()
	{
		if(VIEWS != null)
		{
			for(View view : VIEWS)
			{
				if(view != null)
				{
					Window.unbindDrawables(view);
				}
			}
			
			VIEWS.clear();
		}
		
		if(KEYS != null) KEYS.clear();
	}
	
	public static class ObjectsAdapter extends BaseAdapter 
	{
		// The list containing this objects keys
		private ArrayList<String> keys;
		
		// Constructor
		public ObjectsAdapter(ArrayList<String> keys)
		{
			this.keys = keys;
		}
		
		@Override
		public int getCount() 
		{
			return keys.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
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
			View view;
			
			// A recycled view is reused only if it contains the building layout's title. Otherwise
			// a new one is inflated.
			if(convertView == null || convertView.findViewById(R.id.building_title) == null)
			{
				view = Game.instance.inflate(R.layout.building, null);
			}
			else
			{
				view = convertView;
			}
			
			String key = keys.get(position);
			
			boolean isLocked = ObjectManager.isLocked(key);
			boolean isOnSale = ApiManager.isItemOnSale(key);
			boolean isNew = ObjectManager.isNew(key);
			boolean isMaximumFacilitiesReached = ObjectManager.maximumFacilitiesReached(key);
			
			long totalCashNeeded = 0;
			// A gold cost takes precedence when one is set. If it is 0 and the facility maximum is
			// reached, ObjectManager supplies a gold cost instead. Otherwise the cash cost is
			// used. Example: constructionGold 0, constructionCash 1500 and the maximum not reached
			// give 1500 cash. When both end up at 0, the cell shows Free.
			long totalGoldNeeded = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
			if(totalGoldNeeded == 0)
			{
				if(isMaximumFacilitiesReached)
				{
					totalGoldNeeded = ObjectManager.getGoldCostWhenMaximumReached(key);
				}
				else
				{
					totalCashNeeded = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
				}
			}
			
			View background = view.findViewById(R.id.building_background);
			TextView title = (TextView)view.findViewById(R.id.building_title);
			TextView currencyValue = (TextView)view.findViewById(R.id.building_currency_value);
			ImageView currencyImage = (ImageView)view.findViewById(R.id.building_currency_image);
			ImageView image = (ImageView)view.findViewById(R.id.building_preview);
			ImageView lock = (ImageView)view.findViewById(R.id.building_lock);
			ImageView sale = (ImageView)view.findViewById(R.id.building_sale);
			
			// Set custom font
			Window.setCustomFontToAllTextViews(view);
			
			title.setText(ObjectDefinition.getProperty(key, "name"));
			
			// The sale badge takes precedence over the new badge.
			if(isOnSale)
			{
				sale.setImageResource(R.drawable.sale25);
			}
			else
			if(isNew)
			{
				sale.setImageResource(R.drawable.new_item);
			}
			else
			{
				sale.setImageResource(R.drawable.transparent);
			}
			
			// A locked cell shows a gray background and the unlock level in place of a price.
			// currency_exchange_office gets no lock icon.
			if(isLocked)
			{
				background.setBackgroundResource(R.drawable.buildingoption_back_gray);
				
				if(key.equals("currency_exchange_office"))
				{
					lock.setImageBitmap(null);
				}
				else
				{
					lock.setImageResource(R.drawable.building_locked);
				}
				
				Bitmap previewBitmap = ObjectManager.getPreviewBitmap(key);
				image.setImageBitmap(previewBitmap);
				
				int unlockLevel = ObjectManager.getUnlockLevel(key);
				currencyImage.setImageBitmap(null);
				currencyValue.setText(new StringBuilder()
						.append(GameActivity.instance.getResources().getString(R.string.level))
						.append(" ")
						.append(unlockLevel)
						.toString());
			}
			else
			{
				background.setBackgroundResource(R.drawable.buildingoption_back);
				Bitmap previewBitmap = ObjectManager.getPreviewBitmap(key);
				image.setImageBitmap(previewBitmap);
				lock.setImageBitmap(null);
				
				if(totalCashNeeded > 0)
				{
					currencyImage.setVisibility(View.VISIBLE);
					currencyImage.setImageResource(R.drawable.cash_small);
					currencyValue.setText(F.numberFormat(totalCashNeeded, false));
				}
				else
				if(totalGoldNeeded > 0)
				{
					currencyImage.setVisibility(View.VISIBLE);
					currencyImage.setImageResource(R.drawable.gold_small);
					currencyValue.setText(String.valueOf(totalGoldNeeded));
				}
				else
				{
					currencyImage.setVisibility(View.GONE);
					currencyValue.setText(GameActivity.instance.getResources().getString(R.string.free));
				}
			}
			
			// A recycled view may still hold GONE from a Free cell, so the currency image and
			// value are made visible again here for locked cells.
			if(isLocked) currencyImage.setVisibility(View.VISIBLE);
			currencyValue.setVisibility(View.VISIBLE);
			
			// contains() keeps a recycled view from being recorded twice.
			if(!VIEWS.contains(view))
			{
				VIEWS.add(view);
			}
			
			return view;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) 
		{
			// Null observers are ignored instead of being passed to the base class.
			if (observer != null) 
			{
	            super.unregisterDataSetObserver(observer);
	        }
		}
	}
}
