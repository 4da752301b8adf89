/*
 * Reports conversion events to the AdWords conversion library. On resume it registers the launch
 * intent's data as referrer and, when a conversion id is configured, turns on automated usage
 * reporting. trackEvents reports each "id|label" entry at most once per device by storing a flag
 * in game state. trackRevenue reports a purchase amount with the configured id and label after
 * padding its decimals.
 */
package managers;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import common.F;

import engine.CustomExceptionHandler;
import engine.SSActivity;

public class AdWordsConversionManager {

	public static void onActivityPause() {

	}

	/**
	 * The referrer is registered on every resume, even when no conversion id is set.
	 */
	public static void onActivityResume() {
		String adWordsConversionId = SSActivity.string("ADWORDS_CONVERSION_ID");
		
		AdWordsConversionReporter.registerReferrer(SSActivity.instance.getApplicationContext(),
				SSActivity.instance.getIntent().getData());
		if (adWordsConversionId != null && !adWordsConversionId.equals("")) {

		AdWordsAutomatedUsageReporter
			.enableAutomatedUsageReporting(SSActivity.instance
					.getApplicationContext(), adWordsConversionId);
		}
	}
	
	private static void trackEvent(String idAndLabel) {	
		
		if(idAndLabel == null || idAndLabel.trim().equals("")) {
			F.debug(AdWordsConversionManager.class.getSimpleName(), "Empty eventIdAndLabel");
			return;
		}
		// Splits on a literal pipe, and parts past the second are ignored. The dedup key still
		// uses the whole string, so "a|b" and "a|b|c" are tracked separately.
		String[] parts = idAndLabel.split("\\|");
		
		if(parts == null || parts.length < 2) {
			F.debug(AdWordsConversionManager.class.getSimpleName(), "Invalid eventIdAndLabel '" + idAndLabel + "'");
			return;
		}
		
		final String id = parts[0];
		final String label = parts[1];
		
		//check if already tracked
		String fieldName = "adwordsConverstionEventTracked_" + idAndLabel;
		// The flag is written only after the report call, so a report that throws is not marked as
		// tracked.
		int alreadyTracked = F.toInt(SSActivity.dcm.getGameStateProperty(fieldName), Integer.valueOf(0));
	
		if( alreadyTracked == 1) {
			F.debug(AdWordsConversionManager.class.getSimpleName(), "Event (id:"+id+",label:"+label+") already tracked");
			return;
		}
	
		F.debug(AdWordsConversionManager.class.getSimpleName(), "Event (id:"+id+",label:"+label+") tracked");
				
		// Each event is reported with a fixed value of "1.00".
		AdWordsConversionReporter.reportWithConversionId(SSActivity.instance.getApplicationContext(),
				id, label, "1.00", true);
		
		SSActivity.dcm.setGameStateProperty(fieldName,1);
	}
	
	/**
	 * 
	 * @param idAndLabelList entries in the format "id|label"
	 */
	public static void trackEvents(String[] idAndLabelList) {
			
		for(String idAndLabel: idAndLabelList) {
		
			trackEvent(idAndLabel);
		}
	}
	
	/**
	 * Does nothing when no game or data manager exists, or when the revenue, conversion id or
	 * label is empty.
	 */
	public static void trackRevenue(String revenue) {

		if (SSActivity.game == null) {
			return;
		}
		if (SSActivity.dcm == null) {
			return;
		}
		String adWordsConversionId = SSActivity.string("ADWORDS_CONVERSION_ID");
		String adWordsFormatLabel = SSActivity.string("ADWORDS_LABEL");

		if (revenue == null || revenue.equals("")
				|| adWordsConversionId == null || adWordsConversionId.equals("")
				|| adWordsFormatLabel == null || adWordsFormatLabel.equals("")) {
			return;
		}

		try {
			// format revenue (decimal part padded to 6 digits)
			revenue = revenue.replace(",", ".");

			String[] revenueParts = revenue.split("\\.");
			if (revenueParts.length > 1) {
				String lastPart = revenueParts[revenueParts.length - 1];
				while (lastPart.length() < 6) {
					lastPart += "0";
				}
				revenueParts[revenueParts.length - 1] = lastPart;
				revenue = F.toString(revenueParts, ".");
			}

			AdWordsConversionReporter.reportWithConversionId(SSActivity.instance,
					adWordsConversionId, adWordsFormatLabel, revenue, true);
		} catch (Exception e) {
			// Failures are sent to the server rather than thrown, so a bad revenue string never
			// interrupts the caller.
			CustomExceptionHandler.sendToServer(e.getStackTrace());
		}

	}
}
