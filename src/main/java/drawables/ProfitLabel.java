/*
 * Builds one bitmap that shows a resource icon, scaled to 80%, with the profit amount formatted as
 * text to its right in yellow-gradient letters with a black outline. The constructor does all of
 * the drawing, and getBitmap and getIdentifier then return the result. Both Paint objects are
 * static and built lazily by the first non-zero label, so every instance shares them. clear
 * recycles the bitmap and is also called from finalize.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class ProfitLabel
{
	private static final int imageSpace=60;
	private static final int padding=3;
	private static Paint textPaint=null;
	private static Paint outlinePaint=null;
	private Bitmap bitmap;
	private String identifier="";
	
	public ProfitLabel(Image sprite, long profit)
	{
		// With a null sprite the label keeps a null bitmap and an empty identifier.
		if (sprite==null) return;
		// The XP icon gets no label once the player is maxed out, with the same result as a null
		// sprite.
		if (sprite.getAssetPath()!=null && sprite.getAssetPath().equalsIgnoreCase("images/icon_xp.png") && GameActivity.game.isPlayerMaxedOut()) return;
		// For example, "images/icon_xp.png" with profit 5 gives "images_xp.png_(5)".
		identifier=sprite.getAssetPath().replace("/icon", "")+"_("+profit+")";
		
		// A zero profit gives only the scaled icon, with no text or padding.
		if (profit==0)
		{
			bitmap=ResourceManager.getBitmap(sprite.getAssetPath(), 8*sprite.getWidth()/10, 8*sprite.getHeight()/10);
			return;
		}
		
		Bitmap icon=ResourceManager.getBitmap(sprite.getAssetPath(), 8*sprite.getWidth()/10, 8*sprite.getHeight()/10);
		// The font and size are read only when the paint is first created, so later changes to
		// FONT_LABEL_SIZE do not reach existing paints.
		if (ProfitLabel.textPaint==null)
		{
			ProfitLabel.textPaint=new Paint();
			ProfitLabel.textPaint.setColor(Color.YELLOW);
			ProfitLabel.textPaint.setTypeface(ResourceManager.getLabelFont());
			ProfitLabel.textPaint.setTextSize(8*GameActivity.integer("FONT_LABEL_SIZE")/10);
			ProfitLabel.textPaint.setAntiAlias(true);
		}
		if (ProfitLabel.outlinePaint==null)
		{
			ProfitLabel.outlinePaint=new Paint();
			ProfitLabel.outlinePaint.setTypeface(ResourceManager.getLabelFont());
			ProfitLabel.outlinePaint.setTextSize(8*GameActivity.integer("FONT_LABEL_SIZE")/10);
			ProfitLabel.outlinePaint.setAntiAlias(true);
			ProfitLabel.outlinePaint.setColor(Color.BLACK);
			ProfitLabel.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
			ProfitLabel.outlinePaint.setStrokeCap(Paint.Cap.ROUND);
			ProfitLabel.outlinePaint.setStrokeWidth(4f);
			ProfitLabel.outlinePaint.setStyle(Paint.Style.STROKE);
		}
		
		String text=F.numberFormat(profit, false);
		Paint.FontMetrics metrics=ProfitLabel.textPaint.getFontMetrics();
		int text_width=(int)Math.ceil(ProfitLabel.textPaint.measureText(text));
		int text_height=(int)Math.ceil(Math.abs(metrics.ascent)+Math.abs(metrics.descent)+Math.abs(metrics.leading));
		
		// The shader is replaced on every non-zero label because the paint is shared. The gradient
		// runs down the canvas from y=0 to text_height.
		textPaint.setShader(new LinearGradient(0f, 0f, 0f, text_height, Color.argb(255,255,250,45), Color.argb(255,255,170,40), Shader.TileMode.CLAMP));
		
		int image_width=(icon==null ? 0 : icon.getWidth());
		int image_height=(icon==null ? 0 : icon.getHeight());
		// The icon column is at least imageSpace wide. With a 40x32 icon and 50x20 text: width =
		// 60+3+3+50+3 = 119 and height = max(32,20)+6 = 38.
		int total_width=Math.max(imageSpace, image_width)+padding+padding+text_width+padding;
		int total_height=Math.max(image_height, text_height)+padding+padding;
		int x=0;
		int y=0;
		
		bitmap=F.createTransparentImage(total_width, total_height);
		Canvas c=new Canvas(bitmap);
		
		// icon is centered within the image column, text starts right after it
		x=padding+(Math.max(imageSpace, image_width)-image_width)/2;
		// Continuing the example, the icon lands at x = 3+(60-40)/2 = 13 and y = 3+(38-32)/2 = 6,
		// and the text box starts at x = 66, y = 3+(38-20)/2 = 12.
		y=padding+(total_height-image_height==0 ? 0 : (total_height-image_height)/2);
		int text_x=padding+Math.max(imageSpace, image_width)+padding;
		int text_y=padding+(total_height-text_height==0 ? 0 : (total_height-text_height)/2);
		if (icon!=null) c.drawBitmap(icon, x, y, null);
		// The outline is drawn first so the fill covers the inner half of its 4px stroke. The
		// baseline sits |ascent| below the top of the text box.
		c.drawText(text, text_x, text_y+(int)Math.abs(metrics.ascent), ProfitLabel.outlinePaint);
		c.drawText(text, text_x, text_y+(int)Math.abs(metrics.ascent), ProfitLabel.textPaint);
	}
	
	/**
	 * After this, getBitmap returns null.
	 */
	public void clear()
	{
		if (bitmap!=null) bitmap.recycle();
		bitmap=null;
	}
	
	@Override
	public void finalize()
	{
		this.clear();
		try{ super.finalize(); } catch (Throwable t){}
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
}
