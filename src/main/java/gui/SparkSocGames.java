/*
 * Shows a grid of other apps listed by SparkSocAppManager, each with an icon, a title and a
 * download button that is hidden for apps already installed. Tapping a cell or its download button
 * opens the store page with the MOREGAMES referrer. check() is the automatic, throttled path: it
 * runs once per session when the data is loaded, the player is past level 5, has played 3 minutes
 * and no window is open. After the first show it waits 48 hours between shows, and it shows only
 * if at least one listed app is not installed. Each automatic show saves the sorted package list,
 * a show count and a timestamp; showAllExcept() opens the same grid on demand without those checks
 * or saves.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

public class SparkSocGames extends Window {
    private static SparkSocGames instance;

    /**
     * Cleared only once the time test passes; until then every call re-runs the test.
     */
    private static boolean check = true;
    private GridView grid;
    private ImageView close;

    private SparkSocGames() {
        super(SSActivity.getLayoutResourceID("sparksoc_games"), true);
    }

    public static boolean check() {
        // With the features disabled the window is never shown and the session flag stays set.
        if (SSActivity.disableSparkSocFeatures()) {
            return false;
        }

        // Checks only once per session
        if (check && !WindowManager.isAnyWindowVisible() && SparkSocAppManager.isDataLoaded() && SSActivity.game.getUserLevel() > 5 && SSActivity.game.getMinutesPlayedInThisSession() >= 3) {
            DataCollectionManager dcm = SSActivity.dcm;
            long now = F.getYYYYMMDDHHSS();
            // The stamp is stored from the same now value below, so both values compared have one
            // format.
            long lastTime = F.toLong(dcm.getGameStateProperty("moreGamesShownStamp", "0"), 0);
            int times = F.toInt(dcm.getGameStateProperty("moreGamesShownTimes", "0"), 0);
            //  48 hrs
            if (times == 0 || (times > 0 && F.getSecondsDiff(lastTime, now) > 172800L)) {
                final ArrayList<SparkSocAppManager.SparkSocApp> apps = SparkSocAppManager.getOtherApps();
                // Counts only the apps not yet installed, but the grid is then given the full
                // list, installed ones included.
                int count = 0;

                if (apps != null && apps.size() > 0) {
                    for (SparkSocAppManager.SparkSocApp app : apps) {
                        if (app != null && !app.isInstalled()) {
                            count++;
                        }
                    }
                }

                // When every app is installed nothing is shown, yet the flag is cleared and true
                // is returned, so no retry happens this session.
                if (count > 0) {
                    checkInstance();
                    instance.grid.setAdapter(new ImageAdapter(apps));
                    // The listener is built in a static method, so focus is checked through
                    // WindowManager by class name instead of hasFocus().
                    instance.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView parent, View v, int position, long id) {
                            if (apps != null && WindowManager.hasFocus(SparkSocGames.class.getName())) {
                                // Uses the same list as the adapter, so the grid position maps
                                // straight to the app.
                                apps.get(position).openInAppStore(SparkSocAppManager.ReferrerSource.MOREGAMES);
                                WindowManager.closeAll();
                            }
                        }
                    });

                    ArrayList<String> packageList = new ArrayList<String>();
                    for (SparkSocAppManager.SparkSocApp app : apps) {
                        packageList.add(app.getPackageName());
                    }

                    // Sorting makes the same set of apps give the same string in any order.
                    Collections.sort(packageList);

                    String pl = F.toString(packageList, ",");

                    // Example: stored "a,b" against a new "a,b,c" resets the count to 1, while the
                    // same set raises it to times + 1.
                    if (!pl.equalsIgnoreCase(dcm.getGameStateProperty("moreGamesShown"))) {
                        dcm.setGameStateProperty("moreGamesShownTimes", 1);
                    } else {
                        dcm.setGameStateProperty("moreGamesShownTimes", times + 1);
                    }

                    dcm.setGameStateProperty("moreGamesShown", pl);
                    // Each show moves the stamp, which starts the next 48-hour wait.
                    dcm.setGameStateProperty("moreGamesShownStamp", now);

                    SSActivity.trackWindowEvent("SparkSoc Games");
                    instance.show();
                }
                check = false;
                return true;
            }
        }
        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new SparkSocGames();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SparkSocGames.class.getName()));
    }

    /**
     * Skips the session, level, play-time and install checks and writes no history; it only
     * requires the features enabled and the window not already open.
     */
    public static void showAllExcept(final String packageNameToExclude) {
        if (!SSActivity.disableSparkSocFeatures() && !isOpen()) {
            checkInstance();
            final ArrayList<SparkSocAppManager.SparkSocApp> apps = SparkSocAppManager.getOtherApps();
            instance.grid.setAdapter(new ImageAdapter(apps));
            instance.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    if (apps != null && WindowManager.hasFocus(SparkSocGames.class.getName())) {
                        apps.get(position).openInAppStore(SparkSocAppManager.ReferrerSource.MOREGAMES);
                        WindowManager.closeAll();
                    }
                }
            });
            instance.show();
        }
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    @Override
    public void getElements() {
        View view = getView();
        grid = (GridView) SSActivity.instance.findViewByName(view, "grid");
        close = (ImageView) SSActivity.instance.findViewByName(view, "close");
    }

    @Override
    public void hide() {
        super.hide();
        instance = null;
    }

    /**
     * One cell per list entry; a null list gives an empty grid.
     */
    public static class ImageAdapter extends BaseAdapter {
        private ArrayList<SparkSocAppManager.SparkSocApp> apps;

        public ImageAdapter(ArrayList<SparkSocAppManager.SparkSocApp> apps) {
            this.apps = apps;
        }

        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the app; the click handlers read their own list reference.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled cell is reused, but its listener, visibility, icon and title are reset on
            // every bind, so it never keeps the previous app's state.
            if (convertView == null) {
                v = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("sparksoc_games_item"));
            }

            ImageView icon = (ImageView) SSActivity.instance.findViewByName(v, "icon");
            TextView download = (TextView) SSActivity.instance.findViewByName(v, "download");
            TextView title = (TextView) SSActivity.instance.findViewByName(v, "title");
            Window.setCustomFontToAllTextViews(v);

            final SparkSocAppManager.SparkSocApp app = apps.get(position);

            // Unlike a cell click, this opens the store without closing the window.
            download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    app.openInAppStore(SparkSocAppManager.ReferrerSource.MOREGAMES);
                }
            });

            download.setVisibility(app.isInstalled() ? View.GONE : View.VISIBLE);

            ResourceManager.loadBitmap(app.getIconUrl(), icon);
            title.setText(app.getDisplayName());

            return v;
        }

        /**
         * Android's observable throws on a null observer, so a null is ignored here.
         */
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
