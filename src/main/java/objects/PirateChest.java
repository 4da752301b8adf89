/*
 * Runs a single treasure chest that appears on a timer and pays out when tapped. check creates the
 * chest on its first call. On later calls it shows the chest only while isAvailable reports the
 * timer expired. The timer is an Alert whose expiry is also written as a game state property, so
 * it can be rebuilt from that value when showAlert is null. onClick handles a tap on the visible
 * chest, restarts the timer and grants money or gold.
 */
package objects;

import android.view.MotionEvent;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;
import common.Point;
import common.Rectangle;

import definitions.RewardDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.MoneyReceived;

import managers.RewardManager;

public class PirateChest extends SpriteHolder {

	private static Alert showAlert;
	private static PirateChest theChest;
	
	public PirateChest(){
		super();

		this.setSprite(Image.fromCache("images/piratechest.png"));
		this.setLocation(GameActivity.getBackgroundTotalWidth() - 900, 250);
		this.setVisible(false);
	}
	
	/**
	 * The first call only builds the chest, which stays hidden until a later call.
	 */
	public static void check(){
		if (theChest == null)
			theChest = new PirateChest();
		else
			theChest.setVisible(isAvailable());
	}
	
	public static boolean isAvailable(){
		if (showAlert == null){
			// A missing or zero stamp means nothing is scheduled, so a delay is chosen and stored;
			// otherwise the Alert is rebuilt from the stored stamp.
			String val = GameActivity.dcm.getGameStateProperty("nextPirateChestTimeStamp", null);
			Long stamp = F.toLong(val, 0);
			if (stamp == null || stamp == 0){
				long value = RewardDefinition.get("PIRATE_CHESTS").getCurrentValue();

				if (value == 0) // first time: in 30 minutes
					showAlert = Alert.setRelativeExpirationSeconds(30*60);
				else {
					// The higher your level, the better the reward and the less often you'll get a chest
					int hours = 12;
					// Level 10 or lower waits 4 hours, up to 15 waits 6, up to 20 waits 8, up to
					// 30 waits 10, and above 30 keeps 12.
					if (GameState.getLevel() <= 10)
						hours = 4;
					else if (GameState.getLevel() <= 15)
						hours = 6;
					else if (GameState.getLevel() <= 20)
						hours = 8;
					else if (GameState.getLevel() <= 30)
						hours = 10;
					
					showAlert = Alert.setRelativeExpirationSeconds(hours*60*60);
				}
				
				GameActivity.dcm.setGameStateProperty("nextPirateChestTimeStamp", ""+showAlert.getExpirationTimeStamp());
			} else {
				showAlert = new Alert(stamp);
			}
		}
		
		return showAlert.isExpired();
	}
	
	public static boolean onClick(MotionEvent event){
		if (theChest != null && theChest.isVisible() && showAlert != null && showAlert.isExpired()){
			Point viewportPoint = Engine.viewport.getPoint(event);
			// The hit area is twice the chest's size and centred on it, e.g. chest x=100 with
			// width 40 spans x 80 to 160.
			Rectangle rect = new Rectangle(
				theChest.getX() - theChest.getWidth()/2, 
				theChest.getY() - theChest.getHeight()/2, 
				theChest.getWidth()*2, 
				theChest.getHeight()*2
			);
			
			if (rect.contains(viewportPoint)){
				// Each collected chest restarts a fixed 4-hour timer, whatever the level-based
				// delays in isAvailable.
				showAlert = Alert.setRelativeExpirationSeconds(4*60*60);
				GameActivity.dcm.setGameStateProperty("nextPirateChestTimeStamp", ""+showAlert.getExpirationTimeStamp());
				
				int money = 0;
				int gold = 0;
				int level = GameState.getLevel();
				long counter = 0;
				
				RewardDefinition def = RewardDefinition.get("PIRATE_CHESTS");
				if (def != null){
					counter = def.getCurrentValue();
				}
			
				RewardManager.pirateChestFound();

				// The counter is read before pirateChestFound is called. Counts 6, 12, 18 give one
				// gold, and all others give money between level*2000 and level*12500, e.g. 10000
				// to 62500 at level 5.
				if (counter > 0 && counter % 6 == 0)
					gold = 1;
				else
					money = F.getRandom(level * 2000, level * 12500);
				
				if (gold > 0)
					Game.goldReceivedFromTreasureChest(gold);
				
				MoneyReceived.show(
					GameActivity.instance.getResources().getString(R.string.pirate_chest_found), 
					money, 
					gold
				);

				return true;
			}
		}
		return false;
	}

	
}
