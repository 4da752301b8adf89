/*
 * Runs a step-by-step onboarding guide as a single lazily inflated window. check() reads build
 * counters through val(), picks the first goal still unmet (houses, roads, decorations, shops,
 * then roads for any unconnected house or shop), and stores the step number, message and icon in
 * shared static fields. If the step changed and a message exists, it sets BLOCK and posts a
 * delayed UI task that fills the window, shows it, records the new step, points at a HUD button
 * and clears BLOCK. The guide ends for good once the persisted "tutorialReady" flag is 1 or the
 * player level passes 10.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import java.util.HashMap;

import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

@SuppressLint("StringFormatMatches")
public class Tutorial extends Window {
    /**
     * Cache of reward definitions by key, filled by val() so each found definition is looked up
     * once.
     */
    private static HashMap<String, RewardDefinition> DEFS = new HashMap<>();

    /**
     * The single window, or null while hidden; hide() and isFinished() clear it.
     */
    static Tutorial instance;
    static String message = "";
    static Bitmap iconBitmap = null;
    static int iconResource = 0; 

    /**
     * Number of the step most recently shown. It is 0 before any step, and check() only moves it
     * forward through the "step < N" tests.
     */
    static int step = 0;
    private static boolean finished = false;
    /**
     * Set while a step display is pending on the UI thread. check() returns early while it is set,
     * so the shared message and icon fields cannot be overwritten before the delayed task reads
     * them.
     */
    static boolean BLOCK = false;

    private Button button;

    ImageView icon;
    TextView text;
    
    private Tutorial() {
        super(R.layout.tutorial, true);
    }
    
    public static void check() {
        if (BLOCK) return;
        
        if (!isFinished() && !WindowManager.isVisible(Tutorial.class.getName())) {

            // newStep starts equal to step, so when no branch picks a newer step the display
            // condition below fails. Message and icon are reset so a step never shows leftovers
            // from an earlier one.
            int newStep = step;
            iconBitmap = null;
            iconResource = 0;
            message = null;

            // The branches are tested in order, so only the first goal whose counter is still 0 is
            // handled on this call.
            if (val("RESIDENTIAL_BUILT") == 0) {
                String RESIDENTIAL = GridObject.RESIDENTIAL[0];
                
                if (step < 1) {
                    newStep = 1;
                    message = GameActivity.instance.getResources().getString(R.string.tutorial_welcome);
                    iconResource = R.drawable.welcome;
                    ShopMenu.setType(ShopMenu.Type.RESIDENTIAL);
                }

                // Step 2 needs the shop to be open. Step 1 opens on the residential tab, so the
                // next check after the player opens it moves on. Example: step 1 with the shop
                // open gives newStep 2 and the residential tab message.
                if (ShopMenu.isOpen()) {
                    if (step < 2) {
                        newStep = 2;
                        message = GameActivity.instance.getResources()
                            .getString(R.string.tutorial_residential_tab, ObjectManager.getName(RESIDENTIAL));
                        iconBitmap = ObjectManager.getPreviewBitmap(RESIDENTIAL);
                    }
                }
            }

            else if (val("ROADS_BUILT") == 0) {
                Buildable needsRoad = null;

                // Each residential unit that reports it should have a road but has none overwrites
                // needsRoad, so the last such unit in iteration order is the one focused.
                for (Buildable object : GameState.getUnits()) {
                    if (ObjectManager.isResidential(object.getKey())) {
                        if (object.checkForRoad() && !object.hasRoad()) {
                            needsRoad = object;
                        }
                    }
                }

                if (step < 3) {
                    newStep = 3;
                    iconResource = R.drawable.button_road;
                    // The message depends on whether a house is waiting for a road; either way the
                    // road button icon is used.
                    if (needsRoad != null) {
                        if (step != 3) {
                            // highlight the object that needs a road
                            needsRoad.focus();
                        }
                        message = GameActivity.instance.getResources().getString(R.string.tutorial_connect_house_to_road);
                    } else {
                        message = GameActivity.instance.getResources().getString(R.string.tutorial_add_roads);
                    }
                }
            }

            else if (val("DECORATION_BUILT") == 0) {
                if (step < 4) {
                    newStep = 4;
                    message = GameActivity.instance.getResources().getString(R.string.tutorial_time_to_attract_people);
                    iconResource = R.drawable.button_build;
                    ShopMenu.setType(ShopMenu.Type.DECORATIONS);
                }
                // Same pattern as steps 1 and 2: step 4 selects the decorations tab, and step 5
                // follows once the shop is open.
                if (ShopMenu.isOpen()) {
                    if (step < 5) {
                        newStep = 5;
                        message = GameActivity.instance.getResources().getString(R.string.tutorial_decorations_tab);
                        iconResource = R.drawable.smiley_happy;
                    }
                }
            }
            
            else if (val("COMMERCIAL_BUILT") == 0) {
                String COMMERCIAL = GridObject.COMMERCIAL[1];
                
                if (step < 6) {
                    newStep = 6;
                    message = GameActivity.instance.getResources().getString(R.string.tutorial_time_to_earn_money);
                    iconResource = R.drawable.button_build;
                    ShopMenu.setType(ShopMenu.Type.COMMERCIAL);
                }

                if (ShopMenu.isOpen()) {
                    if (step < 7) {
                        newStep = 7;
                        message = GameActivity.instance.getResources()
                            .getString(R.string.tutorial_commercial_tab, ObjectManager.getName(COMMERCIAL));
                        iconBitmap = ObjectManager.getPreviewBitmap(COMMERCIAL);
                    }
                }
            }

            else {
                Buildable needsRoad = null;

                // Unlike the road loop above, this scans every unit type. The check below only
                // tests the last unit found.
                for (Buildable object : GameState.getUnits()) {
                    if (object.checkForRoad() && !object.hasRoad()) {
                        needsRoad = object;
                    }
                }

                // Step 8 applies only when that last unit is residential or commercial. Otherwise
                // this branch ends the guide.
                if (needsRoad != null && (ObjectManager.isResidential(needsRoad.getKey()) ||
                        ObjectManager.isCommercial(needsRoad.getKey()))) {
                    if (step < 8) {
                        newStep = 8;
                        
                        if (step != 8) {
                            // highlight the object that needs a road
                            needsRoad.focus();
                        }
                        
                        iconResource = R.drawable.button_road;
                        if (ObjectManager.isResidential(needsRoad.getKey())) {
                            message = GameActivity.instance.getResources()
                                .getString(R.string.tutorial_connect_residential_object_to_road, needsRoad.getName());
                        }
                        else if (ObjectManager.isCommercial(needsRoad.getKey())) {
                            message = GameActivity.instance.getResources()
                                .getString(R.string.tutorial_connect_commercial_object_to_road, needsRoad.getName());
                        }
                    }
                } else {
                    // we're done with the Tutorial. Let's fuck off.
                    newStep = 16;
                    // Persists completion, so isFinished() stays true in later sessions even
                    // though finished is only a static field.
                    GameActivity.dcm.setGameStateProperty("tutorialReady", 1);
                    finished = true;
                }
            }
            
            // if the Tutorial is done (we're at the last step), record a metric for it
            if (finished) {
                // finished was false at entry (isFinished() was checked above), so this runs only
                // on the call that ends the guide in the last branch.
                Game.trackGameEvent("Tutorial", "Finished");
            }

            // We're not done, and we have a new step message! Display it to user after a short delay                
            if (step != newStep && !isFinished() && 
                !WindowManager.isVisible(Tutorial.class.getName()) && 
                message != null && !message.equals("")) {

                // Cleared only at the end of the delayed task, so further check() calls are
                // ignored for at least the one-second delay.
                BLOCK = true;

                // Recorded when the step is scheduled, not when it appears.
                Game.trackGameEvent("Tutorial", "Step " + newStep);

                final int fNewStep = newStep;
                if (message != null) {
                    Game.executeOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler binds to the looper of the thread running this outer
                            // runnable, and its task runs 1000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Tutorial.checkInstance();

                                    // make sure the current step registers as 'open'
                                    step = fNewStep;
                                    
                                    // A preview bitmap takes priority over a drawable resource id.
                                    // With neither set, the icon view is removed from the layout.
                                    if (iconBitmap != null) {
                                        instance.setDirtyBitmap(instance.icon, iconBitmap);
                                        instance.icon.setVisibility(View.VISIBLE);
                                    } 
                                    else if (iconResource > 0) {
                                        instance.icon.setImageResource(iconResource);
                                        instance.icon.setVisibility(View.VISIBLE);
                                    } else {
                                        instance.icon.setVisibility(View.GONE);
                                    }
                                    
                                    instance.text.setText(message);
                                    
                                    // open() does nothing if the window is already visible, so the
                                    // text still updates without a second show().
                                    Tutorial.open();

                                    // Steps 1, 4 and 6 point at the build button, and steps 3 and
                                    // 8 at the road button.
                                    if (fNewStep == 1 || fNewStep == 4 || fNewStep == 6) {
                                        HUD.requestAttention(HUD.ButtonType.BUILD);
                                    }
                                    if (fNewStep == 3 || fNewStep == 8) {
                                        HUD.requestAttention(HUD.ButtonType.ROAD);
                                    }
                                    if (fNewStep == 13) {
                                        HUD.requestAttention(HUD.ButtonType.SOCIAL);
                                    }
                                    if (fNewStep == 14) {
                                        HUD.requestAttention(HUD.ButtonType.ADVISOR);
                                    }

                                    BLOCK = false;
                                }
                            }, 1000);
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates and inflates the window on first use or after hide() has cleared it; the delayed
     * task and open() depend on icon and text being bound by this.
     */
    public static void checkInstance() {
        if (instance == null) {
            instance = new Tutorial();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Once true, the result is cached in finished and the window reference is dropped. Before
     * that, each call re-reads the level and the stored "tutorialReady" property. A missing or
     * non-numeric property counts as 0.
     */
    public static boolean isFinished() {
        if (!finished) {

            finished = (GameState.getLevel() > 10 || F.toInt(GameActivity.dcm.getGameStateProperty("tutorialReady", "0"), 0) == 1);
            
            if (finished) {
                instance = null;                
            }
        }
        return finished;
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(Tutorial.class.getName()));
    }

    public static void open() {
        if (!isOpen()) {
            Tutorial.checkInstance();
            instance.show();
        }
    }

    /**
     * Marks the guide complete without hiding a window that is already shown.
     */
    public static void quit() {
        // set the tutorial user registry as complete
        GameActivity.dcm.setGameStateProperty("tutorialReady", 1);
        finished = true;
    }

    /**
     * Returns the current value of the named reward counter. Definitions that are found are cached
     * in DEFS. A key with no definition is looked up again on every call and yields 0, which
     * check() treats as a goal not yet met.
     */
    private static long val(String key) {
        RewardDefinition reward = DEFS.get(key);
        if (reward == null) {
            reward = RewardDefinition.get(key);
            if (reward != null) {
                DEFS.put(key, reward);
            }
        }
        if (reward != null) {
            return reward.getCurrentValue();
        }
        return 0;
    }

    @Override
    public void addListeners() {
        // Closes only while this window has focus, so taps that reach it while another window is
        // on top are ignored.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tutorial.this.hasFocus()) {
                    Tutorial.this.hide();
                }
            }
        });
    }

    @Override
    public void getElements() {
        // Binds the views used by the delayed display task and by addListeners(), which needs
        // button to be set.
        View v = this.getView();
        icon = (ImageView)v.findViewById(R.id.tutorial_icon);
        text = (TextView)v.findViewById(R.id.tutorial_message);
        button = (Button)v.findViewById(R.id.tutorial_button);
    }

    /**
     * Dropping the instance makes the next open() or checkInstance() inflate a fresh window.
     */
    @Override
    public void hide() {
        super.hide();
        instance = null;
    }
}
