/*
 * Shows a single reusable menu window for a selected building, with its name, preview, summary and
 * either speed-up buttons or four action options. showObject() creates the window if needed,
 * stores the object, clears the click lock and calls update(). update() fills the views, sets
 * fresh click listeners that close over the current costs, and schedules itself again every 500 ms
 * through reload() while the window stays open. hide() drops the static instance, which stops that
 * refresh loop. It also means the next showObject() inflates a new window. Every button handler
 * shares the buttonClicked lock and requires this window to have focus.
 */
package gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;
import game.UserStats;

import gui.component.Button;

import java.util.ArrayList;

import managers.AdManager;
import managers.ObjectManager;
import managers.OrderManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.GridObject;
import objects.Port;
import objects.Residential;
import objects.StaticUnit;

public class Building extends Window {
	/**
	 * The one live window. It is null after hide(), so getObject() and isOpen() also require it to
	 * be visible in WindowManager.
	 */
	private static Building instance;

	public static void checkInstance() {
		if (instance == null) {
			instance = new Building();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	public static StaticUnit getObject() {
		return instance != null && WindowManager.isVisible(Building.class.getName()) ? instance.object : null;
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Building.class.getName());
	}

	/**
	 * A second selection is ignored while the menu is open, so the user must close it before
	 * picking another building.
	 */
	public static void showObject(GridObject object) {
		if (isOpen())
			return;

		if (object != null) {
			checkInstance();
			instance.buttonClicked = false;
			instance.object = object;
			instance.update();
			instance.show();
		}
	}

	private Bitmap previewBitmap;
	private View options, buttons, buttons_video;
	private TextView title, text1, text2, text3, text4, properties;
	private ImageView currency, close, preview, option1, option2, option3, option4;
	private Button speedup_gold, speedup_cash, speedup_video;
	private GridObject object;
	/**
	 * Starts true so that clicks are ignored until showObject() clears it. Each handler sets it
	 * again before acting, which blocks double taps from spending twice.
	 */
	private boolean buttonClicked = true;

	private Building() {
		super(R.layout.objectmenu, false);
	}

	@Override
	public void addListeners() {
		// Clicks are ignored while another window, such as a dialog, holds focus.
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hasFocus())
					hide();
			}
		});
	}

	@Override
	public void getElements() {
		View view = getView();

		close = (ImageView) view.findViewById(R.id.close_objectmenu);
		preview = (ImageView) view.findViewById(R.id.preview);
		title = (TextView) view.findViewById(R.id.name);

		options = view.findViewById(R.id.options);
		option1 = (ImageView) view.findViewById(R.id.option1);
		option2 = (ImageView) view.findViewById(R.id.option2);
		option3 = (ImageView) view.findViewById(R.id.option3);
		option4 = (ImageView) view.findViewById(R.id.option4);
		currency = (ImageView) view.findViewById(R.id.currency);

		text1 = (TextView) view.findViewById(R.id.text_option1);
		text2 = (TextView) view.findViewById(R.id.text_option2);
		text3 = (TextView) view.findViewById(R.id.text_option3);
		text4 = (TextView) view.findViewById(R.id.text_option4);

		properties = (TextView) view.findViewById(R.id.properties);

		buttons = view.findViewById(R.id.buttons);
		buttons_video = view.findViewById(R.id.button_video);
		speedup_gold = (Button) view.findViewById(R.id.button_speedup_gold);
		speedup_cash = (Button) view.findViewById(R.id.button_speedup_cash);
		speedup_video = (Button) view.findViewById(R.id.button_speedup_video);
	}

	/**
	 * Clearing instance makes the pending reload() stop refreshing and makes the next show inflate
	 * a new view. Clearing previewBitmap forces a new preview load next time.
	 */
	@Override
	public void hide() {
		super.hide();
		instance = null;
		previewBitmap = null;
	}

	/**
	 * The delayed check re-reads instance because the window may have been hidden during the 500
	 * ms wait. update() calls this again at its end, so the refresh repeats until the window
	 * closes.
	 */
	private void reload() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (instance != null && isOpen())
					instance.update();
			}
		}, 500);
	}

	@SuppressWarnings("deprecation")
	public void update() {
		checkInstance();
		title.setText(object.getName());

		String currency_name = SSActivity.game.getObjectProperty(object.getKey(), "currency");
		// The currency icon appears only from player level 12, and only when the object's
		// "currency" property is non-empty.
		if (currency_name != null && !currency_name.equals("") && (GameState.getLevel() >= 12)) {
			currency.setVisibility(View.VISIBLE);
			currency.setImageBitmap(ResourceManager.getBitmap("images/currencies/" + currency_name + "_collect.png", 80, 80));
		} else
			currency.setVisibility(View.GONE);

		// The preview is loaded once per window and then reused by the half-second refreshes.
		if (previewBitmap == null)
			previewBitmap = ObjectManager.getPreviewBitmap(object.getKey());

		if (instance != null) {
			instance.setDirtyBitmap(preview, previewBitmap);
		} else {
			preview.setImageBitmap(previewBitmap);
		}

		properties.setText(object.getSummary());

		// states 2, 4 and 5 are in progress (construction, upgrade, demolition) and can be sped up
		if (object.getState() == StaticUnit.STATE_BUILDING || object.getState() == StaticUnit.STATE_DEMOLISHING || object.getState() == StaticUnit.STATE_UPGRADING) {
			options.setVisibility(View.GONE);
			buttons.setVisibility(View.VISIBLE);
			buttons_video.setVisibility(View.GONE);

			// These values are captured once per update(). The handlers use them until the next
			// refresh, about 500 ms later, replaces the listeners.
			final long speedup100_gold = object.getSpeedUpCostGold();
			final long speedup100_cash = object.getSpeedUpCostCash();
			final long speedup100_xp = object.getSpeedUpProfitXP();
			final long speedup100_seconds = object.getSpeedUpSeconds();

			// The building is always sped up by the captured seconds. XP is added only when the
			// "rewardXpForSpeedup" flag equals "true" in any letter case. The label, animation and
			// sound play only when that XP is positive.
			final Runnable speedup = new Runnable() {
				public void run() {
					object.speedUp(speedup100_seconds);
					String rewardXpFlag = GameActivity.dcm.getObjectProperty("featureFlags", "rewardXpForSpeedup");
					if (rewardXpFlag != null && rewardXpFlag.toLowerCase().equals("true")) {
						GameState.addXP(speedup100_xp);
						if (speedup100_xp > 0) {
							ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
							profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), speedup100_xp));
							object.createLabels(profitLabels);
							object.animateProfitLabels();
							Sfx.fairy();
						}
					}
				}
			};

			// The speed-up is handed to AdManager as a callback instead of being run here.
			final Runnable showVideo = new Runnable() {
				public void run() {
					AdManager.showVideo(speedup);
					object.focus();
				}
			};

			// click listener
			speedup_gold.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
						return;

					// A shortfall opens the bank for the missing gold only. For example, a cost of
					// 10 gold with 4 in hand calls GoToBank.open(0, 6).
					if (speedup100_gold > GameState.getAmountGold())
						GoToBank.open(0l, speedup100_gold - GameState.getAmountGold());
					else {
						// The state is read again here because it may have become active since the
						// costs were captured. In that case the click does nothing and the lock
						// stays clear.
						if (object.getState() != StaticUnit.STATE_ACTIVE) {
							buttonClicked = true;
							Game.trackGoldEvent("Speedup", speedup100_gold);
							if (object.getState() == StaticUnit.STATE_BUILDING)
								Game.goldSpentOnUpspeedingConstruction(object.getKey(), speedup100_gold);
							else if (object.getState() == StaticUnit.STATE_UPGRADING)
								Game.goldSpentOnUpspeedingAnUpgrade(object.getKey(), speedup100_gold);
							else if (object.getState() == StaticUnit.STATE_DEMOLISHING)
								Game.goldSpentOnUpspeedingDestroy(object.getKey(), speedup100_gold);

							UserStats.goldSpentOnSpeedups(speedup100_gold);
							GameState.substractGold(speedup100_gold);

							speedup.run();
							hide();
						}
					}
				}
			});

			speedup_cash.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
						return;

					// Same as the gold path, except the missing cash is passed as the first
					// argument.
					if (speedup100_cash > GameState.getAmountCash())
						GoToBank.open(speedup100_cash - GameState.getAmountCash(), 0l);
					else {
						if (object.getState() != StaticUnit.STATE_ACTIVE) {
							buttonClicked = true;
							Game.trackCashEvent("Speedup", speedup100_cash);
							GameState.substractCash(speedup100_cash);

							speedup.run();
							hide();
						}
					}
				}
			});

			speedup_video.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
						return;

					if (object.getState() != StaticUnit.STATE_ACTIVE) {
						buttonClicked = true;
						// All windows are closed before the video starts.
						WindowManager.closeAll();
						showVideo.run();
					}
				}
			});

			// visibility
			if (object.getState() == StaticUnit.STATE_UPGRADING && speedup100_gold == 1 && speedup100_seconds <= 900 && speedup100_seconds >= 90 && AdManager.isVideoAvailable()) {
				properties.setText(object.getSummary());
				buttons_video.setVisibility(View.VISIBLE);
				buttons.setVisibility(View.GONE);
			} else {
				properties.setText(object.getSummary() + "\n\n" + GameActivity.instance.getResources().getString(R.string.building_speedup, speedup100_gold, F.numberFormat(speedup100_cash, false)));
				buttons.setVisibility(View.VISIBLE);
				buttons_video.setVisibility(View.GONE);
			}
		} else {
			// Objects that disable options show only their name, preview and summary.
			if (object.disableOptions()) {
				options.setVisibility(View.GONE);
				buttons.setVisibility(View.GONE);
				buttons_video.setVisibility(View.GONE);
			} else {
				options.setVisibility(View.VISIBLE);
				buttons.setVisibility(View.GONE);
				buttons_video.setVisibility(View.GONE);
				option1.setImageResource(R.drawable.option_upgrade);
				option2.setImageResource(R.drawable.option_relocate);
				option3.setImageResource(R.drawable.option_store);
				option4.setImageResource(R.drawable.option_demolish);
				option1.setVisibility(View.VISIBLE);
				option2.setVisibility(View.VISIBLE);
				option3.setVisibility(View.VISIBLE);
				option4.setVisibility(View.VISIBLE);
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);

				// click listener
				option1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
							return;

						// A residential building cannot be upgraded while any order tied to this
						// exact object is neither ready nor cooling down.
						if (object instanceof Residential) {
							for (OrderManager.Order order : OrderManager.getOrders()) {
								if (order.getHouse() == object && order.isReady() == false && !order.isInCoolingDown()) {
									ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_upgraded_active_order));
									return;
								}
							}
						}

						// Limits are checked before cost. Affordability is checked only for active
						// buildings, testing cash, then gold, then diamonds. The first currency
						// that is short opens the bank, and a zero cost is skipped.
						if (!object.allowUpgrades()) {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_upgraded));
						} else if (object.getCurrentUpgradeLevel() >= object.getUpgradeMaxLevel()) {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_upgraded_to_maximum_level));
						} else {
							long cost_cash = object.getUpgradeCostCash();
							long cost_gold = object.getUpgradeCostGold();
							long cost_diamonds = object.getUpgradeCostDiamonds();

							if (object.getState() == StaticUnit.STATE_ACTIVE) {
								if (cost_cash > 0 && cost_cash > GameState.getAmountCash())
									GoToBank.open(cost_cash - GameState.getAmountCash(), 0l);
								else if (cost_gold > 0 && cost_gold > GameState.getAmountGold())
									GoToBank.open(0l, cost_gold - GameState. getAmountGold());
								else if (cost_diamonds > 0 && cost_diamonds > GameState.getAmountDiamonds())
									GoToBank.open(0l, 0l, cost_diamonds - GameState.getAmountDiamonds());
								else {
									buttonClicked = true;
									object.startUpgrade();
									hide();
								}
							}
						}
					}
				});

				option2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
							return;

						buttonClicked = true;
						// The Port at grid cell (10, 4) cannot be relocated, and the menu stays
						// open for it.
						if (!(object instanceof Port && object.getGridX() == 10 && object.getGridY() == 4)) {
							hide();
							object.relocate();
						}
					}
				});

				option3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
							return;

						// Storing skips the same Port, applies the same active-order rule as
						// upgrading, and then asks for confirmation.
						if (!(object instanceof Port && object.getGridX() == 10 && object.getGridY() == 4)) {
							if (object instanceof Residential) {
								for (OrderManager.Order order : OrderManager.getOrders()) {
									if (order.getHouse() == object && order.isReady() == false && !order.isInCoolingDown()) {
										ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_stored_active_order));
										return;
									}
								}
							}

							if (!object.mayPutInWarehouse()) {
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_stored));
							} else {
								Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.warehouse_confirm_to_store));
								Dialog.setOkListener(new OnClickListener() {
									public void onClick(View v) {
										// The warehouse capacity is checked when the user
										// confirms, after all windows have closed. A full
										// warehouse shows an error and leaves the building in
										// place.
										if (WindowManager.hasFocus(Dialog.class.getName())) {
											WindowManager.closeAll();
											if (WareHouse.isFull()) {
												ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.warehouse_is_full));
											} else {
												buttonClicked = true;
												object.putInWareHouse();
												WareHouse.open();
											}
										}
									}
								});
								Dialog.open();
							}
						}
					}
				});

				option4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (buttonClicked || !WindowManager.hasFocus(Building.class.getName()))
							return;

						// Demolition also exempts the Port at (10, 4) and starts only after the
						// dialog is confirmed.
						if (!(object instanceof Port && object.getGridX() == 10 && object.getGridY() == 4)) {
							Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.destroy_building_confirm));
							Dialog.setOkListener(new OnClickListener() {
								public void onClick(View v) {
									if (WindowManager.hasFocus(Dialog.class.getName())) {
										buttonClicked = true;
										object.startDemolish();
										WindowManager.closeAll();
									}
								}
							});
							Dialog.open();
						}
					}
				});
			}
		}

		// This starts or continues the periodic refresh that keeps costs and state current while
		// the menu is shown.
		reload();
	}

}
