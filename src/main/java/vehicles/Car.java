/*
 * Supplies random missions for a car whose Vehicle key is "car" plus a F.getRandom(1, 6) suffix.
 * getRandomMission picks either an errand from a list whose entries depend on which buildings
 * exist, or a find mission naming a random qualifying unit. CarMission fixes the car icon for both
 * kinds.
 */
package vehicles;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.Constants;
import engine.GameActivity;

import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;

import objects.Commercial;
import objects.GridObject;
import objects.StaticUnit;

public class Car extends Vehicle {

	
	public class CarMission extends Mission {
		
		public CarMission(Car car, String text, int cashCost, int cashProfit, int XPProfit) {
				super(car, text, R.drawable.icon_car, cashCost, cashProfit, XPProfit);
			}
	}
	
	public Car() {
		super("car" + F.getRandom(1, 6));
	}
	
	@Override
	public Mission getRandomMission() {
		ArrayList<CarMission> validMissions = new ArrayList<CarMission>();
		
		boolean maxedOut = LevelDefinition.isMaxedOut();
		// Is at least 1 and rises by one every ten levels: level 23 gives ceil(2.3) = 3, so the
		// random 5–15 factor is tripled.
		int driveLevel = (int)Math.max(1.0, Math.ceil(GameState.getLevel()/10.0));
		// No XP can be earned once the last level is reached
		int xpPoints = (maxedOut ? 0 : F.getRandom(5, 15) * driveLevel);
		
		// 40% chance of an errand mission - 60% chance of a find-a-building mission
		if(F.getRandom(0, 9) < 4) {
			
			int cashAmount = F.getRandom(5, 20) * 10;
				
			// 'Get coffee' mission is ALWAYS valid
			validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_coffee), 10, 0, xpPoints));
			
			// Missions that need a certain building
			if(!maxedOut && GameActivity.dcm.objectCount("policestation") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_policestation), 0, 0, xpPoints));
			}
			if(!maxedOut && GameActivity.dcm.objectCount("supermarket") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_supermarket), 50, 0, xpPoints));
			}
			if(!maxedOut && GameActivity.dcm.objectCount("newsstand") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_newsstand), 20, 0, xpPoints));
			}
			if(!maxedOut && GameActivity.dcm.objectCount("fashionstore") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_fashionstore), 0, 0, xpPoints));
			}
			// The museum errand is offered even at the last level and pays cash profit instead of
			// costing cash.
			if(GameActivity.dcm.objectCount("museum") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_museum), 0, F.getRandom(5, 20) * 10, xpPoints));
			}
			if(!maxedOut && GameActivity.dcm.objectCount("coffeecorner") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_coffeecorner), 25, 0, xpPoints));
			}
			if(!maxedOut && GameActivity.dcm.objectCount("hotdogstand") > 0) {
				validMissions.add(new CarMission(this, GameActivity.instance.getResources().getString(R.string.mission_car_find_hotdogstand), 50, 0, xpPoints));
			}
			
			// The always-added coffee errand keeps the list non-empty, so the index drawn here is
			// in range; other errands appear only when at least one of their buildings exists.
			CarMission mission = validMissions.get(F.getRandom(0, validMissions.size() - 1));
			validMissions.clear();
			return mission;
		
		} else {
			
			// Find missions reward only XP, so none is offered once the last level is reached.
			if(LevelDefinition.isMaxedOut()) {
				return null;
			}
			
			String[] missionsFind = new String[] { 
					GameActivity.instance.getResources().getString(R.string.mission_car_find_1),
					GameActivity.instance.getResources().getString(R.string.mission_car_find_2),
					GameActivity.instance.getResources().getString(R.string.mission_car_find_3),
					GameActivity.instance.getResources().getString(R.string.mission_car_find_4),
					GameActivity.instance.getResources().getString(R.string.mission_car_find_5),
			};
			
			ArrayList<GridObject> validUnits = new ArrayList<GridObject>();
			for (Buildable unit : GameState.getUnits()) {
				if (unit instanceof GridObject) {
					GridObject gridObject = (GridObject) unit;
					
					// Qualifying units are commercial ones or those with more than 10
					// environmental points, excluding any on water tiles.
					if(gridObject instanceof Commercial || gridObject.getEnvironmentalPoints() > 10) {
						if(gridObject.getTileType() != Constants.TileType.WATER) {
							validUnits.add(gridObject);
						}
					}
				}
			}
			
			// Returns null when no unit qualifies, so callers must handle a missing mission.
			if(validUnits.size() == 0) {
				return null;
			}
			
			StaticUnit randomUnit = (StaticUnit) validUnits.get(F.getRandom(0, validUnits.size() - 1));
			if(randomUnit == null) {
				return null;
			}
			
			String missionText	= missionsFind[F.getRandom(0, missionsFind.length - 1)];
			// Fills the %1$s placeholder with the chosen unit's lower-cased name.
			missionText = missionText.replace("%1$s", randomUnit.getName().toLowerCase());
			// XP grows with how late the unit unlocks: unlock level 7 gives ceil(3.5) + 10 = 14.
			int xpReward = (int)Math.ceil(randomUnit.getUnlockLevel()/2.0) + 10;
			return new CarMission(this, missionText, 0, 0, xpReward);
		}	
	}
}
