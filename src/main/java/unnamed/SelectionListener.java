/*
 * Callbacks for item events from a screen and for pushing a new screen.
 */
package unnamed;

public interface SelectionListener
{
	public void onItemEvent(Screen src, OffsetNode item);
	public void pushScreen(Screen screen, boolean animated);
}
