package unnamed;

public interface SelectionListener
{
	public void onItemEvent(Screen src, OffsetNode item);
	public void onToggle(Screen src, boolean on);
}
