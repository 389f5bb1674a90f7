/*
 * Leaves a running hunt with the right soft key and checks that it is not ended. Choosing ARCADE
 * again asks whether to continue, and the left soft key resumes the same hunt with its clock and
 * score. On the same question, the right soft key abandons the hunt and marks the session
 * ABANDONED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LeaveHuntTest {

	@Test
	public void backLeavesTheHuntAndArcadeOffersToContinueIt() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		GameDriver.sleep(300);
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
		int time = GameScene.currentTime;
		// The score is set while the hunt is away, so the later check shows that resuming kept it.
		game.score = 300;

		GameDriver.open(MainMenu.mainMenu, "START", MainMenu.arcadeMenu);
		GameDriver.select(MainMenu.arcadeMenu, "ARCADE");
		GameDriver.waitForDialog();
		assertTrue(GameDriver.dialogText(), GameDriver.dialogText().startsWith("DO YOU WISH TO CONTINUE"));
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(GameApp.gameScene);
		// While resumed, the clock may only have run a little: it is no higher than at leaving and
		// within 5000 of it.
		assertTrue("the same hunt goes on", GameScene.currentTime <= time && GameScene.currentTime > time - 5000);
		assertEquals(300, game.score);

		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
		GameDriver.open(MainMenu.mainMenu, "START", MainMenu.arcadeMenu);
		GameDriver.select(MainMenu.arcadeMenu, "ARCADE");
		GameDriver.waitForDialog();
		GameDriver.press(GameDriver.RSK);
		GameDriver.waitForScreen(MainMenu.levelMenu);
		assertFalse("abandoned", game.isGameInProgress());
		assertEquals(GameSession.ABANDONED, GameSession.current.status);
	}
}
