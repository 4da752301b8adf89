package gui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose level is the progress, from 0 (empty) to 10000 (full). Its image is a clip
 * drawable, so setImageLevel shows that part of the bar.
 */
public class ProgressBar extends ImageView {

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
