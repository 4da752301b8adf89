/*
 * Offers a taxi one of two XP-only missions, chosen at random with a shared XP value, and none
 * once the last level is reached; TaxiMission fixes the taxi icon.
 */
package vehicles;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

public class Taxi extends Vehicle {

    public Taxi() {
        super("taxi");
    }

    @Override
    public Mission getRandomMission() {

        if (LevelDefinition.isMaxedOut()) {
            return null;
        } else {
            ArrayList<TaxiMission> validMissions = new ArrayList<TaxiMission>();

            // Is at least 1 and rises by one every ten levels: level 5 gives 1, level 31 gives
            // ceil(3.1) = 4.
            int missionLevel = (int) Math.max(1.0, Math.ceil(GameState.getLevel() / 10.0));
            int xpPoints = F.getRandom(5, 15) * missionLevel;

            validMissions.add(new TaxiMission(this, GameActivity.instance.getResources().getString(R.string.mission_taxi_1), 0, 0, xpPoints));
            validMissions.add(new TaxiMission(this, GameActivity.instance.getResources().getString(R.string.mission_taxi_2), 0, 0, xpPoints));

            if (validMissions.size() == 0) {
                return null;
            } else if (validMissions.size() == 1) {
                return validMissions.get(0);
            } else {
                return validMissions.get(F.getRandom(0, validMissions.size() - 1));
            }
        }

    }

    /**
     * An inner class, so each instance also holds a reference to an enclosing Taxi; the taxi
     * passed in becomes the mission's vehicle.
     */
    public class TaxiMission extends Mission {

        public TaxiMission(Taxi taxi, String text, int cashCost, int cashProfit, int XPProfit) {
            super(taxi, text, R.drawable.icon_taxi, cashCost, cashProfit, XPProfit);
        }
    }
}
