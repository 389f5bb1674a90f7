/*
 * Opens HELP and checks that the controls text is taller than its panel, that holding 8 scrolls it
 * down with the scroll bar value equal to minus scrollY, and that holding 2 for two seconds brings
 * it back to the top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest {

	@Test
	public void helpShowsTheControlsScrolledWithUpAndDown() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.select(MainMenu.mainMenu, "HELP");
		ScrollPanel help = GameDriver.waitForScrollPanel();
		assertTrue(GameDriver.text(help.header).indexOf("FIRE: FIRE OR 5.") != -1);
		assertTrue("taller than the panel", help.header.contentBounds.height > help.bounds.height);

		// Held for 400 ms so the scroll runs over several frames.
		GameDriver.hold(Canvas.KEY_NUM8, 400);
		int scrolled = help.header.scrollY;
		assertTrue("scrolled down", scrolled < 0);
		assertEquals("scroll bar follows", -scrolled, help.scrollbar.value);
		GameDriver.hold(Canvas.KEY_NUM2, 2000);
		assertEquals("back at the top", 0, help.header.scrollY);
	}
}
