package game;

import managers.WindowManager;

/**
 * Plays the building jobs as a player does, beside Player: clicks the HUD under the
 * popups and reads what the saved game has spent.
 */
class Buildings {

	/**
	 * Clicks a HUD button once the popups that came meanwhile are closed: the HUD ignores clicks
	 * under a window.
	 */
	static void hud(int id) {
		WindowManager.closeAll();
		Player.click(id);
	}

	/**
	 * The saved total spent of "cash" or "gold": the balances also grow meanwhile, by the rewards
	 * the game's popups pay.
	 */
	static long spent(String currency) {
		String value = Player.saved("SELECT value FROM gamestate WHERE property = ?", currency + "Spent");
		return value == null ? 0 : Long.parseLong(value);
	}
}
