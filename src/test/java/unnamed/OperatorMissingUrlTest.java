/*
 * Operator mode and menu name are given without an Operator-URL, so the main menu keeps only its
 * normal items and operator mode drops to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OperatorMissingUrlTest {

	@Test
	public void withoutOperatorUrlTheItemStaysAway() throws Exception {
		GameDriver.start("Operator-Mode: 2\nOperator-Menu: More Games\n");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		assertEquals("START|RECORDS|OPTIONS|HELP|ABOUT|QUIT|", GameDriver.items(MainMenu.mainMenu));
		assertEquals(0, MainMenu.operatorMode);
	}
}
