/*
 * Shows one order in one of two modes, chosen by whether the order is cooling down. open resolves
 * the image keys, stores the order and calls update before show, so update can rely on the order
 * and both keys. In cooldown mode the popup shows the house, a clock, the time left and a one gold
 * speedup, and refreshes itself every half second while open. Otherwise it shows the first
 * definition whose currency matches the order, the requested amount and a finish-now price of half
 * the missing items, at least one gold. Cancel on an active order starts a long cooldown, and hide
 * drops the static instance.
 */
package gui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import game.Game;
import game.GameState;
import game.UserStats;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.OrderManager;
import managers.ResourceManager;
import managers.WindowManager;

public class OrderPopup extends Window {
	private static OrderPopup instance = null;
	
	private TextView finishNowButton, finishNowCost, finishNowText;
	private ImageView orderItem;
	private TextView orderAmount, find;
	private LinearLayout details;
	private TextView text1, text2;
	private TextView ok;
	private TextView cancel;
	private ImageView commercial;

	/**
	 * First key whose "currency" property equals the order's currency; null when none matches or
	 * the order is cooling down.
	 */
	private String commercialKey;
	private String residentialKey;
	private OrderManager.Order order;
	
	private OrderPopup() {
		super(R.layout.orderpopup, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new OrderPopup();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(OrderPopup.class.getName());
	}
	
	public static void open(OrderManager.Order order) {
		if (!isOpen()) {
			checkInstance();
			
			if (!order.isInCoolingDown()) {
				ArrayList<String> keys = Game.dcm.getKeysWithPropertyAndValue("currency", order.getCurrency());
				instance.commercialKey = keys != null && !keys.isEmpty() ? keys.get(0) : null;
			} else {
				instance.commercialKey = null;
			}
			
			instance.order = order;
			// An order without a house leaves the key null, which update turns into a hidden
			// image.
			instance.residentialKey = order.getHouse() != null ? order.getHouse().getKey() : null;
			instance.update();
			instance.show();
		}
	}
	
	private void reload() {
		// update calls this in cooldown mode and the posted update calls it again, so the refresh
		// repeats every 500 ms until the popup closes or the cooldown ends.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// check if there is a window open
				if (instance != null && OrderPopup.isOpen()) {
					// The surrounding check skips the refresh when the popup was closed during the
					// delay.
					instance.update();
				}
			}
		}, 500);
	}
	
	private void update() {
		checkInstance();
		
		// update texts and show/hide/disable based on the situation
		if (order.isInCoolingDown()) {
			if (residentialKey == null) {
				commercial.setVisibility(View.GONE);
			} else {
				commercial.setImageBitmap(ObjectManager.getPreviewBitmap(residentialKey));
			}
			
			orderItem.setImageBitmap(ResourceManager.getBitmapUnscaled("images/orders/clock.png"));
			
			orderAmount.setText("");
			
			// The speedup always costs one gold, matching the click handler.
			finishNowCost.setText("1");
			finishNowText.setText(Game.string(R.string.speedup));
			
			text1.setText(Game.string(R.string.order_cooling_down, new Object[]{order.getCoolDownTimeLeftFormatted()}));
			text2.setText(Game.string(R.string.order_cooling_down_speedup, new Object[]{"1"}));
			
			find.setText("");
			
			ok.setVisibility(View.GONE);
			cancel.setText(R.string.no_thanks);
			
			reload();
		} else {
			// Example: 9 requested and 2 collected leave 7, so the price is 7 / 2 = 3 gold; with 1
			// left the integer half is 0 and max raises it to 1.
			int remaining = order.getAmountRequested() - order.getAmountCollected();
			
			finishNowCost.setText(String.valueOf(Math.max(1, remaining / 2)));
			
			if (commercialKey == null) {
				commercial.setVisibility(View.GONE);
			} else {
				commercial.setImageBitmap(ObjectManager.getPreviewBitmap(commercialKey));
			}
			
			orderItem.setImageBitmap(ResourceManager
					.getBitmapUnscaled("images/currencies/" + order.getCurrency() + ".png"));
			
			orderAmount.setText("x" + order.getAmountRequested());
			
			finishNowText.setText(Game.string(R.string.order_finish_now));
			
			text1.setText(R.string.order_can_you_help_me);
			text2.setText(R.string.order_items_needed);
			
			find.setText(R.string.order_find_item_at);
			
			details.setVisibility(View.VISIBLE);
			// ok is hidden in cooldown mode, so it is made visible again here.
			ok.setVisibility(View.VISIBLE);
			cancel.setText(R.string.not_now);
		}
	}
	
	@Override
	public void addListeners() {
		finishNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					if (order.isInCoolingDown()) {
						if (GameState.getAmountGold() < 1) {
							// Short of the single gold, the bank opens asking for exactly one.
							GoToBank.open(0, 1);
						} else {
							GameState.substractGold(1);
							
							Game.goldSpentOnOrderRefreshUpspeed(order.getCurrency(), 1);
							UserStats.goldSpentOnSpeedupOrders(1);
							
							// Stats are recorded before the cooldown is shortened.
							order.upspeedCoolDown();
							
							hide();
						}
					} else {
						// Recomputed at click time with the same formula as update, so the charge
						// matches the shortfall as it is now.
						int remaining = order.getAmountRequested() - order.getAmountCollected();
						final int gold = Math.max(1, remaining / 2);
						
						if (GameState.getAmountGold() < gold) {
							GoToBank.open(0, gold - GameState.getAmountGold());
						} else {
							GameState.substractGold(gold);
							
							Game.goldSpentOnOrderCompletion(order.getCurrency(), gold);
							UserStats.goldSpentOnFinishOrders(gold);
							
							// Adding the remainder makes the collected amount equal the requested
							// amount.
							order.increaseAmountCollected(remaining);
							
							hide();
						}
					}
				}
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// ok only closes; it changes nothing on the order.
					hide();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// if the order is not cooling down yet, put it on a long(er) cool down
					if (!order.isInCoolingDown()) {
						// cool down for 24 hours
						order.coolDown(24 * 60 * 60);
					}
					
					// An order already cooling down keeps its current timer and is only closed.
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View v = getView();
		details = (LinearLayout) v.findViewById(R.id.inner2);
		commercial = (ImageView) v.findViewById(R.id.building);
		orderItem = (ImageView) v.findViewById(R.id.order_item);
		orderAmount = (TextView) v.findViewById(R.id.order_amount);
		finishNowButton = (TextView) v.findViewById(R.id.finish_now_text_button);
		finishNowCost = (TextView) v.findViewById(R.id.gold_cost);
		finishNowText = (TextView) v.findViewById(R.id.finish_now_text);
		find = (TextView) v.findViewById(R.id.find);
		text1 = (TextView) v.findViewById(R.id.text1);
		text2 = (TextView) v.findViewById(R.id.text2);
		ok = (TextView) v.findViewById(R.id.button_ok);
		cancel = (TextView) v.findViewById(R.id.button_cancel);
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
}
