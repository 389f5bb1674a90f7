/*
 * Starts the game, opens ABOUT from the main menu and checks that its header text contains V
 * followed by the game.version system property.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AboutTest {

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.select(MainMenu.mainMenu, "ABOUT");
		ScrollPanel about = GameDriver.waitForScrollPanel();
		String text = GameDriver.text(about.header);
		assertTrue(text, text.indexOf("V" + System.getProperty("game.version")) != -1);
	}
}
