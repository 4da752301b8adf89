/*
 * Runs time-limited in-app purchase offers. Offer definitions are the data manager's objects of
 * type iap_offer; they are cached once, sorted by xpLevel. The running offer lives in game-state
 * properties as a start stamp, an end stamp and an active sku, with a comma-separated history of
 * shown offers and a disable flag beside them. check starts at most one offer, the lowest-level
 * unseen one the player qualifies for, and getActiveOffer and getOfferSecondsLeft call it before
 * reading the window. purchaseComplete sets the disable flag, and no member here clears it again.
 */
package managers;

import common.F;

import engine.PricePoint;
import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IapOfferManager {
    /**
     * Game-state keys; start and end hold F.getYYYYMMDDHHSS stamps, and reset writes empty strings
     * to them.
     */
    private static final String propertyOfferEndDateTime = "IapOffer_OfferEndDateTime";
    private static final String propertyOfferStartDateTime = "IapOffer_OfferStartDateTime";
    private static final String propertyHistory = "IapOffer_History";
    private static final String propertyActiveSku = "IapOffer_ActiveSku";
    private static final String propertyDisable = "IapOffer_Disable";

    /**
     * Shared cache filled by cacheOffers; while it is null or empty, the next call reads the
     * definitions again.
     */
    private static ArrayList<IapOffer> offers;
    /**
     * Orders offers by ascending xpLevel; Collections.sort is stable, so offers with equal levels
     * keep the order in which their keys came.
     */
    private static final Comparator<IapOffer> comparator = new Comparator<IapOfferManager.IapOffer>() {
        @Override
        public int compare(IapOffer p1, IapOffer p2) {
            return p1.xpLevel < p2.xpLevel ? -1 : p1.xpLevel > p2.xpLevel ? 1 : 0;
        }
    };

    private static void addToListOfShownOffers(IapOffer offer) {
        // Offers are recorded by getDbName, sku plus level, so the same sku at another level
        // counts as a separate offer.
        if (offer == null || offer.getDbName() == null) { return; }

        ArrayList<String> shownOffers = getListOfShownOffers();
        shownOffers.add(offer.getDbName());
        // Rewrites the whole history, e.g. a[5] followed by b[10] is stored as a[5],b[10].
        SSActivity.dcm.setGameStateProperty(propertyHistory, F.toString(shownOffers, ","));
    }

    private static void cacheOffers() {
        // An empty result is not kept as loaded, so with no offer objects the keys are scanned
        // again on every call.
        if (offers != null && offers.size() != 0) { return; }
        ArrayList<IapOffer> offersFromDb = new ArrayList<IapOffer>();

        for(String key : SSActivity.dcm.getKeysWithProperty("type")) {
            String type = SSActivity.dcm.getObjectProperty(key, "type");
            // Type matching ignores case and surrounding spaces, so " IAP_Offer " also counts.
            if (type == null || !type.trim().equalsIgnoreCase("iap_offer")) { continue; }

            offersFromDb.add(new IapOffer(key));
        }

        Collections.sort(offersFromDb, comparator);

        offers = new ArrayList<IapOfferManager.IapOffer>();
        offers.addAll(offersFromDb);
    }

    public static void check() {
        cacheOffers();
        if (!isEnabled()) { return; }
        // A running offer blocks a new one until its window ends or reset clears it.
        if (getActiveOfferLocal() != null) { return; }
        if (offers == null || offers.size() == 0) { return; } // there are no offers at all

        ArrayList<String> shownOffers = getListOfShownOffers();
        ArrayList<IapOffer> validOffers = new ArrayList<IapOffer>();
        validOffers.addAll(offers);
        Collections.sort(validOffers, comparator);

        // The first offer that passes all three filters is started, which, given the sort, is the
        // one with the lowest qualifying xpLevel.
        for(IapOffer offer : validOffers) {
            if (offer.xpLevel > SSActivity.game.getUserLevel()) { continue; } // user level too low
            if (offer.excludePayers && ApiManager.isPayingUser()) { continue;} // exclude payers
            if (shownOffers.contains(offer.getDbName())) { continue; } // was already shown

            SSActivity.dcm.setGameStateProperty(propertyOfferStartDateTime, F.getYYYYMMDDHHSS());
            // The end is the current stamp shifted by durationMinutes*60, e.g. the default 60
            // minutes gives an offset of 3600.
            SSActivity.dcm.setGameStateProperty(propertyOfferEndDateTime, F.getYYYYMMDDHHSS(offer.durationMinutes * 60));
            SSActivity.dcm.setGameStateProperty(propertyActiveSku, offer.sku);
            addToListOfShownOffers(offer);
            break;
        }

        validOffers.clear();
    }

    public static IapOfferManager.IapOffer getActiveOffer() {
        if (!isEnabled()) { return null; }
        check();
        return getActiveOfferLocal();
    }

    private static IapOfferManager.IapOffer getActiveOfferLocal() {
        if (!isEnabled()) { return null; }
        cacheOffers();

        long timeStart = F.toLong(SSActivity.dcm.getGameStateProperty(propertyOfferStartDateTime, null), 0);
        long timeEnd = F.toLong(SSActivity.dcm.getGameStateProperty(propertyOfferEndDateTime, null), 0);
        String activeSku = SSActivity.dcm.getGameStateProperty(propertyActiveSku, null);
        // Stamps compare as plain longs because their digits run from year down to second, so a
        // later time is always a larger number.
        long currentTime = F.getYYYYMMDDHHSS();

        // reset stores empty strings, which F.toLong turns into its fallback 0, so a cleared offer
        // stops here.
        if (timeStart <= 0 || timeEnd <= 0 || activeSku == null || activeSku.equals("")) { return null; } // no active offers
        // The start of the window is inclusive and the end exclusive, so an offer counts as active
        // from the second it is started.
        if (currentTime < timeStart || currentTime >= timeEnd) { return null; } // offer is outside its timeframe
        // The stored sku is matched case-insensitively against the cache; a sku missing from the
        // definitions yields null even inside the window.
        for(IapOffer offer : offers) {
            if (offer.sku.equalsIgnoreCase(activeSku)) {
                return offer;
            }
        }

        return null;
    }

    private static ArrayList<String> getListOfShownOffers() {
        ArrayList<String> retVal = new ArrayList<String>();

        String offers = SSActivity.dcm.getGameStateProperty(propertyHistory, null);
        // With no history stored, the returned list is empty.
        if (offers != null) {
            for(String o : F.toArray(offers, ",")) {
                retVal.add(o);
            }
        }

        return retVal;
    }

    public static long getOfferSecondsLeft() {
        if (!isEnabled()) { return 0; }
        // check may start a new offer first, so the countdown can begin in this call;
        // getActiveOffer runs check once more.
        check();

        if (getActiveOffer() == null) {
            return 0; // no active offer
        }

        long timeEnd = F.toLong(SSActivity.dcm.getGameStateProperty(propertyOfferEndDateTime, null), 0);
        long currentTime = F.getYYYYMMDDHHSS();
        // The stamps are digit strings rather than seconds, so their gap goes through
        // F.getSecondsDiff; a negative result is clamped to 0.
        long diff = Math.max(0l, F.getSecondsDiff(currentTime, timeEnd));

        return diff;
    }

    public static ArrayList<PricePoint> getPricePoints() {
        // Lists every cached offer, active or not, in xpLevel order.
        cacheOffers();

        ArrayList<PricePoint> pricePoints = new ArrayList<PricePoint>();

        ArrayList<IapOffer> all = new ArrayList<IapOffer>();
        all.addAll(offers);
        for(IapOffer offer : all) {
            pricePoints.add(offer.toPricePoint());
        }
        all.clear();

        return pricePoints;
    }

    public static boolean isEnabled() {
        String dbValue = SSActivity.dcm.getGameStateProperty(propertyDisable, "");
        // Only the value true, in any case, disables offers; null, blank or any other value leaves
        // them enabled.
        return dbValue == null || dbValue.trim().equals("") ? true : dbValue.equalsIgnoreCase("true") ? false : true;
    }

    public static void purchaseComplete(String sku) {
        // The active offer is read before the flag is written, because getActiveOfferLocal returns
        // null once offers are disabled.
        IapOffer activeOffer = getActiveOfferLocal();
        // Any completed purchase sets the flag, whether or not an offer was running.
        SSActivity.dcm.setGameStateProperty(propertyDisable, "true");

        cacheOffers();
        if (activeOffer == null) { return; } // didn't have an offer anyway
        if (sku == null) { return; }

        ArrayList<IapOffer> all = new ArrayList<IapOffer>();
        all.addAll(offers);

        // The window is cleared when the bought sku matches any cached offer, not only the active
        // one; the history is kept.
        for(IapOffer offer : all) {
            if (offer.sku.equalsIgnoreCase(sku)) {
                reset();
            }
        }

        all.clear();
    }

    private static void reset() {
        SSActivity.dcm.setGameStateProperty(propertyOfferStartDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertyOfferEndDateTime, "");
        SSActivity.dcm.setGameStateProperty(propertyActiveSku, "");
    }

    // ================
    // ------ internal class
    // ================

    public static class IapOffer {
        public int durationMinutes;
        public int goldAmount;
        public int originalGoldAmount;
        public int xpLevel;
        public String sku;
        public boolean excludePayers;

        /**
         * When F.toInt falls back, the defaults are 60 minutes, 50 gold for both amounts and level
         * 20; sku has no default.
         */
        public IapOffer(String objectKey) {
            durationMinutes = F.toInt(SSActivity.dcm.getObjectProperty(objectKey, "durationMinutes"), 60);
            goldAmount = F.toInt(SSActivity.dcm.getObjectProperty(objectKey, "goldAmount"), 50);
            originalGoldAmount = F.toInt(SSActivity.dcm.getObjectProperty(objectKey, "originalGoldAmount"), 50);
            xpLevel = F.toInt(SSActivity.dcm.getObjectProperty(objectKey, "xpLevel"), 20);
            sku = SSActivity.dcm.getObjectProperty(objectKey, "sku");
            // Appending "" turns a null property into "null", which reads as false.
            excludePayers = (SSActivity.dcm.getObjectProperty(objectKey, "excludePayers")+"").trim().equalsIgnoreCase("true");
        }

        public String getDbName() {
            // e.g. sku gold with xpLevel 20 gives gold[20].
            return sku+"["+xpLevel+"]";
        }

        public PricePoint toPricePoint() {
            // Only gold is set; the local price from getLocalPrice goes into euroPrice, and
            // dollarPrice is left blank.
            PricePoint pricePoint = new PricePoint();

            pricePoint.name = sku;
            pricePoint.cashAmount = 0;
            pricePoint.goldAmount = goldAmount;
            pricePoint.diamondsAmount = 0;
            pricePoint.dollarPrice = "";
            pricePoint.euroPrice = SSActivity.instance.getLocalPrice(pricePoint);

            return pricePoint;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("{sku:");b.append(sku);
            b.append(",xpLevel:");b.append(xpLevel);
            b.append(",goldAmount:");b.append(goldAmount);
            b.append(",originalGoldAmount:");b.append(originalGoldAmount);
            b.append(",durationMinutes:");b.append(durationMinutes);
            b.append(",excludePayers:");b.append(excludePayers ? "true" : "false");
            b.append("}");

            return b.toString();
        }
    }
}
