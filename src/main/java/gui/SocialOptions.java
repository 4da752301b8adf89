/*
 * Shows a popup where the player redeems a friend code, sees their own user key as their friend
 * code, and can open the Facebook and Twitter pages. open() checks the network, builds and
 * inflates the single window through checkInstance, clears the input, fills in the friend code and
 * shows it. The redeem button runs the API call in a background task and posts the result back to
 * the UI thread. On success the window closes and a persisted counter goes up. isRedeeming blocks
 * the redeem, close and link buttons while a request is running, and hide() clears the static
 * instance so the next open builds a new window.
 */
package gui;

import android.content.Intent;
import android.graphics.Typeface;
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

/**
 * Social window: redeem a friend code, show the player's own friend code and link to Facebook and Twitter.
 */
public class SocialOptions extends Window {
    /**
     * The one live window, or null when none is built; hide() resets it to null.
     */
    private static SocialOptions instance;

    /**
     * Wraps both social buttons; open() hides it only when it was found and social features are
     * disabled.
     */
    private View facebookTwitterButtons;


    private EditText redeemCodeInput;
    private TextView redeemCodeButton;

    private ImageView close;
    /** used for onclick - open facebook page */
    private TextView facebook;
    /** used for onclick - open twitter page */
    private TextView twitter;

    private TextView friendCodeValue;
    /**
     * Progress indicator shown while a redeem request runs, and hidden on open and on either
     * result.
     */
    private View loading;
    /**
     * True from the start of a redeem request until its UI-thread result handler runs; all four
     * button handlers check it.
     */
    private boolean isRedeeming = false;
    /**
     * Counts redeem taps that passed the focus and in-flight checks, including ones then rejected
     * for empty input, a missing key or no network; being static, it outlives any single window.
     */
    private static int redeemAttemptsThisSession = 0;

    /** Constructor: Create a new instance of SocialOptions and set layout/animationStart/animationEnd/showDim */
    private SocialOptions() {
        super(SSActivity.getLayoutResourceID("social"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
    }

    /** Create an instance of the item if necessary and inflate it */
    public static void checkInstance() {
        if (instance == null) {
            instance = new SocialOptions();
            instance.inflate();
        }
    }

    /** Close this window but only if an instance of this object has been created */
    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Get whether/how many times this player redeemed a friend referral code
     *
     * @return the codes user redeemed
     */
    public static int codesRedeemed() {
        // Passes "0" as the default for the "codesRedeemed" game-state property, so a player who
        // never redeemed counts as zero.
        return F.toInt(SSActivity.dcm.getGameStateProperty("codesRedeemed", "0"), 0);
    }

    public static boolean hasAttemptedToRedeemACode() {
        // True once any redeem tap has been counted, whatever its outcome.
        return redeemAttemptsThisSession > 0;
    }

    /** Check that an instance of this item has been created and is currently visible */
    public static boolean isOpen() {
        // Needs both a built instance and WindowManager reporting the window, keyed by class name,
        // as visible.
        return (instance != null && WindowManager.isVisible(SocialOptions.class.getName()));
    }

    /** Opens the social window */
    public static void open() {
        if (!SocialOptions.isOpen()) {
            // The network is checked before the window is built, so an offline player gets only
            // the error message.
            if (!MetaData.isNetworkAvailable()) {
                ErrorMessage.show(SSActivity.string("no_internet_connection"));
            } else {
                checkInstance();
                // The input is emptied on every open, and a null user key shows an empty friend
                // code rather than failing.
                instance.redeemCodeInput.setText("");
                instance.friendCodeValue.setText((SSActivity.game.getUserKey() == null) ? "" : SSActivity.game.getUserKey());
                instance.friendCodeValue.setTypeface(Typeface.DEFAULT_BOLD);
                if (instance.facebookTwitterButtons != null && SSActivity.disableSparkSocFeatures()) {
                    instance.facebookTwitterButtons.setVisibility(View.GONE);
                }
                instance.loading.setVisibility(View.GONE);
                instance.show();
            }
        }
    }

    private static void redeemSuccess() {
        // A read-increment-write on the UI thread: a stored "2" is written back as 3.
        SSActivity.dcm.setGameStateProperty("codesRedeemed", codesRedeemed() + 1);
    }

    @Override
    public void addListeners() {
        // Each handler acts only while this window has focus.
        redeemCodeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (hasFocus() && !isRedeeming) {
                    // The attempt is counted before the input is validated.
                    redeemAttemptsThisSession++;
                    // Whitespace-only input counts as empty, but the code sent later is the
                    // untrimmed text.
                    if (redeemCodeInput.getText() != null && !redeemCodeInput.getText().toString().trim().equals("")) {
                        // With no user key the request cannot be made, so the player is asked to
                        // connect and restart.
                        if (SSActivity.game.getUserKey() != null && !SSActivity.game.getUserKey().trim().equals("")) {
                            if (!MetaData.isNetworkAvailable()) {
                                ErrorMessage.show(SSActivity.string("no_internet_connection"));
                            } else {
                                // The loading view and the flag are set on the UI thread before
                                // the task starts, so a second tap cannot start a parallel
                                // request.
                                instance.loading.setVisibility(View.VISIBLE);
                                isRedeeming = true;

                                // Captured as final so the background task uses the text as it was
                                // at tap time.
                                final String codeToRedeem = redeemCodeInput.getText().toString();

                                F.execute(new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The request is skipped when the activity is gone or
                                        // finishing.
                                        if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
                                            // This call is made from doInBackground, off the UI
                                            // thread; its boolean picks the success or failure
                                            // branch below.
                                            final boolean result = ApiManager.getRedeemCodeReward(SSActivity.instance, codeToRedeem);
                                            // The result is posted to the UI thread because it
                                            // changes views and window state.
                                            SSActivity.executeOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The activity is checked again because it may have
                                                    // finished while the request ran.
                                                    if (SSActivity.instance != null && !SSActivity.instance.isFinishing()) {
                                                        if (result) {
                                                            // instance may have been cleared by the static
                                                            // close() while the request was running.
                                                            if (instance != null && instance.loading != null) {
                                                                instance.loading.setVisibility(View.GONE);
                                                            }

                                                            // On success the window closes first, then the
                                                            // counter is raised and the event is tracked.
                                                            hide();
                                                            redeemSuccess();

                                                            SSActivity.trackGameEvent("Redeem code", "SUCCES");
                                                        } else {
                                                            if (instance != null && instance.loading != null) {
                                                                instance.loading.setVisibility(View.GONE);
                                                            }

                                                            // On failure the window stays open with the entered
                                                            // code for another try; no message is shown here.
                                                            SSActivity.trackGameEvent("Redeem code", "FAILED");
                                                        }

                                                        // Reset after either outcome, which makes the
                                                        // buttons respond again.
                                                        isRedeeming = false;
                                                    }
                                                }
                                            });
                                        }

                                        return null;
                                    }
                                });
                            }
                        } else {
                            ErrorMessage.show(SSActivity.string("social_connect_to_internet_and_restart"));
                        }
                    } else {
                        ErrorMessage.show(SSActivity.string("social_empty_code"));
                    }
                }
            }
        });

        // Closing is ignored while a request runs, so the window stays up until its result
        // arrives.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    if (!isRedeeming) {
                        hide();
                    }
                }
            }
        });

        // The window is hidden before the browser intent starts; the link comes from the
        // FACEBOOK_URL string resource.
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    if (!isRedeeming) {
                        hide();
                        SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL"))));
                    }
                }
            }
        });

        // Same as the Facebook button, using the TWITTER_URL string resource.
        twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    if (!isRedeeming) {
                        hide();
                        SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("TWITTER_URL"))));
                    }
                }
            }
        });
    }

    @Override
    public void getElements() {
        // Views are found by resource name in the inflated layout; addListeners and open() use
        // these fields, so they must be set first.
        View view = getView();

        redeemCodeInput = (EditText) SSActivity.instance.findViewByName(view, "redeem_code_input");
        friendCodeValue = (TextView) SSActivity.instance.findViewByName(view, "your_friend_code_value");
        redeemCodeButton = (TextView) SSActivity.instance.findViewByName(view, "redeem_code_button");
        facebook = (TextView) SSActivity.instance.findViewByName(view, "button_facebook");
        twitter = (TextView) SSActivity.instance.findViewByName(view, "button_twitter");
        close = (ImageView) SSActivity.instance.findViewByName(view, "close_social");
        facebookTwitterButtons = SSActivity.instance.findViewByName(view, "facebook_twitter_buttons");
        loading = SSActivity.instance.findViewByName(view, "loading");
    }

    @Override
    public void hide() {
        // Clearing the static reference makes the next open() build and inflate a new window.
        super.hide();
        instance = null;
    }
}
