package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HiScoresTest {

	@Test
	public void recordsHiScoresLevelShowsFiveNamesAndScores() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.select(MainMenu.mainMenu, "RECORDS");
		GameDriver.waitForScreen(MainMenu.recordsMenu);
		GameDriver.select(MainMenu.recordsMenu, "HI SCORES");
		GameDriver.waitForScreen(MainMenu.hiScoresMenu);
		GameDriver.select(MainMenu.hiScoresMenu, "LEVEL 3");
		GameDriver.waitForScreen(MainMenu.levelDetailMenu);

		LayoutContainer title = (LayoutContainer) MainMenu.levelDetailMenu.cells[1][0];
		LayoutContainer names = (LayoutContainer) MainMenu.levelDetailMenu.cells[3][1];
		LayoutContainer scores = (LayoutContainer) MainMenu.levelDetailMenu.cells[3][2];
		assertEquals("LEVEL 3", GameDriver.text(title));
		assertEquals("MATT\nFRANZ\nMARK\nSTEVE\nCHRIS\n", GameDriver.text(names));
		assertEquals("1,000\n800\n600\n400\n200\n", GameDriver.text(scores));
	}
}
