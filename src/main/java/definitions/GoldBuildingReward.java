package definitions;

import com.soldarix.cigbasis.R;

import engine.GameActivity;

import managers.ObjectManager;

/**
 * The reward for building a specific gold building (one that costs gold), once.
 */
public class GoldBuildingReward extends RewardDefinition
{
	private String objectKey;
	
	public GoldBuildingReward(String objectKey)
	{
		super("BUILD_" + objectKey.toUpperCase(), R.string.reward_build_a_specific_building, false, objectKey + "Built", R.drawable.reward, new long[][] { { 1, 0, 2, 50 } });
		this.objectKey = objectKey;
	}
	
	@Override
	protected String getName(int value)
	{
		return GameActivity.instance.getResources().getString(R.string.reward_build_a_specific_building, ObjectManager.getName(objectKey));
	}
	
	/**
	 * Called for every building other than roads and trees; counts it for the reward that asks for
	 * this building, if there is one.
	 */
	public static void someBuildingHasJustBeenBuilt(String key)
	{
		plusOne("BUILD_" + key.toUpperCase());
	}
}
