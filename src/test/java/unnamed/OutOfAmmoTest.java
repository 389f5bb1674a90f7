/*
 * Firing the last round of weapon 3 with no spare clips switches to weapon 2 and shows its name.
 * When no weapon has ammo left, the last shot ends the level with OUT OF AMMO and unlocks nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OutOfAmmoTest {

	@Test
	public void aWeaponWithoutClipsIsSwitchedAwayAndNoWeaponsEndsTheLevel() throws Exception {
		GameDriver.start("");
		GameDriver.toMainMenu(Canvas.KEY_NUM5);
		final GameScene game = GameDriver.startHunt("LEVEL 1");
		final HuntWorld world = game.world;
		// One round and no clips, so a single shot empties weapon 3 for good.
		world.spareClips[3] = 0;
		world.ammoInClip[3] = 1;
		GameDriver.fireAt(game, 64, 120);
		GameDriver.waitFor("the switch", () -> world.currentWeapon != 3);
		assertEquals("the last weapon left in the list", 2, world.currentWeapon);
		assertEquals("Hunting Rifle", GameScene.message);

		// Weapons 0 to 4 are all emptied, then one round is given back to weapon 2, the weapon in
		// hand.
		for (int w = 0; w < 5; w++) world.spareClips[w] = 0;
		for (int w = 0; w < 5; w++) world.ammoInClip[w] = 0;
		world.ammoInClip[2] = 1;
		GameDriver.fireAt(game, 64, 120);
		GameDriver.waitForDialog();
		assertTrue(GameDriver.dialogText(), GameDriver.dialogText().startsWith("OUT OF AMMO!"));
		assertFalse(game.isGameInProgress());
		assertFalse("running out unlocks nothing", MainMenu.isLevelUnlocked(0, 1));
		GameDriver.press(GameDriver.LSK);
		GameDriver.waitForScreen(MainMenu.mainMenu);
	}
}
