/*
 * Lays out child widgets in a grid of rows, each row with its own cell count. onReset places cells
 * relative to the group's origin: rows with span zero or more share the height left after fixed
 * rows in proportion to span, negative-span rows take their tallest cell's height, and widths
 * follow the same rule using weights. paint moves and clips each child into absolute space only
 * for the call, and enter, exit, reset and update pass down to Screen children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LayoutGroup extends Screen
{
	public Widget[][] cells;
	public int[][] weights;
	public int[][] flags;
	public int[] spans;
	public int rows;
	public Rect savedBounds;
	public Rect tempBounds;


	public LayoutGroup(int rows)
	{
		tempBounds = new Rect(0, 0, 0, 0);
		allocate(rows);
	}


	private void allocate(int rows)
	{
		this.rows = rows;
		cells = new Widget[rows][];
		weights = new int[rows][];
		flags = new int[rows][];
		spans = new int[rows];
	}


	/**
	 * Every cell starts with weight 1 and flags 0; a negative span makes the row as tall as its
	 * tallest cell.
	 */
	public final void initRow(final int row, final int cols, final int span)
	{
		spans[row] = span;
		weights[row] = new int[cols];
		for(int i = 0; i < cols; i++) weights[row][i] = 1;
		flags[row] = new int[cols];
		cells[row] = new Widget[cols];
	}


	public final void setRowHeight(final int row, final int span, final int align)
	{
		spans[row] = span;
	}


	/**
	 * A negative weight gives the cell its own width; flag bit 1 centres it horizontally and bit 2
	 * vertically instead of stretching it to the cell.
	 */
	public final void setCell(final int row, final int col, final Widget c, final int weight, final int walign)
	{
		weights[row][col] = weight;
		flags[row][col] = walign;
		cells[row][col] = c;
	}


	public void onEnter()
	{
		onReset();
	}


	public final void onExit()
	{
		for(int i = 0; i < rows; i++)
		{
			Widget x;
			Screen e;
			if(cells[i] == null) continue;
			for(int c = 0; c < cells[i].length; c++)
			{
				if(cells[i][c] != null)
				{
					if((x = cells[i][c]) instanceof Screen)
					{
						e = (Screen)x;
						e.onExit();
					}
				}
			}
		}
	}


	public void onReset()
	{
		try
		{
		int i;
		int totalSpan = 0;
		for(int r = 0; r < rows; r++)
		{
			if(spans[r] >= 0) totalSpan += spans[r];
		}

		int[] rowY = new int[rows];
		int[] rowHeight = new int[rows];
		int totalWeight = 0;
		int rowH;
		int available = 0;
		int fixedHeight = 0;
		available = bounds.height;
		// Updating each cell first leaves its natural size in its bounds, which both the fixed-row
		// heights and the fixed-width cells read.
		for(int r = 0; r < rows; r++)
		{
			rowH = 0;
			if(cells[r] != null)
			{
				for(int c = 0; c < cells[r].length; c++)
				{
					if(cells[r][c] != null)
					try
					{
						cells[r][c].update();
						rowH = FixedMath.max(rowH, cells[r][c].bounds.height);
					}
					catch(Exception e) {}
				}
			}
			if(spans[r] < 0) fixedHeight += rowH;
		}

		int space;
		// With no spare height or no spanned rows, rows are not stretched, the group shrinks to
		// the fixed rows' total, and totalSpan becomes 1 so the divisions stay defined.
		if((space = available - fixedHeight) == 0 || totalSpan == 0)
		{
			space = 0;
			bounds.height = (short)fixedHeight;
			totalSpan = 1;
		}
		int spanPos = 0;
		int fixedY = 0;
		for(int r = 0; r < rows; r++)
		{
			// Example: height 100, a fixed row 20 tall, then spans 1 and 3 give space 80 over
			// totalSpan 4, so rows start at 0, 20 and 40 with heights 20, 20 and 60.
			rowY[r] = fixedY + spanPos * space / totalSpan;
			if(spans[r] >= 0)
			{
				spanPos += spans[r];
			}
			else
			{
				rowH = 0;
				if(cells[r] != null)
				{
					for(int c = 0; c < cells[r].length; c++)
					{
						rowH = cells[r][c] == null ? rowH : FixedMath.max(rowH, cells[r][c].bounds.height);
					}
				}
				fixedY += rowH;
			}
			rowHeight[r] = fixedY + spanPos * space / totalSpan - rowY[r];
		}

		int w = 0;
		for(int r = 0; r < rows; r++)
		{
			if(weights[r] == null) continue;

			int wpos = 0;
			int fixedWidth = 0;
			totalWeight = 0;

			int spareWidth;
			available = bounds.width;
			for(i = 0; i < weights[r].length; i++)
			{
				if(weights[r][i] >= 0)
				{
					totalWeight += weights[r][i];
				}
				else
				{
					fixedWidth += cells[r][i].bounds.width;
				}
			}

			// Without spare width or weighted cells the row keeps its fixed widths, and w tracks
			// the widest such row, which becomes the group's width at the end.
			if((spareWidth = available - fixedWidth) != 0 && totalWeight != 0)
			{
				w = bounds.width;
			}
			else
			{
				spareWidth = 0;
				w = FixedMath.max(w, fixedWidth);
				totalWeight = 1;
			}

			try
			{
				int fixedX = 0;

				for(i = 0; i < weights[r].length; i++)
				{
					Widget c;
					if((c = cells[r][i]) == null)
					{
						// An empty cell still takes its share of the weight.
						wpos += weights[r][i];
						continue;
					}
					// Example: width 100 and weights 1, -1, 1 with a 20-wide fixed cell give spare
					// 80 over weight 2, placing cells at 0, 40 and 60 with widths 40, 20 and 40.
					int cX = wpos * spareWidth / totalWeight + fixedX;
					int cY = rowY[r];
					if(weights[r][i] >= 0)
					{
						wpos += weights[r][i];
					}
					else
					{
						fixedX += c.bounds.width;
					}
					int cW = wpos * spareWidth / totalWeight + fixedX - cX;
					int cH = rowHeight[r];

					if((flags[r][i] & 2) != 0)
					{
						if(cH - c.bounds.height > 0) c.bounds.originY = (short)(cY + (cH - c.bounds.height) / 2);
						else
						{
							c.bounds.originY = (short)cY;
							c.bounds.height = (short)cH;
						}
					}
					else
					{
						c.bounds.originY = (short)cY;
						c.bounds.height = (short)cH;
					}
					if((flags[r][i] & 1) != 0)
					{
						if(cW - c.bounds.width > 0) c.bounds.originX = (short)(cX + (cW - c.bounds.width) / 2);
						else c.bounds.originX = (short)cX;
					}
					else
					{
						c.bounds.originX = (short)cX;
						c.bounds.width = (short)cW;
					}
					// Nested screens lay themselves out only after their own bounds are set here.
					if(c instanceof Screen)
					{
						Screen e;
						(e = (Screen)c).onReset();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(w != 0) bounds.width = (short)w;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public final void paint(Graphics g)
	{
		for(int r = 0; r < rows; r++)
		{
			if(cells[r] == null || spans[r] == 0) continue;
			for(int i = 0; i < cells[r].length; i++)
			{
				Widget c = cells[r][i];
				try
				{
					if(c == null) continue;
					// The child's bounds are swapped for an absolute rectangle cut at the group's
					// right and bottom edges, then restored even if painting throws; tempBounds is
					// reused for every child.
					savedBounds = c.bounds;			
	
					tempBounds.originX = (short)(bounds.originX + c.bounds.originX);
					tempBounds.originY = (short)(bounds.originY + c.bounds.originY);
	
					tempBounds.width = (short)(FixedMath.min(tempBounds.originX + c.bounds.width, bounds.originX + bounds.width) - tempBounds.originX);
					tempBounds.height = (short)(FixedMath.min(tempBounds.originY + c.bounds.height, bounds.originY + bounds.height) - tempBounds.originY);

					if(tempBounds.width > 0 && tempBounds.height > 0)
					{
						c.bounds = tempBounds;
						c.paint(g);
					}
					c.bounds = savedBounds;
				}
				catch(Exception e)
				{
					c.bounds = savedBounds;
					e.printStackTrace();
				}
			}
		}
	}


	public void onUpdate()
	{
		for(int r = 0; r < rows; r++)
		{
			Widget x;
			Screen e;
			if(cells[r] == null) continue;
			for(int c = 0; c < cells[r].length; c++)
			{
				if((x = cells[r][c]) == null || !(x instanceof Screen)) continue;
				e = (Screen)x;
				e.onUpdate();
			}
		}
	}
}
