/*
 * Fills a loading-screen list view with other apps from SparkSocAppManager and opens a tapped
 * app's store page. attach() builds a static list and adapter. The item click listener and the
 * adapter's getView() both read that static list, so attach() must run before the list is
 * displayed, and a later attach() replaces the data for both. Installed apps are drawn in
 * greyscale with a check badge; other apps keep their colour and get an exclamation badge.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

public class ListViewMoreGamesLoadingscreen {
	
	private static ObjectsAdapter adapter;
	private static ArrayList<SparkSocAppManager.SparkSocApp> list;

	public static void attach(Context context, ListView listView){
		// After the shuffle, only the first app that is not installed is kept. The list therefore
		// holds at most one entry, and it is empty when every app is installed.
		list = new ArrayList<>();
		ArrayList<SparkSocAppManager.SparkSocApp> otherApps = SparkSocAppManager.getOtherApps();
		Collections.shuffle(otherApps);
		for(SparkSocAppManager.SparkSocApp app : otherApps){
			if(list.size() == 0 && !app.isInstalled()){
				list.add(app);
			}
		}
		
		//put installed apps at the bottom
		Collections.sort(list, new Comparator<SparkSocAppManager.SparkSocApp>(){
			// Orders installed apps after uninstalled ones. Equal pairs keep their place, because
			// Collections.sort is stable.
			public int compare(SparkSocAppManager.SparkSocApp app1, SparkSocAppManager.SparkSocApp app2){
				return (app1.isInstalled() && !app2.isInstalled()) ? 1 : ((!app1.isInstalled() && app2.isInstalled()) ? -1 : 0);
			}
		});
		
		adapter = new ObjectsAdapter(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView parent, View view, int position, long id){
        		// Taps are ignored while any window is visible.
        		if(!WindowManager.isAnyWindowVisible()){
        			SparkSocAppManager.SparkSocApp app = ListViewMoreGamesLoadingscreen.list.get(position);
        			if(app != null){
        				app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN_LIST);
        			}
    			}
        	};
        });
	}
	
	public static class ObjectsAdapter extends BaseAdapter {
		private ArrayList<SparkSocAppManager.SparkSocApp> apps;
		
		public ObjectsAdapter(ArrayList<SparkSocAppManager.SparkSocApp> apps){
			super();
			this.apps = apps;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return (apps == null ? 0 : apps.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the app.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View v;
            if(convertView == null){
                v = SSActivity.instance.inflate(R.layout.app_icon, null);
            } else {
                v = convertView;
            }
            
            ImageView image = (ImageView)v.findViewById(R.id.image);
            ImageView badge = (ImageView)v.findViewById(R.id.badge);
            
            SparkSocAppManager.SparkSocApp app = list.get(i);
            
            ResourceManager.loadBitmap(app.getIconUrl(), image);
            if(app.isInstalled()){
            	// Zero saturation renders the icon in greyscale. The else branch clears the filter
            	// because a recycled view may still carry it.
            	ColorMatrix matrix = new ColorMatrix();
            	matrix.setSaturation(0);
            	image.setColorFilter(new ColorMatrixColorFilter(matrix));
            	badge.setImageResource(R.drawable.badge_checkmark);
            } else {
            	image.setColorFilter(null);
            	badge.setImageResource(R.drawable.badge_exclamation);
            }
            
            return v;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer){
			// Null observers are skipped instead of being passed to the base adapter.
			if(observer != null) super.unregisterDataSetObserver(observer);
		}
	}
}
