/*
 * A popup window, kept as one static instance, for a single wishing well object. showObject
 * creates the instance when needed, binds the object, fills the labels through update and shows
 * the window; hide clears the static reference, so the next showObject builds a new window. Four
 * offer buttons (cash or gold, low or high) compare the price for the player's level with their
 * balance. If it is short, they open GoToBank with the shortfall; otherwise they hide the window
 * and pass the offer to the object. Relocate, store and demolish share the buttonClicked flag, so
 * each shown window starts at most one of them.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.GameState;

import gui.component.Button;

import managers.WindowManager;

import objects.WishingWell.Currency;
import objects.WishingWell.InputType;

public class WishingWell extends Window {

	private Button buttonCash1;
	private Button buttonCash2;
	private Button buttonGold1;
	private Button buttonGold2;
	private ImageView cashImage1;
	private ImageView cashImage2;
	private TextView cashValue1;
	private TextView cashValue2;
	private ImageView close;
	private ImageView demolish;
	private ImageView goldImage1;
	private ImageView goldImage2;
	private TextView goldValue1;
	private TextView goldValue2;
	/**
	 * The wishing well object being shown; showObject sets it and the listeners and update read
	 * it.
	 */
	private objects.WishingWell object;
	private TextView properties;
	private ImageView relocate;
	private ImageView store;
	private TextView title;

	/**
	 * Set only by checkInstance and cleared by hide, so at most one window exists at a time.
	 */
	private static WishingWell instance = null;

	/**
	 * Starts true, so relocate, store and demolish do nothing until showObject sets it false. Each
	 * of them sets it true again once its action runs.
	 */
	private boolean buttonClicked = true;

	private WishingWell() {
		super(R.layout.wishingwell, false);
	}

	/**
	 * Does nothing when an instance already exists, so it is safe to call repeatedly.
	 */
	public static void checkInstance() {

		if (instance == null) {
			instance = new WishingWell();
			instance.inflate();
		}

	}

	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (hasFocus())
					hide();

			}
		});

		// Availability is checked when the listeners are attached, so a locked option gets no
		// click handler and its tap does nothing.
		if (objects.WishingWell.isOptionAvailable(Currency.CASH, InputType.LOW)) {
			buttonCash1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (hasFocus()) {

						// The price is read at click time for the player's current level, so it
						// matches the amount update displayed only if the level has not changed
						// since.
						int cash = objects.WishingWell.getMinimumCashInput(GameState.getLevel());

						// A price of zero or less makes the tap do nothing.
						if (cash > 0) {

							if (cash > GameState.getAmountCash()) {
								// Opens the bank with only the missing amount: with a price of 500
								// and 200 cash it asks for 300 cash and 0 gold.
								GoToBank.open(cash - GameState.getAmountCash(), 0L);
							} else {

								// The window hides first; object stays readable because it is a
								// field of this instance, not of the cleared static reference.
								hide();
								object.throwInCash(InputType.LOW);
							}

						}

					}

				}
			});
		}

		if (objects.WishingWell.isOptionAvailable(Currency.CASH, InputType.HIGH)) {
			buttonCash2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (hasFocus()) {

						int cash = objects.WishingWell.getMaximumCashInput(GameState.getLevel());

						if (cash > 0) {

							if (cash > GameState.getAmountCash()) {
								GoToBank.open(cash - GameState.getAmountCash(), 0L);
							} else {

								hide();
								object.throwInCash(InputType.HIGH);
							}

						}

					}

				}
			});
		}

		if (objects.WishingWell.isOptionAvailable(Currency.GOLD, InputType.LOW)) {
			buttonGold1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (hasFocus()) {

						int gold = objects.WishingWell.getMinimumGoldInput(GameState.getLevel());

						if (gold > 0) {

							if (gold > GameState.getAmountGold()) {
								// The shortfall goes in the gold argument, so a price of 40 with
								// 25 gold asks for 0 cash and 15 gold.
								GoToBank.open(0L, gold - GameState.getAmountGold());
							} else {
								hide();
								object.throwInGold(InputType.LOW);
							}

						}
					}

				}
			});
		}

		if (objects.WishingWell.isOptionAvailable(Currency.GOLD, InputType.HIGH)) {
			buttonGold2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (hasFocus()) {

						int gold = objects.WishingWell.getMaximumGoldInput(GameState.getLevel());

						if (gold > 0) {

							if (gold > GameState.getAmountGold()) {
								GoToBank.open(0L, gold - GameState.getAmountGold());
							} else {
								hide();
								object.throwInGold(InputType.HIGH);
							}

						}

					}

				}
			});
		}

		relocate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored after another action has already run in this window, or before
				// showObject has armed it.
				if (buttonClicked == false) {
					if (WindowManager.hasFocus(WishingWell.class.getName())) {
						// Set before closing, so a repeated tap cannot relocate twice.
						buttonClicked = true;

						close();
						object.relocate();
					}
				}
			}
		});

		store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (buttonClicked == false) {
					if (WindowManager.hasFocus(WishingWell.class.getName())) {
						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.warehouse_confirm_to_store));
						Dialog.setOkListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (WindowManager.hasFocus(Dialog.class.getName())) {
									// Every window is closed first, so the full-warehouse error or
									// the warehouse view appears alone.
									WindowManager.closeAll();

									if (WareHouse.isFull())
										ErrorMessage.show(GameActivity.instance.getResources().getString(
												R.string.warehouse_is_full));
									else {
										// The flag is only consumed when the object is really
										// stored; a full warehouse leaves it unchanged.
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

		demolish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (buttonClicked == false) {
					if (WindowManager.hasFocus(WishingWell.class.getName())) {
						Dialog.setTitle(GameActivity.instance.getResources()
								.getString(R.string.destroy_building_confirm));
						Dialog.setOkListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (WindowManager.hasFocus(Dialog.class.getName())) {

									// Set inside the confirm handler, so cancelling the dialog
									// keeps demolish available.
									buttonClicked = true;
									object.startDemolish();
									WindowManager.closeAll();
								}
							}
						});
						Dialog.open();
					}
				}
			}
		});

	}

	/**
	 * A no-op when no window exists.
	 */
	public static void close() {

		if (instance != null)
			instance.hide();

	}

	/**
	 * Every field used by addListeners and update comes from here, so this must run before either
	 * of them.
	 */
	public void getElements() {

		View view = getView();

		close = (ImageView) view.findViewById(R.id.close_objectmenu);
		title = (TextView) view.findViewById(R.id.name);
		relocate = (ImageView) view.findViewById(R.id.option_relocate);
		store = (ImageView) view.findViewById(R.id.option_store);
		demolish = (ImageView) view.findViewById(R.id.option_demolish);

		properties = (TextView) view.findViewById(R.id.properties);

		cashValue1 = (TextView) view.findViewById(R.id.button_cash_1_text);
		cashValue2 = (TextView) view.findViewById(R.id.button_cash_2_text);
		goldValue1 = (TextView) view.findViewById(R.id.button_gold_1_text);
		goldValue2 = (TextView) view.findViewById(R.id.button_gold_2_text);

		cashImage1 = (ImageView) view.findViewById(R.id.button_cash_1_image);
		cashImage2 = (ImageView) view.findViewById(R.id.button_cash_2_image);
		goldImage1 = (ImageView) view.findViewById(R.id.button_gold_1_image);
		goldImage2 = (ImageView) view.findViewById(R.id.button_gold_2_image);

		buttonCash1 = (Button) view.findViewById(R.id.button_cash_1);
		buttonCash2 = (Button) view.findViewById(R.id.button_cash_2);
		buttonGold1 = (Button) view.findViewById(R.id.button_gold_1);
		buttonGold2 = (Button) view.findViewById(R.id.button_gold_2);

	}

	/**
	 * Needs both a live instance and visibility in the window manager.
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(WishingWell.class.getName());
	}

	public void hide() {
		super.hide();
		// Dropping the static reference makes the next checkInstance build and inflate a fresh
		// window.
		instance = null;
	}

	public static void showObject(objects.WishingWell object) {

		// Ignored while a window is already visible or when no object is given.
		if (isOpen() == false && object != null) {
			checkInstance();

			// Arms the relocate, store and demolish options for this showing.
			instance.buttonClicked = false;
			instance.object = object;
			instance.update();
			instance.show();
		}

	}

	/**
	 * For each of the four options, an available one shows its price for the current level, the
	 * currency icon and a green button. A locked one hides the price, shows the lock icon and
	 * turns red.
	 */
	public void update() {

		checkInstance();

		title.setText(object.getName());
		properties.setText(GameActivity.instance.getResources().getString(R.string.wishingwell_make_a_wish));

		// The level is read once, so all four prices use the same value.
		int level = GameState.getLevel();

		if (objects.WishingWell.isOptionAvailable(Currency.CASH, InputType.LOW)) {
			cashValue1.setVisibility(View.VISIBLE);
			cashValue1.setText(F.numberFormat(objects.WishingWell.getMinimumCashInput(level), false));
			cashImage1.setImageResource(R.drawable.cash);
			buttonCash1.setColor("green");
		} else {
			cashValue1.setVisibility(View.GONE);
			cashImage1.setImageResource(R.drawable.lock_small);
			buttonCash1.setColor("red");
		}

		if (objects.WishingWell.isOptionAvailable(Currency.CASH, InputType.HIGH)) {
			cashValue2.setVisibility(View.VISIBLE);
			cashValue2.setText(F.numberFormat(objects.WishingWell.getMaximumCashInput(level), false));
			cashImage2.setImageResource(R.drawable.cash);
			buttonCash2.setColor("green");
		} else {
			cashValue2.setVisibility(View.GONE);
			cashImage2.setImageResource(R.drawable.lock_small);
			buttonCash2.setColor("red");
		}

		if (objects.WishingWell.isOptionAvailable(Currency.GOLD, InputType.LOW)) {
			goldValue1.setVisibility(View.VISIBLE);
			goldValue1.setText(F.numberFormat(objects.WishingWell.getMinimumGoldInput(level), false));
			goldImage1.setImageResource(R.drawable.gold);
			buttonGold1.setColor("green");
		} else {
			goldValue1.setVisibility(View.GONE);
			goldImage1.setImageResource(R.drawable.lock_small);
			buttonGold1.setColor("red");
		}

		if (objects.WishingWell.isOptionAvailable(Currency.GOLD, InputType.HIGH)) {
			goldValue2.setVisibility(View.VISIBLE);
			goldValue2.setText(F.numberFormat(objects.WishingWell.getMaximumGoldInput(level), false));
			goldImage2.setImageResource(R.drawable.gold);
			buttonGold2.setColor("green");
		} else {
			goldValue2.setVisibility(View.GONE);
			goldImage2.setImageResource(R.drawable.lock_small);
			buttonGold2.setColor("red");
		}

	}

}
