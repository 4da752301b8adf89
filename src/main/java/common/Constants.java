/*
 * Shared integer codes for horizontal and vertical alignment, plus enums for ten notification
 * slots and eight compass directions.
 */
package common;

public class Constants {
	/**
	 * Both axes reuse the values 0 to 2, so an int alone doesn't say which axis it is for.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int VALIGN_TOP = 0;
	public static final int VALIGN_MIDDLE = 1;
	public static final int VALIGN_BOTTOM = 2;
	public enum NotificationId {
		ID0,
		ID1,
		ID2,
		ID3,
		ID4,
		ID5,
		ID6,
		ID7,
		ID8,
		ID9
    }
	public enum Direction { NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST }
}
