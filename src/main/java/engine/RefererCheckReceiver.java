package engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import common.F;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RefererCheckReceiver extends BroadcastReceiver{

	/**
	 * Unique identifier for the value stored in Shared Preferences
	 */
	private static final String PREFS_FILE_NAME = "ReferralParamsFile";

	/**
	 * Parameters we are expecting from the referrer.
	 */
	private static final String[] EXPECTED_PARAMETERS = {
		"utm_source", 
		"utm_medium", 
		"utm_term", 
		"utm_content", 
		"utm_campaign"
	};
	
	
	/**
	 * Null when no campaign was stored.
	 */
	public static String retrieveCampaignParam(Context context) {
		return retrieveReferralParams(context).get("utm_campaign");
	}
	

	/**
	 * Retrieves referral parameters stored in Shared Preferences as a query string.
	 * @param context Current context from the application.
	 * @return the stored Referral parameters joined as key=value pairs with '&'.
	 */
	public static String retrieveRefererParamsAsQueryString(Context context) {
		Map<String, String> map = retrieveReferralParams(context);
		
		ArrayList<String> parts = new ArrayList<String>();
		
		// HashMap order, so the parameter order in the result is not fixed. The literal text
		// "null" is skipped like a missing value.
		for(String key : map.keySet()) {
			if(map.get(key) == null || map.get(key).equalsIgnoreCase("null")) continue; // skip null parameters
			parts.add(key + "=" + URLEncoder.encode(map.get(key)));
		}

		return F.toString(parts, "&");		

	}
	
	/**
	 * Retrieves referral parameters stored in Shared Preferences.
	 * @param context Current context from the application.
	 * @return a Map with the stored Referral parameters.
	 */
	public static Map<String, String> retrieveReferralParams(Context context){
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

		// Only the five utm keys are read; keys never stored are absent from the map.
		for(String param : EXPECTED_PARAMETERS){
			/* For each expected parameter, retrieve 
			 * and store it if value is not null */
			String value = prefs.getString(param, null);
			if(value!= null)
				result.put(param, value);
		}
		return result;
	}

	/**
	 * Stores the expected referral parameters from the map in Shared Preferences.
	 * @param context Current context from the application.
	 */
	public static void storeReferralParams(Context context, Map<String, String> referralParams){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Keys missing from the new map are not removed, so earlier stored values survive.
		for(String param : EXPECTED_PARAMETERS){
			/* For each expected parameter, retrieve 
			 * and store it if value is not null */
			String value = referralParams.get(param);
			if(value!= null)
				editor.putString(param, value);
		}
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// accessing the extras fails on a malformed bundle
		try {
		    Bundle bundle = intent.getExtras();
		    if (bundle != null) {
		        // containsKey forces the extras to be unparceled here, where a failure can be
		        // caught.
		        bundle.containsKey(null);
		    }
		} catch (Exception e) {
			return;
		}
		
		Map<String, String> referralMap = new HashMap<String, String>();

		String referrerString = null;
		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			referrerString = intent.getStringExtra("referrer");
			if(referrerString == null || referrerString.length() == 0) {
				return;
			}
		} else {
			return; // bail out!
		}
		
		try {
			// The referrer arrives URL-encoded as a whole, e.g. utm_source%3Da%26utm_medium%3Db
			// becomes utm_source=a&utm_medium=b.
			referrerString = URLDecoder.decode(referrerString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		String[] params = referrerString.split("&");
		for(String param : params){
			String[] pair = param.split("=");
			// Entries with no value, like "utm_term=", are dropped. Only the text between the
			// first and second '=' is kept, and a repeated key keeps its last value.
			if(pair.length > 1){
				String key = pair[0];
				String value = pair[1];
				referralMap.put(key, value);
			}
		}
		storeReferralParams(context, referralMap);
		
		// Forwarded only after storing, so a failure in a tracker cannot lose the parameters.
		new InstallReceiver().onReceive(context, intent);
		
		try {
			BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(CampaignTrackingReceiver.class.getName()).newInstance();
			receiver.onReceive(context, intent);
		} catch (Exception e) {
			F.debug(e);
		}

	}



	
	
}
