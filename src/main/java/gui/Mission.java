/*
 * Asks the player to accept or decline a vehicle mission. open() creates the shared window, stores
 * the mission, fills in the icon, the text and a cost and profit line, plays a horn and shows the
 * window. OK confirms the mission and closes; Cancel only closes. hide() clears the instance, so
 * each mission gets a freshly inflated window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import engine.GameActivity;

import game.Sfx;

import managers.WindowManager;

public class Mission extends Window {
	
	private static Mission instance;
	
	private ImageView image;
	private TextView text1, text2;
	private TextView ok, cancel;
	
	private vehicles.Mission mission;
	
	public static void checkInstance(){
		if(instance == null){
			instance = new Mission();
			instance.inflate();
		}
	}
	
	public static void close(){
		if(instance != null)
			instance.hide();
	}
	
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(Mission.class.getName()));
	}

	public static void open(vehicles.Mission mission){
		if(!isOpen()){
			checkInstance();
			instance.mission = mission;
			instance.update();
			instance.show();
		}
	}
	
	private void update(){
		checkInstance();
		
		// Example: cost 50, cash profit 100 and XP 10 build "<cost>: $50    <profit>: $100 +10 XP
		// ". Zero parts are left out, but the profit label always appears.
		String content = "";
		if(mission.getCashCost() > 0)
			content += GameActivity.instance.getResources().getString(R.string.cost) + ": $" + mission.getCashCost() + "    ";
		content += GameActivity.instance.getResources().getString(R.string.profit) + ": ";
		if(mission.getCashProfit() > 0)
			content += "$" + mission.getCashProfit() + " ";
		if(mission.getXPProfit() > 0)
			content += "+" + mission.getXPProfit() + " XP ";
		
		image.setImageResource(mission.getIconResId());
		text1.setText(mission.getText());
		text2.setText(content);
		
		Sfx.carHorn();
	}
	
	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasFocus()){
					// The mission is confirmed before hide() runs, while this window still holds
					// it.
					mission.confirm();
					hide();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasFocus())
					hide();
			}
		});
	}

	@Override
	public void getElements() {
		View view = this.getView();
		image = (ImageView)view.findViewById(R.id.image);
		text1 = (TextView)view.findViewById(R.id.text1);
		text2 = (TextView)view.findViewById(R.id.text2);
		ok = (TextView)view.findViewById(R.id.button_ok);
		cancel = (TextView)view.findViewById(R.id.button_cancel);
	}

	private Mission(){
		super(R.layout.mission, false);
	}

	public void hide() {
		super.hide();
		instance = null;
	}
}
