/*
 * Turns game events into progress on named reward counters. Some hooks add one to a counter by key
 * through RewardDefinition.plusOne. Others fetch a RewardDefinition by key and either replace or
 * add to its current value. Building and upgrading also pick extra counters depending on what the
 * object is, and GoldBuildingReward and VideoAdReward are notified directly.
 */
package managers;

import definitions.GoldBuildingReward;
import definitions.RewardDefinition;
import definitions.VideoAdReward;

import objects.GridObject;
import objects.StaticUnit;

import vehicles.Vehicle;

public class RewardManager {

    public static void cashAdded() {
    }

    public static void employeesUpdated(int employees) {
        // Employee count is an absolute value that replaces the stored one rather than adding to
        // it; when no definition exists for the key the update is skipped.
        RewardDefinition rd = RewardDefinition.get("EMPLOYEES");
        if (rd != null) {
            rd.setCurrentValue(employees);
        }
    }

    public static void fishCaught() {
    }

    public static void minutePlayed() {
    }

    public static void missionCompleted(Vehicle vehicle) {
    }

    public static void objectBuilt(GridObject gridObject) {
        // Roads and trees are left out of the general facilities count, and only counted buildings
        // are passed to GoldBuildingReward by key.
        if (!gridObject.isRoad() && !gridObject.isTree()) {
            RewardDefinition.plusOne("FACILITIES_BUILT");
            GoldBuildingReward.someBuildingHasJustBeenBuilt(gridObject.getKey());
        }
        // Categories are tested in this order and at most one category counter grows per build;
        // trees are excluded only from the decoration branch.
        if (ObjectManager.isResidential(gridObject.getKey())) {
            RewardDefinition.plusOne("RESIDENTIAL_BUILT");
        } else if (ObjectManager.isCommercial(gridObject.getKey())) {
            RewardDefinition.plusOne("COMMERCIAL_BUILT");
        } else if (ObjectManager.isCommunity(gridObject.getKey())) {
            RewardDefinition.plusOne("COMMUNITY_BUILT");
        } else if (!gridObject.isTree() && ObjectManager.isDecoration(gridObject.getKey())) {
            RewardDefinition.plusOne("DECORATION_BUILT");
        }
    }

    public static void objectDemolished(GridObject gridObject) {
        RewardDefinition.plusOne("DEMOLISH");
    }

    public static void objectUpgraded(GridObject gridObject) {
        RewardDefinition.plusOne("UPGRADES");
        // The max counter moves only when the object's current upgrade level reads exactly 9 at
        // this call.
        if (gridObject.getCurrentUpgradeLevel() == 9) {
            RewardDefinition.plusOne("UPGRADES_MAX");
        }
    }

    public static void orderGiftCollected(int size) {
        // The size is appended to the key, so size 3 increments "ORDERS_REWARD_GIFT3".
        RewardDefinition.plusOne("ORDERS_REWARD_GIFT" + size);
    }

    public static void pirateChestFound() {
        RewardDefinition.plusOne("PIRATE_CHESTS");
    }

    public static void populationUpdated(int population) {
        RewardDefinition rd = RewardDefinition.get("POPULATION");
        if (rd != null) {
            rd.setCurrentValue(population);
        }
    }

    public static void profitCollected(long profitAmount) {
        RewardDefinition.plusOne("PROFIT_COLLECTED");

        // adds profit to total profit
        RewardDefinition rd = RewardDefinition.get("TOTAL_PROFIT");
        if (rd != null) {
            rd.setCurrentValue(rd.getCurrentValue() + profitAmount);
        }
    }

    public static void roadsBuilt(int roads) {
        RewardDefinition rd = RewardDefinition.get("ROADS_BUILT");
        if (rd != null) {
            // Roads arrive as a batch count, so the batch size is added instead of one.
            rd.setCurrentValue(rd.getCurrentValue() + roads);
        }
    }

    public static void shipReceivedFromFacebookFriend() {
    }

    public static void shipSentToFacebookFriend() {
    }

    public static void speedUpMaxExecuted(StaticUnit staticUnit) {
        RewardDefinition.plusOne("SPEEDUP_MAX");
    }

    public static void storageUpgraded() {
    }

    public static void videoAdWatched() {
        VideoAdReward vr = VideoAdReward.get();
        if (vr != null) {
            vr.plusOne();
        }
    }

}
