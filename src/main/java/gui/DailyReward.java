/*
 * Grants a daily reward for playing on consecutive days and shows it in a window. check is skipped
 * during the first five minutes of total play and runs at most once every 30 seconds. It pays out
 * once the stored next-reward timestamp has passed, or when no timestamp has been stored yet. The
 * streak length and that timestamp are kept as the game-state properties DAILY_REWARD_DAYS and
 * DAILY_REWARD_NEXT_TIMESTAMP. The streak steps through DAILY_REWARDS in a cycle, and each
 * completed cycle, called a round, raises the amounts. open lists the rewards of the current cycle
 * and puts a check mark on each day already reached.
 */
package gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.Game;

import gui.component.Button;
import gui.component.TextStrokeView;

public class DailyReward extends Window {
	private static DailyReward instance;
	/**
	 * Null until the first real check; after that it holds the 30-second throttle.
	 */
	private static Alert checkAlert;
	
	private LinearLayout items;
	private ImageView currencyImage;
	private TextView currencyAmount;
	private TextView title;
	private TextView receivedText;
	private Button thankYou;
	
	public static enum Type { GOLD, CASH }
	
	/**
	 * A reward is indexed by the streak length modulo 5. Streak 0 gives 10000 cash, and streak 4
	 * gives 2 gold.
	 */
	public static final Reward[] DAILY_REWARDS = new Reward[]{
		new Reward( Type.CASH, 10000 ),
		new Reward( Type.CASH, 25000 ),
		new Reward( Type.CASH, 50000 ),
		new Reward( Type.CASH, 100000 ),
		new Reward( Type.GOLD, 2 )
	};
	
	/////////////////////////////////////////////////////////
	//
	// INIT & CHECKS
	// 
	/////////////////////////////////////////////////////////
	
	private DailyReward() {
		super( R.layout.daily_rewards, true );
	}
	
	private static void addDay() {
		GameActivity.dcm.setGameStateProperty( "DAILY_REWARD_DAYS", getDaysInRow() + 1 );
	}
	
	/**
	 * Runs a check of possible daily rewards for the daily reward item.
	 * A reward is given once the next reward timestamp has passed.
	 * 
	 * If more than 24 hours have passed since the reward became due, the streak of days is reset.
	 * 
	 * @return true if  a reward was given to the player
	 */
	public static boolean check() {
		boolean toReturn = false;
		
		//If the player has no more than five minutes of total playtime, don't even bother to check anything, because
		//there couldn't be any daily items available in the game.
		if( game.Game.getTotalMinutesPlayedStatic() <= 5 ) {
			
		} else {
			if( checkAlert == null || checkAlert.isExpired() ) {
				//Check at most once every 30 seconds
				checkAlert = Alert.setRelativeExpirationSeconds( 30 );
				
				long nextTimestamp = F.toLong( GameActivity.dcm.getGameStateProperty( "DAILY_REWARD_NEXT_TIMESTAMP" ), 0 );
				
				//A zero timestamp means no reward has been given yet
				if( nextTimestamp == 0 || new Alert( nextTimestamp ).isExpired() ) {
					
					// This counts whole hours since the reward became due, rounded down. For
					// example, 90000 seconds gives 25 hours, which is more than 24, so the streak
					// is reset.
					long playerLastPlayedAgo = nextTimestamp == 0 ? 0 : (int)Math.floor( F.getSecondsDiff( nextTimestamp, F.getYYYYMMDDHHSS() ) / 60 / 60 ); 
					
					// A zero timestamp also resets the streak, so the very first reward always
					// starts at day 0.
					if( playerLastPlayedAgo > 24 || nextTimestamp == 0 )
						reset(); //Too long since the reward became due, so start the streak again.
						
					int daysInRow = getDaysInRow();
					int rounds = getRounds();
					// Example: with a streak of 7, the reward index is 7 % 5 = 2, which is 50000
					// cash, and rounds is 1. The amount is then 50000 + 50000 * 1 / 5 = 60000.
					Reward reward = getReward( daysInRow );
					int amount = getAmount( reward, rounds );
					
					if( reward.type == Type.CASH )
						game.GameState.addCash( amount );
					else if( reward.type == Type.GOLD )
						game.GameState.addGold( amount );
					
					GameActivity.dcm.setGameStateProperty( "DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS( 86400 ) );
					// open runs before addDay. The window therefore sees the same streak that
					// chose the reward, so the amount shown equals the amount granted and the
					// current day gets its check mark.
					open( reward );
					addDay();
					toReturn = true;
				}
			}
		}
		
		return toReturn;
	}
	
	public static void checkInstance() {
		if( instance == null ) {
			instance = new DailyReward();
			instance.inflate();
		}
	}
	
	public static void close() {
		if( instance != null ) {
			instance.hide();
		}
	}
	
	/**
	 * Gold adds 2 per round. Cash adds one fifth of its base per round, computed in integer
	 * arithmetic, so Math.ceil receives a whole number. For example, 25000 cash with 2 rounds
	 * gives 25000 + 50000 / 5 = 35000.
	 */
	private static int getAmount( Reward reward, int rounds ) {
		return reward.type == Type.GOLD ? 
				reward.amount + rounds * 2 : 
				(int)Math.ceil( reward.amount + reward.amount * rounds / 5 );
	}
	
	private static int getDaysInRow() {
		return F.toInt( GameActivity.dcm.getGameStateProperty( "DAILY_REWARD_DAYS" ), 0 );		
	}
	
	private static Reward getReward( int daysInRow ) {
		return DAILY_REWARDS[ daysInRow % DAILY_REWARDS.length ];
	}
	
	/**
	 * Counts completed cycles, which is the streak length divided by 5 and rounded down. Streaks 0
	 * to 4 give 0, 5 to 9 give 1, and 12 gives 2.
	 */
	private static int getRounds() {
		int daysInRow = getDaysInRow();
		int newDaysInRow = daysInRow - DAILY_REWARDS.length;
		int rounds = 0;
		while( newDaysInRow >= 0 ) {
			newDaysInRow -= DAILY_REWARDS.length;
			rounds++;
		}
		return rounds;
	}
	
	/**
	 * i is a position inside the current cycle. It is shifted by rounds * 5 so that the day label
	 * and the check mark use the absolute day. With a streak of 7 and i = 0, the absolute day is
	 * 5, the label reads day 6, and the row is checked because 5 <= 7.
	 */
	public static View getView( int i ) {
		View toReturn = null;
		
		int daysInRow = getDaysInRow();
		int rounds = 0;
		int newDaysInRow = daysInRow - DAILY_REWARDS.length;
		while( newDaysInRow >= 0 ) {
			newDaysInRow -= DAILY_REWARDS.length;
			rounds++;
		}
		
		// Each call inflates a new row with no parent; the caller adds it to the list.
		LayoutInflater inflater = (LayoutInflater)Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toReturn = inflater.inflate(R.layout.daily_reward_item, null);
		
		ImageView image = (ImageView)toReturn.findViewById( R.id.item_currency_image );
		ImageView checkMark = (ImageView)toReturn.findViewById( R.id.item_checkmark );
		TextStrokeView day = (TextStrokeView)toReturn.findViewById( R.id.item_currency_day );
		TextStrokeView value = (TextStrokeView)toReturn.findViewById( R.id.item_currency_value );
		
		setCustomFontToAllTextViews( toReturn );
		
		i = i + rounds * DAILY_REWARDS.length;
		
		Reward reward = getReward( i );
		int amount = getAmount( reward, rounds );
		
		day.setText( F.capitalizeFirstLetter( GameActivity.instance.getResources().getString( R.string.day ) ) + " " + ( i + 1 ) );
		// Amounts below 10000 are printed as plain digits, and larger ones go through
		// F.numberFormat.
		value.setText( amount < 10000 ? String.valueOf( amount ) : F.numberFormat( amount, false ) );
		image.setImageResource( reward.getImageResourceId() );
		checkMark.setImageResource( i <= daysInRow ? R.drawable.checkmark : R.drawable.transparent );
		
		return toReturn;
	}
	
	public static boolean isAvailable() {
		boolean toReturn = false;
		
		// Unlike check, a zero timestamp gives false here. The result is true only when the reward
		// became due more than 18 and less than 24 whole hours ago.
		if( game.Game.getTotalMinutesPlayedStatic() > 5 ) {
			long nextTimestamp = F.toLong( GameActivity.dcm.getGameStateProperty( "DAILY_REWARD_NEXT_TIMESTAMP" ), 0 );
		
			if( nextTimestamp != 0 && new Alert( nextTimestamp ).isExpired() ) {
		
				long playerLastPlayedAgo = nextTimestamp == 0 ? 0 : (int)Math.floor( F.getSecondsDiff( nextTimestamp, F.getYYYYMMDDHHSS() ) / 60 / 60 ); 
			
				//Highlight the daily reward item when more than 18 but less than 24 hours have passed since it became due;
				//after 24 hours the streak gets reset.
				if( playerLastPlayedAgo > 18 && playerLastPlayedAgo < 24 ) {
					toReturn = true;
				}
			}
		}
		
		return toReturn;
	}

	public static boolean isOpen() {
		return instance != null && managers.WindowManager.isVisible( DailyReward.class.getName() );
	}

	public static void open( Reward reward ) {
		if( !isOpen() ) {
			checkInstance();
			
			// The rows are rebuilt from the current streak each time the window opens.
			instance.items.removeAllViews();
			
			for( int i = 0; i < DAILY_REWARDS.length; i++ ) {
				instance.items.addView( getView( i ) );
			}
			
			instance.currencyImage.setImageResource( reward.getImageResourceId() );
			// The amount is recomputed with getRounds. It matches the granted amount because the
			// streak has not been incremented yet at this point.
			instance.currencyAmount.setText( F.numberFormat( getAmount( reward, getRounds() ), false ) );
			instance.title.setText( "*** " + GameActivity.instance.getResources().getString( R.string.daily_reward ) + " ***" );
			instance.receivedText.setText( GameActivity.instance.getResources().getString( R.string.daily_reward_received ) + ": " );
			
			instance.show();
		}
	}
	
	/**
	 * Resets the streak of days in a row
	 */
	private static void reset() {
		// The next reward after a reset is DAILY_REWARDS[0] with zero rounds.
		GameActivity.dcm.setGameStateProperty( "DAILY_REWARD_DAYS", 0 );
	}
	
	/////////////////////////////////////////////////////////
	//
	// OVERRIDDEN METHODS
	// 
	/////////////////////////////////////////////////////////
	
	@Override
	public void addListeners() {
		this.thankYou.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if( DailyReward.this.hasFocus() ) {
					DailyReward.this.hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
			
		this.items = (LinearLayout)view.findViewById( R.id.daily_reward_items );
		this.currencyImage = (ImageView)view.findViewById( R.id.daily_reward_currency_image );
		this.currencyAmount = (TextView)view.findViewById( R.id.daily_reward_currency_amount );
		this.title = (TextView)view.findViewById( R.id.daily_reward_title );
		this.receivedText = (TextView)view.findViewById( R.id.daily_reward_received_text );
		this.thankYou = (Button)view.findViewById( R.id.daily_reward_thank_you );
	}
	
	@Override
	public void hide() {
		super.hide();
		// Clearing the reference makes the next open inflate a fresh window with new rows.
		DailyReward.instance = null;
	}
	
	/////////////////////////////////////////////////////////
	//
	// INNER CLASSES
	// 
	/////////////////////////////////////////////////////////
	
	static class Reward {		
		private Type type;
		private int amount;
		
		public Reward( final Type type, final int amount ) {
			this.type = type;
			this.amount = amount;
		}
		
		public int getImageResourceId() {
			// CASH maps to the cash drawable and GOLD to the gold drawable; any other type falls
			// back to a transparent image.
			return type == Type.CASH ? R.drawable.cash : type == Type.GOLD ? R.drawable.gold : R.drawable.transparent;
		}
	}
}
