package gui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

/**
 * Logs in with an SSP name and password, or creates that account, for the account and the
 * leaderboard services. The server calls run in the background while the spinner shows; a refusal is
 * shown in the form, success in a message after the window closes.
 */
public class SspLoginCreateAccount extends Window {

	private static final int NAME_MIN_LENGTH = 3;
	private static final int NAME_MAX_LENGTH = 20;
	private static final int PASSWORD_MIN_LENGTH = 6;

	private static SspLoginCreateAccount instance;

	private TextView title;
	private View form;
	private EditText usernameValue;
	private EditText passwordValue;
	private CheckBox tosCheckbox;
	private TextView tosText;
	private TextView loginButton;
	private TextView create;
	private TextView error;
	private View spinner;
	private View close;

	/**
	 * Blocks a second request while one is in flight; close checks it too.
	 */
	private boolean isBusy = false;

	private SspLoginCreateAccount() {
		super(SSActivity.getLayoutResourceID("ssp_login_create_account"), AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new SspLoginCreateAccount();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(SspLoginCreateAccount.class.getName());
	}

	/**
	 * Opens the form to log in or to create an account.
	 */
	public static void open() {
		open(false, "");
	}

	/**
	 * Opens the form to log in again with the given SSP name.
	 */
	public static void showLoginForm(String username) {
		open(true, username);
	}

	private static void open(boolean loginOnly, String username) {
		if (isOpen()) {
			return;
		}
		WindowManager.closeAll();
		checkInstance();

		instance.title.setText(SSActivity.string(loginOnly ? "sparksoc_login_title" : "sparksoc_register_title"));
		instance.usernameValue.setText(username == null ? "" : username);
		instance.passwordValue.setText("");
		instance.tosCheckbox.setChecked(false);
		instance.tosCheckbox.setVisibility(loginOnly ? View.GONE : View.VISIBLE);
		instance.tosText.setVisibility(loginOnly ? View.GONE : View.VISIBLE);
		instance.create.setVisibility(loginOnly ? View.GONE : View.VISIBLE);
		instance.error.setVisibility(View.GONE);
		instance.spinner.setVisibility(View.GONE);
		instance.form.setVisibility(View.VISIBLE);
		instance.show();
	}

	/**
	 * Logs the leaderboard service in, and the account service when it has no SSP name yet; with
	 * create, the account is created first. Returns null on success, else the message to show.
	 */
	private static String loginOrCreate(String username, String password, boolean create) {
		if (SspAccount.instance == null) {
			SspAccount.init();
		}
		String result = null;
		if (create) {
			result = SspAccount.instance.createUsername(username, password);
		} else if (!SspAccount.instance.isLoggedInAsSsp()) {
			result = SspAccount.instance.loginWithUsernameAndPassword(username, password);
		}
		if (result == null) {
			if (SspGameLeaderboard.instance == null) {
				SspGameLeaderboard.init();
			}
			result = SspGameLeaderboard.instance.loginWithUsernameAndPassword(username, password);
		}
		return result;
	}

	private void submit(final boolean create) {
		final String username = usernameValue.getText().toString().trim();
		final String password = passwordValue.getText().toString();

		if (create && (username.length() < NAME_MIN_LENGTH || username.length() > NAME_MAX_LENGTH)) {
			showError(SSActivity.string("SSP_NAME_LENGTH_ERROR", NAME_MIN_LENGTH, NAME_MAX_LENGTH));
		} else if (create && password.length() < PASSWORD_MIN_LENGTH) {
			showError(SSActivity.string("SSP_PASSWORD_LENGTH_ERROR", PASSWORD_MIN_LENGTH));
		} else if (create && !tosCheckbox.isChecked()) {
			showError(SSActivity.string("SSP_TOS_ACCEPT"));
		} else {
			isBusy = true;
			error.setVisibility(View.GONE);
			form.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);

			F.execute(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					final String result = loginOrCreate(username, password, create);

					SSActivity.executeOnUiThread(new Runnable() {
						@Override
						public void run() {
							isBusy = false;
							if (result == null) {
								hide();
								ErrorMessage.show(SSActivity.string(create ? "SSP_ACCOUNT_CREATED" : "SSP_LOGIN_SUCCESS"));
							} else {
								spinner.setVisibility(View.GONE);
								form.setVisibility(View.VISIBLE);
								showError(result);
							}
						}
					});
					return null;
				}
			});
		}
	}

	private void showError(String message) {
		error.setText(message);
		error.setVisibility(View.VISIBLE);
	}

	@Override
	public void addListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && !isBusy) {
					submit(false);
				}
			}
		});

		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && !isBusy) {
					submit(true);
				}
			}
		});

		tosText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					SSActivity.openUrlInBrowser(SSActivity.string("SSP_TOS_URL"));
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && !isBusy) {
					hide();
				}
			}
		});
	}

	@Override
	public void getElements() {
		View v = getView();
		title = (TextView) SSActivity.instance.findViewByName(v, "title");
		form = SSActivity.instance.findViewByName(v, "form");
		usernameValue = (EditText) SSActivity.instance.findViewByName(v, "username_value");
		passwordValue = (EditText) SSActivity.instance.findViewByName(v, "password_value");
		tosCheckbox = (CheckBox) SSActivity.instance.findViewByName(v, "tos_checkbox");
		tosText = (TextView) SSActivity.instance.findViewByName(v, "tos_text");
		loginButton = (TextView) SSActivity.instance.findViewByName(v, "login_button");
		create = (TextView) SSActivity.instance.findViewByName(v, "create");
		error = (TextView) SSActivity.instance.findViewByName(v, "error");
		spinner = SSActivity.instance.findViewByName(v, "spinner");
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
