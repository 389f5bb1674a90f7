/*
 * Looks for a living animal whose front right leg bone hit-tests as itself. It fires the
 * double-barreled shotgun at that leg with scatter set to 0. The health lost must equal pellets
 * times half the weapon damage. It tries up to 50 times, 100 ms apart, and fails if no leg ever
 * stood clear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShotgunTest {

	@Test
	public void eachPelletOnALegDoesALegShotsDamage() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		HuntWorld world = game.world;
		// the starting double-barreled shotgun, with every pellet where the crosshair is
		HuntWorld.scatter[3] = 0;
		for (int tries = 0; tries < 50; tries++) {
			GameDriver.waitFor("the gun", () -> world.canFire());
			for (int i = 0; i < world.animalCount; i++) {
				TwistedAnimator animator = game.animators[i];
				int leg = HuntWorld.frontRightLegBone[world.animalType[i]];
				Bone bone = animator.bones[leg];
				// Skips killed animals and legs covered by another bone, so the pellets can only
				// land on the leg.
				if (world.animalState[i] != 1 && animator.hitTest(bone.posX, bone.posY, -1) == leg) {
					int[] health = (int[]) world.animalHealth.clone();
					GameDriver.fireAt(game, game.screenX[i] + bone.posX, game.screenY[i] + bone.posY);
					if (GameScene.hitMode == 0 && GameScene.message.startsWith("Leg shot on ")) {
						int hit = GameScene.hitAnimal;
						// Each pellet does half damage by a right shift; e.g. 6 pellets at damage
						// 10 would do 6 * 5 = 30.
						int legDamage = world.getNumSpawned(3) * (world.getDamage(3) >> 1);
						assertTrue(legDamage > 1);
						// Health stops at 0, hence the max.
						assertEquals(Math.max(0, health[hit] - legDamage), world.animalHealth[hit]);
						return;
					}
					// A shot that missed or hit elsewhere ends this pass, and the outer loop waits
					// before trying again.
					break;
				}
			}
			GameDriver.sleep(100);
		}
		throw new AssertionError("no animal stood clear for a leg shot");
	}
}
