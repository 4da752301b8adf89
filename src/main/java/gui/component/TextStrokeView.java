/*
 * A TextView with the custom font and a black glow shadow. When strikeThrough is set, it draws a
 * red strike image over the text, scaled to the measured view size after the normal text drawing.
 */
package gui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import gui.Window;

import managers.ResourceManager;

public class TextStrokeView extends TextView {

	private boolean strikeThrough = false;

	public TextStrokeView(Context context) {
		super(context);
		initView(context);
	}

	public TextStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TextStrokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		setShadowLayer(3, 0, 0, Color.BLACK);
		Window.setCustomFont(this);

	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (strikeThrough) {

			Bitmap b = ResourceManager.getBitmapUnscaled("images/red_strike.png");
			// A new scaled bitmap is created on each draw while the strike is on; the lint
			// annotation suppresses the warning about allocating in onDraw.
			b = Bitmap.createScaledBitmap(b, getMeasuredWidth(), getMeasuredHeight(), true);

			canvas.drawBitmap(b, 0, 0, null);
		}

	}

	/**
	 * Nothing is invalidated here, so the change shows at the next redraw.
	 */
	public void setStrikeThrough(boolean value) {
		strikeThrough = value;
	}

}
