/*
 * Starts with operator properties and checks that the extra item appears in upper case just before
 * QUIT. Selecting it shows the upper-cased prompt. Accepting passes the URL to the emulator host,
 * and the MIDlet then closes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class OperatorTest {

	@Test
	public void operatorItemAsksThePromptAndHandsTheUrlToTheHost() throws Exception {
		final Vector messages = new Vector();
		// Collects the text of every emulator message; the URL request shows up here.
		Message.addListener((level, title, text, throwable) -> messages.addElement(text));
		GameDriver.start("Operator-Mode: 1\nOperator-Menu: More Games\nOperator-URL: http://localhost/games\n"
				+ "Operator-Prompt: Leave the game and open the page?\n");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		assertEquals("START|RECORDS|OPTIONS|HELP|ABOUT|MORE GAMES|QUIT|", GameDriver.items(MainMenu.mainMenu));

		GameDriver.select(MainMenu.mainMenu, "MORE GAMES");
		GameDriver.waitForDialog();
		assertEquals("LEAVE THE GAME AND OPEN THE PAGE?", GameDriver.dialogText());
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitFor("the host to get the URL", () -> messages.size() > 0);
		assertEquals("MIDlet requests that the device handle the following URL: http://localhost/games", messages.elementAt(0));
		// In operator mode 1 the MIDlet is expected to close after the request, and a null
		// instance marks it closed.
		GameDriver.waitFor("mode 1 to quit after connecting", () -> Application.instance == null);
	}
}
