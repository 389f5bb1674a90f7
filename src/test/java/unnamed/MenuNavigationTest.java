/*
 * On the main menu, checks that 8 moves the cursor down and 2 moves it up, wrapping from the first
 * item to the last. It also checks that the right soft key returns from RECORDS.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuNavigationTest {

	@Test
	public void upDownMoveTheCursorSelectOpensBackReturns() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		MenuList menu = MainMenu.mainMenu;
		assertEquals("START", GameDriver.label((OffsetNode) menu.items.elementAt(menu.selectedIndex)));
		GameDriver.press(Canvas.KEY_NUM8);
		assertEquals("RECORDS", GameDriver.label((OffsetNode) menu.items.elementAt(menu.selectedIndex)));
		// From RECORDS, one press reaches START and the second wraps to QUIT.
		GameDriver.press(Canvas.KEY_NUM2);
		GameDriver.press(Canvas.KEY_NUM2);
		assertEquals("wraps to the last item", "QUIT", GameDriver.label((OffsetNode) menu.items.elementAt(menu.selectedIndex)));

		GameDriver.open(menu, "RECORDS", MainMenu.recordsMenu);
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
	}
}
