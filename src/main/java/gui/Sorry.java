/*
 * Shows a one-time notice to players on level 1 whom ApiManager reports as transferred. check()
 * runs its test at most once per session, and the "sorryMessageShowed" property makes sure the
 * notice appears only once in total. The continue button closes the window only after more than 5
 * seconds have passed since check() showed it.
 */
package gui;

import android.view.View;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class Sorry extends Window {
    private static Sorry instance;

    /**
     * The first call made while no window is visible clears this, and every later call returns
     * false.
     */
    private static boolean check = true;
    /**
     * Set only by check(); a show through open() alone leaves the old value, which can be 0, so
     * that tap closes at once.
     */
    private static long lastShowed = 0;
    private Button cont;

    private Sorry() {
        super(R.layout.sorry, false);
    }

    public static boolean check() {
        // Checks only once per session
        if (check && !WindowManager.isAnyWindowVisible()) {
            // Cleared before the level test, so a session whose conditions fail never tries again.
            check = false;

            if (GameState.getLevel() == 1 && ApiManager.isTransferred()
                    && F.toInt(GameActivity.dcm.getGameStateProperty("sorryMessageShowed", "0"), 0) == 0) {
                Sorry.open();
                // Persisted so later sessions skip the notice.
                GameActivity.dcm.setGameStateProperty("sorryMessageShowed", 1);
                lastShowed = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new Sorry();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(Sorry.class.getName()));
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();
            instance.show();
        }
    }

    @Override
    public void addListeners() {
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    // Only closable after 5 seconds
                    if (System.currentTimeMillis() - lastShowed > 5000L) {
                        hide();
                    }
                }
            }
        });
    }

    @Override
    public void getElements() {
        View view = getView();

        cont = (Button) view.findViewById(R.id.button_continue);
    }

    @Override
    public void hide() {
        super.hide();
        // The static reference is cleared so the next open() builds a new window.
        instance = null;
    }
}
