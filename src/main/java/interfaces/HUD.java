/*
 * Declares the heads-up display controls: showing and hiding action and confirm icons, help text
 * with a forced variant, clearing attention, a hardware-rendering switch, a social check, and
 * update, reload and drop.
 */
package interfaces;

public interface HUD {

	public void hideActionIcons();

	public void showActionIcons();

	public boolean isVisible();

	public void update(boolean firstFrame);

	public void update();

	public void clearAttention();

	public void showHelpDescription(String identifier);

	public void showHelpDescriptionForced(String identifier);

	public void showConfirmIcons();

	public void showConfirmIcons(boolean moving);

	public void hideConfirmIcons();

	public void setEnableHardwareRendering(boolean enableHardwareRendering);

	public void checkSocial();

	public void drop();

	public void reload();
}
