/*
 * Opens RECORDS, HI SCORES, LEVEL 3 on the in-memory record store GameDriver starts with, and
 * checks the title cell and the five default names and scores, each ending in a newline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HiScoresTest {

	@Test
	public void recordsHiScoresLevelShowsFiveNamesAndScores() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.open(MainMenu.mainMenu, "RECORDS", MainMenu.recordsMenu);
		GameDriver.open(MainMenu.recordsMenu, "HI SCORES", MainMenu.hiScoresMenu);
		GameDriver.open(MainMenu.hiScoresMenu, "LEVEL 3", MainMenu.levelDetailMenu);

		// cells[1][0] holds the title, and cells[3][1] and cells[3][2] hold the names and scores
		// columns.
		LayoutContainer title = (LayoutContainer) MainMenu.levelDetailMenu.cells[1][0];
		LayoutContainer names = (LayoutContainer) MainMenu.levelDetailMenu.cells[3][1];
		LayoutContainer scores = (LayoutContainer) MainMenu.levelDetailMenu.cells[3][2];
		assertEquals("LEVEL 3", GameDriver.text(title));
		assertEquals("MATT\nFRANZ\nMARK\nSTEVE\nCHRIS\n", GameDriver.text(names));
		assertEquals("1,000\n800\n600\n400\n200\n", GameDriver.text(scores));
	}
}
