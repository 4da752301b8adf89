/*
 * Presents the active time-limited in-app offer in a window that slides in from the left. open
 * loads the offer and its local price into static fields, fills the views and shows the window.
 * update then posts itself again every 500 ms to keep the countdown current while the window stays
 * open. Tapping either the purchase button or the image starts the purchase and closes the window,
 * and hide clears the singleton, which ends the refresh cycle.
 */
package gui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;

import gui.component.Button;
import gui.component.TextStrokeView;

import managers.IapOfferManager;
import managers.ResourceManager;
import managers.WindowManager;

public class IapOffer extends Window
{
	private static IapOffer instance;
	private static IapOfferManager.IapOffer offer;
	private static String price;
	
	private View close;
	private Button purchase;
	private ImageView image;
	private TextView timeLeft;
	private TextStrokeView currency1value;
	private TextStrokeView currency2value;
	
	private IapOffer()
	{
		super(R.layout.iap_offer, Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_LEFT, false);
	}
	
	/**
	 * Creates and inflates the singleton on first use; later calls keep the existing one.
	 */
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new IapOffer();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(IapOffer.class.getName());
	}
	
	public static void open()
	{
		// An offer already on screen is left as it is, without reading the offer or price again.
		if(isOpen()) return;
		checkInstance();
		
		offer = IapOfferManager.getActiveOffer();
		price = SSActivity.instance.getLocalPrice(offer.sku);
		
		instance.update();
		instance.show();
	}
	
	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}
	
	@Override
	public void getElements()
	{
		View view = getView();
		close = view.findViewById(R.id.close);
		purchase = (Button)view.findViewById(R.id.purchase);
		image = (ImageView)view.findViewById(R.id.image);
		timeLeft = (TextView)view.findViewById(R.id.timeleft);
		currency1value = (TextStrokeView)view.findViewById(R.id.currency1_value);
		currency2value = (TextStrokeView)view.findViewById(R.id.currency2_value);
	}
	
	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v)
		{
			// A click is ignored unless the window has focus; the purchase listener uses the same
			// test.
			if(hasFocus())
			{
				hide();
			}
		}});
		
		View.OnClickListener purchaseListener = new View.OnClickListener() {@Override
			public void onClick(View v)
		{
			if(hasFocus())
			{
				Game.instance.purchase(offer.toPricePoint());
				Game.buttonClicked("Purchase option", "IAP offer " + offer.sku);
				GameActivity.trackClickEvent("IAP offer " + offer.sku);
				hide();
			}
			
		}};
		purchase.setOnClickListener(purchaseListener);
		image.setOnClickListener(purchaseListener);
	}
	
	@Override
	public void hide()
	{
		super.hide();
		instance = null;
		
		Window.unbindDrawables(image);
	}
	
	public void update()
	{
		checkInstance();
		
		// The offer amount is shown plain, with the original amount struck through beside it.
		currency1value.setText(offer.goldAmount + "");
		currency1value.setStrikeThrough(false);
		currency2value.setText(offer.originalGoldAmount + "");
		currency2value.setStrikeThrough(true);
		
		image.setImageBitmap(ResourceManager.getBitmapUnscaled("images/gold_pack5.png"));
		
		timeLeft.setText(F.timeFormat(IapOfferManager.getOfferSecondsLeft()));
		
		purchase.setText(price);
		
		// Refresh again shortly so the time left stays current
		reload();
	}
	
	private void reload()
	{
		// Each run refreshes, and so schedules the next run, only while the instance exists and is
		// visible; a run still pending after hide finds no instance and stops.
		new Handler().postDelayed(new Runnable() {public void run()
		{
			if(instance != null && isOpen())
			{
				instance.update();
			}
		}}, 500);
	}
}
