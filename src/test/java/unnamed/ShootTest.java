/*
 * Switches to weapon 2 and fires at the body bone of animal 0, up to six shots, until the animal
 * hit is killed. Each hit's message must name the animal and the hit description. A last shot at
 * 64,120 must miss, spend one round and leave the score unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShootTest {

	@Test
	public void aimedShotsHitAndKillTheAnimalAndScoreAShotBesideMisses() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		GameScene game = GameDriver.startHunt("LEVEL 1");
		HuntWorld world = game.world;
		world.setCurrentWeapon(2);

		int aimed = 0;
		int hit = 0;
		// hit starts at 0, the aimed animal, and the loop stops early once the last animal hit
		// reaches state 1, killed.
		for (int shots = 0; shots < 6 && world.animalState[hit] != 1; shots++) {
			Bone body = game.animators[aimed].bones[HuntWorld.bodyBone[world.animalType[aimed]]];
			// The animal's screen position plus its body bone offset gives the crosshair point.
			GameDriver.fireAt(game, game.screenX[aimed] + body.posX, game.screenY[aimed] + body.posY);
			assertEquals("hit", 0, GameScene.hitMode);
			hit = GameScene.hitAnimal;
			String name = HuntWorld.animalName(world.animalType[hit]);
			assertTrue(GameScene.message, GameScene.message.endsWith(" shot on " + name + " - " + world.hitDescription(hit)));
		}
		assertEquals("killed", 1, world.animalState[hit]);
		assertTrue(GameScene.message.endsWith("KILL!"));
		int score = game.score;
		assertTrue("scored", score > 0);

		// Total rounds held is the clip plus spare clips times clip size, so a reload during the
		// miss does not change the count.
		int rounds = world.ammoInClip[2] + world.spareClips[2] * world.getClipSize(2);
		GameDriver.fireAt(game, 64, 120);
		assertEquals("missed", -1, GameScene.hitMode);
		assertEquals("a round spent", rounds - 1, world.ammoInClip[2] + world.spareClips[2] * world.getClipSize(2));
		assertEquals(score, game.score);
	}
}
