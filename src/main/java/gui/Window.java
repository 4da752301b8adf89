/*
 * Shows and hides one window view inside the activity's content view. The view is inflated lazily
 * and registered with WindowManager. show sets the visible flag, puts the activity to sleep if the
 * window is focusable, inflates if needed, registers the window and takes focus. It then either
 * makes the view visible or runs the chosen entry animation on the UI thread, and finally calls
 * addListeners. hide clears the flag and drops focus. It then either frees the window at once or
 * starts an exit animation whose end callback frees it later, but only if the window is still not
 * visible. freeResources recycles tracked bitmaps and detaches the view, so the next show inflates
 * a fresh view.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.List;

import managers.ResourceManager;
import managers.WindowManager;

/**
 * Base class for windows. Each window inflates its layout into the single activity's content view
 * and is shown, hidden and animated by itself, with focus tracked by the WindowManager.
 * 
 * How to use:<br>
 * 1. Pass the layout resource id to the constructor.<br>
 * 2. Override getElements to look up the views of the layout; it is called right after inflating.<br>
 * 3. Override addListeners for any listeners you need; it is called every time the window is shown.
 */
public class Window {
	/**
	 * The view of the window, inflated from xmlResourceId when it is first needed.
	 */
	private View view;
	
	/**
	 * Bitmaps handed to setDirtyBitmap. freeResources recycles them and sets the list to null, and
	 * setDirtyBitmap creates the list again when needed.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(); 
	
	/**
	 * When true, show and showImmediatelyWithoutAnimation put the activity to sleep and ask
	 * WindowManager for focus.
	 */
	private boolean isFocusable = true;
	
	/**
	 * Indicates whether the window has been shown and not hidden since.
	 */
	private boolean visible = false;
	
	/**
	 * The resource id of the layout xml for this window
	 */
	private int xmlResourceId = 0;
	
	/**
	 * When true, each call to show reports trackerName through SSActivity.trackPageview.
	 */
	private boolean trackPageview = false;
	
	/**
	 * Read by show. DEFAULT makes the view visible with no animation.
	 */
	private AnimationStart animationStart;
	/**
	 * Read by hide. DEFAULT frees the window at once, and every other value frees it from the exit
	 * animation's end callback.
	 */
	private AnimationEnd animationEnd;
	/**
	 * The runtime subclass's simple name, so each subclass reports its own name. An anonymous
	 * subclass gives an empty name, which show skips.
	 */
	private String trackerName;
	
	/**
	 * Only stores settings. The view is not inflated until getView, show or
	 * showImmediatelyWithoutAnimation.
	 */
	public Window(int xmlResourceId, AnimationStart animationStart, AnimationEnd animationEnd, boolean trackPageview) {
		this.xmlResourceId = xmlResourceId;
		this.animationStart = animationStart;
		this.animationEnd = animationEnd;
		this.trackPageview = trackPageview;
		this.trackerName = this.getClass().getSimpleName();
	} 
	
	/**
	 * Uses DEFAULT for both animations, so the window appears and disappears without animating.
	 */
	public Window(int xmlResourceId, boolean trackPageview) {
		this(xmlResourceId, AnimationStart.DEFAULT, AnimationEnd.DEFAULT, trackPageview);
	} 
	
	
    /**
     * Recurses depth first and returns only leaf views; the root and nested ViewGroups are left
     * out. A root holding a LinearLayout with two TextViews yields just the two TextViews.
     */
    public static ArrayList<View> getAllChildren(ViewGroup root) { 
        ArrayList<View> views = new ArrayList<View>(); 
        int childCount = root.getChildCount();
        for (int i=0; i< childCount; i++) { 
             View view = root.getChildAt(i); 
             if (view instanceof ViewGroup) views.addAll(getAllChildren((ViewGroup) view)); 
             else { 
                 views.add(view); 
             } 
        } 
        return views; 
   }
    
	/**
	 * Applies the custom font matching the current typeface (serif or not, bold or not).
	 * @param tv
	 */
	public static void setCustomFont(TextView tv) {
		// May be null, and every branch below checks for that before comparing.
		Typeface typeFace = tv.getTypeface();
		
		// Bold serif is tested before plain serif, so a bold serif face is never given the regular
		// serif font.
		if ((typeFace != null && typeFace.equals(Typeface.create(Typeface.SERIF, Typeface.BOLD)))) {
			tv.setTypeface(ResourceManager.getSerifBoldFont());
		} 
		else if ((typeFace != null && typeFace.equals(Typeface.SERIF) && typeFace.isBold())) {
			tv.setTypeface(ResourceManager.getSerifBoldFont());
		} 
		else if ((typeFace != null && typeFace.equals(Typeface.create(Typeface.SERIF, Typeface.NORMAL)))) {
			tv.setTypeface(ResourceManager.getSerifFont());
		} 
		else if ((typeFace != null && typeFace.equals(Typeface.SERIF))) {
			tv.setTypeface(ResourceManager.getSerifFont());
		} 
		else if ((typeFace != null && typeFace.isBold())) {
			tv.setTypeface(ResourceManager.getBoldFont());
		} 
		else {
			// Also reached when the typeface is null.
			tv.setTypeface(ResourceManager.getFont());
		}
	}
	
	
    /**
     * Applies the custom font to every TextView below {@code view} and turns text wrapped in [u]...[/u]
     * into underlined text.
     * @param view
     */
    public static void setCustomFontToAllTextViews(View view) {
    	// The cast requires view to be a ViewGroup.
    	List<View> allViews = getAllChildren((ViewGroup)view);
    	
    	for (View v : allViews) {
    		if (v instanceof TextView) {
    			TextView tv = (TextView) v;
    			setCustomFont(tv);
    			
    			// Handle underlined text
    			String text = tv.getText().toString();
    			// Blank or whitespace-only text is left unchanged.
    			if (text != null && !text.trim().equals("")) {
    				
    				// Only text that both starts and ends with a marker counts. "[u]Help[/u]"
    				// becomes an underlined "Help", while "See [u]Help[/u]" is left as it is. The
    				// underline flag applies to the whole TextView.
    				if (text.startsWith("[u]") && text.endsWith("[/u]")) {
    					tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    					tv.setText(text.replaceAll("\\[u\\]", "").replaceAll("\\[/u\\]", ""));
    				}
    				
    			}
    		}
    	}
    }

	/**
	 * Detaches the background drawable callbacks of {@code view} and all of its descendants, clears list
	 * click listeners and removes the child views, so the views no longer hold on to the context.
	 *
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static void unbindDrawables(View view) {
		// Needed because the recursion passes each child, and this also makes the method safe to
		// call on an already freed view.
		if (view == null) {
			return;
		}
			
		if (view.getBackground() != null) {
			// Clearing the callback stops the drawable from keeping a reference to this view.
			view.getBackground().setCallback(null);
		} 
		
		if (view instanceof ViewGroup) {
			// The count is read once; children are only removed after the loop, so every child's
			// index stays valid during the recursion.
			final int MAX_GROUP_VIEWS = ((ViewGroup)view).getChildCount();
			
			for (int i = 0; i < MAX_GROUP_VIEWS; i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			
			try {
				if (view instanceof AbsListView) {
					((AbsListView)view).setOnItemClickListener(null);
					
					// The adapter is cleared only when the version is exactly HONEYCOMB, not on
					// later versions.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
						((AbsListView)view).setAdapter(null);
					}
				}
				
				// AdapterView throws UnsupportedOperationException from removeAllViews, so it is
				// skipped. Any other exception is swallowed so teardown still finishes.
				if (!(view instanceof AdapterView)) {
					((ViewGroup)view).removeAllViews();
				}
			} 
			catch (Exception e) {
			}
		} 
	}

	
	/**
	 * Hook called on every show, so a subclass must be able to register its listeners again
	 * without harm.
	 */
	public void addListeners() {
		
	}
	
	/**
	 * Fades in over 500 milliseconds.
	 */
	public void fadeIn() {
		this.fadeIn(500);
	}

	public void fadeIn(long time) {
		if (view != null) {
			// Raised above sibling windows before it animates, so the fade is not hidden behind
			// them.
			view.bringToFront();
			
			Animation mFadeIn = new AlphaAnimation(0, 1);
			mFadeIn.setDuration(time); 
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mFadeIn);
			
			// Needed because inflate leaves the view GONE.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}

	public void fadeOut() {
		this.fadeOut(500);
	}
	
	
	public void fadeOut(long time) {
		if (view != null) {
			// Unlike hide with DEFAULT, the view stays registered until the animation ends.
			Animation mFadeOut = new AlphaAnimation(1, 0);  
			mFadeOut.setDuration(time);
			
			mFadeOut.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Posting runs the teardown after this callback returns, on the looper of the
					// thread that runs the callback.
					new Handler().post(new Runnable() {
						public void run() {
							// If show was called while the fade was running, the window must stay
							// alive, so the teardown is skipped.
							if (visible) {
								return;
							}
							if (view != null) {
								view.setVisibility(View.GONE);
							}
							freeResources();
						}
					});
			    		
				}
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationStart(Animation animation)  { }
		    });
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mFadeOut);
			
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Resets the window to its uninflated state. It deregisters the window, recycles tracked
	 * bitmaps, unbinds drawables, removes the view from its parent and sets view to null. A later
	 * show then inflates again.
	 */
	public void freeResources() {
		WindowManager.remove(this);
		
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				if (b != null) {
					// A recycled bitmap can no longer be drawn, so callers must not give the same
					// bitmap to a window that is still shown.
					b.recycle();
				}
			}
			
			bitmaps.clear();
			bitmaps = null;
		}
		
		if (view != null) {
			unbindDrawables(view);
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		view = null;
	}
	
	
	/**
	 * Slides up from one full view height below its resting position, over 300 milliseconds.
	 */
	public void fromBottom() {
		if (view != null) {
			view.bringToFront();
			
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Starts one full view width to the left of its resting position.
	 */
	public void fromLeft() {
		if (view != null) {
			view.bringToFront();
			
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Starts one full view width to the right.
	 */
	public void fromRight() {
		if (view != null) {
			view.bringToFront();
			
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}

	/**
	 * Starts one full view height above.
	 */
	public void fromTop() {
		if (view != null) {
			view.bringToFront();
			
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Override this method to look up the elements of the inflated view.
	 * It is called right after the view is inflated.
	 */
	public void getElements() {
		
	}
	
	/**
	 * Calling this can inflate the view and add it, hidden, to the content view as a side effect.
	 */
	public View getView() {
		if (view == null) {
			inflate();
		}
		
		return view;
	}
	
	/**
	 * Returns null before the first inflate and after freeResources.
	 */
	public View getViewWithoutInflate() {
		return view;
	}

	
	/**
	 * WindowManager is asked by class name, not by this instance.
	 */
	public boolean hasFocus() {
		return WindowManager.hasFocus(getClass().getName());
	}
	
    /**
     * Hides the window using the animation assigned to the animationEnd variable
     */
    public synchronized void hide() {
    	// Cleared first, so the end callbacks of the exit animations started below will carry out
    	// their teardown.
    	this.visible = false;
    	WindowManager.setFocus(this, false);
    	
    	if (view != null) {
    		
			// A failure to change the rendering mode is only logged, so hiding goes on.
			try { F.disableHardwareRendering(view); } catch (Exception e) { F.debug(e); }
			// Only this branch frees the window at once. The animated branches leave freeing to
			// their end callbacks.
			if (animationEnd == AnimationEnd.DEFAULT) {
				view.setVisibility(View.GONE);
		    	freeResources();
			}
			else if (animationEnd == AnimationEnd.TO_LEFT) {
				toLeft();				
			}
			else if (animationEnd == AnimationEnd.TO_RIGHT) {
				toRight();
			}
			else if (animationEnd == AnimationEnd.TO_TOP) {
				toTop();
			}
			else if (animationEnd == AnimationEnd.TO_BOTTOM) {
				toBottom();
			}
			else if (animationEnd == AnimationEnd.FADE_OUT) {
				fadeOut();
			}
			
			// The counterpart of the sleep call in show: the activity wakes once WindowManager
			// reports no visible window.
			if (!WindowManager.isAnyWindowVisible()) {
				SSActivity.instance.wakeUp();
			}
    	}
    }

	public void inflate() {
		// The layout params of -1, -1 are MATCH_PARENT, so the window covers the whole content
		// area.
		this.view = SSActivity.instance.inflate(this.xmlResourceId);
		SSActivity.instance.addContentView(this.view, new ViewGroup.LayoutParams(-1, -1));
		// Stays hidden until show or one of the entry animations makes it visible.
		this.view.setVisibility(View.GONE);
		
		// getElements runs before the fonts are applied. Text that a subclass sets there is also
		// checked for underline markers.
		getElements();
		setCustomFontToAllTextViews(this.view);
	}
	
	public boolean isFocusable() {
		return isFocusable;
	}
	
	public boolean isViewNull() {
		return view == null;
	}
	
	
	/**
	 * Returns whether the window is currently shown. Not synchronized: WindowManager asks it while
	 * holding its own lock, and hide and show take the window's lock before WindowManager's.
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}
	
	
	/**
	 * Sets the image view image to the bitmap, also adds the bitmap to the bitmaps arraylist, which makes sure to get
	 * recycled on freeResources()
	 * @param iv
	 * @param b
	 */
	public void setDirtyBitmap(ImageView iv, Bitmap b) {
		// Recycled bitmaps are ignored. A null bitmap clears the image but is not tracked.
		if (iv == null || (b != null && b.isRecycled())) {
			return;
		}
		
		iv.setImageBitmap(b); 
		if (b != null) {
			if (bitmaps == null) {
				bitmaps = new ArrayList<Bitmap>();
			}
			
			// Duplicates are skipped, so freeResources recycles each bitmap once.
			if (!bitmaps.contains(b)) {
				bitmaps.add(b);
			}
		}
	}
	

	public void setIsFocusable(boolean val) {
		isFocusable = val;
	}
	
	/**
	 * Shows the window, inflating its view if needed, and gives it focus if it is focusable.
	 */
	public synchronized void show() {
    	// Set before anything else, so a pending exit-animation callback from an earlier hide sees
    	// the window as visible and skips its teardown.
    	this.visible = true;
		if (this.isFocusable()) {
			SSActivity.instance.sleep();
		}
		
		if (view == null) {
			inflate();
		}

		WindowManager.add(this);
		if (isFocusable()) {
			WindowManager.setFocus(this, true);
		}
		
		// Paired with the disable call in hide.
		F.enableHardwareRendering(view);
		// DEFAULT changes visibility on the calling thread, while the animated cases are posted to
		// the UI thread.
		if (animationStart == AnimationStart.DEFAULT) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}
		else {
			SSActivity.executeOnUiThread(new Runnable() {
				public void run() {
					if (animationStart == AnimationStart.FROM_LEFT) {
						fromLeft();
					}
					else if (animationStart == AnimationStart.FROM_RIGHT) {
						fromRight();
					}
					else if (animationStart == AnimationStart.FROM_TOP) {
						fromTop();
					}
					else if (animationStart == AnimationStart.FROM_BOTTOM) {
						fromBottom();
					}
					else if (animationStart == AnimationStart.FADE_IN) {
						fadeIn();
					}
					
					// Raised again after the animation starts, in case other windows were brought
					// forward in the meantime.
					view.bringToFront();
				}
			});
		}

		// Runs on every show, after inflating, so the views from getElements are ready.
		addListeners();
		// Skipped for anonymous subclasses, whose simple name is empty.
		if (trackPageview && trackerName != null && !trackerName.equals("")) {
			SSActivity.trackPageview(trackerName);
		}
	}
	
	/**
	 * Shows the window immediately without animating and without registering it with the WindowManager
	 */
	public synchronized void showImmediatelyWithoutAnimation() {
		// Unlike show, this skips WindowManager.add, the animations and the page tracking.
		if (isFocusable()) {
			SSActivity.instance.sleep();
		}
		
		if (view == null) {
			inflate();
		}

		if (isFocusable()) {
			WindowManager.setFocus(this, true);
		}
		
		this.visible = true;
		
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		
		addListeners();
	}
	
	
	/**
	 * Slides down by the view's own height in 300 milliseconds. It then frees the window from the
	 * end callback, unless show was called again in the meantime.
	 */
	public void toBottom() {
		if (view != null) {
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 1.0f);
			mSlide.setDuration(300);
		
			mSlide.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						public void run() {
							if (visible) {
								return;
							}
							if (view != null) {
								view.setVisibility(View.GONE);
							}
							freeResources();
						}
					});
			    		
				}
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationStart(Animation animation)  { }
		    });
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			// Made visible so the slide can be seen even if the view was hidden.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Slides out one full view width to the left, then tears down as in toBottom.
	 */
	public void toLeft() {
		if (view != null) {
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			mSlide.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						public void run() {
							if (visible) {
								return;
							}
							if (view != null) {
								view.setVisibility(View.GONE);
							}
							freeResources();
						}
					});
			    		
				}
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationStart(Animation animation)  { }
		    });
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Slides out one full view width to the right, then tears down as in toBottom.
	 */
	public void toRight() {
		if (view != null) {
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 1.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f);
			mSlide.setDuration(300);
			
			mSlide.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						public void run() {
							if (visible) {
								return;
							}
							if (view != null) {
								view.setVisibility(View.GONE);
							}
							freeResources();
						}
					});
			    		
				}
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationStart(Animation animation)  { }
		    });
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Slides up by one full view height, then tears down as in toBottom.
	 */
	public void toTop() {
		if (view != null) {
			Animation mSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f);
			mSlide.setDuration(300);
			
			mSlide.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						public void run() {
							if (visible) {
								return;
							}
							if (view != null) {
								view.setVisibility(View.GONE);
							}
							freeResources();
						}
					});
			    		
				}
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationStart(Animation animation)  { }
		    });
			
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(mSlide);
			
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}

	/**
	 * Exit animations chosen in hide. Only DEFAULT frees the window synchronously.
	 */
	public enum AnimationEnd {
		DEFAULT, TO_LEFT, TO_RIGHT, TO_TOP, TO_BOTTOM, FADE_OUT
	}
	
	/**
	 * Entry animations chosen in show. Only DEFAULT skips the posted UI-thread runnable.
	 */
	public enum AnimationStart {
		DEFAULT, FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM, FADE_IN
	}
}
