/*
 * Drives the menus to check that OPTIONS gains two cheat items only after a six-key code is typed
 * on the main menu, that unlocking lists all six levels, and that resetting hi scores leaves only
 * LEVEL 1 under ARCADE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CheatTest {

	@Test
	public void cheatShowsUnlockAllAndReset() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM0);
		GameDriver.open(MainMenu.mainMenu, "OPTIONS", MainMenu.optionsMenu);
		// Before the code is typed, the only shown item is the one labelled OPTIONS.
		assertEquals("no cheats yet", "OPTIONS|", GameDriver.items(MainMenu.optionsMenu));
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);

		// The code is typed on the main menu itself, one press and release per key.
		int[] code = { Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9 };
		for (int i = 0; i < code.length; i++) GameDriver.press(code[i]);
		GameDriver.open(MainMenu.mainMenu, "OPTIONS", MainMenu.optionsMenu);
		assertEquals("OPTIONS|CHEAT: UNLOCK ALL|CHEAT: RESET HISCORES|", GameDriver.items(MainMenu.optionsMenu));

		GameDriver.select(MainMenu.optionsMenu, "CHEAT: UNLOCK ALL");
		GameDriver.waitForDialog();
		// LSK confirms the dialog, which returns to the options menu.
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(MainMenu.optionsMenu);
		assertEquals("ARCADE|LEVEL 1|LEVEL 2|LEVEL 3|LEVEL 4|LEVEL 5|LEVEL 6|", levelList());

		GameDriver.select(MainMenu.optionsMenu, "CHEAT: RESET HISCORES");
		GameDriver.waitForDialog();
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(MainMenu.optionsMenu);
		// The reset also removes the unlocked levels, back to LEVEL 1 alone.
		assertEquals("ARCADE|LEVEL 1|", levelList());
	}

	/**
	 * Reads the level list from the options menu: back to the main menu, then START and ARCADE,
	 * back out twice, and into OPTIONS again so the caller carries on where it was.
	 */
	private static String levelList() throws Exception {
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
		GameDriver.open(MainMenu.mainMenu, "START", MainMenu.arcadeMenu);
		GameDriver.open(MainMenu.arcadeMenu, "ARCADE", MainMenu.levelMenu);
		String levels = GameDriver.items(MainMenu.levelMenu);
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.arcadeMenu);
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
		GameDriver.open(MainMenu.mainMenu, "OPTIONS", MainMenu.optionsMenu);
		return levels;
	}
}
