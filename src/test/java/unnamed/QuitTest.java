/*
 * Checks the quit confirmation: the right soft key returns to the main menu, and the left soft key
 * closes the MIDlet. Record 1 of the frontEnd record store must then exist and hold data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitAsksNoReturnsYesClosesAndSaves() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.select(MainMenu.mainMenu, "QUIT");
		GameDriver.waitForDialog();
		assertEquals("ARE YOU SURE YOU WANT TO QUIT?", GameDriver.dialogText());
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);

		GameDriver.select(MainMenu.mainMenu, "QUIT");
		GameDriver.waitForDialog();
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitFor("the MIDlet to close", () -> Application.instance == null);
		// With createIfNecessary false, opening throws if the store was never written, so the test
		// fails when nothing was saved.
		RecordStore store = RecordStore.openRecordStore("frontEnd", false);
		assertNotNull(store.getRecord(1));
		assertTrue(store.getRecordSize(1) > 0);
	}
}
