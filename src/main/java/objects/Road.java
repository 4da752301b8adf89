package objects;

import android.graphics.Bitmap;
import android.graphics.Color;

import engine.IsometricShape;
import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

import managers.ResourceManager;

/**
 * A track tile that also updates road access of adjacent objects when built or demolished.
 */
public class Road extends Track {

	/**
	 * Road key.
	 */
	public static final String KEY = "road";
	
	
	/**
	 * Alpha bitmap for this road.
	 */
	private static Bitmap ALPHA = null;
	
	
	/**
	 * Constructor of this Road.
	 * 
	 * @param id Id of this Road.
	 */
	public Road(Integer id) {
		super(id, Road.KEY, Road.KEY);
	}
	
	
	/**
	 * We override build for the special behaviour of a road.
	 */
	public boolean build() {
		
	    if (!super.build()) return false;

	
	    // Update the neighbours, and their neighbours.
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		
		if (neighbours != null) {
		
			for (TileNeighbour neighbour: neighbours) {
							
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					
					neighbour.getTile().getObject().performRoadCheck();	
				}
			}
		}
	
		return true;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean checkClick(int touchX, int touchY) {
		
		// Check if the touch is inside the tile
		int x = touchX - getX();
		int y = touchY - getY();
	    // A quick box test runs first; then the pixel of the alpha bitmap under the touch must not
	    // be transparent.
	    if(x > 0 && x < IsometricShape.TILE_WIDTH && y > 0 && y < IsometricShape.TILE_HEIGHT) {
	    	
	        // Get the pixel that corresponds to the touch using the alpha bitmap
	        Bitmap bitmap = getAlphaBitmap();
	        if (bitmap != null && (!bitmap.isRecycled()) && x < bitmap.getWidth() && y < bitmap.getHeight() && bitmap.getPixel(x, y) != Color.TRANSPARENT) {
	        	
	        	// Recycle the bitmap.
	        	bitmap.recycle();
	        	
	            // The touch is an actual touch to this object
	            return click();
	        }
	    }
	    
	    return false;
	}
		
	
	/**
	 * {@inheritDoc}
	 */
	public void demolish() {
		
	    super.demolish();

	    
	    // Update the neighbours, and their neighbours.
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		
		if (neighbours != null) {
		
			for (TileNeighbour neighbour: neighbours) {
							
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					
					neighbour.getTile().getObject().performRoadCheck();	
				}
			}
		}				
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public Bitmap getAlphaBitmap() {
		
		// One alpha bitmap is shared by all roads. It is reloaded when absent or recycled,
		// including after checkClick recycles it.
		if (Road.ALPHA == null || Road.ALPHA.isRecycled()) {
			
			Road.ALPHA = ResourceManager.getAlphaBitmapUnscaled("images/" + KEY + ".png");
		}
		
		return Road.ALPHA;
	}
	
	
	/**
	 * Roads are never shown in red.
	 */
	public void makeRed() {
		
	}
	
	
	/**
	 * Restores the image based on the current neighbours.
	 */	
	public void restoreOriginal() {
		
		// Passing false redraws only this road, leaving neighbours as they are.
		checkImage(false);	
	}
}
