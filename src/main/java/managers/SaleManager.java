/*
 * Schedules and tracks one personal sale whose start, end, type and notification flag live in game
 * state properties. checkForSale writes a new schedule whenever one is missing, and each query
 * method calls it first, so a schedule exists again right after it is cleared. isSaleActive clears
 * a schedule once its end has passed, and purchaseComplete clears it after a purchase outside a
 * sale. Start and end values come from F.getYYYYMMDDHHSS and are compared directly with the
 * current value from the same method.
 */
package managers;

import common.F;

import engine.SSActivity;

public class SaleManager {
    private final static String propertyNotificationShown = "SaleManager_NotificationShown";
    private final static String propertySaleEndDateTime = "SaleManager_EndStartDateTime";
    private final static String propertySaleStartDateTime = "SaleManager_SaleStartDateTime";
    private final static String propertySaleType = "SaleManager_SaleType";

    public static void checkForSale() {
        long startDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
        long endDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
        String saleType = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
        // After reset() the stored type is an empty string, so this branch runs and a fresh
        // schedule is created.
        if (startDateTime <= 0 || endDateTime <= 0 || saleType == null || saleType.equals("")) {
            // The second arguments 60, 84, 12 and 14 are the fallback hour bounds passed alongside
            // the "personalSale" settings.
            int minCooldownHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "minCooldownHours"), 60);
            int maxCooldownHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "maxCooldownHours"), 84);
            int minSaleDurationHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "minDurationHours"), 12);
            int maxSaleDurationHours = F.toInt(SSActivity.dcm.getObjectProperty("personalSale", "maxDurationHours"), 14);
            // For example, 72 hours gives 259200 seconds until the start, and a 13 hour duration
            // puts the end at 259200 + 46800 = 306000 seconds ahead.
            long cooldown = F.getRandom(minCooldownHours, maxCooldownHours) * 3600; // in seconds
            long saleStartDateTime = F.getYYYYMMDDHHSS(cooldown);
            long saleEndDateTime = F.getYYYYMMDDHHSS(cooldown + F.getRandom(minSaleDurationHours, maxSaleDurationHours) * 3600);
            String saleTypeNew = F.getRandom(0, 10) < 5 ? "gold" : "cash"; // picks gold or cash at random
            SSActivity.dcm.setGameStateProperty(propertySaleStartDateTime, saleStartDateTime);
            SSActivity.dcm.setGameStateProperty(propertySaleEndDateTime, saleEndDateTime);
            SSActivity.dcm.setGameStateProperty(propertySaleType, saleTypeNew);
            // The flag goes back to "no" so each new schedule can be announced once.
            SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "no");
        }
    }

    public static long getSaleSecondsLeft() {
        long result = 0;
        SaleManager.checkForSale();
        if (SaleManager.isSaleActive()) {
            long endDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
            // Only an active sale yields a nonzero result, and the difference is clamped so it
            // never goes below 0.
            result = Math.max(0, F.getSecondsDiff(F.getYYYYMMDDHHSS(), endDateTime));
        }
        return result;
    }

    /**
     * Reads stored values without calling checkForSale, so it shows whatever is saved; with an
     * empty schedule the type part is empty, or "null" if the property was never written.
     */
    public static String getSaleTime() {
        long startDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
        long endDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
        String saleType = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
        return saleType + ": " + startDateTime + " - " + endDateTime;                
    }

    public static String getSaleTimeLeft() {
        SaleManager.checkForSale();
        return F.timeFormat(getSaleSecondsLeft());
    }

    public static boolean isCashSale() {
        SaleManager.checkForSale();
        String saleTypeStored = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
        // isSaleActive() comes first, so the type string is only examined when a sale is running,
        // which is when the stored type is non-null and non-empty.
        return isSaleActive() && saleTypeStored.toLowerCase().trim().equals("cash");
    }

    public static boolean isGoldSale() {
        SaleManager.checkForSale();
        String saleTypeStored = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
        return isSaleActive() && saleTypeStored.toLowerCase().trim().equals("gold");
    }
    
    public static boolean isNotificationShown() {
        // The empty default means a missing or cleared flag counts as not shown; only "yes", in
        // any case, counts as shown.
        return SSActivity.dcm.getGameStateProperty(propertyNotificationShown, "").trim().equalsIgnoreCase("yes");
    }

    public static boolean isSaleActive() {
        boolean result = false;
        SaleManager.checkForSale();
        long startDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleStartDateTime, null), 0);
        long endDateTime = F.toLong(SSActivity.dcm.getGameStateProperty(propertySaleEndDateTime, null), 0);
        String saleType = SSActivity.dcm.getGameStateProperty(propertySaleType, null);
        long now = F.getYYYYMMDDHHSS();
        // An ended sale is cleared here, while the values already read stay old, so the check
        // below returns false and the next checkForSale schedules a new sale.
        if (endDateTime < now) {
            reset();
        }
        // Both bounds are strict, so a time exactly equal to the start or end is not active.
        result = startDateTime > 0 && endDateTime > 0 && saleType != null && !saleType.equals("") && (now > startDateTime) && (now < endDateTime);
        return result;
    }

    public static void onNotificationShow() {
        SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "yes");
    }

    public static void purchaseComplete(String sku) {
        // A purchase while no sale runs, with an SKU lacking ".sale", clears the schedule; for
        // example "gold.pack1" resets it, while "gold.pack1.sale" keeps it.
        if (!isSaleActive() && sku != null && !sku.toLowerCase().contains(".sale")) {
            reset();
        }
    }

    private static void reset() {
        // Empty strings make the type check in checkForSale fail, which triggers a new schedule.
        SSActivity.dcm.setGameStateProperty(propertySaleStartDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertySaleEndDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertySaleType, "");
        SSActivity.dcm.setGameStateProperty(propertyNotificationShown, "");
    }
}
