/*
 * Level 1 starts with weapon 3 holding 2 rounds and 8 spare clips. Two shots empty the clip, and
 * the test checks that the reload uses a clip. It then opens the weapon list with the left soft
 * key, moves to the Hunting Rifle with 2, picks it with 5 and fires once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReloadTest {

	@Test
	public void emptyingAClipReloadsAndTheWeaponListChangesTheWeapon() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		final GameScene game = GameDriver.startHunt("LEVEL 1");
		HuntWorld world = game.world;
		assertEquals("starts with the double-barreled shotgun", 3, world.currentWeapon);
		assertEquals(2, world.ammoInClip[3]);
		assertEquals(8, world.spareClips[3]);

		GameDriver.fireAt(game, 64, 120);
		GameDriver.fireAt(game, 64, 120);
		assertTrue("reloading", game.reloading && world.isReloading());
		// During the reload the clip already reads 2 again and one clip is gone: 8 becomes 7.
		assertEquals(7, world.spareClips[3]);
		assertEquals(2, world.ammoInClip[3]);
		GameDriver.waitFor("the reload", () -> !game.reloading);
		assertTrue(world.canFire());

		GameDriver.press(GameDriver.LSK);
		assertTrue(game.weaponListOpen);
		// weaponId reads 0 while the list is open and 2 once the rifle is up.
		GameDriver.waitFor("the gun to go down", () -> world.weaponId == 0);
		assertEquals("Double-barreled Shotgun", HuntWorld.weaponName(world.availableWeapons[game.weaponListIndex]));
		GameDriver.press(Canvas.KEY_NUM2);
		assertEquals("Hunting Rifle", HuntWorld.weaponName(world.availableWeapons[game.weaponListIndex]));
		GameDriver.press(Canvas.KEY_NUM5);
		assertFalse(game.weaponListOpen);
		assertEquals(2, world.currentWeapon);
		GameDriver.waitFor("the gun to come up", () -> world.weaponId == 2);
		GameDriver.fireAt(game, 64, 120);
		// One rifle shot leaves 4 in its clip.
		assertEquals(4, world.ammoInClip[2]);
	}
}
