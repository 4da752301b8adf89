/*
 * Holds one mission's text, icon resource id, cash cost, cash profit and XP profit for a vehicle.
 * confirm() applies it: it refuses when the cost exceeds current cash, and otherwise grants XP,
 * plays the horn, queues the profit-label animation and reports completion to RewardManager.
 */
package vehicles;

import drawables.Image;
import drawables.ProfitLabel;

import game.GameState;
import game.Sfx;
import game.Tasks;

import java.util.ArrayList;

import managers.RewardManager;

public class Mission {

	private int iconResId = 0;
	private int cashCost = 0;
	private int cashProfit = 0;
	private int XPProfit = 0;
	private String text;
	private Vehicle vehicle;

	public Mission(Vehicle vehicle, String text, int iconResId, int cashCost, int cashProfit, int XPProfit) {
		this.vehicle = vehicle;
		this.text = text;
		this.iconResId = iconResId;
		this.cashCost = cashCost;
		this.cashProfit = cashProfit;
		this.XPProfit = XPProfit;
	}
	
	/**
	 * Label building runs later via Tasks; only positive cash and XP profits get a label, so a
	 * zero-reward mission queues an empty list.
	 */
	public void animateLabel() {
		if(vehicle != null) {
			Tasks.add(new Runnable() {
				@Override public void run() {
					ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
					if(cashProfit > 0) {
						profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_cash_green.png"), cashProfit));
					}
					if(XPProfit > 0) {
						profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), XPProfit));
					}
					vehicle.createLabels(profitLabels);
					vehicle.animateProfitLabels();
				}
			});
		}
	}
	
	/**
	 * Copies the same vehicle reference and always yields a plain Mission, even for subclass
	 * instances.
	 */
	@Override
	public Mission clone() {
		return new Mission(this.vehicle, this.text, this.iconResId, this.cashCost, this.cashProfit, this.XPProfit);
	}
	
	public void confirm() {
		if(cashCost > 0) {
			if (cashCost > GameState.getAmountCash()) {
				return;
			}
		}
		
		if(XPProfit > 0) {
			GameState.addXP(XPProfit);
		}
		
		Sfx.carHorn();
		animateLabel();
		RewardManager.missionCompleted(vehicle);
	}

	public int getCashCost() {
		return cashCost;
	}

	public int getCashProfit() {
		return cashProfit;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getText() {
		return text;
	}

	public int getXPProfit() {
		return XPProfit;
	}
}
