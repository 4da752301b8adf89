package gui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A scrolling view whose items come from an adapter. A click on an item goes to the listener with
 * the item's adapter position.
 */
public abstract class TwoWayAdapterView extends HorizontalScrollView {

	public interface OnItemClickListener {
		public void onItemClick(TwoWayAdapterView parent, View view, int position, long id);
	}

	private OnItemClickListener listener;

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false when no listener is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (listener == null) {
			return false;
		}
		listener.onItemClick(this, view, position, id);
		return true;
	}

	/**
	 * null removes the listener.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
