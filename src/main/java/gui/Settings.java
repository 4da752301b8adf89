/*
 * Settings window kept as a lazily created singleton. open() inflates it once, fills in the active
 * language's display name and flag image, and shows it. getElements() binds views by resource name
 * and labels each toggle from the current state. addListeners() wires the taps: toggles flip a
 * setting and relabel, new game and logout go through the shared confirmation Dialog, and the
 * legal links open a browser with an ACTION_VIEW intent. hide() drops the singleton, so the next
 * open rebuilds the view and reads the state again.
 */
package gui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.sslib.R;

import engine.SSActivity;

import java.util.Locale;

import managers.SoundManager;
import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

public class Settings extends Window {

	private static Settings instance;

	private TextView terms_of_service;
	private TextView privacy_policy;
	private TextView newgame;
	private TextView toggle_music;
	private TextView toggle_sfx;
	private TextView toggle_push;
	private TextView languages;
	private TextView logout;
	private ImageView language_image;
	private TextView language_text;

	private View close;

	
	private Settings() {
		// The layout is looked up by name; the window slides in from the right and leaves to the
		// right.
		super(SSActivity.getLayoutResourceID("settings"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new Settings();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Settings.class.getName());
	}
	
	public static void open() {
		if (isOpen())
			return;
		checkInstance();
		// The locale code drives both the label and the image. For example, "de" gives
		// Locale("de").getDisplayLanguage(), shown in the device's default locale (German under
		// English), and the drawable "lang_de"; lowercasing maps "DE" to the same drawable.
		String locale = SSActivity.instance.getActiveLocale();
		
		instance.language_text.setText(new Locale(locale).getDisplayLanguage());
		instance.language_image.setImageResource(SSActivity.getDrawableResourceID("lang_" + locale.toLowerCase()));
		instance.show();
	}

	@Override
	public void addListeners() {
		
		if (terms_of_service != null) {
			terms_of_service.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					String url = SSActivity.instance.getResources().getString(R.string.SSP_TOS_URL);
					// The URL comes from a string resource and is handed to whatever activity
					// handles ACTION_VIEW.
					SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		
		if (privacy_policy != null) {
			privacy_policy.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					String url = SSActivity.instance.getResources().getString(R.string.SSP_PP_URL);
					SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		
		// The logout listener is attached only when the view was found, matching the null test in
		// getElements().
		if (logout != null) {
			logout.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					if (hasFocus()) {
						
						// Dialog is shared static state: set the title and OK listener first, then
						// call open(), or the dialog shows the previous caller's text and action.
						Dialog.setTitle(SSActivity.instance.getString(R.string.settings_logout_confirm));
						
						Dialog.setOkListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Each account object is null-checked on its own, so logout still
								// reaches the leaderboard when there is no account instance, and
								// the reverse.
								if (SspAccount.instance != null) {
									SspAccount.instance.logout();
								}
								
								if (SspGameLeaderboard.instance != null) {
									SspGameLeaderboard.instance.logout();
								}
								
								// Closes every window, this one included, once the logout calls
								// return.
								WindowManager.closeAll();
							}
						});
						
						Dialog.open();
					}
				}
			});
		}

		close.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
		
		newgame.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					
					Dialog.setTitle(SSActivity.string("option_start_new_game_confirm"));
					
					Dialog.setOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Windows are closed before the new game starts, so no menu is left
							// over the fresh game.
							WindowManager.closeAll();
							SSActivity.instance.newGame();
						}
					});
					
					
					Dialog.open();
				}
			}
		});

		
		toggle_music.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					// The label is set from the state read back after toggling, not from an
					// assumed flip, so it always matches what SoundManager reports.
					SoundManager.toggleMusic();
					if (SoundManager.isMusicOn())
						toggle_music.setText(SSActivity.string("option_music_on"));
					else
						toggle_music.setText(SSActivity.string("option_music_off"));
				}
			}
		});
		
		toggle_sfx.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					SoundManager.toggleSfx();
					if (SoundManager.isSfxOn())
						toggle_sfx.setText(SSActivity.string("option_sfx_on"));
					else
						toggle_sfx.setText(SSActivity.string("option_sfx_off"));
				}
			}
		});
		
		toggle_push.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					SSActivity.togglePushNotifications();
					if (SSActivity.pushNotificationsEnabled())
						toggle_push.setText(SSActivity.string("option_push_notifications_on"));
					else
						toggle_push.setText(SSActivity.string("option_push_notifications_off"));
				}
			}
		});
		
		languages.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					LanguageSelector.open();
				}
			}
		});
		
	}

	@Override
	public void getElements() {
		View view = getView();
		// The version label is a local because it is written once here and never updated.
		TextView versionText = (TextView) SSActivity.instance.findViewByName(view, "settings_version");
		newgame = (TextView) SSActivity.instance.findViewByName(view, "button_newgame");
		toggle_music = (TextView) SSActivity.instance.findViewByName(view, "button_music");	
		toggle_sfx = (TextView) SSActivity.instance.findViewByName(view, "button_sfx");	
		languages = (TextView) SSActivity.instance.findViewByName(view, "button_language");	
		language_image = (ImageView) SSActivity.instance.findViewByName(view, "button_language_image");	
		language_text = (TextView) SSActivity.instance.findViewByName(view, "button_language_text");	
		toggle_push = (TextView) SSActivity.instance.findViewByName(view, "button_pushnotifications");	
		logout = (TextView) SSActivity.instance.findViewByName(view, "button_logout_ssp");
		terms_of_service = (TextView) SSActivity.instance.findViewByName(view, "terms_of_service");
		privacy_policy = (TextView) SSActivity.instance.findViewByName(view, "privacy_policy");
		close = SSActivity.instance.findViewByName(view, "close");	
		
		// OR-ing in the underline flag keeps the view's existing paint flags.
		terms_of_service.setPaintFlags(terms_of_service.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacy_policy.setPaintFlags(privacy_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// game_version is a format string filled with the app version.
		versionText.setText(SSActivity.string("game_version", SSActivity.getVersion()));
		
		if (SoundManager.isMusicOn())
			toggle_music.setText(SSActivity.string("option_music_on"));
		else
			toggle_music.setText(SSActivity.string("option_music_off"));
		
		if (SoundManager.isSfxOn())
			toggle_sfx.setText(SSActivity.string("option_sfx_on"));
		else
			toggle_sfx.setText(SSActivity.string("option_sfx_off"));
		
		if (SSActivity.pushNotificationsEnabled())
			toggle_push.setText(SSActivity.string("option_push_notifications_on"));
		else
			toggle_push.setText(SSActivity.string("option_push_notifications_off"));
		
		// The logout button is shown only when an account instance exists and is logged in, judged
		// when the views are bound.
		if (logout != null) {
			if (SspAccount.instance != null && SspAccount.instance.isLoggedIn()) {
				logout.setVisibility(View.VISIBLE);
			} else {
				logout.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void hide() {
		super.hide();
		// Dropping the singleton means the next open() re-reads the sound, push and login state.
		instance = null;
	}
}
