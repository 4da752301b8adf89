/*
 * Vehicle keyed "santa" with a gift icon, whose mission carries no text or rewards. Clicking
 * during an active mission decrements MISSIONS_ACTIVE, floats a one-gift label, calls
 * RewardDefinition.plusOne for SANTA_PRESENTS and hides the icon.
 */
package vehicles;

import com.soldarix.cigbasis.R;

import definitions.RewardDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import java.util.ArrayList;

public class SantaDriving extends Vehicle {

	public SantaDriving() {
		super("santa");
		getIcon().setSprite(Image.fromCache("images/icon_gift.png"));
	}
	
	@Override
	public Mission getRandomMission() {
		return new Mission(this, null, R.drawable.santa_sleigh, 0, 0, 0);
	}
	
	@Override
	public synchronized void onClick() {
		
		// Clicks without an active mission change nothing.
		if(!isMissionActive()) {
			return;
		}

		MISSIONS_ACTIVE--;
		
		ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();
		profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_gift.png"), 1L));
		createLabels(profitLabels);
		animateProfitLabels();
		
		RewardDefinition.plusOne("SANTA_PRESENTS");
		
		getIcon().setVisible(false);
		currentMission = null;
	}
}
