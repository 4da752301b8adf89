package definitions;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.ApiManager;

/**
 * A land expansion: each one unlocks 2 more tiles per axis of the grid. They are bought in order,
 * ids 1 to getMaxId(), and the number bought is kept in the game state. Costs and unlock levels
 * come from the definitions, e.g. expansion[3].costGold.
 */
public class ExpansionDefinition 
{
	private static final String EXECUTED = "expansionsExecuted";

	private int id;

	public ExpansionDefinition(int id)
	{
		this.id = id;
	}

	public static int expansionsExecuted()
	{
		return F.toInt(GameActivity.dcm.getGameStateProperty(EXECUTED, "0"), 0);
	}

	/**
	 * The grid holds at most 23 expansions: 22 tiles plus 2 per expansion fill its 68.
	 */
	public static int getMaxId()
	{
		return F.toInt(GameActivity.dcm.getObjectProperty("game", "maxExpansions"), 0);
	}

	/**
	 * Stores the new count, then unlocks the tiles. Charging is left to the caller.
	 */
	public void execute()
	{
		GameActivity.dcm.setGameStateProperty(EXECUTED, id);
		Game.grid.expand();
		GameState.islandChanged();
	}

	/**
	 * Halved during an expansion sale.
	 */
	public int getCostCash()
	{
		int cost = F.toInt(GameActivity.dcm.getObjectProperty("expansion[" + id + "]", "costCash"), 0);
		return ApiManager.isExpansionSale() ? cost / 2 : cost;
	}

	public int getCostGold()
	{
		int cost = F.toInt(GameActivity.dcm.getObjectProperty("expansion[" + id + "]", "costGold"), 0);
		return ApiManager.isExpansionSale() ? cost / 2 : cost;
	}

	public String getName()
	{
		return GameActivity.instance.getResources().getString(R.string.expansion_region, id);
	}

	public boolean isAlreadyExecuted()
	{
		return id <= expansionsExecuted();
	}

	/**
	 * Locked until the player reaches the expansion's unlockLevel.
	 */
	public boolean isLocked()
	{
		return GameState.getLevel() < F.toInt(GameActivity.dcm.getObjectProperty("expansion[" + id + "]", "unlockLevel"), 0);
	}

	/**
	 * Only the next expansion in order may be bought, and only once it is unlocked.
	 */
	public boolean mayExecute()
	{
		return id == expansionsExecuted() + 1 && id <= getMaxId() && !isLocked();
	}
}
