package definitions;

/**
 * Rewards for building a gold building (one that costs gold).
 */
public class GoldBuildingReward
{
	/**
	 * Called for every building other than roads and trees. The catalogue of createAll holds no
	 * gold building reward, so nothing changes.
	 */
	public static void someBuildingHasJustBeenBuilt(String key)
	{
	}
}
