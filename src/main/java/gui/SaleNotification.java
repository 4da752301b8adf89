/*
 * Decides whether to surface a running sale to the player, either by opening the shop or by
 * showing its own notification window for an expansion sale. check() reads sale flags from
 * ApiManager in a fixed priority and uses the static lastId so that a sale ranked at or below one
 * already surfaced is not shown again while the class stays loaded. The static check flag lets
 * each recheck() allow one evaluation. The window is a lazily built singleton: checkInstance()
 * creates and inflates it, open() shows it, and hide() drops the reference.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class SaleNotification extends Window {

	private static SaleNotification instance;
	/**
	 * Cleared by the first call that gets past the visibility test, so later calls return false
	 * until recheck() sets it again.
	 */
	private static boolean check = true;
	/**
	 * Rank of the last sale surfaced; each branch fires only while lastId is below its own
	 * threshold. For example, after a cash sale sets 3, the private (<2) and cash (<3) branches
	 * are blocked, but gold (<4) and expansion (<6) can still fire.
	 */
	private static int lastId = 0;
	
	private Button button;
	private ImageView image;
	private ImageView close;
	private TextView header;
	private TextView text;
	
	private SaleNotification() {
		super(R.layout.sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}
	
	public static boolean check() {
		
		// Premium players on the AMAZON platform never get a notification, and check is left as it
		// was.
		if (SSActivity.isPremium() && SSActivity.getPlatform() == SSActivity.Platform.AMAZON) return false;
		
		// If another window is visible, check stays true, so a later call can try again.
		if (check && !WindowManager.isAnyWindowVisible()) {
			
			check = false;
			
			int level = GameState.getLevel();
			int minutesPlayed = Game.getTotalMinutesPlayedStatic();
			
			int last_level = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Level", null), 0);
			int last_minutesPlayed = F.toInt(GameActivity.dcm.getGameStateProperty("lastPrivateSale_MinutesPlayed", null), 0);
			int amount = F.toInt(GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount", null), 0);
			long lastPrivateSale_Stamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastPrivateSale_Stamp", null), 0);
			long today = F.getYYYYMMDDHHSS();
			
			if (false && lastId < 1) { // disabled
				lastId = 5;
				ShopMenu.showType(ShopMenu.Type.SHOP);
				return true;
			} else if (ApiManager.isPrivateSale() && lastId < 2) {
				lastId = 5;
				ShopMenu.showType(ShopMenu.Type.SHOP);
				return true;
			} else if (ApiManager.isCashSale() && lastId < 3) {
				lastId = 3;
				ShopMenu.showType(ShopMenu.Type.SHOP);
				return true;
			} else if (ApiManager.isGoldSale() && lastId < 4) {
				lastId = 4;
				ShopMenu.showType(ShopMenu.Type.SHOP);
				return true;
			} else if (ApiManager.isExpansionSale() && lastId < 6) {
				lastId = 6;
				
				// Only the expansion sale uses this window; its texts, image and button action are
				// filled in before open() shows it.
				checkInstance();
				instance.header.setText("*** " + GameActivity.instance.getResources().getString(R.string.sale_expansions) + " ***");
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions_description));
				instance.image.setImageResource(R.drawable.shop_expansions);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						// The button may fire after hide() has already cleared instance, so the
						// null test guards against that.
						if (instance != null) {
							instance.hide();
						}
						ShopMenu.showType(ShopMenu.Type.EXPANSIONS);
						GameActivity.trackClickEvent("Sale notification (expansion sale)");
					}
				});
				open();
				return true;
			} else {
				// No sale matched; the evaluation is used up until recheck().
				check = false;
			}
			
		}
		
		return false;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new SaleNotification();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SaleNotification.class.getName());
	}
	
	public static void open() {
		// Repeats the premium and platform test from check(), so a direct open() call is
		// suppressed in the same way.
		if (SSActivity.isPremium() && SSActivity.getPlatform() == SSActivity.Platform.AMAZON) return;
		if (isOpen())
			return;
		checkInstance();
		instance.show();
	}
	
	public static void recheck() {
		check = true;
	}
	
	@Override
	public void addListeners() {
		
		close.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	
	}



	@Override
	public void getElements() {
		View view = getView();
		button = (Button) view.findViewById(R.id.button);
		image = (ImageView) view.findViewById(R.id.image);
		close = (ImageView) view.findViewById(R.id.close);
		header = (TextView) view.findViewById(R.id.header);
		text = (TextView) view.findViewById(R.id.text);
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the singleton makes isOpen() false and makes the next checkInstance() inflate a
		// fresh view.
		instance = null;
	}
	
	
}
