package definitions;

import com.soldarix.cigbasis.R;

/**
 * The reward for collected order gifts of one size (ORDERS_REWARD_GIFT1 to 3).
 */
public class OrdersReward extends RewardDefinition
{
	public OrdersReward(String key, int stringId, String dbProperty, long[][] definition)
	{
		super(key, stringId, true, dbProperty, R.drawable.reward, definition);
	}
	
	/**
	 * The order gifts collected so far, all sizes together.
	 */
	public static long amountCollected()
	{
		createAll();
		long amount = 0;
		for(RewardDefinition rd : all)
		{
			if(rd instanceof OrdersReward)
				amount += rd.getCurrentValue();
		}
		return amount;
	}
}
