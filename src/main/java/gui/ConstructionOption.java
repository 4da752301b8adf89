/*
 * Shows one construction option for an object key and lets the player start placing it. open
 * stores the key, and update fills the title, details, preview and currency icon and then wires
 * the OK button. When OK is pressed, a dragging object is built for the key and checked against
 * the lock and the diamond, gold and cash costs, in that order. A shortfall sends the player to
 * the bank and releases the dragged objects; otherwise the object is added to the game state and
 * the HUD switches to placement. The static instance is created lazily and cleared in hide, so
 * opening after a hide inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import engine.GameActivity;
import engine.SSActivity;

import gui.component.Button;

import java.util.HashMap;

public class ConstructionOption extends Window {
	private static ConstructionOption instance;
	/**
	 * Set by open before update runs; outside code reads it through getActiveKey.
	 */
	private String activeKey;
	
	private Button cancel;
	private View buttons1;
	private View buttons2;
	private Button ok;
	
	private TextView properties;
	private ImageView lock;
	private ImageView preview;
	private ImageView currency;
	private TextView title;
	
	/////////////////////////////////////////////////////////
	//
	// INIT & CHECKS
	// 
	/////////////////////////////////////////////////////////
	
	private ConstructionOption() {
		super( R.layout.constructionoption, false );
	}

	public static void checkInstance() {
		if( instance == null ) {
			instance = new ConstructionOption();
			instance.inflate();
		}
	}
	
	public static void close() {
		if( instance != null ) {
			instance.hide();
		}
	}
	
	public static String getActiveKey() {
		// Gives null unless the window is both created and visible, so callers never get the key
		// of a hidden window.
		return instance != null && managers.WindowManager.isVisible( ConstructionOption.class.getName() ) ? instance.activeKey : null;
	}

	public static boolean isOpen() {
		return instance != null && managers.WindowManager.isVisible( ConstructionOption.class.getName() );
	}

	public static void open( String key ) {
		if( !isOpen() ) {
			checkInstance();
			// update reads activeKey, so the key has to be stored first. With a null or empty key,
			// update returns before filling any view or setting the OK listener, but show still
			// runs.
			instance.activeKey = key;
			instance.update();
			instance.show();
		}
	}
	
	private void update() {
		checkInstance();
		
		final String key = this.activeKey;
		
		if( key == null || key.equals("")) return;
		
		String name = definitions.ObjectDefinition.getProperty( key, "name" );
		this.title.setText( name );
		this.properties.setText( managers.ObjectManager.getConstructionDetails( key ) );
		
		// A locked key gets the grayscale preview and the lock icon. An unlocked key hides the
		// lock with GONE, so the lock takes no layout space.
		if( managers.ObjectManager.isLocked( key ) ) {
			this.lock.setVisibility( View.VISIBLE );
			if( instance != null ) {
				instance.setDirtyBitmap( this.preview, managers.ObjectManager.getGrayPreviewBitmap( key ) );
			} else {
				this.preview.setImageBitmap( managers.ObjectManager.getGrayPreviewBitmap( key ) );
			}
		} else {
			this.lock.setVisibility( View.GONE );
			if( instance != null ) {
				instance.setDirtyBitmap( this.preview, managers.ObjectManager.getPreviewBitmap( key ) );
			} else {
				this.preview.setImageBitmap( managers.ObjectManager.getPreviewBitmap( key ) );
			}
		}
		
		String currencySymbol = SSActivity.game.getObjectProperty( key, "currency" );
		
		// The icon appears only when the object has a non-empty currency property and the player
		// is at level 12 or higher. For a symbol "x", it loads images/currencies/x_collect.png at
		// 80 by 80.
		if( currencySymbol != null && !currencySymbol.equals( "" ) && game.GameState.getLevel() >= 12 ) {
			this.currency.setVisibility( View.VISIBLE );
			this.currency.setImageBitmap( managers.ResourceManager.getBitmap( "images/currencies/" + currencySymbol + "_collect.png", 80, 80 ) );
		} else {
			this.currency.setVisibility( View.GONE );
		}
		
		this.buttons1.setVisibility( View.VISIBLE );
		this.buttons2.setVisibility( View.GONE );
		
		// The listener is set again on every update and captures the final local key. A click
		// therefore acts on the key that was shown when update ran.
		this.ok.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				if( managers.WindowManager.hasFocus( ConstructionOption.class.getName() ) ) {
				
					//Cancel all active buildables.
					interfaces.Buildable draggingObject = game.GameState.getDraggingObject();
					// Any object that is already being dragged is removed first, so only the new
					// object remains in placement.
					if (draggingObject != null) {
						game.GameState.removeUnit(draggingObject);
					}
					
					HashMap<String,String> args = new HashMap<String, String>();
					args.put( "key", key );
					
					// The object is created in the dragging state before any check. Each branch
					// that rejects it calls releaseDraggedObjects, and only the last branch adds
					// it to the game state.
					objects.StaticUnit object = managers.ObjectManager.getObject( objects.StaticUnit.STATE_DRAGGING, args );
	
					if( managers.ObjectManager.isLocked( key ) ) {
						ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.will_be_unlocked_at, object.getUnlockLevel() ) );
						game.GameState.releaseDraggedObjects();
					} else if( object.getConstructionDiamonds() > 0 && object.getConstructionDiamonds() > game.GameState.getAmountDiamonds() ) {
						GoToBank.open( 0L, 0L, object.getConstructionDiamonds() - game.GameState.getAmountDiamonds() );
						game.GameState.releaseDraggedObjects();
					} else if( object.getConstructionGold() > 0 && object.getConstructionGold() > game.GameState.getAmountGold() ) {
						GoToBank.open( 0L, object.getConstructionGold() - game.GameState.getAmountGold() );
						game.GameState.releaseDraggedObjects();
					} else if( object.getConstructionCash() > 0 && object.getConstructionCash() > game.GameState.getAmountCash() ) {
						GoToBank.open( object.getConstructionCash() - game.GameState.getAmountCash(), 0L );
						game.GameState.releaseDraggedObjects();
					} else {
						// The object is added before findSuitableBuildSpot runs. After that the
						// HUD shows the confirm icons and a help text, and closeAll shuts the open
						// windows, this one among them.
						game.GameState.addUnit( object );
						object.findSuitableBuildSpot();
						
						GameActivity.hud.hideActionIcons();
						GameActivity.hud.showConfirmIcons( true );						
						GameActivity.hud.showHelpDescription( GameActivity.instance.getResources().getString( R.string.help_building_drag_to_empty_space ) );
						managers.WindowManager.closeAll();
					}	
				}
			}
		});
		
	}
	
	/////////////////////////////////////////////////////////
	//
	// OVERRIDDEN METHODS
	// 
	/////////////////////////////////////////////////////////
	
	@Override
	public void addListeners() {
		this.cancel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// Taps only take effect while this window has focus.
				if( ConstructionOption.this.hasFocus() ) {
					ConstructionOption.this.hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
		
		this.lock = (ImageView)view.findViewById( R.id.lock );
		this.preview = (ImageView)view.findViewById( R.id.image );
		this.currency = (ImageView)view.findViewById( R.id.currency );
		this.title = (TextView)view.findViewById( R.id.buildingname );
		this.properties = (TextView)view.findViewById( R.id.details );
		
		this.ok = (Button)view.findViewById( R.id.button_ok );
		this.cancel = (Button)view.findViewById( R.id.button_cancel );
		this.buttons1 = (View)view.findViewById( R.id.buttons1 );
		this.buttons2 = (View)view.findViewById( R.id.buttons2 );
	}
	
	@Override
	public void hide() {
		super.hide();
		// Clearing the static reference makes the next open create and inflate a new window.
		ConstructionOption.instance = null;
	}

}
