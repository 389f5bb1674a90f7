/*
 * Plays level 1 with weapon 2, aiming at a point 5 pixels to the side set by flipped and 2 pixels
 * below each animal's body bone. Once a shot there scores part 999, it checks for the heart-shot
 * message and waits for that animal to reach state 1.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HeartShotTest {

	@Test
	public void aShotLowInTheFrontOfTheBodyIsAHeartShot() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		HuntWorld world = game.world;
		world.setCurrentWeapon(2);
		// Up to 50 rounds, 100 ms apart, because animals move and may not stand clear.
		for (int tries = 0; tries < 50; tries++) {
			GameDriver.waitFor("the gun", () -> world.canFire());
			for (int i = 0; i < world.animalCount; i++) {
				TwistedAnimator animator = game.animators[i];
				int bodyIndex = HuntWorld.bodyBone[world.animalType[i]];
				Bone body = animator.bones[bodyIndex];
				int x = body.posX + (animator.flipped ? -5 : 5);
				int y = body.posY + 2;
				// Skips animals already in state 1, the state a heart shot must lead to, and fires
				// only when the point is on the body bone.
				if (world.animalState[i] != 1 && animator.hitTest(x, y, -1) == bodyIndex) {
					// Screen coordinates are the animal's projected origin plus the bone-local
					// point.
					GameDriver.fireAt(game, game.screenX[i] + x, game.screenY[i] + y);
					if (GameScene.hitMode == 0 && GameScene.hitPart == 999) {
						// an animal nearer the eye may have walked in front of this one
						final int hit = GameScene.hitAnimal;
						assertTrue(GameScene.message, GameScene.message.startsWith("Heart shot on "));
						GameDriver.waitFor("a heart shot to kill", () -> world.animalState[hit] == 1);
						return;
					}
				}
			}
			GameDriver.sleep(100);
		}
		throw new AssertionError("no animal stood clear for a heart shot");
	}
}
