/*
 * Shows a sign-up window that validates an email address, passes it to a registration API call and
 * reports the outcome through ErrorMessage. open() closes every other window first, and hide()
 * reopens SspMenu, so the window acts as a step that returns to that menu. The static instance is
 * created lazily and cleared on hide.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.ApiManager;
import managers.WindowManager;

public class RegisterAweber extends Window {

	private static RegisterAweber instance;

	private TextView ok;
	private TextView cancel;
	private TextView emailValue;

	private RegisterAweber() {
		super(SSActivity.getLayoutResourceID("newsletter"), AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RegisterAweber();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void addListeners() {
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// A null text becomes an empty string, which fails validation and shows the
					// prompt message instead of calling the API.
					String emailAddress = emailValue.getText() == null ? "" : emailValue.getText().toString().trim();
					boolean go = true;
					if (!F.isValidEmailAddress(emailAddress)) {
						ErrorMessage.show(SSActivity.string("register_enter_emailaddress"));
						go = false;
					}

					if (go) {
						// The call's boolean result picks the message and tracking event that
						// follow; on failure the window stays open so the user can try again.
						boolean success = ApiManager.registerAweber(emailAddress);

						if (success) {
							// hide() runs first, so the window closes and SspMenu reopens before
							// the confirmation message is shown.
							hide();
							ErrorMessage.show(SSActivity.string("register_success_confirmation", emailAddress));
							SSActivity.trackGameEvent("Aweber", "Registration SUCCESS");
						}
						else {
							ErrorMessage.show(SSActivity.string("register_error"));
							SSActivity.trackGameEvent("Aweber", "Registration FAILED");
						}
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

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RegisterAweber.class.getName()));
	}

	public static void open() {
		if (isOpen()) {
			return;
		}

		// Other windows are closed first, so this one opens with nothing else on screen.
		WindowManager.closeAll();

		checkInstance();
		instance.show();
	}

	@Override
	public void getElements() {
		View view = getView();
		ok = (TextView)SSActivity.instance.findViewByName(view, "register_ok");
		cancel = (TextView)SSActivity.instance.findViewByName(view, "register_cancel");
		emailValue = (TextView)SSActivity.instance.findViewByName(view, "register_emailaddress_value");
	}

	/**
	 * Every close path, including a successful registration, ends here and reopens SspMenu.
	 */
	@Override
	public void hide() {
		super.hide();

		instance = null;
		SspMenu.open();
	}
}
