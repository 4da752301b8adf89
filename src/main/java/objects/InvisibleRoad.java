/*
 * A road that never draws, since setSprite ignores every sprite, and that fits any location; on
 * placement it refreshes its neighbours' images instead of its own.
 */
package objects;

import drawables.Sprite;

import java.util.ArrayList;

public class InvisibleRoad extends Road {
	
	
	public InvisibleRoad(Integer id) {
		super(id);
		
	}
	
	@Override
	public synchronized void checkImage(boolean isObjectPlaced) {
		if (isObjectPlaced) {
			checkNeighbours();
			ArrayList<Track.TrackNeighbour> neighbours = getNeighbours();
			int size = neighbours.size();
			for (int i = 0; i < size; i++) {
				// Neighbours marked for demolition are skipped.
				if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
					neighbours.get(i).getTrack().neighboursChanged = true;
					neighbours.get(i).getTrack().checkImage(false);
				}				
			}
		}
	}
	
	@Override
	public boolean isValidLocation() {
		return true;
	}
	
	@Override
	public void setSprite(Sprite sprite) {}
}
