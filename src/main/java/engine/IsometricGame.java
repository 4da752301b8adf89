/*
 * Turns touches into map actions: one-finger panning, two-finger pinch zoom, moving a dragged
 * building tile by tile with edge scrolling, and laying road, walkway or river pieces in track
 * mode. All gesture state is static and shared across instances. Laid pieces collect in tracks
 * until buildTracks keeps or demolishes them. Touches are ignored, though reported consumed, while
 * loading is incomplete or a window is open.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.F;
import common.Point;

import interfaces.Buildable;

import java.util.ArrayList;

import managers.WindowManager;

import objects.River;
import objects.Road;
import objects.Track;
import objects.Walkway;

public abstract class IsometricGame extends GameActivity {

	private static Buildable dragging;

	private static Point mouse;
	private static Point previousEventPosition;
	private static Point currentEventPosition;
	private static boolean cancelDragging = false;
	private static boolean wasZoomingOrDragging = false;

	private static float lastFingerDistance;
	/**
	 * Running length in pixels of the current one-finger move; it must pass 20 before a move
	 * counts as a pan.
	 */
	private static double lastDraggingDistance = 0;

	private static ArrayList<Track> tracks;
	private static String trackType;

	private static interfaces.Tile previousTouchedTile;
	private static interfaces.Tile currentTouchedTile;

	/**
	 * Keeps the pending pieces and returns how many, or demolishes each and returns 0; the list is
	 * emptied either way, and with no list it returns 0.
	 */
	public static int buildTracks(boolean keep) {

		int count = 0;

		if (tracks != null) {

			if (keep) {
				count = tracks.size();
			} else {
				for (Track t : tracks)
					t.demolish();
			}

			tracks.clear();

		}

		return count;

	}

	public static String getTrackType() {
		return trackType;
	}

	@SuppressLint("FloatMath")
	private float getZoomDistance(MotionEvent event) {

		float newDist = 0;

		try {

			// Ratio of the previous finger distance to the current one, e.g. fingers going from
			// 200 to 250 px apart give 0.8. The first sample of a gesture returns 0, and so does a
			// failure to read the second pointer.
			float fingerDistance = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));

			if (lastFingerDistance > 0) {
				newDist = lastFingerDistance / fingerDistance;
			}

			lastFingerDistance = fingerDistance;

		}
		catch (Exception e) {}

		return newDist;

	}

	/**
	 * Only null or the three known names are accepted; any other value is ignored and the current
	 * type stays.
	 */
	public static void setTrackType(String type) {
		if (type == null || type.equals("road") || type.equals("walkway") || type.equals("river"))
			trackType = type;
	}

	public Point getMouse() {
		return mouse;
	}

	@Override
	public synchronized boolean onSceneTouchEvent(MotionEvent e) {

		if (mLoadingCompleted && !WindowManager.isAnyWindowVisible()) {
			try {

				if (Engine.viewport != null && e != null) {

					Point p;

					int touches = e.getPointerCount();

					if (game.getGrid() == null || Engine.viewport == null)
						return false;

					int action = e.getAction() & MotionEvent.ACTION_MASK;

					// Lifting a finger ends dragging and blocks further moves until the next down.
					// It returns whether the gesture was a pan or zoom, so its end is not handled
					// as a tap; with two pointers down the flag stays set for the last finger's
					// lift.
					if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {

						mIsFingerDown = false;
						dragging = null;
						cancelDragging = true;
						boolean consumed = wasZoomingOrDragging;
						wasZoomingOrDragging = touches == 2;

						lastFingerDistance = 0;
						lastDraggingDistance = 0;
						previousTouchedTile = null;
						currentTouchedTile = null;

						return consumed;

					} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {

						mIsFingerDown = true;
						dragging = game.getDraggingObject();
						cancelDragging = false;

						// A second finger marks a zoom and swallows the event; a single-finger
						// down starts a fresh distance count.
						if (touches == 2) {
							wasZoomingOrDragging = true;
							return true;// Cancel the other events
						} else {
							lastFingerDistance = 0;
							lastDraggingDistance = 0;
						}

						previousEventPosition = new Point(e.getX(), e.getY());
						previousTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(e));

						// In track mode a piece is placed on an empty, in-bounds tile not already
						// held by a dragged object; the type was limited by setTrackType to these
						// three names.
						if (trackType != null && mode == Mode.BUILD_TRACK && previousTouchedTile != null) {

							Buildable b = previousTouchedTile.getObject();

							p = previousTouchedTile.getCoordinates();
							int x = p.x;
							int y = p.y;

							boolean isTileAlreadyBeingDragged = false;

							ArrayList<Buildable> objectsBeingDragged = game.getDraggingObjects();

							int l = objectsBeingDragged.size();

							for (int i = 0; i < l && !isTileAlreadyBeingDragged; i++)
								if (objectsBeingDragged.get(i).getGridX() == x && objectsBeingDragged.get(i).getGridY() == y)
									isTileAlreadyBeingDragged = true;

							if (!isTileAlreadyBeingDragged && b == null && game.getGrid().isWithinBounds(previousTouchedTile.getCoordX(), previousTouchedTile.getCoordY())) {

								if (tracks == null)
									tracks = new ArrayList<Track>();

								Track t = null;

								if (trackType.equals("road")) {

									t = new Road(null);

								} else if (trackType.equals("walkway")) {

									t = new Walkway(null);

								} else if (trackType.equals("river")) {

									t = new River(null);

								}

								t.snapToTile(previousTouchedTile);

								// A successful build registers the piece and keeps it for
								// buildTracks; a failed one is removed and cleared at once.
								if (t.build()) {

									game.addUnit(t);

									tracks.add(t);

									return true;

								} else {

									game.removeUnit(t);
									t.setSprite(null);
									t.clear();

									return false;

								}

							}

						}

						return false;

					} else if (action == MotionEvent.ACTION_MOVE) {

						mIsFingerDown = true;
						boolean wasMoved = false;

						// Moves that follow a lift are swallowed until a new down resets this,
						// e.g. the finger left over after a pinch.
						if (cancelDragging)
							return true;

						if (touches == 1) {

							currentEventPosition = new Point(e.getX(), e.getY());

							if (previousEventPosition == null)
								previousEventPosition = currentEventPosition.clone();

							int width = MetaData.getScreenWidthPixels(this);
							int height = MetaData.getScreenHeightPixels(this);

							// Converts the finger delta from screen pixels to viewport units, e.g.
							// 10 px on a 1080 px wide screen with a viewport 540 wide gives 5.
							float x = (currentEventPosition.x - previousEventPosition.x) * Engine.viewport.getWidth() / width;
							float y = (currentEventPosition.y - previousEventPosition.y) * Engine.viewport.getHeight() / height;

							lastDraggingDistance = lastDraggingDistance + Math.sqrt(Math.pow(Math.abs(currentEventPosition.x - previousEventPosition.x), 2) + Math.pow(Math.abs(currentEventPosition.y - previousEventPosition.y), 2));// The total length between each change motion event

							if (lastDraggingDistance > 20) {
								wasMoved = true;
								wasZoomingOrDragging = true;
							}

							previousEventPosition = currentEventPosition.clone();

							if (dragging != null && mode != Mode.BUILD_TRACK) {

								currentTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(e));

								if (dragging != null && !(dragging instanceof Road) && previousTouchedTile != null && currentTouchedTile != null) {

									int movementX = currentTouchedTile.getCoordX() - previousTouchedTile.getCoordX();
									int movementY = currentTouchedTile.getCoordY() - previousTouchedTile.getCoordY();

									// A dragged object moves at most 3 tiles per axis per event,
									// however far the finger jumped.
									movementX = Math.min(3, Math.max(-3, movementX));
									movementY = Math.min(3, Math.max(-3, movementY));

									if (dragging != null) {
										wasMoved = true;

										interfaces.Tile t = game.getGrid().getTile(dragging.getGridX() + movementX, dragging.getGridY() + movementY);

										if (t != null) {

											dragging.snapToTile(t);

											// viewport.x and y are negated to get the visible map
											// edges; if the target tile leaves them, the view
											// scrolls a tenth of a tile, e.g. 6 px when TILE_WIDTH
											// is 64.
											int left = Engine.viewport.x * -1;
											int right = Engine.viewport.x * -1 + Engine.viewport.getWidth();

											int top = Engine.viewport.y * -1;
											int bottom = Engine.viewport.y * -1 + Engine.viewport.getHeight();

											int viewportX = 0, viewportY = 0;

											if (t.getX() < left) {
												viewportX = IsometricShape.TILE_WIDTH / 10;
											}

											if (t.getX() + IsometricShape.TILE_WIDTH > right) {
												viewportX = -IsometricShape.TILE_WIDTH / 10;
											}

											if (t.getY() < top) {
												viewportY = IsometricShape.TILE_HEIGHT / 10;
											}

											if (t.getY() + IsometricShape.TILE_HEIGHT > bottom) {
												viewportY = -IsometricShape.TILE_HEIGHT / 10;
											}

											if (viewportX != 0 || viewportY != 0)
												Engine.viewport.move(viewportX, viewportY, false);

										}

									}

								}

								// The next move measures tile movement from this tile, so each
								// event adds only the step since the last one.
								previousTouchedTile = currentTouchedTile;

								return wasMoved;

							} else {

								// The view only pans once the 20 px threshold has been passed in
								// this gesture.
								if (wasMoved)
									Engine.viewport.move(x, y, false);

								return wasMoved;

							}

						} else if (touches == 2) {

							wasZoomingOrDragging = true;

							float dist = getZoomDistance(e);

							// A zero ratio, from a first sample or a failed read, leaves the zoom
							// as it is.
							if (dist > 0)
								Engine.viewport.setZoom(Engine.viewport.getZoom() * dist);

							return true;

						}

					}

				}

			}
			catch (Exception ex) {
				F.debug(ex);
			}

			return false;
		}

		return true;
	}

	public void updateMousePosition(int x, int y) {

		if (mEngine != null && mEngine.getCamera() != null) {

			Camera c = mEngine.getCamera();

			// Scales from engine size to camera size, e.g. x 400 with engine width 1600 and camera
			// width 800 gives 200, then subtracts the negated viewport offset.
			Point mousePos = new Point((c.getWidth() * x) / mEngine.getWidth(), (c.getHeight() * y) / mEngine.getHeight());

			mouse = new Point(mousePos.x - Engine.viewport.x, mousePos.y - Engine.viewport.y);

		}

	}

	public void updateMousePosition(MotionEvent event) {

		updateMousePosition((int) event.getX(), (int) event.getY());

	}

}
