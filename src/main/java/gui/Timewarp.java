package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.GameState;
import game.UserStats;

import gui.component.Button;

import items.TimeWarp;

import managers.WindowManager;

/**
 * Window that sells a time warp for gold: every timer of the city is brought forward by the warp's
 * length. Length, price and the level it becomes available at come from the definitions record
 * "timewarp" (seconds, costGold, unlockLevel).
 */
public class Timewarp extends Window
{
	// Resources
	private Button buy;
	private Button close;
	private TextView goldCost;
	private TextView timeValue;
	
	// Singleton
	private static Timewarp instance;
	
	private Timewarp()
	{
		super(R.layout.timewarp, AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, true);
	}
	
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new Timewarp();
			instance.inflate();
		}
	}
	
	/**
	 * 20 gold when the definitions give none.
	 */
	private static int getCostGold()
	{
		return F.toInt(GameActivity.dcm.getObjectProperty("timewarp", "costGold"), 20);
	}
	
	/**
	 * One hour when the definitions give none.
	 */
	private static int getSeconds()
	{
		return F.toInt(GameActivity.dcm.getObjectProperty("timewarp", "seconds"), 3600);
	}
	
	/**
	 * The HUD asks this every second to show or hide its time warp button.
	 */
	public static boolean isAvailable()
	{
		return GameState.getLevel() >= F.toInt(GameActivity.dcm.getObjectProperty("timewarp", "unlockLevel"), 1);
	}
	
	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(Timewarp.class.getName()));
	}
	
	public static void open()
	{
		// A second open() while visible is ignored.
		if(!isOpen())
		{
			checkInstance();
			
			instance.timeValue.setText(F.timeFormat(getSeconds()));
			instance.goldCost.setText(F.numberFormat(getCostGold(), false));
			
			instance.show();
		}
	}
	
	@Override
	public void addListeners() 
	{
		buy.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(hasFocus())
				{
					int cost = getCostGold();
					
					// Without enough gold the bank is offered for the shortfall, e.g. a cost of 20
					// with 5 gold asks for 15.
					if(cost > GameState.getAmountGold())
					{
						GoToBank.open(0, cost - GameState.getAmountGold());
						return;
					}
					
					hide();
					
					GameState.substractGold(cost);
					UserStats.goldSpentOnTimewarps(cost);
					GameActivity.trackGoldEvent("Timewarp", cost);
					
					TimeWarp.get(getSeconds()).use();
					
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.timewarp_executed));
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
		
		timeValue = (TextView)view.findViewById(R.id.timewarp_time_value);
		goldCost = (TextView)view.findViewById(R.id.timewarp_gold_cost);
		buy = (Button)view.findViewById(R.id.button_buy);
		close = (Button)view.findViewById(R.id.button_cancel);
	}
	
	@Override
	public void hide() 
	{
		super.hide();
		
		// The next open() inflates anew.
		instance = null;
	}
}
