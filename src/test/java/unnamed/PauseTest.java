/*
 * Hides the game canvas behind a Form, as a call would, then shows it again. It checks that the
 * game comes back paused, stays paused on 8 and the left soft key, and resumes on 5.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

	@Test
	public void hiddenAndShownAgainPausesUntilFiveIsPressed() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		// Kept so the same canvas can be put back on the display.
		GameView game = GameView.current;
		Application.display.setCurrent(new Form("call"));
		GameDriver.waitFor("the game to be hidden", () -> Application.paused);
		Application.display.setCurrent(game);
		GameDriver.waitFor("the pause overlay", () -> GameView.paused);

		GameDriver.press(Canvas.KEY_NUM8);
		GameDriver.press(GameDriver.LSK);
		assertTrue("other keys leave it paused", GameView.paused);
		GameDriver.press(Canvas.KEY_NUM5);
		assertFalse(GameView.paused);
		GameDriver.waitForScreen(MainMenu.mainMenu);
	}
}
