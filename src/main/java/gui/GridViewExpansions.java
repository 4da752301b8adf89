/*
 * Fills the shop's expansion grid and handles buying land expansions. attach() builds a list in
 * which each expansion not yet executed appears twice. It binds an ExpansionsAdapter and a click
 * listener, and the listener checks lock state, funds and prerequisites before asking for
 * confirmation in a Dialog. The grid position sets the currency in both the adapter and the
 * listener: even positions cost gold, odd positions cost cash. The grid view is held statically so
 * that dropCache() can detach and release it before the next attach.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ExpansionDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.UserStats;

import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;
import managers.WindowManager;

class GridViewExpansions 
{
	/**
	 * The grid that is currently bound. attach() sets it and dropCache() clears it.
	 */
	private static TwoWayGridView view;
	
	public static void attach(Context context, TwoWayGridView _view)
	{
		// Releases any grid attached earlier, so only one grid is bound at a time.
		dropCache();
		
		if(_view != null)
		{
			view = _view;
			
			// Each expansion that hasn't been executed yet gets two menu-items:
			// one bought with gold and one bought with cash.
			final ArrayList<Integer> list = new ArrayList<Integer>();
			if(list.size()==0)
			{
				int total = ExpansionDefinition.getMaxId();
				// Ids run from one past the number already executed up to the highest id. Example:
				// with 3 executed and a maximum of 6, the list is 4,4,5,5,6,6. Positions 0, 2 and
				// 4 then cost gold and positions 1, 3 and 5 cost cash. When every expansion is
				// executed, the list is empty.
				for(int i=(ExpansionDefinition.expansionsExecuted()+1);i<=total;i++)
				{
					list.add(i);
					list.add(i);
				}
			}
			
			ExpansionsAdapter adapter = new ExpansionsAdapter(context, list);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(TwoWayAdapterView parent, View view, final int position, long id) 
				{
					// Clicks are ignored unless the shop window is open.
					if(!ShopMenu.isOpen())
					{
						return;
					}
					
					// The listener reads the same list the adapter was built from, so a position
					// maps to the id shown in that cell.
					final Integer expansionId = list.get(position);
					if(expansionId != null)
					{
						final ExpansionDefinition definition = new ExpansionDefinition(expansionId);
						
						if(definition.isLocked())
						{
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.expansion_is_locked));
						}
						else
						if(definition.isAlreadyExecuted())
						{
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.expansion_already_owned));
						}
						// All items that are odd are bought with cash. Other with gold.
						else
						{
							// A shortfall opens GoToBank with the difference. Example: a cost of
							// 500 cash with 200 owned asks for 300 cash.
							if(position % 2 == 1 && definition.getCostCash() > GameState.getAmountCash())
							{
								GoToBank.open(definition.getCostCash() - GameState.getAmountCash(), 0);
								return;
							}
							
							if(position % 2 == 0 && definition.getCostGold() > GameState.getAmountGold())
							{
								GoToBank.open(0, definition.getCostGold() - GameState.getAmountGold());
								return;
							}
							
							// Is there a reason not to execute this expansion();
							if(!definition.mayExecute())
							{
								// Reached only when the player has enough of the chosen currency
								// but mayExecute() refuses the purchase.
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.expansion_buy_other_first));
							}
							else
							{
								String price;
								
								if(position % 2 == 0)
								{
									// The gold price is shown as a raw number, while the cash
									// price goes through F.numberFormat.
									price = new StringBuilder().append(definition.getCostGold()).append(" ").append(GameActivity.instance.getResources().getString(R.string.gold)).toString();
								}
								else
								{
									price = new StringBuilder().append(F.numberFormat(definition.getCostCash(), false)).append(" ").append(GameActivity.instance.getResources().getString(R.string.cash)).toString();
								}
								
								String title = GameActivity.instance.getResources().getString(R.string.buy_expansion_confirm, price);
								Dialog.setTitle(title);
								// mayExecute() is checked again when OK is pressed, because the
								// game state can change while the dialog is open.
								Dialog.setOkListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) 
									{
										// If the expansion may be executed, buy it.
										if(definition.mayExecute())
										{
											// All windows, the shop included, are closed before
											// the expansion runs.
											WindowManager.closeAll();
											
											// Execute expansion
											definition.execute();
											
											// The currency follows the grid position captured at
											// the click: odd positions pay cash, even positions
											// pay gold. Each path records stats, deducts the cost
											// and tracks the spend.
											if(position % 2 == 1)
											{
											    // Add stats 
	                                            int cashCost = definition.getCostCash();
	                                            UserStats.cashSpentOnExpansions(cashCost);
	                                            
	                                            // Remove from game state
	                                            GameState.substractCash(cashCost);
	                                            Game.trackCashEvent("Buy expansion", cashCost);
											}
											else
											{
											    // Add stats 
                                                int goldCost = definition.getCostGold();
                                                UserStats.goldSpentOnExpansions(goldCost);
                                                
                                                // Remove from game state
                                                GameState.substractGold(goldCost);
                                                Game.trackGoldEvent("Buy expansion", goldCost);
                                                
                                                // This runs after execute(), so it receives the
                                                // count as it stands after this expansion.
                                                Game.goldSpentOnExpansion(ExpansionDefinition.expansionsExecuted(), goldCost);
											}
											// The success notice reuses the error message window.
											ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.expansion_success));
										}
									}
								});
								
								Dialog.open();	
							}
						}
					}
				}
			});
		}
	}
	
	public static void dropCache()
	{
		if(view != null)
		{
			view.setOnItemClickListener(null);
			
			// The adapter is detached as well only on API level 11. On every level, the drawables
			// are unbound.
			if(Build.VERSION.SDK_INT == 11)
			{
				view.setAdapter(null);
			}
			
			Window.unbindDrawables(view);
		}
		view = null;
	}
	
	/**
	 * Adapter over the doubled id list. All cells share one preview bitmap and its grayscale copy,
	 * and both are made once in the constructor.
	 */
	@SuppressLint("InflateParams") public static class ExpansionsAdapter extends BaseAdapter 
	{
		// The list containing this objects id's
		private ArrayList<Integer> ids;
		
		// Layout inflater
		private LayoutInflater layoutInflater;
		
		// The images
		private Bitmap image;
		private Bitmap imageGrayscale;
		
		// Constructor
		public ExpansionsAdapter(Context context, ArrayList<Integer> ids)
		{
			this.ids = ids;
			
			// The image is loaded at 295 by 202 and converted once, so cells do not decode or
			// convert anything per row.
			image = ResourceManager.getBitmap("images/expand.png", 295, 202);
			imageGrayscale = F.toGrayscale(image);
		}
		
		@Override
		public int getCount() 
		{
			return ids.size();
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
			View view = convertView;
			// Recycled views are reused as they are. The inflater is fetched from Game.instance
			// the first time it is needed.
			if(view == null)
			{
				if(layoutInflater == null)
				{
					layoutInflater = (LayoutInflater)Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				view = layoutInflater.inflate(R.layout.building, null);
			}
			
			Integer expansionId = ids.get(position);			
			TextView title = (TextView)view.findViewById(R.id.building_title);
			TextView currencyValue = (TextView)view.findViewById(R.id.building_currency_value);
			ImageView currencyImage = (ImageView)view.findViewById(R.id.building_currency_image);
			ImageView image = (ImageView)view.findViewById(R.id.building_preview);
			ImageView lock = (ImageView)view.findViewById(R.id.building_lock);
			ImageView sale = (ImageView)view.findViewById(R.id.building_sale);
			
			// Set custom font
			Window.setCustomFontToAllTextViews(view);
			
			ExpansionDefinition definition = new ExpansionDefinition(expansionId);
			
			// Present site-wide special.
			if (ApiManager.isExpansionSale())
			{
			    sale.setImageResource(R.drawable.sale50);
			}
			else
			{
			    sale.setImageResource(R.drawable.transparent);
			}
			
			// Is this expansion already executed?
			if (definition.isAlreadyExecuted())
			{
				lock.setImageResource(R.drawable.transparent);
				image.setImageResource(R.drawable.ready);
			}
			// Or is it just locked?
			else if (definition.isLocked())
			{
				lock.setImageResource(R.drawable.building_locked);
				
				if(ShopMenu.instance != null)
				{
					ShopMenu.instance.setDirtyBitmap(image, imageGrayscale);
				}
				else
				{
					image.setImageBitmap(imageGrayscale);
				}
			}
			// No, everything is fine
			else
			{
				lock.setImageResource(R.drawable.transparent);
				
				if(ShopMenu.instance != null)
				{
					ShopMenu.instance.setDirtyBitmap(image, this.image);
				}
				else
				{
					image.setImageBitmap(this.image);
				}
			}
			
			title.setText(definition.getName());
			// Uses the same parity rule as the click listener, so the price shown matches what is
			// charged.
			if(position % 2 == 1)
			{
				currencyImage.setImageResource(R.drawable.cash);
				currencyValue.setText(F.numberFormat(definition.getCostCash(), false));
			}
			else
			{
				currencyImage.setImageResource(R.drawable.gold);
				currencyValue.setText(F.numberFormat(definition.getCostGold(), false));
			}
			
			// Return view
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
