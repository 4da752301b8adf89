/*
 * Tracks the visible window over the scene and drives the OpenGL camera's view size for zoom. Zoom
 * limits are static and set in the constructor from the physical screen diagonal, after which the
 * default zoom is applied. The position is stored as a non-positive offset: x and y run from 0
 * down to minus (scene size minus view size), and getPoint uses them to turn screen touches into
 * scene coordinates. setZoom clamps the zoom, resizes the camera view, then recentres through an
 * untimed move, which also clamps the offset.
 */
package engine;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.Point;
import common.Rectangle;

public class Viewport extends Rectangle {

    public static double      MIN_ZOOM        ;
    public static double      MAX_ZOOM        ;
    public static double      DEFAULT_ZOOM    ;

    private static int          screenWidth, screenHeight, sceneWidth, sceneHeight;
    /**
     * View size per screen pixel: 1 makes the camera view equal to the screen size, 2 shows twice
     * as many scene pixels across.
     */
    private static double zoomfactor 		= 1;
    /**
     * Time of the last timed move call, whether or not that move was applied.
     */
    private static long         mLastMoveTime;

    public Viewport(int _screenWidth, int _screenHeight, int _sceneWidth, int _sceneHeight) {
        super(0, 0, MetaData.getScreenWidthPixels(GameActivity.instance), MetaData.getScreenHeightPixels(GameActivity.instance));


        sceneWidth = _sceneWidth;
        sceneHeight = _sceneHeight;

        screenWidth = _screenWidth;
        screenHeight = _screenHeight;

        DisplayMetrics dm = new DisplayMetrics();
        GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches from pixel counts and dpi, multiplied by 2.54, so the value banded
        // below is in centimetres; e.g. 1080x1920 at 420 dpi gives sqrt(2.571² + 4.571²) ≈ 5.245,
        // times 2.54 ≈ 13.3.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y)*2.54;


        // With a 1080-pixel screen width, 70*13.3/1080 ≈ 0.862, so larger screens allow a larger
        // minimum zoom.
        MIN_ZOOM  = 70*screenInches/(MetaData.getScreenWidthPixels(GameActivity.instance));

        // Smaller screens get wider zoom ranges; the 13.3 example falls in the over-12 band,
        // giving MAX = 0.862*2.45 ≈ 2.11 and DEFAULT = 0.862*1.7 ≈ 1.47.
        if(screenInches >= 20 ) {

            MAX_ZOOM  = MIN_ZOOM*2.1f;
            DEFAULT_ZOOM  =  MIN_ZOOM*1.3f;


        } else if(screenInches > 16 ) {

            MAX_ZOOM  = MIN_ZOOM*2.25f;
            DEFAULT_ZOOM  =  MIN_ZOOM*1.45f;


        } else if(screenInches > 12 ) {

            MAX_ZOOM  = MIN_ZOOM*2.45f;
            DEFAULT_ZOOM  =  MIN_ZOOM*1.7f;


        } else if(screenInches <= 12 ) {

            MAX_ZOOM  = MIN_ZOOM*2.75f;
            DEFAULT_ZOOM  =  MIN_ZOOM*1.95f;


        }


        setDefaultZoom();

        mLastMoveTime = SystemClock.uptimeMillis();
    }
    public void centerCamera() {
        if(SSActivity.game.getGrid() != null) {
            // Puts the grid's top corner at the horizontal centre and the view's top edge eight
            // tile heights below it; setZoom's move then clamps this into range.
            this.x = -SSActivity.game.getGrid().getTopCorner().x + this.width/2;
            this.y = -SSActivity.game.getGrid().getTopCorner().y - IsometricShape.TILE_HEIGHT*8;

            this.setZoom(Viewport.DEFAULT_ZOOM);
        }
    }


    public Rectangle getAbsoluteBounds() {
        // The offsets are non-positive, so their absolute values are the view's top-left in scene
        // pixels.
        return new Rectangle(Math.abs(this.x), Math.abs(this.y), this.width, this.height);
    }

    public Point getPoint(int p_x, int p_y) {
        // Scales screen pixels by view size over screen size, then adds the offset; e.g. a view
        // 1600 wide on an 800-pixel screen maps touch x=100 to 200 plus -x.
        return new Point(
                this.x*-1   + (this.width*p_x/this.screenWidth),
                this.y*-1   + (this.height*p_y/this.screenHeight)
        );
    }
    public Point getPoint(MotionEvent e) {
        return getPoint((int)e.getX(),(int)e.getY());
    }
    public Point getPoint(MotionEvent e, int index) {
        return getPoint((int)e.getX(index),(int)e.getY(index));
    }
    public Point getPoint(Point p) {
        return getPoint(p.x,p.y);
    }
    public double getZoom() {
        return zoomfactor;
    }
    public void move(float x, float y) {
        this.move(x,y,true);
    }
    public void move(float move_x, float move_y, boolean checkTimer) {
	    // Timed moves apply only if more than 150 ms have passed since the previous timed call;
	    // the timestamp updates even when a move is dropped, so calls arriving faster than that
	    // keep being dropped.
	    boolean run = checkTimer?false:true;
	    if(!run) {
		    long timestamp = System.currentTimeMillis();
		    run = (timestamp-mLastMoveTime)>150;
		    mLastMoveTime = timestamp;
	    }
	    if(run) {
		    // Clamped so the view's left and top edges stay between the scene's origin and scene
		    // size minus view size.
		    this.x = (int)Math.max(Math.min(0   , this.x+move_x), ( sceneWidth-this.width )*-1);
		    this.y = (int)Math.max(Math.min(0   , this.y+move_y), ( sceneHeight-this.height )*-1);
	    }
    }
    public void setCenter(int x, int y) {
        // Converts a scene point into the offset that centres it, then clamps as move does.
        this.x = Math.max(Math.min(0   , (x-this.width/2)*-1), ( sceneWidth-this.width )*-1);
        this.y = Math.max(Math.min(0   , (y-this.height/2)*-1), ( sceneHeight-this.height )*-1);
    }
    public boolean setDefaultZoom() {
        return setZoom(DEFAULT_ZOOM);
    }
    public boolean setZoom(double zoom) {
        // When the engine or camera is not ready, nothing changes and zoomfactor and size keep
        // their previous values.
        if(GameActivity.instance == null) return false;
        if(GameActivity.mEngine == null) return false;
        if(GameActivity.mEngine.getCamera() == null) return false;

        Camera cam  = GameActivity.mEngine.getCamera();

        // Limited to MIN_ZOOM..MAX_ZOOM before sizing the view.
        zoom        = Math.min(MAX_ZOOM,zoom);
        zoom        = Math.max(MIN_ZOOM,zoom);

        int width   = (int) (zoom*screenWidth);
        int height  = (int) (zoom*screenHeight);

        // Caps the view at the scene while keeping the screen's aspect ratio; e.g. on an 800x480
        // screen, zoom 6 gives width 4800, which a 4000-wide scene cuts to 4000 with height
        // 4000*480/800 = 2400.
        if (width > sceneWidth) {
            // force aspectratio
            width = sceneWidth;
            height = sceneWidth * screenHeight / screenWidth;
        }
        if (height > sceneHeight) {
            // force aspectratio
            height = sceneHeight;
            width = sceneHeight * screenWidth / screenHeight;
        }

        // get old view
        int old_width   = cam.getWidth();
        int old_height  = cam.getHeight();

        // set new viewport
        this.zoomfactor = zoom;
        cam.setView(width,height);

        // assign new viewport
        this.width = cam.getWidth();
        // Takes the sizes the camera reports rather than the ones requested.
        this.height = cam.getHeight();

        // move to new center
        this.move((width-old_width)/2,(height-old_height)/2, false);

        return true;
    }
}
