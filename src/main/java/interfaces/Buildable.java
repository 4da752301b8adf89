/*
 * Declares what a placeable grid object exposes: an id and string key, visibility and z-order,
 * snapping to a Tile with grid coordinates, road checks, a state value, upgrade level, click
 * hit-testing, mirroring and removal from the database.
 */
package interfaces;

public interface Buildable {
	public Integer getId();

	public String getName();

	public void setZindex();

	public void focus();

	public String getKey();

	public boolean build();

	public boolean isVisible();

	public void setVisible(boolean visible);

	public void update(boolean skipAnikmations);

	public boolean disableOptions();

	public void mirror();

	public boolean checkClick(int modX, int modY);

	public void snapToTile(Tile tile);

	public void performRoadCheck();

	public boolean checkForRoad();

	public boolean hasRoad();

	public void removeFromDb();

	/**
	 * TimeWarp.use calls this once per distinct unit with the item's length in seconds and ignores
	 * the returned long.
	 */
	public long warpSeconds(long i);

	public int getState();

	public int getGridX();

	public int getGridY();

	public int getCurrentUpgradeLevel();

}
