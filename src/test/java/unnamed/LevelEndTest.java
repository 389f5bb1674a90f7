/*
 * Forces level 1 to time up with a score of 700, then checks the end dialog, YOU at place 2 of
 * group 0 and level 2 unlocked. It then restarts the app and checks that both the score and the
 * unlock were kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelEndTest {

	@Test
	public void timeUpEntersTheScoreUnlocksTheNextLevelAndBothSurviveARestart() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		game.score = 700;
		// With the clock set near zero, the running hunt ends by itself soon after.
		GameScene.currentTime = 100;
		GameDriver.waitForDialog();
		assertEquals("TIME UP!\n\nNEW HI SCORE!\n\nSCORE: 700", GameDriver.dialogText());
		assertFalse(game.isGameInProgress());
		assertEquals("YOU", GameApp.hiScores.nameAt(0, 2));
		assertTrue(MainMenu.isLevelUnlocked(0, 1));
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);

		// the phone is switched off: nothing more is saved
		Application.instance.timer.cancel();
		Application.instance.notifyDestroyed();
		// Clears the unlocks held in memory, so only stored data can make LEVEL 2 appear.
		MainMenu.resetLevelUnlocks();
		GameDriver.restart();
		assertEquals("YOU", GameApp.hiScores.nameAt(0, 2));
		assertEquals(700, GameApp.hiScores.valueAt(0, 2));
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameDriver.open(MainMenu.mainMenu, "START", MainMenu.arcadeMenu);
		GameDriver.open(MainMenu.arcadeMenu, "ARCADE", MainMenu.levelMenu);
		// The bar after the name makes the match the whole LEVEL 2 label and not a longer one such
		// as LEVEL 20.
		assertTrue(GameDriver.items(MainMenu.levelMenu).indexOf("LEVEL 2|") != -1);
	}
}
