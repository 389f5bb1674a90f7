/*
 * A vertical menu of OffsetNode items with one selected index. The index moves with wrap-around
 * past hidden or unselectable items, giving up after twice the item count in steps. onReset
 * spreads the visible items down the menu's bounds in absolute coordinates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuList extends Screen
{
	public Vector items;
	public int selectedIndex;
	public int alignFlags;


	public MenuList()
	{
		selectedIndex = 0;
		alignFlags = LayoutContainer.ALIGN_H;

		items = new Vector();
	}


	public final void addItem(final OffsetNode item)
	{
		items.addElement(item);
		item.owner = this;
	}


	public final void selectPrevious()
	{
		OffsetNode n;
		// The guard ends the loop when no item qualifies, leaving the index wherever it stopped.
		int turnGuard = items.size() * 2;
		do
		{
			selectedIndex--;
			int limit = items.size() - 1;
			// These loops wrap the index into 0..size-1, so stepping back from 0 in a list of 4
			// lands on 3.
			while(selectedIndex < 0)
			{
				selectedIndex += limit + 1;
			}
			while(selectedIndex > limit)
			{
				selectedIndex -= limit + 1;
			}
			n = (OffsetNode)items.elementAt(selectedIndex);
		} while(--turnGuard > 0 && (!n.selectable || n.hidden));
	}


	public final void selectNext()
	{
		int turnGuard = items.size() * 2;
		OffsetNode n;
		do
		{
			selectedIndex++;
			int limit = items.size() - 1;
			while(selectedIndex < 0)
			{
				selectedIndex += limit + 1;
			}
			while(selectedIndex > limit)
			{
				selectedIndex -= limit + 1;
			}
			n = (OffsetNode)items.elementAt(selectedIndex);
		} while(--turnGuard > 0 && (!n.selectable || n.hidden));
	}


	private void activateSelected()
	{
		OffsetNode e = (OffsetNode)items.elementAt(selectedIndex);
		e.activate();
	}


	public final void onEnter()
	{
		OffsetNode n;
		// Stepping back first lets the loop test the current index itself, so entry keeps the
		// selection if it qualifies and otherwise moves on to the next item that does.
		selectedIndex--;
		int turnGuard = items.size() * 2;
		do
		{
			selectedIndex++;
			int limit = items.size() - 1;
			while(selectedIndex < 0)
			{
				selectedIndex += limit + 1;
			}
			while(selectedIndex > limit)
			{
				selectedIndex -= limit + 1;
			}
			n = (OffsetNode)items.elementAt(selectedIndex);
		} while(--turnGuard > 0 && (!n.selectable || n.hidden));
		
		for(int i = 0; i < items.size(); i++)
		{
			OffsetNode e = (OffsetNode)items.elementAt(i);
			e.update();
		}
		onReset();
	}


	public final void onExit()
	{
	}


	public final void onReset()
	{
		OffsetNode e;
		int maxHeight = bounds.height;
		int len = items.size();
		int sum = 0;
		int line = 0;
		short maxWidth = 0;
		
		for(int i = 0; i < len; i++)
		{
			e = (OffsetNode)items.elementAt(i);
			if(e.hidden) continue;
			sum += e.bounds.height;
			if(e.bounds.width > maxWidth) maxWidth = e.bounds.width;
			line++;
		}

		// The gap is the leftover height split over one more gap than there are visible items,
		// capped at mapY(20): height 100 with three 20-high items gives 40/4 = 10, so the items
		// start at 10, 40 and 70.
		int spacing = FixedMath.min(GameView.mapY(20), (maxHeight - sum) / (line + 1));
		int y = spacing;

		for(int i = 0; i < len; i++)
		{			
			e = (OffsetNode)items.elementAt(i);
			if(e.hidden) continue;

			Rect b = e.bounds;

			if((alignFlags & LayoutContainer.ALIGN_H) != 0) b.originX = (short)(bounds.originX + (bounds.width - b.width) / 2);
			else if((alignFlags & LayoutContainer.ALIGN_RIGHT) != 0) b.originX = (short)(bounds.originX + (bounds.width - b.width));
			else b.originX = (short)(bounds.originX + (bounds.width - maxWidth) / 2);
			
			b.originY = (short)(bounds.originY + y);
			y += b.height + spacing;
		}
	}


	public final void paint(Graphics g)
	{
		int len = items.size();
		for(int i = 0; i < len; i++)
		{
			OffsetNode e = (OffsetNode)items.elementAt(i);
			if(!e.hidden) e.paint(g);
		}
	}


	public final void onUpdate()
	{
		// Only one action runs per update, tested in this order.
		if(isKeyPressed(1))
		{
			selectPrevious();
		}
		else if(isKeyPressed(8))
		{
			selectNext();
		}
		else if(isKeyPressed(32768))
		{
			activateSelected();
		}
	}
}
