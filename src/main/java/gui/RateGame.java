/*
 * Shows a rating prompt that moves between three screens inside one window, at most once per
 * session. check() tests several game-state conditions and a stored timestamp. When they pass, it
 * opens the prompt, records the time and clears the allow flag that allow() sets, so the flag must
 * be set again before another prompt. Each button click re-labels the same four views and replaces
 * their listeners, so moving between screens never inflates a new layout. hide() drops the static
 * instance, so the next open inflates a fresh window.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soldarix.sslib.R;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

public class RateGame extends Window {

	private static RateGame instance;
	/**
	 * Static, so it lasts for the whole process; once check() shows the prompt it stays false,
	 * while the instance field is reset on every hide.
	 */
	private static boolean check = true;	// maximum once a session

	// Views
	private TextView title;
	private TextView text;
	private TextView ok;
	private TextView cancel;

	private RateGame() {
		super(SSActivity.getLayoutResourceID("rate_game"), true);
	}

	/**
	 * Only sets the persisted flag; nothing is shown until check() runs and its other conditions
	 * also pass.
	 */
	public static void allow() {
		SSActivity.dcm.setGameStateProperty("allowRateGameWindow", 1);
	}

	/**
	 * Returns true only when it actually opened the prompt. If any condition in the first test
	 * fails, it returns false without writing any stored state. The allow flag is read with a
	 * fallback of 0, so a flag that was never set blocks the prompt.
	 */
	public static boolean check() {
		if (SSActivity.disableSparkSocFeatures() || SSActivity.getPlatform() != SSActivity.Platform.GOOGLE_PLAY ||
				!check || WindowManager.isAnyWindowVisible() ||
				SSActivity.game.getUserLevel() < 10 || SSActivity.game.getMinutesPlayedInThisSession() < 1 ||
				F.toInt(SSActivity.dcm.getGameStateProperty("allowRateGameWindow"), 0) != 1) {

			return false;
		}

		// A value of 0, the fallback, means the prompt was never shown, and that opens it without
		// computing a time difference.
		long lastTime = F.toLong(SSActivity.dcm.getGameStateProperty("lastTimeStampOfRateGamePopup"), 0);
		long currentTime = F.getYYYYMMDDHHSS();
		// The stored value is in the F.getYYYYMMDDHHSS format, so the gap is measured with
		// F.getSecondsDiff rather than by subtracting the two numbers.
		if (lastTime == 0 || F.getSecondsDiff(lastTime, currentTime) > 1209600) {	// 14 days
			checkInstance();
			open();
			// Clearing the flag means allow() must be called again before any later prompt, and
			// setting check blocks a second prompt in this session whatever the elapsed time.
			SSActivity.dcm.setGameStateProperty("lastTimeStampOfRateGamePopup", currentTime);
			SSActivity.dcm.setGameStateProperty("allowRateGameWindow", Integer.valueOf(0));
			check = false;

			return true;
		}

		return false;
	}

	/**
	 * Creates and inflates the window only when no instance exists, so repeated calls reuse the
	 * same one.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new RateGame();
			instance.inflate();
		}
	}

	/**
	 * Does nothing when no instance exists; hide() then clears the instance.
	 */
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	/**
	 * Second screen, reached from the cancel button on the first screen. Here ok opens a mail
	 * chooser and cancel hides the window.
	 */
	private void feedback() {
		title.setText(SSActivity.instance.getString(R.string.rating_sorry_to_hear));
		text.setText(SSActivity.instance.getString(R.string.rating_feedback_at, "feedback@gamestudio.example"));
		ok.setText(SSActivity.instance.getString(R.string.rating_will_do));
		cancel.setText(SSActivity.instance.getString(R.string.no_thanks));

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hasFocus() guard ignores clicks while the window lacks focus.
				if (hasFocus()) {
					SSActivity.trackClickEvent("Feedback");

					// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject
					// carries the game title and the user's key.
					Intent mailtoEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@gamestudio.example", null));
					mailtoEmail.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + SSActivity.string("GAME_TITLE") + " - Friendcode: " + SSActivity.game.getUserKey());
					mailtoEmail.putExtra(Intent.EXTRA_TEXT, "");
					SSActivity.instance.startActivity(Intent.createChooser(mailtoEmail, "Send feedback"));
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	/**
	 * Entry screen, set by open(). Ok moves to rate() and cancel moves to feedback(); each call
	 * replaces the listeners set by any earlier screen.
	 */
	private void firstScreen() {
		title.setText(SSActivity.instance.getString(R.string.rating_appreciate_your_feedback));
		text.setText(SSActivity.instance.getString(R.string.rating_do_like_playing, SSActivity.string("GAME_TITLE")));
		ok.setText(SSActivity.instance.getString(R.string.rating_yes));
		cancel.setText(SSActivity.instance.getString(R.string.rating_not_really));

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					rate();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					feedback();
				}
			}
		});
	}

	/**
	 * True only while an instance exists and the window manager reports a window visible under
	 * this class name.
	 */
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RateGame.class.getName()));
	}

	/**
	 * Returns early if the window is already open, so a second call does not reset it to the first
	 * screen.
	 */
	public static void open() {
		if (SSActivity.disableSparkSocFeatures() || isOpen()) {
			return;
		}

		checkInstance();
		instance.firstScreen();

		instance.show();

		SSActivity.trackWindowEvent("Rate Game");
	}

	private void rate() {
		title.setText(SSActivity.instance.getString(R.string.thank_you));
		text.setText(SSActivity.instance.getString(R.string.rating_rate_game_description, SSActivity.string("GAME_TITLE")));
		ok.setText(SSActivity.instance.getString(R.string.rating_will_do));
		cancel.setText(SSActivity.instance.getString(R.string.no_thanks));

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					SSActivity.trackClickEvent("Rate Game");
					if (SSActivity.getPlatform() == SSActivity.Platform.AMAZON) {
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + SSActivity.getAppId())));
					}
					else {
						SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SSActivity.getAppId())));
					}
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	/**
	 * Looks up the four views by name in the inflated layout; every screen method writes to these
	 * fields, so they must be set before firstScreen() runs.
	 */
	@Override
	public void getElements() {
		View view = getView();
		title = (TextView)SSActivity.instance.findViewByName(view, "title");
		text = (TextView)SSActivity.instance.findViewByName(view, "text");
		ok = (TextView)SSActivity.instance.findViewByName(view, "ok");
		cancel = (TextView)SSActivity.instance.findViewByName(view, "cancel");
	}

	/**
	 * Clearing the static reference makes isOpen() false and makes the next checkInstance()
	 * inflate a new window.
	 */
	@Override
	public void hide() {
		super.hide();

		instance = null;
	}
}
