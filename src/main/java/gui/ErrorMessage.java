/*
 * Shows one error message at a time in a window that is created lazily on the UI thread and thrown
 * away when hidden. show() runs checkInstance() to create and inflate the window, sets the text
 * and shows it. The close image or hide() clears the static instance, so the next message inflates
 * a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import managers.WindowManager;

public class ErrorMessage extends Window 
{
	// Resources
	private TextView errormessage;
	private ImageView close;
	
	// Singleton
	private static ErrorMessage instance;
	
	private ErrorMessage()
	{
		super(SSActivity.getLayoutResourceID("errormessage"), false);
	}
	
	/**
	 * Creates and inflates the singleton only when none exists. show() calls it from the UI-thread
	 * task.
	 */
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new ErrorMessage();
			instance.inflate();
		}
	}
	
	// "Static methods"
	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(ErrorMessage.class.getName()));
	}
	
	/**
	 * A message that arrives while the window is visible is dropped, not queued. The open check
	 * runs on the calling thread, before the UI-thread task is posted.
	 */
	public static void show(final String message)
	{
		if(!isOpen()) 
		{
			// Show the message on the UI thread
			SSActivity.executeOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					checkInstance();
					instance.errormessage.setText( message );
					instance.show();
				}
			});
		}
	}
	
	// Inherited methods
	@Override
	public void addListeners() 
	{
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if( hasFocus() ) 
				{
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements()
	{
		View view = getView();
		
		// Get elements
		errormessage = (TextView)SSActivity.instance.findViewByName(view, "errormessage");
		close = (ImageView)SSActivity.instance.findViewByName(view, "close_error");
	}
	
	@Override
	public void hide() 
	{
		super.hide();
		
		// Clearing the singleton makes isOpen() false and makes the next show() build a new
		// window.
		instance = null;
	}
}
