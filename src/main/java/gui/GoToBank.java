/*
 * Tells the player how much cash, gold or diamonds they are missing and offers a way to the shop.
 * open() creates the singleton window, stores the shortfalls, picks one message string and shows
 * the window. The bank button closes every window and opens the shop, while the close button only
 * hides this one. hide() drops the singleton, so each open() after a close inflates a fresh
 * window.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class GoToBank extends Window
{
	// Resources
	private TextView text;
	private Button bank;
	private Button close;
	
	// Class variables
	private long cashNeeded;
	private long goldNeeded;
	private long diamondsNeeded;
	
	// Singleton
	private static GoToBank instance;
	
	private GoToBank()
	{
		super(R.layout.go_to_bank, AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, true);
	}
	
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new GoToBank();
			instance.inflate();
		}
	}
	
	// "Static Methods"
	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(GoToBank.class.getName()));
	}
	
	/**
	 * Form for cash and gold only; the diamonds needed are passed as 0.
	 */
	public static void open(long _cashNeeded, long _goldNeeded)
	{
		open(_cashNeeded, _goldNeeded, 0);
	}
	
	public static void open(long _cashNeeded, long _goldNeeded, long _diamondsNeeded)
	{
		// If the window is already visible, the call is ignored and its text is not updated.
		if(!isOpen())
		{
			checkInstance();
			
			instance.cashNeeded = _cashNeeded;
			instance.goldNeeded = _goldNeeded;
			instance.diamondsNeeded = _diamondsNeeded;
			
			// Present the correct text
			if(instance.cashNeeded > 0 || instance.goldNeeded > 0 || instance.diamondsNeeded > 0)
			{
				// Diamonds take priority: open(100, 5, 2) shows only the diamonds message. When
				// cash and gold are both above zero, one combined message shows both numbers.
				if(instance.diamondsNeeded > 0)
				{
					String output = GameActivity.instance.getResources().getString(R.string.you_need_more_diamonds, F.numberFormat(instance.diamondsNeeded, false));
					instance.text.setText(output);
				}
				else
				if(instance.cashNeeded > 0 && instance.goldNeeded > 0)
				{
					String output = GameActivity.instance.getResources().getString(R.string.you_need_more_gold_and_cash, F.numberFormat(instance.goldNeeded, false), F.numberFormat(instance.cashNeeded, false));
					
					instance.text.setText(output);
				}
				else
				if(instance.cashNeeded > 0)
				{
					String output = GameActivity.instance.getResources().getString(R.string.you_need_more_cash, F.numberFormat(instance.cashNeeded, false));
					
					instance.text.setText(output);
				}
				else
				if(instance.goldNeeded > 0)
				{
					String output = GameActivity.instance.getResources().getString(R.string.you_need_more_gold, F.numberFormat(instance.goldNeeded, false));
					
					instance.text.setText(output);
				}
			}
			
			instance.show();
		}
	}
	
	@Override
	public void addListeners() 
	{
		bank.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(hasFocus())
				{					
					WindowManager.closeAll();
					
					// The shop opens only for a cash or gold shortfall. When only diamonds are
					// missing, the button just closes all windows.
					if(cashNeeded > 0 || goldNeeded > 0)
					{
						ShopMenu.showType(ShopMenu.Type.SHOP);
						GameActivity.trackClickEvent("Go to market button");
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(hasFocus())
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
		
		text = (TextView)view.findViewById(R.id.text);
		bank = (Button)view.findViewById(R.id.button_bank);
		close = (Button)view.findViewById(R.id.button_cancel);
		
		// In beta builds the bank button is hidden and the cancel button reads "Continue", so the
		// window only informs the player.
		if(GameActivity.isBeta())
		{
			bank.setVisibility(View.GONE);
			close.setText("Continue");
		}
	}
	
	@Override
	public void hide() 
	{
		super.hide();
		
		instance = null;
	}
}
