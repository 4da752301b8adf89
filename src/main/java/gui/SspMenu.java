package gui;

import android.view.View;
import android.widget.TextView;

import engine.SSActivity;

import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

/**
 * The social hub: the player's account, redeeming a code, more games, the newsletter and the FAQ.
 * The windows it opens close it, and redeem and newsletter reopen it when they close.
 */
public class SspMenu extends Window {

	private static SspMenu instance;

	private TextView you;
	private View gifts;
	private View moreGames;
	private View newsletter;
	private View faq;
	private View logout;
	private View close;

	private SspMenu() {
		super(SSActivity.getLayoutResourceID("ssp_menu"), AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new SspMenu();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SspMenu.class.getName());
	}

	/**
	 * Does nothing if already open. The account option shows the SSP name when logged in with one,
	 * and only then is logging out offered.
	 */
	public static void open() {
		if (isOpen()) {
			return;
		}
		checkInstance();

		boolean loggedInAsSsp = SspAccount.instance != null && SspAccount.instance.isLoggedInAsSsp();
		instance.you.setText(loggedInAsSsp ? SspAccount.instance.getUsername() : SSActivity.string("SSP_MENU_YOU"));
		instance.logout.setVisibility(loggedInAsSsp ? View.VISIBLE : View.GONE);
		instance.moreGames.setVisibility(SSActivity.disableSparkSocFeatures() ? View.GONE : View.VISIBLE);
		instance.show();
	}

	@Override
	public void addListeners() {
		you.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && (SspAccount.instance == null || !SspAccount.instance.isLoggedInAsSsp())) {
					SspLoginCreateAccount.open();
				}
			}
		});

		gifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					NewSocialRedeem.open();
				}
			}
		});

		moreGames.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
					SparkSocGames.showAllExcept(SSActivity.getAppId());
				}
			}
		});

		newsletter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					RegisterAweber.open();
				}
			}
		});

		faq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					SSActivity.openUrlInBrowser(SSActivity.string("FORUM_URL"));
				}
			}
		});

		// As in Settings: confirmed, then the account and the leaderboard are logged out.
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					Dialog.setTitle(SSActivity.string("settings_logout_confirm"));
					Dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SspAccount.instance != null) {
								SspAccount.instance.logout();
							}
							if (SspGameLeaderboard.instance != null) {
								SspGameLeaderboard.instance.logout();
							}
							WindowManager.closeAll();
						}
					});
					Dialog.open();
				}
			}
		});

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
		View v = getView();
		you = (TextView) SSActivity.instance.findViewByName(v, "option_you");
		gifts = SSActivity.instance.findViewByName(v, "option_gifts");
		moreGames = SSActivity.instance.findViewByName(v, "option_more_games");
		newsletter = SSActivity.instance.findViewByName(v, "option_newsletter");
		faq = SSActivity.instance.findViewByName(v, "option_faq");
		logout = SSActivity.instance.findViewByName(v, "logout_button");
		close = SSActivity.instance.findViewByName(v, "close");
	}

	/**
	 * Clearing the instance makes the next open build a new window.
	 */
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
}
