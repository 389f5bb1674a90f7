/*
 * Right after launch, the title shows with its background and no menu screen, and pressing 0 opens
 * the main menu with its six items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenTitleThenAnyKeyOpensTheMainMenu() throws Exception {
		GameDriver.start("");
		assertNull("the title shows before any menu", SceneManager.currentScreen);
		assertTrue("title background", SceneManager.instance.backgroundImage != null);
		GameDriver.toMainMenu(Canvas.KEY_NUM0);
		assertEquals("START|RECORDS|OPTIONS|HELP|ABOUT|QUIT|", GameDriver.items(MainMenu.mainMenu));
	}
}
