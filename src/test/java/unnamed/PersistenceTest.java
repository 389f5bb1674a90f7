/*
 * Unlocks every level through the options cheat and puts ACE at the top of group 4 with 5000. It
 * then quits through the confirm dialog and restarts. After the restart it checks that the
 * unlocks, levelsNormal left false and the new top entry were loaded back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PersistenceTest {

	@Test
	public void unlocksAndHiScoresAreBackAfterARestart() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_STAR);
		GameDriver.open(MainMenu.mainMenu, "OPTIONS", MainMenu.optionsMenu);
		GameDriver.select(MainMenu.optionsMenu, "CHEAT: UNLOCK ALL");
		GameDriver.waitForDialog();
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(MainMenu.optionsMenu);
		// Inserted directly rather than earned in play, so only a save on quit can bring it back.
		GameApp.hiScores.insert(4, 5000, "ACE");
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
		GameDriver.select(MainMenu.mainMenu, "QUIT");
		GameDriver.waitForDialog();
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitFor("the MIDlet to close", () -> Application.instance == null);

		// Clears the unlocks held in memory, so the check after restart depends on stored data
		// alone.
		MainMenu.resetLevelUnlocks();
		GameDriver.restart();
		assertTrue(MainMenu.isLevelUnlocked(0, 5));
		assertFalse(MainMenu.levelsNormal);
		assertEquals("ACE", GameApp.hiScores.nameAt(4, 0));
		assertEquals(5000, GameApp.hiScores.valueAt(4, 0));
		// MATT is expected at place 1, pushed down by the insert.
		assertEquals("MATT", GameApp.hiScores.nameAt(4, 1));
	}
}
