/*
 * Vehicles are road-bound moving units that can carry a mission, and all vehicles share one static
 * cap of three active missions. checkMission tries random idle vehicles until one accepts
 * giveRandomMission, which shows the icon and starts a 10–20 second alert. A mission ends when the
 * vehicle is clicked (checkClicked schedules onClick on the UI thread), when its alert expires in
 * onSceneUpdate, when clearMissions runs, or when the vehicle leaves the scene. Each ending
 * decrements the shared MISSIONS_ACTIVE counter. A static list tracks spawned vehicles for clear
 * and for the spawn count.
 */
package vehicles;

import common.Alert;
import common.F;

import game.Game;
import game.GameState;

import gui.Tutorial;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import objects.MovingUnit;
import objects.Road;

public class Vehicle extends MovingUnit {
    private static final int MAX_MISSIONS = 3;
    protected static int MISSIONS_ACTIVE = 0;
    private static int TOTAL_SPAWNED_VEHICLES = 0;
    private static ArrayList<Vehicle> vehicles = new ArrayList<>();
    protected Mission currentMission;
    private Alert missionAlert;

    public Vehicle(String filename) {
        super("vehicles/" + filename, F.getRandom(1100, 1500), Road.class);
        // The spawn count must exceed 2 before isNewMissionAvailable allows any mission.
        TOTAL_SPAWNED_VEHICLES++;
        vehicles.add(this);
    }

    public static boolean checkClicked(int scene_x, int scene_y) {
        try {
            for (final MovingUnit unit : (ArrayList<MovingUnit>) MovingUnit.getAllObjects().clone()) // If units are added or removed, it throws ConcurrentModificationException
            {
                if (unit instanceof Vehicle) {
                    final Vehicle vehicle = (Vehicle) unit;
                    // Only vehicles with a mission react to clicks, and the first hit stops the
                    // scan.
                    if (vehicle.currentMission != null)
                        if (vehicle.isCLicked(scene_x, scene_y)) {
                            Game.executeOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vehicle.onClick();
                                }
                            });
                            // Returns true as soon as onClick is queued, before it actually runs.
                            return true;
                        }
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the list changes during the scan, the click is treated as a miss.
            return false;
        }


        return false;
    }

    public static void checkMission() {
        if (MISSIONS_ACTIVE < MAX_MISSIONS)
            try {
                ArrayList<Vehicle> list = new ArrayList<>();
                for (MovingUnit unit : (ArrayList<MovingUnit>) MovingUnit.getAllObjects().clone())
                    if (unit instanceof Vehicle)
                        if (((Vehicle) unit).currentMission == null)
                            list.add((Vehicle) unit);

                boolean completed = false;
                while (!completed && list.size() > 0) {
                    // Removing the chosen vehicle means each vehicle is tried at most once. With
                    // three idle vehicles the index comes from F.getRandom(0, 2); with one, index
                    // 0 is used directly.
                    Vehicle vehicle = list.remove(list.size() == 1 ? 0 : F.getRandom(0, list.size() - 1));
                    completed = vehicle.giveRandomMission();
                }
                list.clear();
                list = null;
            } catch (Exception e) {
                F.debug(e);
                return;
            }

    }

    public static void clear() {
        for (Vehicle vehicle : new ArrayList<>(vehicles)) {
            vehicle.removeFromScene();
        }
    }

    public static void clearMissions() {
        for (MovingUnit unit : (ArrayList<MovingUnit>) MovingUnit.getAllObjects().clone()) {
            if (unit instanceof Vehicle) {
                Vehicle vehicle = (Vehicle) unit;
                if (vehicle.currentMission != null) {
                    vehicle.currentMission = null;
                    vehicle.getIcon().setVisible(false);
                    MISSIONS_ACTIVE--;
                }
            }
        }
    }

    public Mission getRandomMission() {
        // Returns null here, so giveRandomMission assigns nothing unless this method is
        // overridden.
        return null;

    }

    public boolean giveRandomMission() {
        boolean completed = false;
        if (isNewMissionAvailable()) {

            currentMission = getRandomMission();
            if (currentMission != null) {
                MISSIONS_ACTIVE++;
                getIcon().setVisible(true);
                // The mission expires after a random 10 to 20 seconds; onSceneUpdate checks for
                // this.
                missionAlert = Alert.setRelativeExpirationSeconds(F.getRandom(10, 20));
                completed = true;
            }
        }
        return completed;
    }

    public boolean isMissionActive() {
        return currentMission != null;
    }

    public boolean isNewMissionAvailable() {
        // All four conditions must hold: fewer than three active missions, a finished tutorial,
        // level 3 or higher, and more than two spawned vehicles.
        return MISSIONS_ACTIVE < MAX_MISSIONS && Tutorial.isFinished() && GameState.getLevel() >= 3 && TOTAL_SPAWNED_VEHICLES > 2;
    }

    /**
     * Synchronized so that a click and an expiry in onSceneUpdate cannot both decrement the
     * counter for the same mission.
     */
    public synchronized void onClick() {
        if (currentMission != null) {
            MISSIONS_ACTIVE--;
            currentMission.confirm();
            getIcon().setVisible(false);
            currentMission = null;
        }
    }


    @Override
    public void onRemoveFromScene() {
        // The counter is decremented, but currentMission itself is left set.
        if (currentMission != null) MISSIONS_ACTIVE--;

        super.onRemoveFromScene();
    }

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        synchronized (this) {
            if (missionAlert != null && missionAlert.isExpired()) {
                if (currentMission != null)
                    MISSIONS_ACTIVE--;

                missionAlert = null;
                currentMission = null;

            }
        }
        if (currentMission == null) {
            getIcon().setVisible(false);
        }
    }

    @Override
    public void removeFromScene() {
        super.removeFromScene();

        // The spawn count only drops if this vehicle was still listed, so a second removal does
        // not decrement it again.
        if (vehicles.remove(this))
            TOTAL_SPAWNED_VEHICLES--;

    }
}
