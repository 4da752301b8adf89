/*
 * Shows a reward window that lists up to three received currencies and credits them to the game.
 * Each show() overload forwards to the five-argument one, setting missing amounts to 0. That
 * method does nothing unless some amount is positive, and otherwise posts its work to the UI
 * thread. There it creates the shared window, fills slots in the fixed order cash, gold, diamonds,
 * XP, adds each amount to SSActivity.game and displays the first three slots. Closing clears the
 * instance, so the next show() inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

public class MoneyReceived extends Window {
	
	private static MoneyReceived instance;
	
	private TextView currency1Value, currency2Value, currency3Value;
	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView button, title;
	
	public static void checkInstance(){
		if(instance == null){
			instance = new MoneyReceived();
			instance.inflate();
		}
	}
	
	public static void close(){
		if(instance != null)
			instance.hide();
	}
	
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(MoneyReceived.class.getName()));
	}
	
	public static void show(final String titleText, final long cash, final long gold){
		show(titleText, cash, gold, 0, 0);
	}
	
	public static void show(final String titleText, final long cash, final long gold, final long diamonds){
		show(titleText, cash, gold, diamonds, 0);
	}
	
	public static void show(final String titleText, final long cash, final long gold, final long diamonds, final long xp){
		// Zero and negative amounts are skipped both here and per currency below, so nothing is
		// credited or shown for them.
		if(cash > 0 || gold > 0 || diamonds > 0 || xp > 0){
			// View work runs on the UI thread. The amounts are credited only when this runnable
			// runs, not when show() returns.
			SSActivity.executeOnUiThread(new Runnable(){
				public void run(){
					
					MoneyReceived.checkInstance();
					
					instance.title.setText(titleText);
					// A null, empty or whitespace-only title hides the title view.
					if(titleText == null || titleText.trim().equals(""))
						instance.title.setVisibility(View.GONE);
					else
						instance.title.setVisibility(View.VISIBLE);
					
					// Four slots, each holding an amount and a drawable id, with -1 marking an
					// unused slot. Only positive amounts are stored, so the >= 0 tests below tell
					// filled slots apart.
					long[][] currencies = new long[][]{
						{-1, -1},
						{-1, -1},
						{-1, -1},
						{-1, -1}
					};
					
					// Filled slots are packed from index 0. For example, cash 0, gold 20, diamonds
					// 3 puts gold in slot 0 and diamonds in slot 1, and slot 2 is hidden.
					int currencyIndex = 0;
					if(cash > 0){
						currencies[currencyIndex][0] = cash;
						currencies[currencyIndex][1] = SSActivity.getDrawableResourceID("cash_small");
						currencyIndex ++;
						SSActivity.game.addCash(cash, false);
					}
					if(gold > 0){
						currencies[currencyIndex][0] = gold;
						currencies[currencyIndex][1] = SSActivity.getDrawableResourceID("gold_small");
						currencyIndex ++;
						SSActivity.game.addGold(gold, false);
					}
					if(diamonds > 0){
						currencies[currencyIndex][0] = diamonds;
						currencies[currencyIndex][1] = SSActivity.getDrawableResourceID("diamond_small");
						currencyIndex ++;
						SSActivity.game.addDiamonds(diamonds);
					}
					if(xp > 0){
						currencies[currencyIndex][0] = xp;
						currencies[currencyIndex][1] = SSActivity.getDrawableResourceID("xp_small");
						currencyIndex ++;
						SSActivity.game.addXP(xp);
					}
					
					// Only slots 0 to 2 have views. An XP amount therefore appears on screen only
					// when at most two other currencies are positive, though it is always
					// credited.
					if(currencies[0][0] >= 0){
						instance.currency1Value.setText(F.numberFormat(currencies[0][0], false));
						instance.currency1Image.setImageResource((int)currencies[0][1]);
						instance.currency1Value.setVisibility(View.VISIBLE);
						instance.currency1Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency1Image.setVisibility(View.GONE);
						instance.currency1Value.setVisibility(View.GONE);
					}
					
					if(currencies[1][0] >= 0){
						instance.currency2Value.setText(F.numberFormat(currencies[1][0], false));
						instance.currency2Image.setImageResource((int)currencies[1][1]);
						instance.currency2Value.setVisibility(View.VISIBLE);
						instance.currency2Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency2Image.setVisibility(View.GONE);
						instance.currency2Value.setVisibility(View.GONE);
					}
					
					if(currencies[2][0] >= 0){
						instance.currency3Value.setText(F.numberFormat(currencies[2][0], false));
						instance.currency3Image.setImageResource((int)currencies[2][1]);
						instance.currency3Value.setVisibility(View.VISIBLE);
						instance.currency3Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency3Image.setVisibility(View.GONE);
						instance.currency3Value.setVisibility(View.GONE);
					}
					
					instance.show();
				}
			});
		}
	}
	
	@Override
	public void addListeners() {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasFocus())
					hide();
			}
		});
	}

	@Override
	public void getElements() {
		View view = this.getView();
		
		// Views are looked up by resource name through SSActivity.
		currency1Image = (ImageView)SSActivity.instance.findViewByName(view, "currency_image1");
		currency2Image = (ImageView)SSActivity.instance.findViewByName(view, "currency_image2");
		currency3Image = (ImageView)SSActivity.instance.findViewByName(view, "currency_image3");
		
		currency1Value = (TextView)SSActivity.instance.findViewByName(view, "currency_value1");
		currency2Value = (TextView)SSActivity.instance.findViewByName(view, "currency_value2");
		currency3Value = (TextView)SSActivity.instance.findViewByName(view, "currency_value3");
		
		title = (TextView)SSActivity.instance.findViewByName(view, "title");
		button = (TextView)SSActivity.instance.findViewByName(view, "button");
	}

	private MoneyReceived(){
		// The layout is looked up by name. The window slides in from the right and out to the
		// left.
		super(SSActivity.getLayoutResourceID("money_received"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_LEFT, true);
	}
	
	/**
	 * Drops the instance so the next show() inflates a fresh window.
	 */
	public void hide(){
		super.hide();
		instance = null;
	}
}
