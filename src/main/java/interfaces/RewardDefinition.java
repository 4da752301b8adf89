/*
 * Declares one reward track for display: key, name and bitmap, a shown flag with an onHide hook,
 * progress as a relative int and as text, the next level's XP, cash, gold and diamonds, and a
 * button's text and listener.
 */
package interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface RewardDefinition {
	public boolean isShown();

	public void setShown(boolean isShown);

	public Bitmap getBitmap();

	public int getProgressRelative(long value);

	public String getButtonText();

	public String getKey();

	public long getNextLevelXP();

	public long getNextLevelCash();

	public long getNextLevelGold();

	public long getNextLevelDiamonds();

	public String getProgressAsString();

	public View.OnClickListener getButtonListener();

	public String getName();

	public void onHide();

}
