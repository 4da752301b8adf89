/*
 * Shows a single window where the player enters a code to redeem, sees their own user key and can
 * follow two external links. open does nothing when offline apart from an error; otherwise it
 * closes every other window, builds the instance on demand, fills in the key, clears the input and
 * hides the spinner before showing it. A redeem press validates the input, sets the busy flag and
 * spinner, asks the API for the reward off the UI thread and posts the outcome back to it. On
 * success that callback closes the window and bumps a persisted counter. hide clears the static
 * instance, so the next open builds the window again.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import managers.ApiManager;
import managers.WindowManager;

public class NewSocialRedeem extends Window {
	
	/**
	 * Null until checkInstance runs and again after hide; isOpen and the redeem callback test it
	 * before touching the views.
	 */
	private static NewSocialRedeem instance = null;
	
	private ImageView googleplay, facebook;
	private ImageView close;
	
	private EditText redeemCodeInput;
	private TextView redeemCodeButton;
	
	private TextView friendcode;
	private View loading;
	
	/**
	 * Static, so the count outlives each window instance; hasAttemptedToRedeemACode reads it.
	 */
	private static int redeemAttemptsThisSession = 0;
	
	/**
	 * Set while a request is in flight; both the redeem and close buttons ignore presses while it
	 * is true.
	 */
	private boolean isRedeeming = false;
	
	private NewSocialRedeem() {
		super(SSActivity.getLayoutResourceID("new_social_redeem"), 
				Window.AnimationStart.FROM_TOP, Window.AnimationEnd.TO_TOP, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new NewSocialRedeem();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
		// SspMenu is opened even when there was no instance to hide.
		SspMenu.open();
	}
	
	public static int codesRedeemed() {
		// Reads the counter from the "codesRedeemed" game state property, with "0" as the default
		// when it is not set.
		return F.toInt(SSActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
	}
	
	public static boolean hasAttemptedToRedeemACode() {
		return redeemAttemptsThisSession > 0;
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialRedeem.class.getName());
	}
	
	public static void open() {
		if (!isOpen()) {
			
			if (!MetaData.isNetworkAvailable()) {
				// Offline, only the error is shown and no window is created.
				ErrorMessage.show(SSActivity.string("no_internet_connection"));
			}
			else {
				WindowManager.closeAll();
				checkInstance();
				
				// Concatenating with "" turns the key into text for the label.
				instance.friendcode.setText(SSActivity.game.getUserKey() + "");
				instance.redeemCodeInput.setText("");
				instance.loading.setVisibility(View.GONE);
				instance.show();
			}
		}
	}
	
	private static void redeemSuccess() {
		// Read, add one, write back: a stored 2 becomes 3.
		SSActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
	}
	
	@Override
	public void addListeners() {		
		googleplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// Hiding first also clears the static instance before the external view is
					// launched.
					hide();
					
					// On the AMAZON platform the store link is an http page; every other platform
					// gets a market: URI with the same app id.
					if (SSActivity.getPlatform() == SSActivity.Platform.AMAZON) {
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.amazon.com/gp/mas/dl/android?id=" + SSActivity.getAppId())));
					} else {
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + SSActivity.getAppId())));
					}
				}
			}
		});
		
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
					SSActivity.instance.startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL_SPARKSOC"))));
				}
			}
		});
		
		redeemCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					// Counted before any validation, so empty or rejected presses also count as
					// attempts.
					redeemAttemptsThisSession++;
					// Input made only of whitespace is treated as empty.
					if (redeemCodeInput.getText() == null || redeemCodeInput.getText().toString().trim().equals("")) {
						ErrorMessage.show(SSActivity.string("social_empty_code"));
					} else if (SSActivity.game.getUserKey() == null || SSActivity.game.getUserKey().trim().equals("")) {
						ErrorMessage.show(SSActivity.string("social_connect_to_internet_and_restart"));
					} else {
						if (!MetaData.isNetworkAvailable()) {
							ErrorMessage.show(SSActivity.string("no_internet_connection"));
						} else {
							// Spinner and flag go up before the work starts, so further presses
							// are dropped until the callback resets the flag.
							instance.loading.setVisibility(View.VISIBLE);
							isRedeeming = true;
							// The text is copied here on the UI thread so the background step
							// never reads the view.
							final String codeToRedeem = redeemCodeInput.getText().toString();
							
							F.execute(new AsyncTask<Void, Void, Void>() {
								@Override 
								protected Void doInBackground(Void... params) {
									// When the activity is gone or finishing, no request is sent
									// and nothing is posted back.
									if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
										final boolean result = ApiManager.getRedeemCodeReward(SSActivity.instance, codeToRedeem);
										
										// Handling the result touches views, so it is posted to
										// the UI thread.
										SSActivity.executeOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
													if (result) {
														// hide may already have cleared the instance, hence
														// the null checks.
														if (instance != null && instance.loading != null) {
															instance.loading.setVisibility(View.GONE);
														}
														
														hide();
														redeemSuccess();
														SSActivity.trackGameEvent("Redeem code", "SUCCES");
													}
													else {
														if (instance != null && instance.loading != null) {
															instance.loading.setVisibility(View.GONE);
														}
														
														SSActivity.trackGameEvent("Redeem code", "FAILED");
													}
		
													// Reset after either outcome, so another code can be
													// tried after a failure.
													isRedeeming = false;
												}
											}
										});
									}
									
									return null;
								}
							});
						}
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus() && !isRedeeming) {
					close();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View v = getView();
		// Views are looked up by resource name rather than by generated id.
		redeemCodeInput = (EditText) SSActivity.instance.findViewByName(v, "redeem_code_input");
		redeemCodeButton = (TextView) SSActivity.instance.findViewByName(v, "redeem_code_button");
		friendcode = (TextView) SSActivity.instance.findViewByName(v, "friendcode");
		googleplay = (ImageView) SSActivity.instance.findViewByName(v, "googleplay_button");
		facebook = (ImageView) SSActivity.instance.findViewByName(v, "facebook_button");
		close = (ImageView) SSActivity.instance.findViewByName(v, "close_social");
		loading = (View) SSActivity.instance.findViewByName(v, "loading");
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
}
