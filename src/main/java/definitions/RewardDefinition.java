package definitions;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

public class RewardDefinition implements interfaces.RewardDefinition {

	protected static ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();
	
	private static ArrayList<RewardDefinition> sorted = new ArrayList<RewardDefinition>();
	
	protected static boolean hasChanged = true;
	
	private static boolean created = false;

	public static final String EMPLOYEES = "EMPLOYEES";
	
	public static final String SPEEDUP_MAX = "SPEEDUP_MAX";
	
	public static final String UPGRADES_MAX = "UPGRADES_MAX";
	
	public static final String ROADS_BUILT = "ROADS_BUILT";
	
	public static final String RESIDENTIAL_BUILT = "RESIDENTIAL_BUILT";
	
	public static final String COMMERCIAL_BUILT = "COMMERCIAL_BUILT";
	
	public static final String FACILITIES_BUILT = "FACILITIES_BUILT";
	
	public static final String DECORATION_BUILT = "DECORATION_BUILT";
	
	public static final String COMMUNITY_BUILT = "COMMUNITY_BUILT";
	public static final String SANTA_PRESENTS = "SANTA_PRESENTS";
	
	public static final String DEMOLISH = "DEMOLISH";
	
	public static final String PROFIT_COLLECTED = "PROFIT_COLLECTED";
	public static final String TOTAL_PROFIT = "TOTAL_PROFIT";
	public static final String POPULATION = "POPULATION";
	public static final String UPGRADES = "UPGRADES";
	public static final String PIRATE_CHESTS = "PIRATE_CHESTS";
	
	public static final String ORDERS_REWARD_GIFT1 = "ORDERS_REWARD_GIFT1";
	public static final String ORDERS_REWARD_GIFT2 = "ORDERS_REWARD_GIFT2";
	public static final String ORDERS_REWARD_GIFT3 = "ORDERS_REWARD_GIFT3";
	
	private String fileName = null;
	
	private boolean usePlurals = false;
	
	protected String key;

	private int stringRecourceId;
	
	protected String dbProperty = null;
	
	private boolean isShown = false;
	
	private long value = 0;
	private int imageResourceId = R.drawable.reward;
	
	private ArrayList<RewardDefinition> finishThisFirst;
	
	private long[][] definition;
	
	private long progress; 
	private int level = 0;

	public RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			int imageResourceId,
			long[][] definition) 
	{
		this(key,stringId,usePlurals,dbProperty,definition);
		// This overrides the default reward image, and fileName stays null.
		this.imageResourceId = imageResourceId;
	}
	
	public RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			String fileName,
			long[][] definition) 
	{
		this(key,stringId,usePlurals,dbProperty,definition);
		// The image id keeps the default reward drawable.
		this.fileName = fileName;
	}
	
	
	private RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			long[][] definition) 
	{
		this.key = key;
		this.stringRecourceId = stringId;
		this.usePlurals = usePlurals;
		this.dbProperty = dbProperty;
		
		// Index 0 is an empty entry for level zero; the given levels follow from index 1
		this.definition = new long[definition.length + 1][];
		this.definition[0] = new long[3];
		for (int i=0; i<definition.length;i++){
			// Rows are shared with the caller's array, not copied, so later edits to those rows
			// show up here.
			this.definition[i+1] = definition[i];
		}
		// Without a dbProperty nothing is read from the game state and the value stays 0.
		if(dbProperty != null){
			int currentValue = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty,null),0);
			setCurrentValue(currentValue,false,false);
		}
		
		// The shown flag is stored per level and is true only when the property equals 1. For key
		// "POPULATION" at level 2 it is read from "POPULATION_level_2_isShown". It runs after the
		// stored value is loaded, because its key uses the current level.
		isShown = (1 == F.toInt(GameActivity.dcm.getGameStateProperty(key+"_level_"+getCurrentLevel()+"_isShown",null),0));
	}
	
}
