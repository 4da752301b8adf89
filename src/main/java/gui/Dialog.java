/*
 * A generic yes/no dialog whose layout and views are looked up by name through SSActivity. Callers
 * set the title and the OK listener, and each of those calls creates the instance if needed. open
 * then shows the dialog on the UI thread. Cancel hides it and clears the instance, so a later
 * dialog starts without the earlier title or listener.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.SSActivity;

public class Dialog extends Window {
	private static Dialog instance;
	
	private TextView title;
	private TextView cancel;
	private TextView ok;
	
	/////////////////////////////////////////////////////////
	//
	// INIT & CHECKS
	// 
	/////////////////////////////////////////////////////////
	
	private Dialog() {
		super( SSActivity.getLayoutResourceID( "dialog" ), false );
	}

	public static void checkInstance() {
		if( instance == null ) {
			instance = new Dialog();
			instance.inflate();
		}
	}
	
	public static void close() {
		if( instance != null ) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && managers.WindowManager.isVisible( Dialog.class.getName() );
	}

	/**
	 * isOpen is checked on the calling thread, while creation and show are posted to the UI
	 * thread. An instance already made by setTitle or setOkListener is reused there.
	 */
	public static void open() {
		if( !isOpen() ) {
			SSActivity.executeOnUiThread( new Runnable() {
				public void run() {
					Dialog.checkInstance();
					instance.show();
				} 
			});
		}
	}
	
	public static void setOkListener( View.OnClickListener listener ) {
		checkInstance();
		instance.ok.setOnClickListener( listener );
	}
	
	public static void setTitle( String s ) {
		checkInstance();
		instance.title.setText( s );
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
				if( Dialog.this.hasFocus() ) {
					Dialog.this.hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
			
		this.title = (TextView)SSActivity.instance.findViewByName( view, "dialog_title" );
		this.cancel = (TextView)SSActivity.instance.findViewByName( view, "dialog_cancel" );
		this.ok = (TextView)SSActivity.instance.findViewByName( view, "dialog_ok" );
	}
	
	@Override
	public void hide() {
		super.hide();
		Dialog.instance = null;
	}
}
