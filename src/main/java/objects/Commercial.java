/*
 * Models a workplace building on the grid whose staffing and profit cycle come from per-level
 * tables read from the game's object properties. Periodic update calls move an efficiency
 * percentage in steps of 10 and derive the staffed job count from it. While the building is active
 * they keep a profit Alert running. Once it expires, update either attaches a matching currency
 * order or takes a snapshot of cash, gold and XP and picks an icon. A click while that icon shows
 * collects: fields reset at once, and the GameState credit, unlock and save run later in a Tasks
 * runnable.
 */
package objects;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;

import definitions.OrdersReward;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;
import game.Tasks;

import gui.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;

import managers.AdManager;
import managers.OrderManager;
import managers.RewardManager;

public class Commercial extends GridObject {
    protected Alert profitTimer;
    private boolean checkForOrder = true;
    private OrderManager.Order order;

    /**
     * Percentage from 0 to 100 that decides what share of the current level's jobs is staffed.
     */
    protected long currentEfficiency = 0;
    protected long currentEmployees = 0; // current effective employees

    /**
     * Efficiency at the moment the pending profit was taken; it picks the red or green cash icon.
     */
    private long profitEfficiency = 0;
    protected long profitCash = 0;
    protected long profitGold = 0;
    protected long profitXP = 0;

    private int initialProfitGold = 0;
    private int initialProfitTime = 0;

    // multilevel setup
    private int[] profitCashList = new int[11];
    private int[] profitXPList = new int[11];
    private int[] jobsList = new int[11];
    private int[] constructionXPList = new int[11];
    private int[] constructionTimeList = new int[11];
    private int[] constructionCashList = new int[11];

    public Commercial(Integer id, String name, int state) {
        super(id, name, state);
        // The random 10 to 20 second interval replaces the field default of 30, so buildings do
        // not all check employees at the same moment.
        updateFrequencySeconds = F.getRandom(10, 20);
        lastUpdate = System.currentTimeMillis();
        initialProfitGold = F.toInt(SSActivity.game.getObjectProperty(key, "profitGold"), 0);
        // Zero when the property parses to 0; otherwise the parsed value, which is used as a
        // duration in seconds.
        initialProfitTime = F.toInt(SSActivity.game.getObjectProperty(key, "profitTime"), 0) == 0 ? 0 : (int) Math.ceil(F.toInt(SSActivity.game.getObjectProperty(key, "profitTime"), 1));

        int index = 0;
        String profitCashValues = SSActivity.game.getObjectProperty(key, "profitCashList");
        // Lists look like "[100,200,300]": the brackets are stripped and the commas split, so
        // index 0 gets 100. A list with more than 11 entries would overflow the array.
        String[] profitCashStringArray = profitCashValues.replace("[", "").replace("]", "").split(",");
        for (String item : profitCashStringArray) {
            profitCashList[index] = F.toInt(item, 0);
            index++;
        }

        index = 0;
        String profitXPValues = SSActivity.game.getObjectProperty(key, "profitXPList");
        String[] profitXPStringArray = profitXPValues.replace("[", "").replace("]", "").split(",");
        for (String item : profitXPStringArray) {
            profitXPList[index] = F.toInt(item, 0);
            index++;
        }

        index = 0;
        String jobsListValues = SSActivity.game.getObjectProperty(key, "jobsList");
        String[] jobsListStringArray = jobsListValues.replace("[", "").replace("]", "").split(",");
        for (String item : jobsListStringArray) {
            jobsList[index] = F.toInt(item, 0);
            index++;
        }

        index = 0;
        String constructionXPListValues = SSActivity.game.getObjectProperty(key, "constructionXPList");
        String[] constructionXPListStringArray = constructionXPListValues.replace("[", "").replace("]", "").split(",");
        for (String item : constructionXPListStringArray) {
            constructionXPList[index] = F.toInt(item, 0);
            index++;
        }

        index = 0;
        String constructionTimeListValues = SSActivity.game.getObjectProperty(key, "constructionTimeList");
        String[] constructionTimeListStringArray = constructionTimeListValues.replace("[", "").replace("]", "").split(",");
        for (String item : constructionTimeListStringArray) {
            constructionTimeList[index] = F.toInt(item, 0);
            index++;
        }

        index = 0;
        String constructionCashListValues = SSActivity.game.getObjectProperty(key, "constructionCashList");
        String[] constructionCashListStringArray = constructionCashListValues.replace("[", "").replace("]", "").split(",");
        for (String item : constructionCashListStringArray) {
            constructionCashList[index] = F.toInt(item, 0);
            index++;
        }

        if(!Tutorial.isFinished()) {
            // During the tutorial the building is staffed at once with as many tenants as level 0
            // has jobs, instead of ramping up in steps of 10.
            setCurrentEmployees(Math.min(GameState.getTenants(), jobsList[0]));
        }

    }

    private boolean showGoldIconForWatchingVideos() {
        return false;
    }

    @Override
    public boolean build() {
        boolean build = false;

        if (super.build()) {
            // The long division truncates before ceil is applied: 7 jobs at 50% efficiency give
            // 350 / 100 = 3.
            currentEmployees = (int) Math.ceil(getJobs() * currentEfficiency / 100);
            checkEmployees();
            build = true;
        }

        return build;
    }

    public void checkEmployees() {
        // Staffing is frozen while profit waits to be collected or the building is being dragged.
        if(isProfitIconVisible() || getState() == STATE_DRAGGING){
            return;
        }

        // The local variable keeps the old count so that a save happens only when the count
        // changes.
        long currentEmployees = this.currentEmployees;

        if(disableOptions()){
            currentEfficiency = 0;
        }
        else if (getState() == STATE_BUILDING) {
            // state CONSTRUCTION
            currentEfficiency = 0;
        } else if (getState() == STATE_DEMOLISHING) {
            // state DEMOLISHING
            currentEfficiency = 0;
        } else if (checkForRoad() && !hasRoad()) {
            // Each call moves efficiency by at most 10 and clamps it to 0 to 100. A missing road
            // lowers it; more tenants than employees raises it; fewer lowers it; when they are
            // equal it stays unchanged.
            currentEfficiency = Math.max(0, currentEfficiency - 10);
        } else if (GameState.getTenants() > GameState.getEmployees()) {
            currentEfficiency = Math.min(100, currentEfficiency + 10);
        } else if (GameState.getTenants() < GameState.getEmployees()) {
            currentEfficiency = Math.max(0, currentEfficiency - 10);
        }

        this.currentEmployees = currentEfficiency==0 ? 0 : (int) Math.ceil(getJobs() * currentEfficiency / 100);

        if (currentEmployees != this.currentEmployees) {
            saveToDb();
        }
    }

    @Override
    public boolean click() {

        // if the profit icon is visible we collect profit
        if (isProfitIconVisible() && collectProfit()) {
            return true;
        } else {
            return super.click();
        }

    }

    /**
     * Cleared when a collection starts and set again only by the queued task, so a second tap
     * cannot collect the same profit twice.
     */
    private boolean enableCollecting = true;

    public boolean collectProfit() {
        boolean collectProfit = true;

        // Collection needs an active building and either a pending order or some positive profit.
        if (enableCollecting && (order != null || profitCash + profitGold + profitXP > 0) && getState() == STATE_ACTIVE) {
            enableCollecting = false;

            ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();

            if (order != null) {

                try {
                    // Order amount: a random production amount capped at what the order still
                    // needs. With min 5, max 10, 20 requested and 17 collected, only 3 are
                    // collected.
                    int amountToCollect = F.getRandom(F.toInt(SSActivity.game.getObjectProperty(key, "minproduction"), 0), F.toInt(SSActivity.game.getObjectProperty(key, "maxproduction"), 0));
                    int amountToCollectRemaining = order.getAmountRequested() - order.getAmountCollected();

                    if (amountToCollect > amountToCollectRemaining) {
                        amountToCollect = amountToCollectRemaining;
                    }

                    profitLabels.add(new ProfitLabel(Image.fromCache("images/currencies/" + order.getCurrency() + ".png"), amountToCollect));
                    order.increaseAmountCollected(amountToCollect);
                } catch (Exception e) {
                    // A failure here is only printed; the reset, sound and deferred task below
                    // still run.
                    e.printStackTrace();
                }
            } else {
                if (profitCash > 0) {
                    profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), profitCash));
                }

                if (profitGold > 0) {
                    profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"), profitGold));
                }

                if (profitXP > 0) {
                    profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), profitXP));
                }

                RewardManager.profitCollected(profitCash);
            }

            // An order collection credits no cash, gold or XP; the values are captured before the
            // fields are zeroed for the task.
            final long finalProfitCash = order != null ? 0 : profitCash;
            final long finalProfitGold = order != null ? 0 : profitGold;
            final long finalProfitXP = order != null ? 0 : profitXP;

            profitCash = 0;
            profitGold = 0;
            profitXP = 0;
            // The next profit period starts right away, for the full profit time.
            profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
            icon.setImagePath("images/icon_transparent.png");

            if (profitLabels.size() > 0) {
                createLabels(profitLabels);
                animateProfitLabels();
            }

            Sfx.cashRegister();

            // The credit to GameState, the unlock, the order reset and the save happen later, when
            // the task queue runs this runnable.
            Tasks.add(new Runnable() {
                @Override
                public void run() {
                    GameState.addCash(finalProfitCash);
                    GameState.addGold(finalProfitGold);
                    GameState.addXP(finalProfitXP);
                    enableCollecting = true;
                    checkForOrder = true;
                    order = null;
                    saveToDb();
                }
            });

        } else if (showGoldIconForWatchingVideos()) {
            AdManager.showVideo(null);
            collectProfit = true;
        } else {
            collectProfit = false;
        }

        return collectProfit;
    }

    public long getCashProfitPerHour() {
        // Level cash times 3600 over the period in seconds: 120 cash every 600 seconds gives 720
        // per hour.
        return profitCashList[0] <= 0 ? 0 : profitCashList[getCurrentUpgradeLevel()] * 60 * 60 / initialProfitTime;
    }

    public long getCurrentEmployees() {
        return currentEmployees;
    }

    public long getCurrentProfitCash() {
        // Level cash scaled by the staffed share: 200 cash with 4 of 8 jobs filled gives 100.
        return profitCashList[0] <= 0 || currentEmployees <=0 ? 0 : profitCashList[getCurrentUpgradeLevel()] * currentEmployees / getJobs();
    }

    public long getCurrentProfitGold() {
        // Base gold plus the per-level gold increase, scaled by the staffed share like the cash.
        return initialProfitGold <= 0 || currentEmployees <=0 ? 0 : (initialProfitGold + getCurrentUpgradeLevel() * getUpgradeProfitGold()) * currentEmployees / getJobs();
    }

    public long getCurrentProfitXP() {
        return profitXPList[getCurrentUpgradeLevel()];
    }

    public int getJobs() {
        return jobsList[getCurrentUpgradeLevel()];
    }

    public int getMaxEmployees() {
        // Level 0 job count, whatever the current level.
        return jobsList[0];
    }

    @Override
    public HashMap<String, String> getObjectProperties() {
        HashMap<String, String> objectData = super.getObjectProperties();
        // These two entries let the profit timer and the staffing be restored from saved data.
        objectData.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
        objectData.put("currentEmployees", getCurrentEmployees() + "");
        return objectData;
    }

    public int getProfitCash() {
        return profitCashList[0];
    }

    public int getProfitCashPerEmployee() {

        if (profitCashList[0] <= 0) {
            return 0;
        }

        // Integer share of the base cash per base job, raised to at least 10.
        int amountPerEmployee = jobsList[0] == 0 || profitCashList[0] == 0 ? 0 : profitCashList[0] / jobsList[0];
        amountPerEmployee = Math.max(10, amountPerEmployee);
        return amountPerEmployee;
    }

    public Long getProfitExpirationTimeStamp() {
        // No timestamp is reported while building or upgrading, matching update(), which drops the
        // timer in those states.
        return (profitTimer == null || getState() == STATE_UPGRADING || getState() == STATE_BUILDING) ? null : profitTimer.getExpirationTimeStamp();
    }

    public int getProfitGold() {
        return initialProfitGold;
    }

    public int getProfitGoldPerEmployee() {

        if (initialProfitGold <= 0) {
            return 0;
        }

        // Gold 5 over 10 jobs divides to 0 and is raised to the minimum of 1.
        int amountPerEmployee = jobsList[0] == 0 || initialProfitGold == 0 ? 0 : initialProfitGold / jobsList[0];
        amountPerEmployee = Math.max(1, amountPerEmployee);
        return amountPerEmployee;

    }

    public int getProfitPercentage() {
        // Integer division comes before ceil: 3 of 7 jobs gives 300 / 7 = 42.
        return getJobs() == 0 ? 0 : (int) Math.ceil(currentEmployees * 100 / getJobs());
    }

    public int getProfitTime() {
        return initialProfitTime;
    }

    public Alert getProfitTimer() {
        return profitTimer;
    }

    public int getProfitXP() {
        return profitXPList[0];
    }

    @Override
    public String getSummary() {
        String summary = "";

        // The text depends on the state: build, upgrade or demolish countdowns, a road warning, or
        // the full staffing and profit report.
        if (getState() == STATE_BUILDING) {
            // state CONSTRUCTION
            summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
        } else if (getState() == STATE_UPGRADING) {
            // upgrading
            String str2 = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1);

            String str3 = GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
            summary = str2 + "\n\n" + str3;
        } else if (getState() == STATE_DEMOLISHING) {
            // state DEMOLISHING
            summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
        } else if (checkForRoad() && !hasRoad()) {
            // commercial not on road
            summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
        } else {

            String str_gold = GameActivity.instance.getResources().getString(R.string.gold);
            String str_cash = GameActivity.instance.getResources().getString(R.string.cash);

            String str_and = GameActivity.instance.getResources().getString(R.string.and);

            // current employees
            String str1 = GameActivity.instance.getResources().getString(R.string.current_employees, currentEmployees, getJobs());

            // current profit
            String value = "";
            if (getCurrentProfitCash() > 0 && getCurrentProfitGold() > 0) {
                value += F.numberFormat(getCurrentProfitCash(), false) + " " + str_cash + " + " + F.numberFormat(getCurrentProfitGold(), false) + " " + str_gold;
            } else if (getCurrentProfitCash() > 0) {
                value += F.numberFormat(getCurrentProfitCash(), false) + " " + str_cash;
            } else if (getCurrentProfitGold() > 0) {
                value += F.numberFormat(getCurrentProfitGold(), false) + " " + str_gold;
            }
            String str2 = GameActivity.instance.getResources().getString(R.string.current_profit, value, getProfitPercentage() + "%");

            // time until profit
            String str3 = GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());


            String str4 = GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, getCurrentUpgradeLevel(), getUpgradeMaxLevel());
            String str5 = "";

            // The upgrade preview appears only below the maximum level, so getUpgradeCostCash and
            // getUpgradeJobs read the next level's entries.
            if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {

                String upgradeProfitValue = "";

                if (getUpgradeProfitCash() > 0 && getUpgradeProfitGold() > 0) {
                    upgradeProfitValue += F.numberFormat(getUpgradeProfitCash(), false) + " " + str_cash + " " + str_and + " " + F.numberFormat(getUpgradeProfitGold(), false) + " " + str_gold;
                } else if (getProfitGoldPerEmployee() > 0) {
                    upgradeProfitValue = F.numberFormat(getUpgradeProfitGold(), false) + " " + str_gold;
                } else {
                    upgradeProfitValue = F.numberFormat(getUpgradeProfitCash(), false) + " " + str_cash;
                }

                str5 = GameActivity.instance.getResources().getString(R.string.building_upgrade_option, getCurrentUpgradeLevel() + 1, F.numberFormat(getUpgradeCostCash(), false) + " " + str_cash) + "\n" +
                        GameActivity.instance.getResources().getString(R.string.building_upgrade_option_commercial, getUpgradeJobs(), upgradeProfitValue);
            }

            summary = str1 + "\n" + str2 + "\n" + str3 + "\n" + str4 + "\n" + str5;
        }

        return summary;
    }

    @Override
    public long getUpgradeCostCash() {
        // The level + 1 index requires the building to be below its last table level; at level 10
        // it falls outside the 11-entry arrays.
        return constructionCashList[getCurrentUpgradeLevel() + 1];
    }

    public int getUpgradeJobs() {
        return jobsList[getCurrentUpgradeLevel() + 1] - jobsList[getCurrentUpgradeLevel()];
    }

    public int getUpgradeProfitCash() {
        return profitCashList[getCurrentUpgradeLevel() + 1] - profitCashList[getCurrentUpgradeLevel()];
    }

    public int getUpgradeProfitGold() {
        return getProfitGoldPerEmployee() * getUpgradeJobs();
    }

    @Override
    public long getUpgradeTime() {
        return constructionTimeList[getCurrentUpgradeLevel() + 1];
    }

    @Override
    public long getUpgradeXP() {
        String rewardXpForUpgrade = GameActivity.dcm.getObjectProperty("featureFlags", "rewardXpForUpgrade");
        // Upgrade XP is granted only when the "rewardXpForUpgrade" feature flag is the string
        // "true", in any letter case.
        return rewardXpForUpgrade != null && rewardXpForUpgrade.toLowerCase().equals("true") ? constructionXPList[getCurrentUpgradeLevel() + 1] : 0;
    }

    public boolean isProfitCollectable() {
        // True once the timer has run out; a missing timer means nothing is collectable.
        return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0;
    }

    protected boolean isProfitIconVisible() {
        boolean isProfitIconVisible = false;

        try {
            if (icon != null && icon.isVisible() && icon.getImagePath() != null) {
                // The building counts as awaiting collection only when its icon shows one of the
                // collect images; any exception leaves the result false.
                if (icon.getImagePath().equalsIgnoreCase("images/icon_cash_red.png") || icon.getImagePath().equalsIgnoreCase("images/icon_cash_green.png") || icon.getImagePath().equalsIgnoreCase("images/icon_gold.png")) {
                    isProfitIconVisible = true;
                } else if (order != null && icon.getImagePath().equalsIgnoreCase("images/currencies/" + order.getCurrency() + "_collect.png")) {
                    isProfitIconVisible = true;
                }
            }
        } catch (Exception e) {
        }

        return isProfitIconVisible;
    }

    @Override
    public void removeFromDb() {
        // remove the object from the objects database
        GameActivity.dcm.removeObject(this);
    }

    public void setCurrentEmployees(long currentEmployees) {
        if(disableOptions()){
            // Options being disabled forces the building to zero employees.
            currentEmployees = 0;
        }

        if (getJobs() == 0) {
            this.currentEmployees = 0;
            this.currentEfficiency = 0;
        } else {
            // The percentage is rounded up to the next multiple of 10 and the employees are
            // recomputed from it. For 3 of 8 jobs, 37 becomes 40 and 8 × 40 / 100 = 3. For 5 of 8,
            // 62 becomes 70 and 560 / 100 = 5.
            long approx = currentEfficiency = 100 * currentEmployees / getJobs();

            if (approx > 90) {
                approx = 100;
            } else if (approx > 80) {
                approx = 90;
            } else if (approx > 70) {
                approx = 80;
            } else if (approx > 60) {
                approx = 70;
            } else if (approx > 50) {
                approx = 60;
            } else if (approx > 40) {
                approx = 50;
            } else if (approx > 30) {
                approx = 40;
            } else if (approx > 20) {
                approx = 30;
            } else if (approx > 10) {
                approx = 20;
            } else if (approx > 0) {
                approx = 10;
            } else {
                approx = 0;
            }

            currentEfficiency = approx;

            this.currentEmployees = currentEfficiency == 0 ? 0 : getJobs() * currentEfficiency / 100;
        }
    }

    public void setProfitTimeStamp(Long timeStamp) {
        // A null timestamp keeps any existing timer.
        if (timeStamp != null) {
            profitTimer = new Alert(timeStamp);
        }
    }

    public void setProfitTimer(Alert profitTimer) {
        this.profitTimer = profitTimer;
    }

    public String timeUntilProfit() {
        // With no timer, the full profit period is shown.
        return F.timeFormat(profitTimer == null ? initialProfitTime : profitTimer.getTimeLeftSeconds());
    }

    @Override
    public void update(boolean force) {
// do not update until loading finished
        if (!Game.isLoadingCompleted() && !force) {
            return;
        }

// if we in upgrades mode we do not update commercial
        if (SSActivity.instance.getViewType() == SSActivity.ViewType.UPGRADES) {
            return;
        }

// if commercial is generating coins start profit timer
        if (getState() == STATE_ACTIVE && profitTimer == null) {
            profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
            // DB saving is postponed using saveToDB variable
        } else if (getState() == STATE_UPGRADING || getState() == STATE_BUILDING) {
            // we are upgrading - we should not have any timer running
            profitTimer = null;
        }


        // check employees every updateFrequencySeconds, and on every update while the tutorial runs
        long currentTimestamp = System.currentTimeMillis();
        // The saveToDB flag makes this the single point where a newly started timer is first
        // saved, on the first employee check that finds it.
        if (!Tutorial.isFinished() || (currentTimestamp - lastUpdate) >= (updateFrequencySeconds * 1000)) {
            checkEmployees();
            lastUpdate = currentTimestamp;

            // if we have started profit timer for commercial we have to save this timer into the database
            if (saveToDB && profitTimer != null) {
                saveToDb();
                saveToDB = false;
            }
        }

        // do standard update
        super.update(force);


// now on commercials with state 3 we
// collect profit and decide which icon to show
        if (getState() != STATE_ACTIVE || icon == null || isMarkedForDemolishing() || (checkForRoad() && !hasRoad())) {
            return;
        }

        if (isProfitCollectable()) {
            // Orders are rolled only once per profit cycle; checkForOrder is set again after
            // collection or when the order is dropped.
            if (checkForOrder) {
                checkForOrder = false;
                String currencyStr = SSActivity.game.getObjectProperty(key, "currency");
                if (currencyStr != null && !currencyStr.equals("")) {
                    ArrayList<OrderManager.Order> orders = OrderManager.getOrders();
                    for (OrderManager.Order o : orders) {
                        if (o.getCurrency() != null && o.getCurrency().equals(currencyStr)) {

                            int percentageChance = F.toInt(SSActivity.game.getObjectProperty(key, "currencyChance"), 0);
                            // Before any order currency has been collected, a matching order is
                            // always taken. Otherwise each matching order gets its own roll, and a
                            // later success replaces an earlier one.
                            if (OrdersReward.amountCollected() == 0) {
                                percentageChance = 100;
                            }

                            if (F.getRandom(0, 100) < percentageChance) {
                                order = o;
                            }
                        }
                    }
                    orders.clear();
                }
            }

            if (order != null) {
                // An order stays attached only while it is unfinished, not cooling down, and still
                // in this building's currency; otherwise it is dropped so the next update can roll
                // again.
                if (!order.isReady() && !order.isInCoolingDown() && order.getCurrency().equals(SSActivity.game.getObjectProperty(key, "currency"))) {
                    icon.setImagePath("images/currencies/" + order.getCurrency() + "_collect.png");
                } else {
                    order = null;
                    checkForOrder = true;
                    F.debug("CURRENCY NOT REQUESTED");
                }
            }

            if (order == null) {
                // The profit is computed once, when nothing is pending, so later staffing changes
                // do not alter an amount that is already shown.
                if (profitCash + profitGold + profitXP == 0 && profitTimer != null) {
                    profitEfficiency = currentEfficiency;
                    profitCash = getCurrentProfitCash();
                    profitGold = getCurrentProfitGold();
                    profitXP = getCurrentProfitXP();
                }

                if (profitTimer == null) {
                    profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
                }


// we define the icon
                if (profitCash + profitGold + profitXP > 0) {
                    // Icon priority: no staff, then any gold, then red below full efficiency, then
                    // green at 100.
                    if (currentEmployees == 0) {
                        icon.setImagePath("images/icon_no_employees.png");
                    } else if (profitGold > 0) {
                        icon.setImagePath("images/icon_gold.png");
                    } else if (profitEfficiency <= 99) {
                        icon.setImagePath("images/icon_cash_red.png");
                    } else if (profitEfficiency >= 100) {
                        icon.setImagePath("images/icon_cash_green.png");
                    }
                } else if ((profitTimer != null && profitTimer.getTimeLeftSeconds() < 0) || !isProfitIconVisible()) {
                    // no need to update profit icon if we have not collected the profit
                } else {
                    icon.setImagePath("images/icon_transparent.png");
                }
            }
        } else if (showGoldIconForWatchingVideos() && AdManager.isVideoAvailable()) {
            icon.setImagePath("images/icon_gold.png");
        } else {
            icon.setImagePath("images/icon_transparent.png");
        }

    }

    /**
     * Milliseconds timestamp of the last employee check; it is compared against
     * updateFrequencySeconds × 1000.
     */
    private int updateFrequencySeconds = 30; // in seconds
    private long lastUpdate = 0;
    private boolean saveToDB = true;

    @Override
    public long warpSeconds(long seconds) {
        // Time the superclass did not report back is applied to the profit timer: warping 3600
        // seconds when super returns 1200 advances the timer by 2400.
        long leftOver = seconds - super.warpSeconds(seconds);

// update the status of commercial
        update(true);

// we are generating
        if (getState() == STATE_ACTIVE) {
            if (profitTimer == null) {
                profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
            }
            // update alert and save it
            profitTimer.speedUpSeconds(leftOver);
            saveToDb();
        }

        return leftOver;
    }
}
