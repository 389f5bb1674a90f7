/*
 * Drives the game from launch through the main menu into level 1 and checks the hunt is live: six
 * animals, a clock that runs down, animals that move, an animation on each animal, and a HUD
 * painted across the top rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HuntStartTest {

	@Test
	public void levelOneOpensTheHuntWithAnimalsMovingAndTheHud() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		assertEquals(6, game.world.animalCount);
		assertTrue(game.isGameInProgress());

		int time = GameScene.currentTime;
		int[] x = new int[game.world.animalCount];
		// Records each animal's first motion value before the sleep, so any change afterwards
		// counts as movement.
		for (int i = 0; i < x.length; i++) x[i] = game.world.animalMotion[i][0];
		GameDriver.sleep(1000);
		// A 1000 ms sleep must take more than 500 off the clock, which leaves slack for
		// scheduling.
		assertTrue("the clock runs down", GameScene.currentTime < time - 500);
		int moved = 0;
		for (int i = 0; i < x.length; i++) {
			if (game.world.animalMotion[i][0] != x[i]) moved++;
			assertTrue("each animal plays an animation", game.animators[i].currentAnimation != -1);
		}
		assertTrue("animals move", moved > 0);

		// the HUD: white score and time on a black bar at the top
		Image frame = Image.createImage(128, 128);
		game.paint(frame.getGraphics());
		// The buffer holds the top nine rows of the 128 by 128 frame.
		int[] bar = new int[128 * 9];
		frame.getRGB(bar, 0, 128, 0, 0, 128, 9);
		int white = 0;
		int black = 0;
		for (int i = 0; i < bar.length; i++) {
			// The alpha byte is masked off so only the RGB value is compared.
			if ((bar[i] & 0xffffff) == 0xffffff) white++;
			if ((bar[i] & 0xffffff) == 0) black++;
		}
		assertTrue("text on the bar", white > 10 && black > 500);
	}
}
