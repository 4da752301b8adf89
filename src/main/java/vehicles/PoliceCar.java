/*
 * Builds XP-only missions for a police car with the police icon. There is always a base mission,
 * plus one for each of port, supermarket, coffee corner and bank that exists. One is picked at
 * random, and none is offered once the last level is reached.
 */
package vehicles;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

public class PoliceCar extends Vehicle {
	
	public class PoliceCarMission extends Mission {

		public PoliceCarMission(PoliceCar policeCar, String text, int XPProfit) {
			super(policeCar, text, R.drawable.icon_police, 0, 0, XPProfit);
		}
	}
	
	public PoliceCar() {
		super("police");
   	}
	 
	@Override
	public Mission getRandomMission() {
	
		if(LevelDefinition.isMaxedOut()) {
			return null;
		}
		
		ArrayList<PoliceCarMission> validMissions = new ArrayList<PoliceCarMission>();
		
		// Rises by one every ten levels with no floor: level 15 gives ceil(1.5) = 2, while level 0
		// gives 0 and so 0 XP.
		int missionLevel = (int)Math.ceil(GameState.getLevel()/10.0);
		int XPProfit = F.getRandom(5, 15) * missionLevel;
		
		// The base mission is added unconditionally, and every entry shares the same XP value.
		validMissions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar), XPProfit));
			
		// Building counts come from GameActivity.dcm; a count of zero leaves that mission out.
		if(GameActivity.dcm.objectCount("port") > 0) {
			validMissions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_port), XPProfit));
		}
		if(GameActivity.dcm.objectCount("supermarket") > 0) {
			validMissions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_supermarket), XPProfit));
		}
		if(GameActivity.dcm.objectCount("coffeecorner") > 0) {
			validMissions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_coffeecorner), XPProfit));
		}
		if(GameActivity.dcm.objectCount("bank") > 0) {
			validMissions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_bank), XPProfit));
		}
		
		if(validMissions.size() == 0) {
			return null;
		}
		
		if(validMissions.size() == 1) {
			return validMissions.get(0);
		} else {
			return validMissions.get(F.getRandom(0, validMissions.size() - 1));
		}
	}
}
