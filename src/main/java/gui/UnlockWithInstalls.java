/*
 * Shows a grid of other apps that must all be installed to unlock content. getList() builds the
 * list once from a package-name string array in resources, keeps the matching entries from the app
 * manager, and sorts apps not yet installed first. open() inflates the single window, attaches an
 * adapter over that list to the grid and shows it, and completed() reports whether every listed
 * app is installed. resetList() drops the cached list and rechecks installs, so the next getList()
 * call rebuilds it.
 */
package gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;
import managers.WindowManager;

public class UnlockWithInstalls extends Window {
    private static UnlockWithInstalls instance;

    /**
     * Cached result of getList(); null until first use or after resetList().
     */
    private static ArrayList<SparkSocApp> list;
    private View close;
    private GridView grid;

    private UnlockWithInstalls() {
        super(SSActivity.getLayoutResourceID("unlock_with_installs"), false);
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new UnlockWithInstalls();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Returns true for an empty list as well, for example when no configured package name matches
     * any known app.
     */
    public static boolean completed() {
        for (SparkSocApp ssApp : getList()) {
            if (!ssApp.isInstalled()) return false;
        }
        return true;
    }

    /**
     * The list is built only while list is null, so installs made later do not show until
     * resetList() clears it.
     */
    private static ArrayList<SparkSocApp> getList() {
        if (list == null) {
            list = new ArrayList<>();
            Resources res = SSActivity.instance.getResources();
            // The array is looked up by name at run time, so a missing resource name fails here
            // rather than at build time.
            String[] packageNames = res.getStringArray(
                    res.getIdentifier("UNLOCK_WITH_INSTALLS_PACKAGENAMES", "array", SSActivity.instance.getPackageName())
            );

    		ArrayList<SparkSocApp> ssApps = SparkSocAppManager.getOtherApps();
    		// Looping over package names first makes the list follow the resource order. The
    		// contains test drops an app that appears twice in the array, and names are compared
    		// ignoring case.
    		for (String packageName : packageNames) {
    			for (SparkSocApp ssApp : ssApps) {
    				boolean matchingPackage = ssApp.getPackageName().equalsIgnoreCase(packageName);
					if (!list.contains(ssApp) & matchingPackage) {
						list.add(ssApp);
					}
    			}
    		}

			// Collections.sort is stable, so within the not-installed and installed groups the
			// resource order is kept. Example: with order A, B, C and only A installed, the result
			// is B, C, A.
			Collections.sort(list, new Comparator<SparkSocApp>() {
				@Override
				public int compare(SparkSocApp lhs, SparkSocApp rhs) {
					if (lhs.isInstalled() && !rhs.isInstalled()) {
						// installed apps go after the ones not yet installed
						return 1;
					}
					if (!lhs.isInstalled() && rhs.isInstalled()) {
						// apps not yet installed go before installed ones
						return -1;
					}
					return 0;
				}
			});

            return list;
        }
        return list;
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(UnlockWithInstalls.class.getName()));
    }

    /**
     * The adapter is attached on each open, but it reads the cached list, so install states come
     * from the last rebuild.
     */
    public static void open() {
        if (!isOpen()) {
            UnlockWithInstalls.checkInstance();
            GridViewAppsToInstall.attach(SSActivity.instance, instance.grid);
            instance.show();
        }
    }

    /**
     * Must run before the next getList() for newly installed apps to appear as installed.
     */
    public static void resetList() {
        UnlockWithInstalls.list = null;
        SparkSocAppManager.recheckInstalledApps();
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only while this window has focus, matching the other windows' close
                // handling.
                if (UnlockWithInstalls.this.hasFocus()) {
                    UnlockWithInstalls.this.hide();
                }
            }
        });
    }

    @Override
    public void getElements() {
        View v = this.getView();
        close = SSActivity.instance.findViewByName(v, "close");
        grid = (GridView) SSActivity.instance.findViewByName(v, "grid");
    }

    /**
     * Clearing the instance makes the next open() inflate a new window and attach a new adapter.
     */
    @Override
    public void hide() {
        super.hide();
        instance = null;
    }

    /**
     * Keeps the grid currently holding an adapter so that dropCache() can release its listener and
     * drawables.
     */
    static class GridViewAppsToInstall {
        private static GridView view;

        public static void attach(Context context, GridView v) {
            if (v != null) {
                view = v;

                final AppsAdapter adapter = new AppsAdapter(context, getList());

                view.setAdapter(adapter);
            }
        }

        /**
         * Detaches the item listener and frees the drawables; the adapter is cleared only on API
         * level 11. The view reference is dropped even when no grid was attached.
         */
        public static void dropCache() {
            if (view != null) {
                view.setOnItemClickListener(null);
                if (Build.VERSION.SDK_INT == 11) {
                    view.setAdapter(null);
                }
                Window.unbindDrawables(view);
            }
            view = null;
        }

        public static class AppsAdapter extends BaseAdapter {
            private ArrayList<SparkSocApp> apps;

            public AppsAdapter(Context c, ArrayList<SparkSocApp> apps) {
                this.apps = apps;
            }

            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the app; getView reads the app straight from apps.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused without inflating again, so every visibility and
                // listener below is set again for the app at this position.
                View app = convertView;
                if (convertView == null) {
                    app = SSActivity.instance.inflate(SSActivity.getLayoutResourceID("app_to_install"));
                }

                ImageView iconView = (ImageView) SSActivity.instance.findViewByName(app, "icon");
                ImageView overlayView = (ImageView) SSActivity.instance.findViewByName(app, "overlay");
                TextView buttonView = (TextView) SSActivity.instance.findViewByName(app, "button");
                TextView installedView = (TextView) SSActivity.instance.findViewByName(app, "text");

                Window.setCustomFontToAllTextViews(app);

                final SparkSocApp ssApp = apps.get(position);
                ResourceManager.loadBitmap(ssApp.getIconUrl(), iconView);

                // Installed apps show an overlay and text with no button. Other apps show a button
                // that opens their store page and is tagged with the unlock-content referrer
                // source.
                if (ssApp.isInstalled()) {
                    overlayView.setVisibility(View.VISIBLE);
                    installedView.setVisibility(View.VISIBLE);
                    buttonView.setVisibility(View.GONE);
                } else {
                    overlayView.setVisibility(View.GONE);
                    installedView.setVisibility(View.GONE);
                    buttonView.setVisibility(View.VISIBLE);
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ssApp.openInAppStore(ReferrerSource.UNLOCK_CONTENT);
                        }
                    });
                }
                return app;
            }
        }
    }
}
