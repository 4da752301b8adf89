/*
 * Shows a progress bar over a StaticUnit, with an icon on the bar and a row of per-character glyph
 * sprites for text. Each holder overrides its getters to work out its position from the unit on
 * every call, so the group follows the unit without any updates being pushed. setValue renders a
 * bar image once for each icon and score pair by drawing an inflated Android view into a bitmap.
 * These images are kept in a static map that every Progressbar shares. A single visible flag
 * controls all the holders at once.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;

import objects.SpriteHolder;
import objects.StaticUnit;

public class Progressbar
{
	private String identifier="";
	private static HashMap<String, BitmapSprite> sprites;
	private SpriteHolder progressBar;
	private SpriteHolder icon;
	private ArrayList<SpriteHolder> numbers;
	private String text="";
	private int totalWidth=0;
	private boolean visible=true;
	
	public Progressbar(final StaticUnit unit)
	{
		if (Progressbar.sprites==null) Progressbar.sprites=new HashMap<String, BitmapSprite>();
		
		final Progressbar bar=this;
		
		// Centered horizontally over the unit, with its vertical center on the unit's top edge,
		// and one step above the unit in both z orders.
		progressBar=new SpriteHolder()
		{
			@Override
			public int getX()
			{
				return unit.getX()+((unit.getWidth()/2)-(this.getWidth()/2));
			}
			
			@Override
			public int getY()
			{
				return unit.getY()-(this.getHeight()/2);
			}
			
			@Override
			public int getZindex()
			{
				return unit.getZindex()+1;
			}
			
			@Override
			public int getZpriority()
			{
				return unit.getZpriority()+1;
			}
			
			@Override
			public boolean isVisible()
			{
				return bar.visible;
			}
		};
		
		// Shares the bar's top-left corner and draws one step above the bar.
		icon=new SpriteHolder()
		{
			@Override
			public int getX()
			{
				return progressBar.getX();
			}
			
			@Override
			public int getY()
			{
				return progressBar.getY();
			}
			
			@Override
			public int getZindex()
			{
				return progressBar.getZindex()+1;
			}
			
			@Override
			public int getZpriority()
			{
				return progressBar.getZpriority()+1;
			}
			
			@Override
			public boolean isVisible()
			{
				return bar.visible;
			}
		};
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	public void setText(String s)
	{
		// The list of glyph holders only grows. Holders beyond the current text length hide
		// themselves through Number.isVisible.
		if (numbers==null) numbers=new ArrayList<SpriteHolder>();
		
		// Hides the digits and clears the current text.
		if (s==null || s.trim().equals(""))
		{
			for (SpriteHolder number : numbers)
			{
				number.setVisible(false);
			}
			text="";
			return;
		}
		
		// Unchanged text is skipped, so repeated calls with the same string create no sprites.
		if (!text.equals(s))
		{
			text=s;
			// Each character is assumed to take 8 pixels, matching the 8-pixel step in
			// Number.getX.
			totalWidth=(s.length()*8);
			
			for (int i=0; i<s.length(); i++)
			{
				String character=s.substring(i,i+1);
				// ':' cannot be used directly in the glyph file name, so it maps to
				// images/colon.png. Every other character maps to images/<char>.png.
				if (character.equals(":")) character="colon";
				
				if (numbers.size()<i+1) numbers.add(new Number(this, i));
				
				numbers.get(i).setSprite(Image.fromCache("images/"+character+".png"));
			}
		}
	}
	
	public void setValue(Image icon, int score)
	{
		// rounded down to steps of 4 so fewer bar images are cached
		score=Math.max(0, Math.min(100, score-(score%4)));
		// The key combines the icon path and the rounded score, for example
		// "/icon_images/icon_xp.png_56".
		String id="/icon_"+icon.getAssetPath()+"_"+score;
		if (identifier==null || !identifier.equals(id) || progressBar==null || this.icon==null)
		{
			identifier=id;
			this.icon.setSprite(icon);
			
			if (!sprites.containsKey(identifier))
			{
				// If the layout cannot be inflated, the method returns with the identifier and
				// icon already updated but the bar sprite unchanged.
				View view=GameActivity.instance.inflate("object_progressbar");
				if (view==null) return;
				
				ProgressBar bar=(ProgressBar)GameActivity.instance.findViewByName(view, "progressbar");
				bar.setMax(100);
				bar.setProgress(score);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// UNSPECIFIED specs let the view report its natural size. That size then sets the
				// bitmap dimensions and the layout bounds.
				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				Bitmap bitmap=F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
				Canvas c=new Canvas(bitmap);
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				view.draw(c);
				
				sprites.put(identifier, new BitmapSprite(bitmap, identifier, false));
			}
			
			progressBar.setSprite(sprites.get(identifier));
		}
	}
	
	public void setVisible(boolean value)
	{
		this.visible=value;
	}
	
	/**
	 * One glyph holder per character position in the text, placed relative to the owning bar.
	 */
	public static class Number extends SpriteHolder
	{	
		private int index=0;
		private Progressbar bar;
		
		public Number(Progressbar bar, int index)
		{
			this.bar=bar;
			this.index=index;
		}
		
		@Override
		public int getX()
		{
			// Centers the text over the bar, shifted right by half the icon width. For example,
			// bar x 100, bar width 80, icon width 20 and "12:5" (totalWidth 32) give 100+10+40-16
			// = 134 for index 0 and 158 for index 3.
			return bar.progressBar.getX()+(bar.icon.getWidth()/2)+(bar.progressBar.getWidth()/2)-(bar.totalWidth/2)+(index*8);
		}
		
		@Override
		public int getY()
		{
			// The glyph's top sits 8 pixels above the bar's vertical center.
			return bar.progressBar.getY()+(bar.progressBar.getHeight()/2)-8;
		}
		
		@Override
		public int getZindex()
		{
			return bar.progressBar.getZindex()+1;
		}
		
		@Override
		public int getZpriority()
		{
			return bar.progressBar.getZpriority()+1;
		}
		
		@Override
		public boolean isVisible()
		{
			// Positions past the end of the current text stay hidden even while the bar is
			// visible.
			if (index >= bar.text.length()) return false;
			return bar.visible;
		}
	}
}
