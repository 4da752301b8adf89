/*
 * Shop window with a category menu and a single grid. The static activeType decides what update()
 * shows. MAIN shows two rows of category icons, and every other type hides them and attaches the
 * matching adapter to the one TwoWayGridView: treasures, expansions, or objects filtered by type.
 * Because activeType is static, showType() can set it before open() builds the window. hide()
 * resets it to MAIN, detaches the adapter, drops all grid caches and clears the singleton. Viewing
 * the SHOP type logs a pageview and records the session count at which treasures were shown.
 */
package gui;

import android.view.View;
import android.widget.ImageView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.Game;

import gui.component.Button;
import gui.component.TextStrokeView;
import gui.component.TwoWayGridView;

import managers.ApiManager;
import managers.WindowManager;

public class ShopMenu extends Window {

	protected static ShopMenu instance;
	
	/**
	 * Shared by update(), trackPageview() and the icon listeners; it starts at MAIN and hide()
	 * resets it there.
	 */
	private static Type activeType = Type.MAIN;
	
	private TextStrokeView title;
	private ImageView saleImage;
	
	private View optionsRow1;
	private View optionsRow2;
	
	private View shopIcon;
	private View residentialIcon;
	private View commercialIcon;
	private View communityIcon;
	private View decorationsIcon;
	private View expansionsIcon;
	
	private View back;
	private Button button;

	private View close;

	private TwoWayGridView grid;

	private ShopMenu() {
		super(R.layout.shopmenu, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new ShopMenu();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static Type getActiveType() {
		return activeType;
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(ShopMenu.class.getName());
	}
	
	public static void open() {
		if (isOpen())
			return;
		
		checkInstance();
		
		// update() runs before show(), so the window appears already set to the active type.
		instance.update();
		
		instance.show();
		
		showGuide();
		trackPageview();
	}
	
	public static void setType(Type type) {
		setType(type, false);
	}
	
	/**
	 * Passing open as true opens the window on the new type. When it is false and the window is
	 * already open, only the pageview is tracked, and the caller is expected to run update()
	 * itself, as the icon listeners do.
	 */
	public static void setType(Type type, boolean open) {
		activeType = type;
		
		if (open) {
			open();
		} else if (isOpen()) {
			trackPageview();
		}
	}
	
	private static void showGuide() {
	}

	public static void showType(Type type) {
		setType(type, true);
	}
	
	private static void trackPageview() {
		// Only the currency view (SHOP) is tracked.
		if (activeType == Type.SHOP) {
			GameActivity.trackPageview("Currency menu");
			treasuresAreVisible();
		}
	}
	
	private static void treasuresAreVisible() {
		// A missing "sessions" property reaches F.toInt as "", with 0 as its fallback; the count
		// is stored as the last session in which treasures were shown.
		int sessionCount = F.toInt(GameActivity.dcm.getGameStateProperty("sessions", ""), 0);
		GameActivity.dcm.setGameStateProperty("lastSessionTreasuresAreShown", sessionCount);
	}
	
	private void update() {
		// The object grid cache is dropped on every update, so a category switch never reuses
		// another category's items.
		GridViewObjects.dropCache();
		
		if (activeType == Type.MAIN) {
			
			optionsRow1.setVisibility(View.VISIBLE);
			optionsRow2.setVisibility(View.VISIBLE);

			back.setVisibility(View.GONE);
			grid.setVisibility(View.GONE);
			
			title.setText("");
			
			// The sale badge on the MAIN view appears when any one of the four sale flags is set.
			if (ApiManager.isCashSale() || ApiManager.isGoldSale() || ApiManager.isPrivateSale() || ApiManager.isOfferwallSale()) {
				saleImage.setVisibility(View.VISIBLE);
			} else {
				saleImage.setVisibility(View.GONE);
			}
			
		} else {

			optionsRow1.setVisibility(View.GONE);
			optionsRow2.setVisibility(View.GONE);
			
			back.setVisibility(View.VISIBLE);
			grid.setVisibility(View.VISIBLE);

			if (activeType == Type.SHOP) {
				title.setText(GameActivity.instance.getResources().getString(R.string.shop_currencies));
				GridViewTreasures.attach(Game.instance, grid);

				// The treasure view is recorded here only when the window is already open; on a
				// first open the record comes from trackPageview() after show().
				if (isOpen()) {
					treasuresAreVisible();
				}
			} else if (activeType == Type.EXPANSIONS) {
				title.setText(GameActivity.instance.getResources().getString(R.string.shop_expansions));
				GridViewExpansions.attach(Game.instance, grid);
			} else {
				if (activeType == Type.RESIDENTIAL) {
					title.setText(GameActivity.instance.getResources().getString(R.string.shop_residential));
				} else if (activeType == Type.COMMERCIAL) {
					title.setText(GameActivity.instance.getResources().getString(R.string.shop_commercial));
				} else if (activeType == Type.COMMUNITY) {
					title.setText(GameActivity.instance.getResources().getString(R.string.shop_community));
				} else if (activeType == Type.DECORATIONS) {
					title.setText(GameActivity.instance.getResources().getString(R.string.shop_decorations));
				}
				
				// All four object categories share GridViewObjects, which receives activeType to
				// pick its items; only the title differs per branch.
				GridViewObjects.attach(Game.instance, grid, activeType);
			}

		}
	}

	@Override
	public void addListeners() {
		
		close.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					// Closing restores the HUD's action icons and hides its confirm icons before
					// the window goes away.
					GameActivity.hud.showActionIcons();
					GameActivity.hud.hideConfirmIcons();
					hide();
				}
			}
		});
		
		// The back control is the button field (R.id.button_back); the back field is the separate
		// R.id.button view whose visibility update() toggles.
		button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.MAIN) {
					setType(Type.MAIN);
					update();
					
					showGuide();
				}
			}
		});
		
		shopIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Each icon ignores taps on the type already shown, so the grid is not rebuilt for
				// nothing.
				if (hasFocus() && activeType != Type.SHOP) {
					setType(Type.SHOP);
					update();
					
					showGuide();

					GameActivity.trackClickEvent("Treasures icon in shop menu");
				}
			}
		});

		residentialIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.RESIDENTIAL) {
					setType(Type.RESIDENTIAL);
					update();
					
					showGuide();
					
				}
			}
		});

		commercialIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.COMMERCIAL) {
					setType(Type.COMMERCIAL);
					update();

					showGuide();
					
				}
			}
		});

		communityIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.COMMUNITY) {
					setType(Type.COMMUNITY);
					update();

					showGuide();
					
				}
			}
		});

		decorationsIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.DECORATIONS) {
					setType(Type.DECORATIONS);
					update();

					showGuide();
					
				}
			}
		});

		expansionsIcon.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus() && activeType != Type.EXPANSIONS) {
					setType(Type.EXPANSIONS);
					update();

					showGuide();
					
				}
			}
		});

	}

	@Override
	public void getElements() {
		View parent = getView();
		
		shopIcon = parent.findViewById(R.id.option1);
		residentialIcon = parent.findViewById(R.id.option2);
		commercialIcon = parent.findViewById(R.id.option3);
		communityIcon = parent.findViewById(R.id.option4);
		decorationsIcon = parent.findViewById(R.id.option5);
		expansionsIcon = parent.findViewById(R.id.option6);
		optionsRow1 = parent.findViewById(R.id.options_row1);
		optionsRow2 = parent.findViewById(R.id.options_row2);
		close = parent.findViewById(R.id.close_shopmenu);
		back = parent.findViewById(R.id.button);
		saleImage = (ImageView) parent.findViewById(R.id.option1_sale);
		
		button = (Button) parent.findViewById(R.id.button_back);
		grid = (TwoWayGridView) parent.findViewById(R.id.grid);
		
		title = (TextStrokeView) parent.findViewById(R.id.title);
	}

	@Override
	public void hide() {
		// Resetting to MAIN makes the next plain open() start at the category menu.
		activeType = Type.MAIN;
		
		// The adapter is detached before the grid caches are dropped below.
		if (grid != null)
			grid.setAdapter(null);
		
		super.hide();
		
		GridViewExpansions.dropCache();
		GridViewObjects.dropCache();
		GridViewTreasures.dropCache();
		
		instance = null;
	}

	/**
	 * MAIN is the category menu; every other value selects a grid view in update().
	 */
	public static enum Type {
		MAIN,
		SHOP,
		RESIDENTIAL,
		COMMERCIAL,
		COMMUNITY,
		DECORATIONS,
		EXPANSIONS
	}

}
