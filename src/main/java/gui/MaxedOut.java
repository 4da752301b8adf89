/*
 * Shows a message once the level definitions report the player as maxed out. The window has a
 * close button and two buttons that open external pages. check() is armed by recheck() and disarms
 * itself on every call that passes its visibility test, so the cooldown and maxed-out tests run at
 * most once per recheck(). The time of the last showing is kept as a game-state property, which
 * limits the message to once per hour.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;

import gui.component.Button;

import managers.WindowManager;

public class MaxedOut extends Window {
	
	private static MaxedOut instance;
	
	/**
	 * Armed flag. It starts true, so the first check() after launch evaluates.
	 */
	private static boolean check = true;
	
	private View close;
	
	private Button premium, halloffame;
	
	public static boolean check(){
		if(check && !WindowManager.isAnyWindowVisible()){
			check = false;
			
			long lastShown = F.toLong(GameActivity.dcm.getGameStateProperty("lastMaxedOutMessageShown"), 0);
			long now = F.getYYYYMMDDHHSS();
			// The cooldown is over when the message was never shown (stored 0) or when at least
			// 3600 seconds have passed. Shown 1800 seconds ago means suppressed; shown 4000
			// seconds ago means it may show again.
			boolean isCooldownPeriodOver = ((lastShown != 0 && F.getSecondsDiff(lastShown, now) < 3600) ? false : true);
			
			if(isCooldownPeriodOver && LevelDefinition.isMaxedOut()){
				// The time is saved before opening, so the hour starts counting now.
				GameActivity.dcm.setGameStateProperty("lastMaxedOutMessageShown", now);
				open();
				return true;
			}
		}
		return false;
	}
	
	public static void checkInstance(){
		if(instance == null){
			instance = new MaxedOut();
			instance.inflate();
		}
	}
	
	public static void close(){
		if(instance != null)
			instance.hide();
	}
	
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(MaxedOut.class.getName()));
	}
	
	public static void open(){
		if(!MaxedOut.isOpen()){
			checkInstance();
			TextView text = (TextView)instance.getView().findViewById(R.id.description);
			// Premium players get the premium description. Both variants insert the game title,
			// and the non-premium variant adds a further name.
			String str = GameActivity.isPremium() ?
					GameActivity.instance.getResources().getString(R.string.maxed_out_description_premium, GameActivity.instance.getResources().getString(R.string.GAME_TITLE), "vip@studio.example") :
					GameActivity.instance.getResources().getString(R.string.maxed_out_description, GameActivity.instance.getResources().getString(R.string.GAME_TITLE), "vip@studio.example", "City Island 2");
			text.setText(str);
			instance.show();
		}
	}
	
	public static void recheck(){
		check = true;
	}
	
	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasFocus())
					hide();
			}
		});
		
		premium.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(hasFocus()){
					// Picks the store by platform and opens the premium variant of this app id. A
					// URL-encoded referrer names this app as source and MaxedOut as both medium
					// and campaign.
					String platformUrl = (SSActivity.getPlatform() == SSActivity.Platform.AMAZON) ? "http://www.amazon.com/gp/mas/dl/android?id=" : "http://market.android.com/details?id=";
					String url = platformUrl + Game.getAppId() + "premium" + "&referrer=" + "utm_source%3D" + Game.getAppId() + "%26utm_medium%3D" + "MaxedOut" + "%26utm_campaign%3D" + "MaxedOut";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GameActivity.instance.startActivity(intent);
				}
			}
		});
		
		halloffame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(hasFocus()){
					String url = "http://www.studio.example/vips-wall-of-fame/";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GameActivity.instance.startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
		close = view.findViewById(R.id.close);
		premium = (Button)view.findViewById(R.id.button_premium);
		halloffame = (Button)view.findViewById(R.id.button_hall_of_fame);
	}

	private MaxedOut(){
		super(R.layout.maxed_out, false);
	}
	
	/**
	 * Drops the instance so the next open() inflates a fresh window.
	 */
	public void hide(){
		super.hide();
		
		instance = null;
	}
}
