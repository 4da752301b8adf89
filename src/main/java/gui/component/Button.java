/*
 * A TextView that acts as a button, with a pressed look and a click debounce. A color string
 * chooses one of four drawable sets, and the selected flag chooses the pressed or inactive image
 * from it. Both the touch listener and the view's own click callback can call the stored listener.
 * They share lastClick, so within 200 ms only the first one fires. setOnClickListener is
 * overridden to store the listener rather than register it with the view.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.Window;

public class Button extends TextView {

	private OnClickListener listener;
	private boolean selected = false;
	/**
	 * Only green, red, blue and black are matched case-insensitively; any other value leaves the
	 * background unchanged.
	 */
	private String color = "green";

	/**
	 * Zero lets the first click pass the 200 ms check.
	 */
	private long lastClick = 0;

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * This path skips initView, so it applies no font, style, gravity or touch handling.
	 */
	public Button(Context context) {
		super(context);
	}

	private void checkStyle() {

		if (selected) {

			setTextColor(Color.WHITE);
			setShadowLayer(3, 3, 3, Color.GRAY);

			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_pressed);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_pressed);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_pressed);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_pressed);
			}

		} else {

			setTextColor(Color.WHITE);
			// A semi-transparent black shadow when not pressed, against solid gray when pressed.
			setShadowLayer(3, 3, 3, 0x88000000);

			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_inactive);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_inactive);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_inactive);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_inactive);
			}

		}

	}

	private void initView(Context context, AttributeSet attrs) {

		// A buttonColor attribute in the layout overrides the default green; the typed array is
		// recycled right after the read.
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.Button);
		String buttonColor = styledAttrs.getString(R.styleable.Button_buttonColor);
		if (buttonColor != null)
			color = buttonColor;
		styledAttrs.recycle();

		Window.setCustomFont(this);
		checkStyle();

		setGravity(Gravity.CENTER);

		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setSelected(true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setSelected(false);

					long now = System.currentTimeMillis();
					long diff = now - lastClick;

					// Ignore clicks that follow the previous one within 200 ms
					if (diff >= 200) {
						lastClick = now;

						if (listener != null)
							listener.onClick(v);
					}

				}

				// Returning false lets the view's own click handling run too; the shared lastClick
				// check stops a double fire. An UP at 1000 ms fires and stores 1000; the click
				// callback at 1005 ms sees 5 and skips.
				return false;
			}
		});

		// super is needed because this class's own setOnClickListener only stores the listener.
		super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				long now = System.currentTimeMillis();
				long diff = now - lastClick;

				if (diff >= 200) {
					lastClick = now;

					setSelected(false);

					if (listener != null)
						listener.onClick(v);
				}

			}
		});

	}

	@Override
	public void setSelected(boolean selected) {

		// Restyles and redraws only when the state really changes.
		if (this.selected != selected) {
			this.selected = selected;

			super.setSelected(selected);

			checkStyle();
			invalidate();
		}

	}

	public void setColor(String color) {

		if (this.color.equals(color) == false) {
			this.color = color;

			checkStyle();
			invalidate();
		}

	}

	@Override
	public void setOnClickListener(OnClickListener listener) {

		this.listener = listener;

	}

}
