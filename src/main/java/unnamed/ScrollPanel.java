/*
 * A one-row LayoutGroup pairing a LayoutContainer with a 4-wide ProgressBar that tracks the
 * container's scroll position.
 */
package unnamed;

public final class ScrollPanel extends LayoutGroup
{
	public LayoutContainer header;
	public ProgressBar scrollbar;
	
	
	public ScrollPanel()
	{
		super(1);
		header = new LayoutContainer();
		scrollbar = new ProgressBar(2);
		
		super.initRow(0, 2, -1);
		super.setCell(0, 0, header, 1, 0);
		super.setCell(0, 1, scrollbar, -1, 0);
	}
	
	
	/**
	 * The header is laid out at full size first so its content height can set the bar's range,
	 * then laid out again at the width the row gives it.
	 */
	public final void onReset()
	{
		header.bounds.width = bounds.width;
		header.bounds.height = bounds.height;
		header.onReset();
		
		scrollbar.bounds.width = 4;
		scrollbar.bounds.height = bounds.height;
		scrollbar.span = bounds.height;
		scrollbar.maxValue = header.contentBounds.height;
		super.onReset();
		header.onReset();
	}
	
	
	public final void onEnter()
	{
		super.onEnter();
		scrollbar.setValue(-header.scrollY);
	}
	
	
	public final void onUpdate()
	{
		super.onUpdate();
		scrollbar.setValue(-header.scrollY);
		// Weight 0 collapses the bar to zero width while it is not dirty; -1 restores its fixed
		// width.
		if(!scrollbar.dirty && weights[0][1] != 0)
		{
			weights[0][1] = 0;
			onReset();
		}
		else if(scrollbar.dirty && weights[0][1] == 0)
		{
			weights[0][1] = -1;
			onReset();
		}
	}
}
