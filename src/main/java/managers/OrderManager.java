/*
 * Keeps a capped list of delivery orders. Each order ties one residential house to a request for
 * an amount of one currency. The orders are saved through `Game.dcm`, cast to `DataManager`.
 * `init` loads the saved orders up to the `maxOrders` cap. `update` runs only from `MIN_LEVEL` and
 * when the shared `timer` is unset or expired; it drops broken or duplicate orders, rerolls an
 * empty order, picks a house to suggest for an extra slot, and tops the list up to the cap. Each
 * `Order` reloads its fields from its saved record after every write, so the saved record decides
 * what the order holds. Clearing `timer` makes the next `update` or `reset` run at once; setting
 * it delays them.
 */
package managers;

import android.os.Handler;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import engine.SSActivity;

import game.Game;
import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import objects.GridObject;
import objects.Residential;
import objects.StaticUnit;

public class OrderManager {
	/**
	 * Reward tiers stored with each order and passed to `RewardManager` when the order is
	 * collected.
	 */
	public static final int SMALL = 1;
	public static final int MEDIUM = 2;
	public static final int LARGE = 3;
	
	/**
	 * Below this level `update` does nothing; `Order.reset` asks for the smallest amounts at
	 * exactly this level.
	 */
	public static final int MIN_LEVEL = 12;
	
	/**
	 * Number of distinct non-blank currencies, counted by `init`. Houses are only suggested while
	 * `maxOrders` is below it. Before `init` both values are 1, so nothing is suggested.
	 */
	private static int totalCurrenciesAmount = 1;
	/**
	 * Cap on live orders, stored as the game state property "maxOrders" (default 1). It also sets
	 * the prices and the growth factor in `reset`.
	 */
	private static int maxOrders = 1;
	private static boolean isInitiated = false;

	private static ArrayList<Order> orders = new ArrayList<Order>();
	
	/**
	 * While non-null and unexpired, `update` and `Order.reset` skip their work.
	 */
	private static Alert timer;
	/**
	 * An active house with no order, offered so the player can buy another order slot.
	 */
	private static Residential suggestNewOrderHouse;
	
	/**
	 * Does nothing for null or for a house that already has an order. Otherwise it saves a blank
	 * record (empty currency, amount 0) that `reset` or `update` then fills.
	 */
	public static void addHouse(Residential residential) {
		if (residential != null) {
			boolean found = false;
			for (Order order : orders) {
				if (order.getHouse() != null && residential == order.getHouse()) {
					found = true;
				}
			}
			if (!found) {
				int orderId = ((DataManager) Game.dcm).addOrder(residential.getId(), "", 0, Order.getRandomRewardSize());
				Order neworder = new Order(orderId);
				// This `reset` is skipped if a timer is still running. The blank currency then
				// lets the `update` below fill the order, because it runs with the timer cleared.
				neworder.reset(residential);
				
				orders.add(neworder);
				
				timer = null;
				// `update` may call `addHouse` again. The recursion keeps adding orders until the
				// cap is reached or no free active house is left.
				update();
				// A fresh 10–30 second wait before the next regeneration pass.
				timer = Alert.setRelativeExpirationSeconds(F.getRandom(10, 30));
			}
		}
	}
	
	public static boolean buyHouse(Residential residential) {
		addHouse(residential);
		suggestNewOrderHouse = null;
		// Rereads the saved cap so the increment starts from the persisted count; the new order is
		// added under the old cap.
		maxOrders = F.toInt(((DataManager) Game.dcm).getGameStateProperty("maxOrders"), 1);
		maxOrders++;
		((DataManager) Game.dcm).setGameStateProperty("maxOrders", maxOrders);

		return true;
	}
	
	
	public static void clearSuggestion() {
		suggestNewOrderHouse = null;
		// Blocks `update` for 10 seconds so a new suggestion is not picked straight away.
		timer = Alert.setRelativeExpirationSeconds(10);
	}
	
	/**
	 * Only ready orders pay out. The record, the list entry and the house link are removed first;
	 * `rewardSize` is captured before that because the runnable outlives the order.
	 */
	public static void collectReward(Order order) {
		if (order != null && order.isReady()) {
			final int rewardSize = order.getRewardSize();
			
			((DataManager)Game.dcm).removeOrder(order.id);
			orders.remove(order);
			
			order.getHouse().setOrder(null);

			// Wait half a second before handing out the reward
			new Handler().postDelayed(new Runnable() {
				public void run() {
					
					RewardManager.orderGiftCollected(rewardSize);
	
				}}, 500
			);
		}
	}
	
	/**
	 * Currencies of commercial buildings unlocked at the current level that no live order already
	 * requests. Buildings sharing a currency add it more than once, which weights the random pick
	 * in `reset`.
	 */
	public static ArrayList<String> getAvailableCurrencies() {
		ArrayList<String> usedCurrencies = new ArrayList<String>();
		for (Order order : orders) {
			usedCurrencies.add(order.getCurrency());
		}
		
		ArrayList<String> out = new ArrayList<String>();
		
		for (String building : GridObject.COMMERCIAL) {
			String currency = definitions.ObjectDefinition.getProperty(building, "currency");
			int unlock = F.toInt(definitions.ObjectDefinition.getProperty(building, "unlockLevel"), 0);
			if (currency != null && !currency.trim().equals("") && unlock <= GameState.getLevel() && !usedCurrencies.contains(currency))  {
				out.add(currency);
			}
		}
		
		return out;
	}
	
	public static Residential getAvailableResidential() {
		ArrayList<Residential> usedHouses = new ArrayList<Residential>();
		for (Order order : orders) {
			if (order.getHouse() != null) {
				usedHouses.add(order.getHouse());
			}
		}
		
		ArrayList<Buildable> units = GameState.getUnits();
		Residential residential = null;
		
		// Shuffling before taking the first match picks a random active house without an order;
		// the method returns null if there is none.
		Collections.shuffle(units);
		for (Buildable unit : units) {
			if (unit instanceof Residential) {
				if (unit.getState() == StaticUnit.STATE_ACTIVE && !usedHouses.contains(unit)) {
					residential = (Residential) unit;
					break;
				}
			}
		}
		
		return residential;
	}
	
	/**
	 * The cash price covers only the first two purchases: 10000 at cap 1 and 100000 at cap 2.
	 * After that it is 0 and `getGoldPrice` applies.
	 */
	public static int getCashPrice() {
		if (maxOrders == 1) {
			return 10000;
		} else if (maxOrders == 2) {
			return 100000;
		} else {
			return 0;
		}
	}
	
	/**
	 * Gold price by cap: below 3 it is 0 (paid in cash), 3–9 costs 10, 10–19 costs 20, 20–29 costs
	 * 35, and 30 or more costs 50.
	 */
	public static int getGoldPrice() {
		int price = 50;
		if (maxOrders < 3) {
			price = 0;
		} else if (maxOrders >= 3 && maxOrders < 10) {
			price = 10;
		} else if (maxOrders >= 10 && maxOrders < 20) {
			price = 20;
		} else if (maxOrders >= 20 && maxOrders < 30) {
			price = 35;
		}
		
		return price;
	}
	
	public static int getMaxOrders() {
		return maxOrders;
	}
	
	public static ArrayList<Order> getOrders() {
		// A shallow copy, so callers can loop over it while `update` or `collectReward` change the
		// list.
		return (ArrayList<Order>) orders.clone();
	}
	
	public static Residential getSuggestNewOrderHouse() {
		return suggestNewOrderHouse;
	}
	
	public static void init() {
		// Runs once per process. A second call keeps the already loaded list.
		if (!OrderManager.isInitiated) {
			isInitiated = true;

			HashSet<String> distinctCurrencies = new HashSet<String>();
			for (String key : ((DataManager)Game.dcm).getKeysWithProperty("currency")) {
				String currency = definitions.ObjectDefinition.getProperty(key, "currency");
				if (currency != null && !currency.trim().equals("")) {
					distinctCurrencies.add(currency);
				}
			}
			totalCurrenciesAmount = distinctCurrencies.size();
			maxOrders = F.toInt(((DataManager)Game.dcm).getGameStateProperty("maxOrders"), 1);
			
			ArrayList<DataCollection.Record> dc = ((DataManager)Game.dcm).getOrders();
			for (DataCollection.Record record : dc) {
				// Ids that parse to 0 or less are skipped. Records beyond the cap are deleted from
				// storage rather than kept in memory.
				int orderId = F.toInt(record.getId(), 0);
				if (orderId > 0) {
					if (orders.size() < maxOrders) {
						orders.add(new Order(orderId));
					} else {
						((DataManager)Game.dcm).removeOrder(orderId);
					}
				}
			}
			update();
		}
	}
	
	

	public static boolean onClick(android.view.MotionEvent event) {
		boolean handled = false;
		// Turns the touch into a viewport point and stops at the first house whose order marker
		// was hit.
		Point p = engine.Engine.viewport.getPoint(event);
		for (Order order : orders) {
			if (order.house != null && order.house.orderClicked(p.x, p.y)) {
				handled = true;
				break;
			}
		}
		
		return handled;
	}
	
	public static void removeHouse(Residential residential) {
		ArrayList<Order> deleteOrders = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.getHouse() != null && residential == order.getHouse()) {
				// `coolDown` relinks the order to its house, so `setOrder(null)` must come after
				// it to leave the house unlinked.
				order.coolDown(100);
				order.getHouse().setOrder(null);
				deleteOrders.add(order);
			}
		}
		
		orders.removeAll(deleteOrders);
		// Clearing the timer lets the `update` below refill the slot at once.
		timer = null;
		update();
	}
	
	public static void update() {
		if (GameState.getLevel() >= MIN_LEVEL) {
			if (timer == null || timer.isExpired()) {
				if (suggestNewOrderHouse != null && suggestNewOrderHouse.getState() != StaticUnit.STATE_ACTIVE) {
					suggestNewOrderHouse = null;
				}
				
				// Each order needs its own currency, so no extra slot is suggested once the cap
				// reaches the number of currencies.
				if (maxOrders < totalCurrenciesAmount && suggestNewOrderHouse == null) {
					suggestNewOrderHouse = getAvailableResidential();
					
				}
				
				ArrayList<Residential> usedHouses = new ArrayList<Residential>();
				ArrayList<Order> deleteOrders = new ArrayList<Order>();
				for (Order order : orders) {
					// Keeps the first order per house. Later orders for the same house, and orders
					// whose house was not found, are deleted from storage and unlinked. Removing
					// them after the loop avoids changing the list while iterating it.
					if ((order.getHouse() != null && usedHouses.contains(order.getHouse())) || order.getHouse() == null) {
						deleteOrders.add(order);
						((DataManager) Game.dcm).removeOrder(order.id);
						if (order.getHouse() != null) {
							order.getHouse().setOrder(null);
						}
					} else {
						usedHouses.add(order.getHouse());
					}
				}
				
				orders.removeAll(deleteOrders);
				try {
					// Only the first eligible blank order is rerolled per pass. Once it is reset,
					// `first` turns false, so orders after it are not relinked in this pass
					// either.
					boolean first = true;
					for (Order order : orders) {
						if (first) {
							if (order.getHouse() == suggestNewOrderHouse) {
								suggestNewOrderHouse = null; // A house that already has an order can't be suggested
							}
							// Example: a blank order (currency "" and amount 0) is not ready, and
							// with end stamp 0 its cooldown counts as expired, so it qualifies.
							if (!order.isReady() && !order.isInCoolingDown() && order.coolingDownHasExpired() && (order.getCurrency() == null || order.getCurrency().trim().equals(""))) {
								order.reset(order.getHouse());
								first = false;
							}
							
							order.getHouse().setOrder(order);
						}
					}
					
					// The `addHouse` call runs `update` again, so one pass can fill several free
					// slots.
					if (orders.size() < maxOrders) {
						Residential house = getAvailableResidential();
						
						if (house != null) {
							OrderManager.addHouse(house);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		}
	}
	
	/**
	 * In-memory view of one saved order record. The fields are reloaded by `collectData` after
	 * each write through `DataManager`.
	 */
	public static class Order {
		
		private int id;
		private Residential house;
		
		private String currency;
		private int amountRequested;
		private int amountCollected;
		private int rewardSize;
		/**
		 * Compared as a number with `F.getYYYYMMDDHHSS()`, so it is a date-time packed into a
		 * long; 0 means no cooldown.
		 */
		private long coolingDownEndStamp;
		
		public Order(int id) {
			this.id = id;
			collectData();
				
		}
		
		/**
		 * Finds the house by comparing unit ids as strings. A match that is not `Residential` sets
		 * `house` to null. With no match, `house` keeps its previous value (null on first load).
		 */
		private void collectData() {
			DataCollection.Record rec = ((DataManager) Game.dcm).getOrderById(id);
			String houseId = rec.getValue("houseId"); 
			this.currency = rec.getValue("currency");
			this.amountRequested = F.toInt(rec.getValue("amount"), 0);
			this.amountCollected = F.toInt(rec.getValue("collected"), 0);
			this.coolingDownEndStamp = F.toLong(rec.getValue("coolingDownEndStamp"), 0);
			this.rewardSize = F.toInt(rec.getValue("rewardSize"), 0);
			
			
			ArrayList<Buildable> units = GameState.getUnits();
			
			for (Buildable unit : units) {
				if (String.valueOf(unit.getId()).equals(houseId)) {
					if (unit instanceof Residential) {
						this.house = (Residential) unit;
					} else {
						this.house = null;
					}
				}
			}
			
		}
		
		public static int getRandomRewardSize() {
			// Rolls below 50 give `SMALL`, below 80 give `MEDIUM`, and the rest give `LARGE`.
			int rand = F.getRandom(0, 100);
			if (rand < 50) {
				return OrderManager.SMALL;
			} else if (rand < 80) {
				return OrderManager.MEDIUM;
			} else {
				return OrderManager.LARGE;
			}
		}
		
		public void coolDown(int seconds) {
			((DataManager)Game.dcm).coolDownOrder(this.id, seconds);
			collectData();
			// Relinks so the house shows the new cooldown.
			house.setOrder(this);
		}
		
		public boolean coolingDownHasExpired() {
			// Only a stamp of 0 or a positive stamp already passed counts as expired; a negative
			// stamp never does.
			return this.coolingDownEndStamp == 0 || (this.coolingDownEndStamp > 0 && this.coolingDownEndStamp < F.getYYYYMMDDHHSS());
		}
		
		public int getAmountCollected() {
			return amountCollected;
		}
		
		public int getAmountRequested() {
			return amountRequested;
		}
		
		public String getCoolDownTimeLeftFormatted() {
			return F.timeFormat(F.getSecondsDiff(F.getYYYYMMDDHHSS(), coolingDownEndStamp));
		}
		public long getCoolingDownEndStamp() {
			return this.coolingDownEndStamp;
		}
		public String getCurrency() {
			return this.currency;
		}
		
		public Residential getHouse() {
			return house;
		}
		public int getRewardSize() {
			return rewardSize;
		}
		
		/**
		 * Only the delta is sent to storage, while the local total adds it. Once the order is
		 * ready, a fresh 10–30 second timer holds off the next reroll and the house is relinked to
		 * show the finished order.
		 */
		public void increaseAmountCollected(int amount) {
			amountCollected += amount;
			((DataManager)Game.dcm).updateOrder(id, amount);
			
			if (isReady()) {
				timer = Alert.setRelativeExpirationSeconds(F.getRandom(10, 30));
				house.setOrder(this);
			}
			
			OrderManager.update();
		}
		
		public boolean isInCoolingDown() {
			// A ready order is never treated as cooling down.
			return !isReady() && coolingDownEndStamp > F.getYYYYMMDDHHSS() ;
		}
		
		public boolean isReady() {
			// A fresh blank order has an amount of 0, so it is never ready.
			return (this.amountRequested > 0 && this.amountCollected >= this.amountRequested);
		}
		
		public void reset() {
			reset(null);
		}
		
		/**
		 * Does nothing while the timer runs or the order is cooling down. With a null `h` it picks
		 * a random free house. If no currency is available, nothing is saved and the house kept in
		 * `house` is relinked.
		 */
		public void reset(Residential h) {
			if (timer == null || timer.isExpired()) {
				if (!isInCoolingDown()) {
					Residential residential = h != null ? h : getAvailableResidential(); 
					if (residential != null) {
						ArrayList<String> currencies = getAvailableCurrencies();
						
						if (currencies.size() > 0) {
							String randomCurrency = currencies.get(F.getRandom(0, currencies.size() - 1));
				
							int amount = 1;
							
							ArrayList<String> objects = ((DataManager) Game.dcm).getKeysWithPropertyAndValue("currency", randomCurrency);
							// Each building with this currency overwrites `amount`, so the last
							// one in the list decides.
							for (String obj : objects) {
								int min = F.toInt(SSActivity.game.getObjectProperty(obj, "minproduction"), 0);
								int max = F.toInt(SSActivity.game.getObjectProperty(obj, "maxproduction"), 0);
								
								// Between level 12 & 14 low amounts of products are being asked
								if (GameState.getLevel() == 12) {
									amount = min;
								} else if (GameState.getLevel() <= 14) {
									amount = F.getRandom(min, max);
								} else if (GameState.getLevel() <= 24) {
									amount = F.getRandom(min, max) * F.getRandom(1, 2);
								} else if (GameState.getLevel() <= 34) {
									amount = ((min + max) / 2) * F.getRandom(1, 4);
								} else if (GameState.getLevel() <= 44) {
									amount = ((min + max) / 2) * F.getRandom(2, 5);
								} else if (GameState.getLevel() <= 54) {
									amount = ((min + max) / 2) * F.getRandom(2, 6);
								} else if (GameState.getLevel() <= 64) {
									amount = ((min + max) / 2) * F.getRandom(3, 6);
								} else {
									amount = ((min + max) / 2) * F.getRandom(3, 7);
								}
								
								// Growth rate
								amount = amount * ((maxOrders / 13) + 1);
								
								if (amount > 10) {
									amount = 10; // Maximum amount requested per order
								}
								
								if (amount <= 0) {
									amount = 1;
								}
							}
							
							((DataManager)Game.dcm).updateOrder(residential.getId(), this.id, randomCurrency, amount, getRandomRewardSize());
							collectData();
						}
					}
					house.setOrder(this);
				}
			}

		}
		
		@Override
		public String toString() {
			return ((DataCollection.Record) ((DataManager)Game.dcm).getOrderById(this.id)).toString();
		}
		
		public void upspeedCoolDown() {
			((DataManager)Game.dcm).coolDownUpspeed(this.id);
			collectData();
			// `reset` still honours a running timer. `update` then runs with the timer cleared, so
			// a blank order can be refilled in that pass.
			reset(house);
			timer = null;
			update();
		}
		
	}
}
