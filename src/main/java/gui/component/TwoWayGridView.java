package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.soldarix.cigbasis.R;

/**
 * A grid of numRows rows that scrolls horizontally. The items fill each column from top to bottom,
 * then the next column, e.g. with 2 rows positions 0 and 1 share the first column.
 */
public class TwoWayGridView extends TwoWayAdapterView {

	private int numRows;

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayGridView);
		numRows = Math.max(1, a.getInt(R.styleable.TwoWayGridView_numRows, 1));
		a.recycle();
	}

	/**
	 * Builds a new view for every item, so the grid also recovers after Window.unbindDrawables has
	 * removed its children. null leaves the grid empty.
	 */
	public void setAdapter(final ListAdapter adapter) {
		removeAllViews();
		scrollTo(0, 0);
		if (adapter == null) {
			return;
		}

		LinearLayout columns = new LinearLayout(getContext());
		columns.setOrientation(LinearLayout.HORIZONTAL);
		addView(columns);

		LinearLayout column = null;
		for (int i = 0, n = adapter.getCount(); i < n; i++) {
			if (i % numRows == 0) {
				column = new LinearLayout(getContext());
				column.setOrientation(LinearLayout.VERTICAL);
				columns.addView(column);
			}

			final int position = i;
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			column.addView(item);
		}
	}
}
