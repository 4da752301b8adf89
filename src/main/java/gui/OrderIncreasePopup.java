/*
 * Offers the player an extra order house for a given Residential and charges for it. open stores
 * the house, update fills the preview, gift image and price label, and only then is the popup
 * shown. Pressing ok charges cash when a cash price is set, otherwise gold, and buys the house;
 * when funds fall short it opens GoToBank with the missing amount instead. Cancel clears the order
 * suggestion, and hide drops the static instance.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import game.Game;
import game.GameState;
import game.UserStats;

import managers.ObjectManager;
import managers.OrderManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.Residential;

public class OrderIncreasePopup extends Window {
	
	private static OrderIncreasePopup instance = null;
	
	private Residential house;
	
	private ImageView image;
	private ImageView gift;
	private TextView ok;
	private TextView cancel;
	
	private OrderIncreasePopup() {
		super(R.layout.increase_orders, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new OrderIncreasePopup();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(OrderIncreasePopup.class.getName());
	}
	
	public static void open(Residential house) {
		if (!isOpen()) {
			checkInstance();
			
			// Must be set before update, which reads the house key for the preview.
			instance.house = house;
			instance.update();
			
			instance.show();
		}
	}
	
	private void update() {
		checkInstance();
		
		image.setImageBitmap(ObjectManager.getPreviewBitmap(house.getKey()));
		
		gift.setImageBitmap(ResourceManager.getBitmapUnscaled("images/currencies/gift3_collect.png"));
		
		// Cash wins when both prices are positive; with both at zero the label keeps the text from
		// the layout.
		if (OrderManager.getCashPrice() > 0) {
			ok.setText(OrderManager.getCashPrice() + " cash");
		} else if (OrderManager.getGoldPrice() > 0) {
			ok.setText(OrderManager.getGoldPrice() + " gold");
		}
	}
	
	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// get price
					int cash = OrderManager.getCashPrice();
					int gold = OrderManager.getGoldPrice();
					
					// if not enough cash go to bank
					if (cash > 0) {
						if (GameState.getAmountCash() < cash) {
							// Passes only the shortfall: a price of 50 with 30 cash opens the bank
							// asking for 20.
							GoToBank.open(cash - GameState.getAmountCash(), 0L);
						} else {
							// Payment is taken before buyHouse runs.
							GameState.substractCash(cash);
							
							OrderManager.buyHouse(house);
							
							// close popup
							hide();
						}
					} else if (gold > 0) {
						// if not enough gold go to bank
						if (GameState.getAmountGold() < gold) {
							GoToBank.open(0L, gold - GameState.getAmountGold());
						} else {
							GameState.substractGold(gold);
							
							OrderManager.buyHouse(house);
							
							// Only gold purchases are logged, and the max order count is read
							// after the purchase.
							UserStats.goldSpentOnExtraOrderHouse(gold);
							Game.goldSpentOnNewOrderHouse(OrderManager.getMaxOrders(), gold);
							
							// close popup
							hide();
						}
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// Declining clears the pending suggestion before closing.
					OrderManager.clearSuggestion();
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View v = getView();
		image = (ImageView) v.findViewById(R.id.image);
		gift = (ImageView) v.findViewById(R.id.gift);
		ok = (TextView) v.findViewById(R.id.button_ok);
		cancel = (TextView) v.findViewById(R.id.button_cancel);
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
}
