/*
 * Shows a full-image interstitial for one promoted app. Tapping the image or the OK button opens
 * its store page with the PROMO referrer, and cancel closes it. The app is kept in the static APP,
 * which check(), show(app), download() and the show() override share and which hide() clears.
 * check() shows it on its own once per session when the player is past level 3 and has played 2
 * minutes: the first time, then at most every 12 hours. show(app) displays a given app on the UI
 * thread without that throttling or any saved history.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

public class SparkSocPromo extends Window {
    private static SparkSocPromo instance;

    private static boolean check = true;
    private TextView download;
    private TextView cancel;
    private ImageView image;
    /**
     * Null means there is nothing to promote; the show() override then refuses to display.
     */
    private static SparkSocAppManager.SparkSocApp APP;

    private SparkSocPromo() {
        super(SSActivity.getLayoutResourceID("sparksoc_promo"), true);
    }

    public static boolean check() {
        if (SSActivity.disableSparkSocFeatures()) {
            return false;
        }

        // checks only once per session
        if (check && !WindowManager.isAnyWindowVisible() && SparkSocAppManager.isDataLoaded() && SSActivity.game.getUserLevel() > 3 && SSActivity.game.getMinutesPlayedInThisSession() >= 2) {
            DataCollectionManager dcm = SSActivity.dcm;
            long now = F.getYYYYMMDDHHSS();
            long lastTime = F.toLong(dcm.getGameStateProperty("offerShownStamp", "0"), 0);
            int times = F.toInt(dcm.getGameStateProperty("offerShownTimes", "0"), 0);

            // 12 hrs
            if (times == 0 || (times > 0 && F.getSecondsDiff(lastTime, now) > 43200L)) {
                // The window is inflated first so its image view exists for loadBitmap.
                checkInstance();
                APP = SparkSocAppManager.getPromoApp();
                if (APP != null) {
                    ResourceManager.loadBitmap(APP.getLargeImageUrl(), instance.image);

                    // The count and stamp are written only when a promo app exists, and the count
                    // only ever goes up.
                    dcm.setGameStateProperty("offerShownTimes", times + 1);
                    dcm.setGameStateProperty("offerShownStamp", now);

                    SSActivity.trackWindowEvent("SparkSoc Promo");

                    instance.show();
                    // The manager is told about the show after the window is displayed.
                    SparkSocAppManager.promoAppInterstitialShown(APP);
                }
                // The session flag is cleared even when no promo app was available, and true is
                // still returned.
                check = false;
                return true;
            }
        }
        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new SparkSocPromo();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SparkSocPromo.class.getName()));
    }

    public static void show(SparkSocAppManager.SparkSocApp app) {
        // APP is set on the caller's thread and read in the UI-thread runnable, so passing null
        // shows nothing.
        APP = app;
        SSActivity.executeOnUiThread(new Runnable() {
            public void run() {
                if (APP != null) {
                    checkInstance();
                    ResourceManager.loadBitmap(APP.getLargeImageUrl(), instance.image);

                    SSActivity.trackWindowEvent("SparkSoc Promo");
                    instance.show();
                }
            }
        });
    }

    @Override
    public void addListeners() {
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    download();
                }
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    download();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    /**
     * Uses the current APP and leaves the window open.
     */
    public void download() {
        if (APP != null) {
            APP.openInAppStore(SparkSocAppManager.ReferrerSource.PROMO);
        }
    }

    @Override
    public void getElements() {
        View view = getView();
        download = (TextView) SSActivity.instance.findViewByName(view, "button_ok");
        cancel = (TextView) SSActivity.instance.findViewByName(view, "button_cancel");
        image = (ImageView) SSActivity.instance.findViewByName(view, "image");
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing APP together with the instance means a later show needs an app to be set again.
        APP = null;
        instance = null;
    }

    @Override
    public void show() {
        // Blocks display whenever no app is set, whichever path called show().
        if (APP != null) {
            super.show();
        }
    }
}
