/*
 * Lays out a fixed grid of SpriteHolders around a center point on the screen. The caller sizes the
 * grid in the constructor, fills every cell with setSpriteHolder, optionally sets alignment and a
 * center, and then calls updateSpriteHolders. That call measures each row and column, adds any
 * stretch space the Type allows, and places every sprite through setLocation. When no center is
 * set, the first update stores the screen center, and later updates reuse it.
 */
package drawables;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.util.ArrayList;

import objects.SpriteHolder;

public class TableLayout
{
	public enum Type { AUTO, STRETCH, STRETCH_HORIZONTAL, STRETCH_VERTICAL }
	public enum Align { LEFT, CENTER, RIGHT }
	public enum VAlign { TOP, MIDDLE, BOTTOM }
	private ArrayList<ArrayList<SpriteHolder>> table;
	private Type type;
	private int margin=0;
	private int padding=0;
	private int rows=0;
	private int columns=0;
	private Integer center_x=null;
	private Integer center_y=null;
	private Align cellAlign=Align.CENTER;
	private VAlign cellVAlign=VAlign.MIDDLE;
	
	public TableLayout(int rows, int columns, int margin, int padding)
	{
		this(rows, columns, margin, padding, Type.AUTO);
	}
	
	public TableLayout(int rows, int columns, int margin, int padding, Type type)
	{
		this.rows=rows;
		this.columns=columns;
		this.margin=margin;
		this.padding=padding;
		this.type=type;
		// Cells start as null so setSpriteHolder can use List.set with any in-range row and
		// column. Each cell must hold a sprite before updateSpriteHolders, because that method
		// reads every cell's size.
		table=new ArrayList<ArrayList<SpriteHolder>>();
		for (int i=0; i<rows; i++)
		{
			ArrayList<SpriteHolder> row=new ArrayList<SpriteHolder>();
			for (int j=0; j<columns; j++)
			{
				row.add(null);
			}
			table.add(row);
		}
	}
	
	public void setCellAlign(Align alignment)
	{
		this.cellAlign=alignment;
	}
	
	public void setCellVAlign(VAlign alignment)
	{
		this.cellVAlign=alignment;
	}
	
	public void setCenterLocationOnViewport(int x, int y)
	{
		center_x=x;
		center_y=y;
	}
	
	public void setSpriteHolder(SpriteHolder sprite, int row, int column)
	{
		table.get(row).set(column, sprite);
	}
	
	public void updateSpriteHolders()
	{
		// First pass: each row is as tall as its tallest sprite, and each column is as wide as its
		// widest sprite.
		int rows_height[]=new int[rows];
		int columns_width[]=new int[columns];
		
		for (int j=0; j<rows; j++)
		{
			for (int i=0; i<columns; i++)
			{
				SpriteHolder sprite=table.get(j).get(i);
				rows_height[j]=Math.max(sprite.getHeight(), rows_height[j]);
				columns_width[i]=Math.max(sprite.getWidth(), columns_width[i]);
			}
		}
		
		// Padding is counted once per gap, including the two outer edges. For example, columns 50
		// and 30 wide with padding 5 give 80+15 = 95.
		int totalWidth=F.sum(columns_width)+((columns+1)*padding);
		int totalHeight=F.sum(rows_height)+((rows+1)*padding);
		
		int screenWidth=MetaData.getScreenWidthPixels(GameActivity.instance);
		int screenHeight=MetaData.getScreenHeightPixels(GameActivity.instance);
		int availableWidth=screenWidth-(margin*2);
		int availableHeight=screenHeight-(margin*2);
		// STRETCH and the matching single-axis type add extra space. AUTO adds none.
		int extraWidth=((type!=Type.STRETCH_HORIZONTAL && type!=Type.STRETCH) ? 0 : availableWidth-totalWidth);
		int extraHeight=((type!=Type.STRETCH_VERTICAL && type!=Type.STRETCH) ? 0 : availableHeight-totalHeight);
		
		// These assignments persist, so the center is fixed at the screen size seen on the first
		// update.
		if (center_x==null) center_x=(screenWidth/2);
		if (center_y==null) center_y=(screenHeight/2);
		
		int row_y=margin;
		for (int j=0; j<rows; j++)
		{
			int col_x=margin;
			int row_height=rows_height[j];
			// Extra space is shared in proportion to size. With extraHeight 100, a 40-pixel row
			// and totalHeight 200, the row grows by 20.
			if (extraHeight>0) row_height+=((extraHeight*row_height)/totalHeight);
			for (int i=0; i<columns; i++)
			{
				SpriteHolder sprite=table.get(j).get(i);
				int col_width=columns_width[i];
				
				if (extraWidth>0) col_width+=((extraWidth*col_width)/totalWidth);
				
				// The cell's offset is measured from the table's left edge, which is placed half
				// the table width left of center_x.
				int spriteX=center_x+col_x-(totalWidth/2);
				int spriteY=center_y+row_y-(totalHeight/2);
				
				// LEFT and RIGHT inset the sprite by padding, and CENTER splits the free width
				// evenly.
				if (cellAlign==Align.LEFT) spriteX+=padding;
				else if (cellAlign==Align.CENTER) spriteX+=(col_width-sprite.getWidth())/2;
				else if (cellAlign==Align.RIGHT) spriteX+=col_width-sprite.getWidth()-padding;
				
				if (cellVAlign==VAlign.TOP) spriteY+=padding;
				else if (cellVAlign==VAlign.MIDDLE) spriteY+=(row_height-sprite.getHeight())/2;
				else if (cellVAlign==VAlign.BOTTOM) spriteY+=row_height-sprite.getHeight()-padding;
				
				sprite.setLocation(spriteX, spriteY);
				
				col_x+=col_width;
			}
			row_y+=row_height;
		}
	}
}
