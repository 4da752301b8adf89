package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ExpansionDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Grid;

import gui.component.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.GridObject;

/**
 * Advisor window that looks at the city's balance and suggests one building. At most one instance
 * exists, and it is dropped on hide, so each open starts from a freshly inflated view.
 */
public class CityAdvisor extends Window {
	private static CityAdvisor instance;
	
	private Button button;
	private ImageView image;
	private TextView advice;

	/**
	 * Static so the thank-you button can read it after update. Null means there is nothing to
	 * offer in the construction window.
	 */
	private static String suggestedBuilding;
	
	/////////////////////////////////////////////////////////
	//
	// INIT & CHECKS
	// 
	/////////////////////////////////////////////////////////
	
	private CityAdvisor() {
		super( R.layout.cityadvisor, Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT, false );
	}

	public static void checkInstance() {
		if( instance == null ) {
			instance = new CityAdvisor();
			instance.inflate();
		}
	}
	
	public static void close() {
		if( instance != null ) {
			instance.hide();
		}
	}
	
	/**
	 * Picks the unlocked shop key whose property value is the smallest one that still reaches the minimum value.
	 * If no key reaches the minimum, the available key with the highest value is returned.
	 * 
	 * @param keys the keys to choose from; the list gets sorted
	 * @param propertyName the property to compare
	 * @param minimumValue the value that the chosen property should reach
	 * @return the chosen key, or null if none is available
	 */
	private static String getBestKey( ArrayList<String> keys, final String propertyName, final long minimumValue ) {
		String bestKey = null;		
		
		//Let's first sort the keys so that the one with the highest value
		//would be the first in the list
		Collections.sort( keys, new Comparator<String>() {
			// Sorts by value, highest first. A property that is absent or fails to parse uses the
			// 0 default passed to F.toLong. Collections.sort is stable, so keys with equal values
			// keep their input order.
			public int compare( String o1, String o2 ) {
				int toReturn = 0;
				long o1Value = F.toLong( definitions.ObjectDefinition.getProperty( o1, propertyName ), 0 );
				long o2Value = F.toLong( definitions.ObjectDefinition.getProperty( o2, propertyName ), 0 );
				if( o1Value > o2Value ) toReturn = -1;
				else if( o1Value == o2Value ) toReturn = 0;
				else toReturn = 1;
				return toReturn;
			}
		});
		
		//Now, by discarding all locked buildings and buildings that are not in the shop menu
		//we should have a list of buildings for which we can find the best object.
		int keysSize = keys.size();
		// Example with available values 50, 30 and 10 after sorting: for a minimum of 20, 50 is
		// taken first, 30 replaces it and 10 does not, so 30 is returned. For a minimum of 60
		// nothing replaces 50. If no key is unlocked and in the shop, null is returned.
		for( int i = 0; i < keysSize; i++ ) {
			String key = keys.get( i );
			if( !managers.ObjectManager.isLocked( key ) && managers.ObjectManager.isAvailableInShopMenu( key ) ) {
				//The first available object is the fallback; later ones replace it while they still reach the minimum
				if( F.toLong( definitions.ObjectDefinition.getProperty( key, propertyName ), 0 ) >= minimumValue || bestKey == null ) {
					// Among equal values that reach the minimum, the last one in list order wins.
					bestKey = key;
				}
			}			
		}
		
		return bestKey;
	}

	public static boolean isOpen() {
		// Both conditions must hold: the instance must exist and the window manager must report it
		// visible.
		return instance != null && managers.WindowManager.isVisible( CityAdvisor.class.getName() );
	}

	public static void open() {
		// Does nothing while the window is visible, so the advice is only recomputed after closing
		// and reopening.
		if( !isOpen() ) {
			checkInstance();
			instance.update();
			instance.show();
		}
	}

	/**
	 * The cases are tested in order and the first match wins. A city short on both environment and
	 * jobs is told about the environment first.
	 */
	private void update() {
		checkInstance();
		
		//Let's find out the best available building
		
		int expansionsExecuted = ExpansionDefinition.expansionsExecuted();
		// Built before the case checks, even when every expansion is done. Case 2 compares
		// expansionsExecuted with getMaxId before it reads these costs.
		ExpansionDefinition nextExpansion = new ExpansionDefinition( expansionsExecuted + 1 );
	
		//Case 1 - Not enough environmental score (more decorations needed)
		if( GameState.getEnvironmentalScore() <= 0.95 * GameState.getRoomForPeople() ) {
			int environmentalScoreMisssing = (int)( GameState.getRoomForPeople() - GameState.getEnvironmentalScore() );
			ArrayList<String> keys = new ArrayList<String>();
			String key = null;
			for( int i = 0; i < GridObject.DECORATION.length; i++ ) {
				keys.add( GridObject.DECORATION[ i ] );
			}
			for( int i = 0; i < GridObject.COMMUNITY.length; i++ ) {
				keys.add( GridObject.COMMUNITY[ i ] );
			}
			key = getBestKey( keys, "envPoints", environmentalScoreMisssing );
			String name = definitions.ObjectDefinition.getProperty( key, "name" );
			suggestedBuilding = key;
			
			if( instance != null ) {
				instance.setDirtyBitmap( this.image, managers.ObjectManager.getPreviewBitmap( key ) );
			} else {
				this.image.setImageBitmap( managers.ObjectManager.getPreviewBitmap( key ) );
			}
			
			//If the population is 0, we should encourage the player to build more decorations.
			//If population is over 0, we should tell the player that some citizens are not happy because of
			//missing enviromental score
			if( GameState.getPopulation() == 0 ) {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_build_decorations, name ) );
			} else {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_not_happy, name ) );
			}
		}
		
		//Case 2 - There is a possibility to upgrade soon, so we should save some money/gold for the expansion
		else if( expansionsExecuted < ExpansionDefinition.getMaxId() 
				&& ( nextExpansion.getCostCash() * 90 / 100 <= GameState.getAmountCash() || nextExpansion.getCostGold() <= GameState.getAmountGold() )
				&& Grid.getPercentageFreeSpace() <= 5 ) {
			// Only one currency needs to cover the next expansion. Cash counts at 90% of the cost
			// in integer math, so a cost of 10000 needs 9000 cash. Free space must also be at most
			// 5 percent. No building is suggested, so the button only closes the window.
			Bitmap bitmap = null;
			suggestedBuilding = null;
			bitmap = managers.ResourceManager.getBitmap( "images/expand.png", 295, 202 );
			if( instance != null ) {
				instance.setDirtyBitmap( this.image, bitmap );
			} else {
				this.image.setImageBitmap( bitmap );
			}
			this.advice.setText( R.string.city_advisor_expand);
		}
		
		//Case 3 - Not enough jobs
		else if( GameState.getJobs() < GameState.getRoomForPeople() ) {		
			// Always at least 1 here. It is cast to int for getQuantityString, which uses it both
			// to pick the plural form and as the number shown.
			long jobsNeeded = GameState.getRoomForPeople() - GameState.getJobs();
			ArrayList<String> keys = new ArrayList<String>();
			String key = null;
			for( int i = 0; i < GridObject.COMMERCIAL.length; i++ ) {
				keys.add( GridObject.COMMERCIAL[ i ] );
			}
			key = getBestKey( keys, "maxEmployees", jobsNeeded );
			String name = definitions.ObjectDefinition.getProperty( key, "name" );
			suggestedBuilding = key;
			
			if( instance != null ) {
				instance.setDirtyBitmap( this.image, managers.ObjectManager.getPreviewBitmap( key ) );
			} else {
				this.image.setImageBitmap( managers.ObjectManager.getPreviewBitmap( key ) );
			}
			
			//If the amount of jobs is 0, we should encourage the player to build commercial buildings to make money.
			//If amount of jobs is over 0, we should tell the player that some citizens are not working because of
			//missing jobs.
			if( GameState.getJobs() == 0 ) {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_make_money, name ) );
			} else {
				this.advice.setText( Game.instance.getResources()
						.getQuantityString( R.plurals.city_advisor_jobs_needed, (int)jobsNeeded, (int)jobsNeeded, name ) );
			}
		}
		
		//Case 4 - Too many jobs
		else if( GameState.getJobs() > GameState.getRoomForPeople() ) {
			// The surplus jobs become the tenant count to aim for. With 30 jobs and room for 20,
			// it looks for a residential building with at least 10 tenants.
			long jobs = GameState.getJobs() - GameState.getRoomForPeople();
			ArrayList<String> keys = new ArrayList<String>();
			String key = null;
			for( int i = 0; i < GridObject.RESIDENTIAL.length; i++ ) {
				keys.add( GridObject.RESIDENTIAL[ i ] );
			}
			key = getBestKey( keys, "maxTenants", jobs );
			String name = definitions.ObjectDefinition.getProperty( key, "name" );
			suggestedBuilding = key;
			
			if( instance != null ) {
				instance.setDirtyBitmap( this.image, managers.ObjectManager.getPreviewBitmap( key ) );
			} else {
				this.image.setImageBitmap( managers.ObjectManager.getPreviewBitmap( key ) );
			}
			
			//If the room for people is 0, we should encourage the player to build residential buildings to get people.
			//If room for people is over 0, we should tell the player that we need more people
			if( GameState.getRoomForPeople() == 0 ) {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_people_needed, name ) );
			} else {
				this.advice.setText( Game.instance.getResources()
						.getQuantityString( R.plurals.city_advisor_more_people_needed, (int)jobs, (int)jobs, name ) );
			}
		}
		
		//Case 5 - Not enough room for people
		else if( GameState.getRoomForPeople() == 0 || GameState.getEnvironmentalScore() > GameState.getRoomForPeople() ) {
			long remainingEnvironmentalScore = GameState.getEnvironmentalScore() - GameState.getRoomForPeople();
			ArrayList<String> keys = new ArrayList<String>();
			String key = null;
			for( int i = 0; i < GridObject.RESIDENTIAL.length; i++ ) {
				keys.add( GridObject.RESIDENTIAL[ i ] );
			}
			key = getBestKey( keys, "maxTenants", remainingEnvironmentalScore );
			String name = definitions.ObjectDefinition.getProperty( key, "name" );
			suggestedBuilding = key;
			
			if( instance != null ) {
				instance.setDirtyBitmap( this.image, managers.ObjectManager.getPreviewBitmap( key ) );
			} else {
				this.image.setImageBitmap( managers.ObjectManager.getPreviewBitmap( key ) );
			}
			
			//If the room for people is 0, we should encourage the player to build residential buildings to get people.
			//If room for people is over 0, we should tell the player that we need more people
			if( GameState.getRoomForPeople() == 0 ) {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_atttract_people, name ) );
			} else {
				this.advice.setText( GameActivity.instance.getResources().getString( R.string.city_advisor_atttract_more_people, name ) );
			}
		}

		//Case 6 - Everything's balanced
		else {
			suggestedBuilding = null;
			this.image.setImageResource( R.drawable.thumbsup );
			this.advice.setText( R.string.city_advisor_balanced );
		}
	}	
	
	/////////////////////////////////////////////////////////
	//
	// OVERRIDDEN METHODS
	// 
	/////////////////////////////////////////////////////////
	
	@Override
	public void addListeners() {
		//Button buy building
		this.button.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				// Ignores taps while another window has focus. The advisor is hidden before the
				// construction window for the suggestion opens.
				if( CityAdvisor.this.hasFocus() ) {
					CityAdvisor.this.hide();
					if( suggestedBuilding != null )
						ConstructionOption.open( suggestedBuilding );
				}
			}
		});
		
	}
	
	@Override
	public void getElements() {
		View view = this.getView();
			
		this.button = (Button)view.findViewById( R.id.button_thankyou );
		this.image = (ImageView)view.findViewById( R.id.image );
		this.advice = (TextView)view.findViewById( R.id.advice );
	}
	
	@Override
	public void hide() {
		super.hide();
		// Dropping the reference makes isOpen false and makes the next open build a new window.
		CityAdvisor.instance = null;
	}
}
