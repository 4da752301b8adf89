/*
 * Shows one objects.CurrencyExchangeOffice in a lazily built window: showObject creates and
 * inflates it on first use, binds the object, fills the option rows through update and shows it.
 * getElements fills the view arrays by index from the id arrays, so row i always belongs to option
 * i. An option tap does one of three things: it reports the unlock level, opens the bank for the
 * missing gold, or hides the window and exchanges. Relocate closes the window before moving the
 * object, and store first asks for confirmation in a dialog.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.GameState;

import managers.WindowManager;

/**
 * Window for one currency exchange office: its exchange options, each with the level it opens at,
 * plus relocate and store. At most one exists at a time, and hide() clears the static instance.
 */
public class CurrencyExchangeOffice extends Window {

	/**
	 * All four arrays must keep the same length and option order; the view arrays below take their
	 * size from this one.
	 */
	private static final int[] OPTION_IDS = { R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5 };
	private static final int[] LEVEL_IDS = { R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5 };
	private static final int[] CASH_IDS = { R.id.option1_cash_value, R.id.option2_cash_value, R.id.option3_cash_value, R.id.option4_cash_value, R.id.option5_cash_value };
	private static final int[] GOLD_IDS = { R.id.option1_gold_value, R.id.option2_gold_value, R.id.option3_gold_value, R.id.option4_gold_value, R.id.option5_gold_value };

	private View close;
	private View[] options = new View[OPTION_IDS.length];
	private TextView[] levels = new TextView[OPTION_IDS.length];
	private TextView[] cashValues = new TextView[OPTION_IDS.length];
	private TextView[] goldValues = new TextView[OPTION_IDS.length];
	private objects.CurrencyExchangeOffice object;
	private View relocate;
	private View store;
	private TextView title;

	private static CurrencyExchangeOffice instance = null;

	/**
	 * As in WishingWell: relocate and store ignore taps until showObject sets it false, and after
	 * one of them has acted.
	 */
	private boolean buttonClicked = true;

	private CurrencyExchangeOffice() {
		super(R.layout.currency_exchange_office, false);
	}

	public static void checkInstance() {

		// The window is reused while it exists; hide nulls it, so the next showObject inflates a
		// new one.
		if (instance == null) {
			instance = new CurrencyExchangeOffice();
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

		for (int i = 0; i < options.length; i++) {
			final int option = i;
			options[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (hasFocus()) {

						int gold = object.getGold(option);

						// The level check comes first, so a locked option reports its unlock level
						// even when gold is also short.
						if (!object.isOptionAvailable(option)) {
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at, object.getLevel(option)));
						} else if (gold > GameState.getAmountGold()) {
							// Opens the bank with the gold shortfall only.
							GoToBank.open(0L, gold - GameState.getAmountGold());
						} else {
							// hide() clears the static instance but not this window's object
							// field.
							hide();
							object.exchange(option);
						}

					}

				}
			});
		}

		relocate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (buttonClicked == false) {
					if (WindowManager.hasFocus(CurrencyExchangeOffice.class.getName())) {
						// Set before acting, so a second tap while the window closes is ignored;
						// only showObject clears it again.
						buttonClicked = true;

						// close() hides through the static instance, which is this window while it
						// has focus.
						close();
						object.relocate();
					}
				}
			}
		});

		store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (buttonClicked == false) {
					if (WindowManager.hasFocus(CurrencyExchangeOffice.class.getName())) {
						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.warehouse_confirm_to_store));
						Dialog.setOkListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (WindowManager.hasFocus(Dialog.class.getName())) {
									// The dialog and this window close before the warehouse check,
									// so when the warehouse is full only the error remains on
									// screen.
									WindowManager.closeAll();

									if (WareHouse.isFull())
										ErrorMessage.show(GameActivity.instance.getResources().getString(
												R.string.warehouse_is_full));
									else {
										// Set only when the object is actually stored.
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

	}

	/**
	 * Does nothing when no window exists.
	 */
	public static void close() {

		if (instance != null)
			instance.hide();

	}

	public void getElements() {

		View view = getView();

		close = view.findViewById(R.id.close);
		title = (TextView) view.findViewById(R.id.name);
		relocate = view.findViewById(R.id.option_relocate);
		store = view.findViewById(R.id.option_store);

		for (int i = 0; i < OPTION_IDS.length; i++) {
			options[i] = view.findViewById(OPTION_IDS[i]);
			levels[i] = (TextView) view.findViewById(LEVEL_IDS[i]);
			cashValues[i] = (TextView) view.findViewById(CASH_IDS[i]);
			goldValues[i] = (TextView) view.findViewById(GOLD_IDS[i]);
		}

	}

	public static boolean isOpen() {
		// Both checks are needed: an instance exists before show has made it visible, and hide
		// nulls it afterwards.
		return instance != null && WindowManager.isVisible(CurrencyExchangeOffice.class.getName());
	}

	public void hide() {
		super.hide();
		// Nulling after super.hide makes the next window start with buttonClicked at true until
		// showObject clears it.
		instance = null;
	}

	public static void showObject(objects.CurrencyExchangeOffice object) {

		// Requests are ignored while an office is already shown or when the object is null.
		if (isOpen() == false && object != null) {
			checkInstance();

			// Cleared before show, so relocate and store respond from the first tap.
			instance.buttonClicked = false;
			instance.object = object;
			// update reads every row from the object, so the object must be set first.
			instance.update();
			instance.show();
		}

	}

	/**
	 * Options not yet open are drawn faded.
	 */
	public void update() {

		title.setText(object.getName());

		for (int i = 0; i < options.length; i++) {
			// For example, an option that opens at level 12 shows the level text, a space and 12.
			levels[i].setText(GameActivity.instance.getResources().getString(R.string.level) + " " + object.getLevel(i));
			cashValues[i].setText(F.numberFormat(object.getCash(i), false));
			goldValues[i].setText(F.numberFormat(object.getGold(i), false));
			// Only the alpha changes; a faded row still takes taps, which then show the unlock
			// message.
			options[i].setAlpha(object.isOptionAvailable(i) ? 1f : 0.5f);
		}

	}

}
