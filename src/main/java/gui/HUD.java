/*
 * Builds and drives the in-game overlay: it inflates one layout, keeps static references to its
 * widgets, wires their click listeners, and refreshes the city stats shown on it. Because every
 * field is static, all instances share a single overlay, and `createView` (reached through `show`)
 * must run before the widgets can be used. The UI switches between two states: action icons
 * (build, road, demolish and so on) for normal play, and confirm icons (ok, cancel, mirror) while
 * a placement, road or demolish step is pending, with `SSActivity`'s mode recording which step the
 * ok button should commit. `update` posts a UI-thread task that redraws each stat only when its
 * value changed since the last redraw, tracked in the `prev*` fields.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.SSActivity;
import engine.SSActivity.Mode;
import engine.SSActivity.Platform;
import engine.Scene;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Tasks;

import gui.component.ProgressBar;

import interfaces.Buildable;

import java.util.ArrayList;

import managers.AdManager;
import managers.ApiManager;
import managers.IapOfferManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.StaticUnit;

/**
 * Instance methods implement interfaces.HUD but read and write only static fields, so calling them
 * on different instances affects the same widgets.
 */
public class HUD implements interfaces.HUD {
    /**
     * Selects which button requestAttention raises above the dimming overlay.
     */
    public enum ButtonType {
        BUILD, ROAD, SOCIAL, ADVISOR
    };

    /**
     * Widget references are filled by createView from the inflated layout; the many null checks
     * below cover calls made before createView has bound them. drop clears only view, so these
     * keep pointing at the old widgets until createView runs again.
     */
    private static ImageView advisor;
    /**
     * Dimming layer: requestAttention shows it and raises one button above it, and clearAttention
     * hides it again.
     */
    private static View black;
    private static ImageView build;
    private static ImageView cancel;
    private static TextView cash;
    private static ImageView demolish;
    private static TextView employment;
    private static ImageView eye;
    private static ImageView facebook;
    private static ImageView fb_mark;
    private static TextView fps;
    private static TextView gold;
    private static ImageView gotobank;
    private static TextView happiness;
    private static ImageView happiness_icon;
    private static ProgressBar happiness_progress;
    private static TextView helpDescription;
    private static ProgressBar job_progress;
    private static ImageView leaderboard;
    private static ImageView mirror;
    private static ImageView ok;
    private static ProgressBar pop_progress;
    private static TextView population;
    private static Quests quests;
    private static ImageView quit_tutorial;
    private static ImageView rewards;
    private static ImageView road;
    private static TextView sale_timeleft;
    private static ImageView settings;
    private static ImageView social;
    private static ImageView social_mark;
    private static ImageView special_offer;
    private static TextView special_offer_timeleft;
    private static ImageView timewarp;
    private static ImageView upgrades;
    private static ImageView video;
    /**
     * Root of the inflated hud layout; null means the overlay has not been created yet or was
     * dropped, and createView inflates a new one only in that case.
     */
    private static View view;
    private static ImageView warehouse;
    private static TextView xp_level;
    private static ProgressBar xp_progress;
    private static TextView xp_value;
    private static ImageView zoom;

    /**
     * Stays null until the first zoom tap, so that first tap selects index 1 rather than 0, and
     * later taps cycle 2, 3, 0, 1.
     */
    private static Integer zoomIndex = null;

    /**
     * Applied when the view is inflated and again whenever setEnableHardwareRendering is called
     * while a view exists.
     */
    private static boolean useHardwareRendering = true;

    /**
     * Values last written to the stat widgets; update compares against them to skip unchanged
     * redraws, and createView resets them to -1 on every new inflate so the first update writes
     * everything.
     */
    private static long prevDol = -1;
    private static long prevPop = -1;
    private static long prevRoo = -1;
    private static long prevEmp = -1;
    private static long prevJob = -1;
    private static long prevEnv = -1;
    private static long prevGol = -1;
    private static long prevXP = -1;
    /**
     * Smiley drawable last set on happiness_icon, compared in update the same way as the other
     * prev fields.
     */
    private static int prevHapRes = -1;

    /**
     * Set by checkSocial.
     */
    private static boolean updateSocial = true;

    /**
     * Picks the smiley by comparing the environmental score with room for people, promoted to
     * double. With room 100: environment 74 is below 75 and gives sad, 75 to 100 gives ok, and 101
     * or more gives happy. With room 0, environment 0 gives ok and any positive score gives happy.
     */
    public static int getHappinessIconResourceId() {
        long environment = GameState.getEnvironmentalScore();
        long roomForPeople = GameState.getRoomForPeople();
        int drawable;
        if (environment < 0.75 * roomForPeople) {
            drawable = R.drawable.smiley_sad;
        } else if (environment > 1 * roomForPeople) {
            drawable = R.drawable.smiley_happy;
        } else {
            drawable = R.drawable.smiley_ok;
        }
        return drawable;
    }

    /**
     * Shows the dimming layer and then raises the chosen button, in that order, so the button ends
     * up above the layer. A null argument does nothing. If the matching widget is null, no later
     * branch matches, so only the layer is shown.
     */
    public static void requestAttention(ButtonType _button) {
        if (_button != null) {
            if (black != null) {
                black.setVisibility(View.VISIBLE);
                black.bringToFront();
            }
            if (build != null && _button == ButtonType.BUILD) {
                build.setVisibility(View.VISIBLE);
                build.bringToFront();
            } else if (road != null && _button == ButtonType.ROAD) {
                road.setVisibility(View.VISIBLE);
                road.bringToFront();
            } else if (social != null && _button == ButtonType.SOCIAL) {
                social.setVisibility(View.VISIBLE);
                social.bringToFront();
            } else if (advisor != null && _button == ButtonType.ADVISOR) {
                advisor.setVisibility(View.VISIBLE);
                advisor.bringToFront();
            }
        }
    }

    // Private methods ------------------------------------------------------------------------------------------------------------------

    private void setListeners() {
        // Reattaches every listener, replacing the previous ones. If no view exists yet, show
        // builds it; show ends in hideConfirmIcons, which calls back into this method once the
        // view exists. The outer call then continues and assigns the listeners again.
        if (view == null) {
            show();
        }

        if (leaderboard != null) {
            leaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each handler first checks WindowManager.isAnyWindowVisible, so HUD taps are
                    // ignored while any window is open.
                    if (!WindowManager.isAnyWindowVisible()) {
                        Leaderboard.open();
                    }
                }
            });
        }

        if (build != null) {
            build.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        // Dragged objects are released before the shop opens, and the mode is
                        // reset so no build, track or destroy step stays active behind the menu.
                        clearAttention();
                        GameState.releaseDraggedObjects();

                        ShopMenu.open();
                        SSActivity.instance.setMode(Mode.DEFAULT);
                    }
                }
            });
        }

        if (road != null) {
            road.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        // Sets the track type before entering BUILD_TRACK mode so the road tool
                        // knows what to lay. The ok and cancel widgets are shown directly rather
                        // than through showConfirmIcons, which keeps the mirror hidden; ok then
                        // commits through Game.buildRoads(true).
                        IsometricGame.setTrackType("road");
                        SSActivity.instance.setMode(Mode.BUILD_TRACK);
                        GameState.releaseDraggedObjects();
                        hideActionIcons();
                        HUD.ok.setVisibility(View.VISIBLE);
                        HUD.cancel.setVisibility(View.VISIBLE);
                        showHelpDescription(GameActivity.instance.getResources().getString(R.string.help_build_roads));
                        setListeners();
                    }
                }
            });
        }

        if (demolish != null) {
            demolish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.releaseDraggedObjects();
                        SSActivity.instance.setMode(Mode.DESTROY);

                        hideActionIcons();
                        // Passing false leaves the mirror icon as it was; ok in DESTROY mode later
                        // calls Tasks.demolishMarkedObjects.
                        showConfirmIcons(false);
                        showHelpDescription(GameActivity.instance.getResources().getString(
                                R.string.help_destroy));
                    }
                }
            });
        }

        if (warehouse != null) {
            warehouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.releaseDraggedObjects();
                        WareHouse.open();

                        SSActivity.instance.setMode(Mode.DEFAULT);
                    }
                }
            });
        }

        if (rewards != null) {
            rewards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.releaseDraggedObjects();
                        // Clears the list before refilling it from every visible reward
                        // definition, so repeated opens do not pile up duplicate entries.
                        RewardList.clearList();
                        for (RewardDefinition r : RewardDefinition.getAllVisible()) {
                            RewardList.addToList(r);
                        }
                        RewardList.open();
                        SSActivity.instance.setMode(Mode.DEFAULT);
                    }
                }
            });
        }

        if (advisor != null) {
            advisor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.releaseDraggedObjects();
                        SSActivity.instance.setMode(Mode.DEFAULT);
                        CityAdvisor.open();
                    }
                }
            });
        }

        if (social != null) {
            social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.releaseDraggedObjects();
                        SSActivity.instance.setMode(Mode.DEFAULT);
                        SspMenu.open();
                    }
                }
            });
        }

        if (eye != null) {
            eye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        // Toggles building display and reports the tap as a click event; the mode
                        // and the icon set stay unchanged.
                        GameState.toggleBuildings();
                        GameActivity.trackClickEvent("Toggle buildings");
                    }
                }
            });
        }

        if (upgrades != null) {

            upgrades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        GameState.toggleUpgradeLabels();
                        GameActivity.trackClickEvent("Toggle upgrade labels");
                    }
                }
            });
        }

        if (settings != null) {

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        Settings.open();
                    }
                }
            });
        }

        if (zoom != null) {

            zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();

                        // Step to the next zoom level until the viewport accepts one
                        boolean zoomAccepted = false;
                        // Each pass advances zoomIndex and asks the viewport to accept the zoom
                        // value at that index; a rejected value moves on to the next one.
                        while (!zoomAccepted) {
                            // The starting literals are overwritten straight away with values
                            // spaced evenly between the current Viewport bounds. For example, MIN
                            // 0.25 and MAX 0.7 give 0.7, 0.55, 0.4, 0.25 for indexes 0 to 3.
                            double[] listOfZoomValues = new double[] { 0.7f, 0.55f, 0.4f, 0.25f };
                            listOfZoomValues[0] = Viewport.MAX_ZOOM;
                            listOfZoomValues[1] = Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM) * 2.0 / 3.0;
                            listOfZoomValues[2] = Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM) / 3.0;
                            listOfZoomValues[3] = Viewport.MIN_ZOOM;
                            if (zoomIndex == null) {
                                zoomIndex = 1;
                            } else {
                                zoomIndex++;
                                if (zoomIndex > listOfZoomValues.length - 1) {
                                    zoomIndex = 0;
                                }
                            }
                            zoomAccepted = Engine.viewport.setZoom(listOfZoomValues[zoomIndex]);
                        }
                    }
                }
            });
        }

        if (mirror != null) {
            mirror.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();

                        // Flips only the object currently being dragged; with nothing dragged the
                        // tap has no effect beyond clearing attention.
                        Buildable bld = GameState.getDraggingObject();
                        if (bld != null) {
                            bld.mirror();
                        }
                    }
                }
            });
        }

        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();

                        // Check building request
                        if (SSActivity.instance.getMode() == Mode.BUILD_TRACK) {
                            // The current mode decides what ok commits: roads in BUILD_TRACK,
                            // marked demolitions in DESTROY, and a screen capture request in
                            // SHARE. Any other mode builds the dragged object.
                            Game.buildRoads(true);
                        } else if (SSActivity.instance.getMode() == Mode.DESTROY) {
                            Tasks.demolishMarkedObjects();
                        } else if (SSActivity.instance.getMode() == Mode.SHARE) {
                            // Sets the engine's captureScreen flag.
                            Game.mEngine.captureScreen = true;
                        } else {
                            Buildable object = GameState.getDraggingObject();
                            // If building fails, the handler returns before resetting the mode or
                            // swapping icons, so the confirm icons stay up and the user can move
                            // the object and retry.
                            if (object != null && object.build() == false) {
                                return;
                            }
                            GameState.releaseDraggedObjects();
                        }

                        // Every committing branch ends here: default mode, action icons back, and
                        // confirm icons and help text hidden.
                        SSActivity.instance.setMode(Mode.DEFAULT);

                        showActionIcons();
                        hideConfirmIcons();
                    }
                }
            });
        }

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        // Road drafts are discarded only in BUILD_TRACK mode; then every
                        // StaticUnit marked for demolition is unmarked, which undoes marks made in
                        // DESTROY mode.
                        if (SSActivity.instance.getMode() == Mode.BUILD_TRACK) {
                            Game.buildRoads(false);
                        }
                        SSActivity.instance.setMode(Mode.DEFAULT);
                        GameState.releaseDraggedObjects();
                        ArrayList<Buildable> list = GameState.getUnits();
                        // The size is read once before the loop; items are only unmarked in it,
                        // never added or removed.
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            if (list.get(i) instanceof StaticUnit) {
                                StaticUnit b = (StaticUnit) list.get(i);
                                if (b != null && b.isMarkedForDemolishing()) {
                                    b.setMarkForDemolishing(false);
                                }
                            }
                        }

                        showActionIcons();
                        hideConfirmIcons();
                    }
                }
            });
        }

        if (facebook != null) {
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        // Opens the address stored under the FACEBOOK_URL_SPARKSOC key with an
                        // ACTION_VIEW intent, leaving the choice of app to the system.
                        SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity
                                .string("FACEBOOK_URL_SPARKSOC"))));
                        GameActivity.trackClickEvent("Facebook button (ingame)");
                    }
                }
            });
        }

        if (timewarp != null) {
            timewarp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other handlers, this one also stays inactive while the loading
                    // screen is shown.
                    if (!Game.isLoadingscreenVisible() && !WindowManager.isAnyWindowVisible()) {
                        clearAttention();
                        Timewarp.open();
                    }
                }
            });
        }
    }

    // Public methods -------------------------------------------------------------------------------------------------------------------

    @Override
    public void checkSocial() {
        // Only sets the flag; no widget changes here.
        updateSocial = true;
    }

    @Override
    public void clearAttention() {
        // black is bound by createView, so this needs the view to have been created first; with
        // black still null the call throws NullPointerException. Raising the hidden layer keeps
        // its stacking position consistent for the next requestAttention.
        black.setVisibility(View.GONE);
        black.bringToFront();
    }

    /**
     * Inflates and attaches the layout only when no view exists, but the lookups and listener
     * setup below run on every call and rebind all fields to the current view. The prev values are
     * reset only on a new inflate, so a fresh view gets fully redrawn by the next update.
     */
    public void createView() {
        if (view == null) {
            view = LayoutInflater.from(Game.instance).inflate(R.layout.hud, null);

            if (useHardwareRendering) {
                F.enableHardwareRendering(view);
            } else {
                F.disableHardwareRendering(view);
            }

            // Added as extra content filling the whole window, layered over the game's existing
            // content view.
            Game.instance.addContentView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            prevDol = prevPop = prevRoo = prevEmp = prevJob = prevEnv = prevGol = prevXP = -1;
            prevHapRes = -1;
        }

        // Just load all the objects in advance
        black = view.findViewById(R.id.black);
        // The dimming layer starts hidden; requestAttention is what reveals it.
        black.setVisibility(View.GONE);
        cash = (TextView) view.findViewById(R.id.cash);
        gold = (TextView) view.findViewById(R.id.gold);
        xp_level = (TextView) view.findViewById(R.id.xp_level);
        xp_value = (TextView) view.findViewById(R.id.xp_value);
        population = (TextView) view.findViewById(R.id.population_value);
        employment = (TextView) view.findViewById(R.id.jobs_value);
        happiness = (TextView) view.findViewById(R.id.happiness_value);
        helpDescription = (TextView) view.findViewById(R.id.help_description);
        sale_timeleft = (TextView) view.findViewById(R.id.sale_timeleft);
        special_offer_timeleft = (TextView) view.findViewById(R.id.special_offer_timeleft);
        fps = (TextView) view.findViewById(R.id.fps);
        leaderboard = (ImageView) view.findViewById(R.id.leaderboard);
        build = (ImageView) view.findViewById(R.id.button_build);
        road = (ImageView) view.findViewById(R.id.button_road);
        demolish = (ImageView) view.findViewById(R.id.button_demolish);
        warehouse = (ImageView) view.findViewById(R.id.button_store);
        rewards = (ImageView) view.findViewById(R.id.button_rewards);
        advisor = (ImageView) view.findViewById(R.id.button_mayor);
        social = (ImageView) view.findViewById(R.id.button_social);
        zoom = (ImageView) view.findViewById(R.id.button_zoom);
        eye = (ImageView) view.findViewById(R.id.button_eye);
        upgrades = (ImageView) view.findViewById(R.id.button_upgrades);
        settings = (ImageView) view.findViewById(R.id.button_settings);
        mirror = (ImageView) view.findViewById(R.id.button_mirror);
        ok = (ImageView) view.findViewById(R.id.button_ok);
        cancel = (ImageView) view.findViewById(R.id.button_cancel);
        facebook = (ImageView) view.findViewById(R.id.button_facebook);
        timewarp = (ImageView) view.findViewById(R.id.button_timewarp);
        video = (ImageView) view.findViewById(R.id.button_video);
        quit_tutorial = (ImageView) view.findViewById(R.id.button_quit_tutorial);
        happiness_icon = (ImageView) view.findViewById(R.id.happiness_image);
        xp_progress = (ProgressBar) view.findViewById(R.id.xp_progress);
        pop_progress = (ProgressBar) view.findViewById(R.id.population_progress);
        job_progress = (ProgressBar) view.findViewById(R.id.jobs_progress);
        happiness_progress = (ProgressBar) view.findViewById(R.id.happiness_progress);
        happiness_icon = (ImageView) view.findViewById(R.id.happiness_image);
        xp_progress = (ProgressBar) view.findViewById(R.id.xp_progress);
        pop_progress = (ProgressBar) view.findViewById(R.id.population_progress);
        job_progress = (ProgressBar) view.findViewById(R.id.jobs_progress);
        happiness_progress = (ProgressBar) view.findViewById(R.id.happiness_progress);

        // The stat labels, help text and sale timer share the bold font from ResourceManager.
        cash.setTypeface(ResourceManager.getBoldFont());
        gold.setTypeface(ResourceManager.getBoldFont());
        xp_level.setTypeface(ResourceManager.getBoldFont());
        xp_value.setTypeface(ResourceManager.getBoldFont());
        population.setTypeface(ResourceManager.getBoldFont());
        employment.setTypeface(ResourceManager.getBoldFont());
        happiness.setTypeface(ResourceManager.getBoldFont());
        helpDescription.setTypeface(ResourceManager.getBoldFont());
        sale_timeleft.setTypeface(ResourceManager.getBoldFont());

        fb_mark = (ImageView) view.findViewById(R.id.facebook_exclamationmark);
        social_mark = (ImageView) view.findViewById(R.id.social_exclamationmark);
        // Both exclamation marks start hidden each time the view is bound.
        fb_mark.setVisibility(View.GONE);
        social_mark.setVisibility(View.GONE);

        // Currency bars are always shown completely filled
        ProgressBar cashBar = (ProgressBar) view.findViewById(R.id.cash_progress);
        ProgressBar goldBar = (ProgressBar) view.findViewById(R.id.gold_progress);
        // 10000 is the highest Android drawable level. The stat bars in update use the same 0 to
        // 10000 scale, where 5000 means half full.
        cashBar.setImageLevel(10000);
        goldBar.setImageLevel(10000);

        // The video button is offered only after the tutorial and only when the ad manager reports
        // a video ready; update and showActionIcons apply the same rule again.
        video.setVisibility(Tutorial.isFinished() && AdManager.isVideoAvailable() ? View.VISIBLE : View.GONE);

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WindowManager.isAnyWindowVisible()) {
                    // A video is shown only if one is available, but the "Video quest icon" event
                    // is reported on every accepted tap, with or without a video.
                    if (AdManager.isVideoAvailable()) {
                        AdManager.showVideo(null);
                        GameActivity.trackClickEvent("Watch video button");
                    }
                    GameActivity.trackClickEvent("Video quest icon");
                }
            }
        });

        ImageView addGoldButton = (ImageView) view.findViewById(R.id.add_gold);
        ImageView addCashButton = (ImageView) view.findViewById(R.id.add_cash);
        gotobank = (ImageView) view.findViewById(R.id.button_bank);
        gotobank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    // Any active sale only changes the analytics labels; both branches open the
                    // same SHOP view.
                    if (ApiManager.isPrivateSale() || ApiManager.isCashSale() || ApiManager.isGoldSale()
                            || ApiManager.isDiamondsSale() || ApiManager.isOfferwallSale()) {
                        Game.buttonClicked("Currency menu", "Market icon (sale)");
                        GameActivity.trackClickEvent("Market icon (sale)");
                    } else {
                        Game.buttonClicked("Currency menu", "Market icon");
                        GameActivity.trackClickEvent("Market icon");
                    }
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        special_offer = (ImageView) view.findViewById(R.id.special_offer);
        special_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WindowManager.isAnyWindowVisible()) {
                    // Taps do nothing unless IapOfferManager has an active offer, matching update,
                    // which hides this icon when there is none.
                    if (IapOfferManager.getActiveOffer() != null) {
                        Game.buttonClicked("IAP offer", "HUD");
                        GameActivity.trackClickEvent("IAP offer (HUD)");
                        IapOffer.open();
                    }
                }
            }
        });

        // The currency bars and the plus icons all open the SHOP view; only the bars also call
        // Game.buttonClicked, and each target reports its own label.
        cashBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    Game.buttonClicked("Currency menu", "Cash currency bar");
                    GameActivity.trackClickEvent("Cash currency bar");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        goldBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    Game.buttonClicked("Currency menu", "Gold currency bar");
                    GameActivity.trackClickEvent("Gold currency bar");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        addGoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Gold plus icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        addCashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Cash plus icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        // Quest panel; update shows it only after the tutorial and refreshes it there.
        quests = (Quests) view.findViewById(R.id.quests);

        // The sale timer, offer timer and offer icon stay hidden until the next update decides
        // from the current sale and offer state.
        sale_timeleft.setVisibility(View.GONE);
        special_offer_timeleft.setVisibility(View.GONE);
        special_offer.setVisibility(View.GONE);

        // Default market icon; update swaps it for a sale icon while a sale is running.
        gotobank.setImageResource(R.drawable.market);

        // Quit tutorial button
        if (!Tutorial.isFinished()) {
            quit_tutorial.setVisibility(View.VISIBLE);
            quit_tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        // Dialog is driven through static calls, so its title and ok listener must
                        // be set before open; the ok listener quits the tutorial and then closes
                        // the dialog.
                        Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.tutorial_quit_confirm));
                        Dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tutorial.quit();
                                Dialog.close();
                            }
                        });
                        Dialog.open();
                    }
                }
            });
        } else {
            quit_tutorial.setVisibility(View.GONE);
        }
    }

    @Override
    public void drop() {
        // Removes the view from its parent so a later createView can attach a new one without
        // stacking two overlays. Nulling view is what makes createView inflate again.
        if (view != null) {
            view.setVisibility(View.GONE);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        view = null;
    }

    public void hide() {
        // Unlike drop, this keeps the view attached and its widgets bound, so show can bring it
        // back cheaply.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideActionIcons() {
        // With no view, show builds one and makes the whole HUD visible before the action icons
        // are hidden.
        if (view == null) {
            show();
        }

        if (quit_tutorial != null) {
            quit_tutorial.setVisibility(View.GONE);
        }

        if (build != null) {
            build.setVisibility(View.GONE);
        }
        if (road != null) {
            road.setVisibility(View.GONE);
        }
        if (demolish != null) {
            demolish.setVisibility(View.GONE);
        }
        if (warehouse != null) {
            warehouse.setVisibility(View.GONE);
        }
        if (rewards != null) {
            rewards.setVisibility(View.GONE);
        }
        if (advisor != null) {
            advisor.setVisibility(View.GONE);
        }
        if (social != null) {
            social.setVisibility(View.GONE);
        }
        if (facebook != null) {
            facebook.setVisibility(View.GONE);
        }
        if (timewarp != null) {
            timewarp.setVisibility(View.GONE);
        }

        if (video != null) {
            video.setVisibility(View.GONE);
        }

        // Listeners are reattached at the end so any widgets bound by the show call above get
        // their handlers.
        setListeners();
    }

    @Override
    public void hideConfirmIcons() {
        // Help text is hidden first because it belongs to the pending step. show itself calls this
        // method, so a null view here leads to one nested call through show and createView.
        hideHelpDescription();

        if (view == null) {
            show();
        }
        if (mirror != null) {
            mirror.setVisibility(View.GONE);
        }
        if (ok != null) {
            ok.setVisibility(View.GONE);
        }
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }

        setListeners();
    }

    public void hideHelpDescription() {
        if (helpDescription != null) {
            helpDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False when no view exists, and also when the view exists but is GONE or INVISIBLE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void reload() {
        // Only rebuilds if a view existed: the old one is detached and a new one inflated.
        // update(true) then redraws every stat whether or not it changed.
        if (view != null) {
            drop();
            System.gc();
            show();
            update(true);
        }
    }

    @Override
    public void setEnableHardwareRendering(boolean _useHardwareRendering) {
        // Stored so the next inflate uses it too; an existing view is switched at once.
        useHardwareRendering = _useHardwareRendering;

        if (view != null) {
            if (useHardwareRendering) {
                F.enableHardwareRendering(view);
            } else {
                F.disableHardwareRendering(view);
            }
        }
    }

    public void show() {
        // Every show hides the confirm icons and help text, so any pending confirm step loses its
        // ok and cancel buttons when the HUD is shown again.
        if (view == null) {
            createView();
        }
        hideConfirmIcons();
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void showActionIcons() {
        if (view == null) {
            show();
        }

        // quit_tutorial, timewarp and video reappear only when their conditions hold, while the
        // other action buttons are shown unconditionally.
        if (quit_tutorial != null && !Tutorial.isFinished()) {
            quit_tutorial.setVisibility(View.VISIBLE);
        }

        if (build != null) {
            build.setVisibility(View.VISIBLE);
        }
        if (road != null) {
            road.setVisibility(View.VISIBLE);
        }
        if (demolish != null) {
            demolish.setVisibility(View.VISIBLE);
        }
        if (warehouse != null) {
            warehouse.setVisibility(View.VISIBLE);
        }
        if (rewards != null) {
            rewards.setVisibility(View.VISIBLE);
        }
        if (advisor != null) {
            advisor.setVisibility(View.VISIBLE);
        }
        if (social != null) {
            social.setVisibility(View.VISIBLE);
        }
        if (facebook != null) {
            facebook.setVisibility(View.VISIBLE);
        }
        if (timewarp != null) {
            timewarp.setVisibility(Tutorial.isFinished() && Timewarp.isAvailable() ? View.VISIBLE : View.GONE);
        }

        if (video != null) {
            video.setVisibility(Tutorial.isFinished() && AdManager.isVideoAvailable() ? View.VISIBLE : View.GONE);
        }

        setListeners();
    }

    @Override
    public void showConfirmIcons() {
        // Same as asking for the confirm icons without the mirror.
        showConfirmIcons(false);
    }

    @Override
    public void showConfirmIcons(boolean _showMirrorIcon) {
        if (view == null) {
            show();
        }
        // With false, the mirror is not hidden; it keeps whatever visibility it already had.
        if (mirror != null && _showMirrorIcon) {
            mirror.setVisibility(View.VISIBLE);
        }
        if (ok != null) {
            ok.setVisibility(View.VISIBLE);
        }
        if (cancel != null) {
            cancel.setVisibility(View.VISIBLE);
        }
        // facebook and timewarp are hidden while a confirm step is pending; showActionIcons and
        // update bring them back.
        if (facebook != null) {
            facebook.setVisibility(View.GONE);
        }
        if (timewarp != null) {
            timewarp.setVisibility(View.GONE);
        }

        setListeners();
    }

    @Override
    public void showHelpDescription(String _text) {
        if (helpDescription != null) {
            // Null or empty text, or text Guide reports as unavailable, hides the label and
            // returns before Guide.textShown, so only texts actually displayed are reported.
            if (_text == null || _text.equals("") || !Guide.isAvailable(_text)) {
                helpDescription.setVisibility(View.GONE);
                return;
            }

            // Every text shown is reported to Guide.
            Guide.textShown(_text);
            helpDescription.setText(_text);

            helpDescription.bringToFront();

            // 500 ms fade from transparent to opaque; the label is made visible before the
            // animation starts so the fade is seen.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(anim);

            helpDescription.setVisibility(View.VISIBLE);
            helpDescription.startAnimation(animation);
        }
    }

    @Override
    public void showHelpDescriptionForced(String _text) {
        // Goes through the same path, so Guide.isAvailable can still suppress the text.
        showHelpDescription(_text);
    }

    @Override
    public void update() {
        // Non-forced update: only stats that changed since the last redraw are rewritten.
        update(false);
    }

    @Override
    public void update(final boolean force) {
        // Skipped entirely while any window is visible, so stats go stale until a later call after
        // the window closes. The work runs in a Runnable handed to Game.executeOnUiThread because
        // it touches views.
        if (!WindowManager.isAnyWindowVisible()) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Recreates or reshows the HUD if needed; through show, this also hides any
                    // confirm icons.
                    if (!isVisible()) {
                        show();
                    }

                    // Video and timewarp appear only when ok is hidden, meaning no confirm step is
                    // pending, and only after the tutorial, when their own availability checks
                    // pass.
                    video.setVisibility(ok != null && ok.getVisibility() == View.GONE
                            && Tutorial.isFinished() && AdManager.isVideoAvailable() ? View.VISIBLE : View.GONE);

                    timewarp.setVisibility(ok != null && ok.getVisibility() == View.GONE && Tutorial.isFinished()
                            && Timewarp.isAvailable() ? View.VISIBLE : View.GONE);

                    leaderboard.setVisibility(Tutorial.isFinished() ? View.VISIBLE : View.GONE);
                    if (Scene.measureFPS) {
                        fps.setVisibility(View.VISIBLE);
                        fps.setText(new StringBuilder(String.valueOf(Scene.fps)).append(" fps").toString());
                    } else {
                        fps.setVisibility(View.GONE);
                    }
                    // A forced update calls Quests.clear before quests.update, so the panel is
                    // rebuilt rather than only refreshed.
                    if (Tutorial.isFinished()) {
                        quit_tutorial.setVisibility(View.GONE);
                        if (force) {
                            Quests.clear();
                        }
                        quests.setVisibility(View.VISIBLE);
                        quests.update();
                    } else {
                        quests.setVisibility(View.GONE);
                    }

                    // Sale checks run in a fixed order (private, cash, gold, offerwall), and only
                    // the first active one sets the timer and bank icon.
                    if (ApiManager.isPrivateSale()) {
                        sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                        sale_timeleft.setText(ApiManager.saleTimeLeft());
                        sale_timeleft.setVisibility(View.VISIBLE);
                        gotobank.setImageResource(R.drawable.sale);
                    } else if (ApiManager.isCashSale()) {
                        sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                        sale_timeleft.setText(ApiManager.saleTimeLeft());
                        sale_timeleft.setVisibility(View.VISIBLE);
                        gotobank.setImageResource(R.drawable.sale_cash);
                    } else if (ApiManager.isGoldSale()) {
                        sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                        sale_timeleft.setText(ApiManager.saleTimeLeft());
                        sale_timeleft.setVisibility(View.VISIBLE);
                        gotobank.setImageResource(R.drawable.sale_gold);
                    } else if (ApiManager.isOfferwallSale()) {
                        sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                        sale_timeleft.setText(ApiManager.saleTimeLeft());
                        sale_timeleft.setVisibility(View.VISIBLE);
                        gotobank.setImageResource(R.drawable.sale_gold);
                    } else {
                        gotobank.setImageResource(R.drawable.market);
                        sale_timeleft.setVisibility(View.GONE);
                    }

                    // Placed after the sale branches so that, for premium users on the AMAZON
                    // platform, the bank icon and sale timer are hidden no matter what those
                    // branches set.
                    if (SSActivity.isPremium() && SSActivity.getPlatform() == Platform.AMAZON) {
                        gotobank.setVisibility(View.GONE);
                        sale_timeleft.setVisibility(View.GONE);
                    }

                    // The offer icon and its countdown are shown together only while
                    // IapOfferManager has an active offer.
                    if (IapOfferManager.getActiveOffer() != null) {
                        special_offer_timeleft.setText(F.timeFormat(IapOfferManager.getOfferSecondsLeft()));
                        special_offer_timeleft.setVisibility(View.VISIBLE);
                        special_offer.setVisibility(View.VISIBLE);
                    } else {
                        special_offer_timeleft.setVisibility(View.GONE);
                        special_offer.setVisibility(View.GONE);
                    }

                    // The largest of room, jobs and environment is the shared scale for the
                    // population, jobs and happiness bars, so their lengths can be compared. For
                    // example, room 200, jobs 150 and environment 100 give max 200.
                    long max = Math.max(Math.max(GameState.getRoomForPeople(), GameState.getJobs()),
                            GameState.getEnvironmentalScore());

                    long curDol = GameState.getAmountCash();
                    long curGol = GameState.getAmountGold();
                    long curXP = GameState.getAmountXP();

                    long curPop = GameState.getPopulation();
                    long curRoo = GameState.getRoomForPeople();
                    long curEmp = GameState.getEmployees();
                    long curJob = GameState.getJobs();
                    long curEnv = GameState.getEnvironmentalScore();

                    // Each stat group is rewritten only when forced or when its value differs from
                    // the cached one, which avoids setText on every frame.
                    if (force || prevDol != curDol) {
                        cash.setText(F.numberFormat(GameState.getAmountCash(), true));
                        prevDol = curDol;
                    }

                    if (force || prevGol != curGol) {
                        gold.setText(F.numberFormat(GameState.getAmountGold(), true));
                        prevGol = curGol;
                    }

                    if (force || prevXP != curXP) {
                        if (xp_value != null) {
                            xp_value.setText(GameState.getLevelProgressAsString());
                        }
                        if (xp_progress != null) {
                            // Level progress is multiplied by 100 and truncated to int to give the
                            // drawable level.
                            xp_progress.setImageLevel((int) (GameState.getLevelProgress() * 100));
                        }
                        if (xp_level != null) {
                            xp_level.setText(String.valueOf(GameState.getLevel()));
                        }
                        prevXP = curXP;
                    }

                    // Any change among the five city stats redraws all three bars and labels,
                    // because max, the shared scale, depends on them.
                    if (force || prevPop != curPop || prevRoo != curRoo || prevEmp != curEmp || prevJob != curJob
                            || prevEnv != curEnv) {

                        if (pop_progress != null) {
                            // 10000L keeps the product in long arithmetic, and max 0 gives an
                            // empty bar instead of dividing by zero. With max 200 and population
                            // 120 the level is 6000; with 90 employees the jobs bar is 4500.
                            pop_progress.setImageLevel((int) (max == 0 ? 0 : 10000L * curPop / max));
                        }
                        if (job_progress != null) {
                            job_progress.setImageLevel((int) (max == 0 ? 0 : 10000L * curEmp / max));
                        }
                        if (happiness_progress != null) {
                            // Only the happiness bar is capped at 10000; environment 100 over max
                            // 200 gives 5000.
                            happiness_progress.setImageLevel((int) Math.min(10000, max == 0 ? 0 : (10000L * curEnv
                                    / max)));
                        }

                        if (HUD.population != null) {
                            // Shows current over capacity, for example 120/200 people.
                            HUD.population.setText(String.format("%s/%s", String.valueOf(curPop),
                                    String.valueOf(curRoo)));
                        }

                        if (HUD.employment != null) {
                            HUD.employment.setText(String.format("%s/%s", String.valueOf(curEmp),
                                    String.valueOf(curJob)));
                        }

                        if (HUD.happiness != null) {
                            // Integer percentage of environment over room, with 0 when either is
                            // zero: environment 150 and room 200 give "75%". The "!" placeholder
                            // is swapped for "%" after formatting, so the pattern needs no escaped
                            // percent sign.
                            HUD.happiness.setText(String
                                    .format("%s!",
                                            String.valueOf(curEnv == 0 || curRoo == 0 ? 0 : (100 * curEnv / curRoo)))
                                    .replace("!", "%"));
                        }
                        // The cache is updated only after a redraw, so unchanged values keep
                        // skipping the block.
                        prevPop = curPop;
                        prevRoo = curRoo;
                        prevEmp = curEmp;
                        prevJob = curJob;
                        prevEnv = curEnv;
                    }

                    // The smiley id is recomputed each run, but the image is set only when forced
                    // or when the id changed.
                    int curHapRes = HUD.getHappinessIconResourceId();
                    if (force || (prevHapRes != curHapRes && HUD.happiness_icon != null)) {
                        HUD.happiness_icon.setImageResource(HUD.getHappinessIconResourceId());
                        prevHapRes = curHapRes;
                    }
                }
            };
            // Posts the redraw instead of running it in place, so update can be called from any
            // thread.
            Game.executeOnUiThread(run);
        }
    }
}
