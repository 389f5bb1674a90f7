/*
 * Runs one hunting level on top of HuntWorld: startLevel spawns the level's animals and starts the
 * clock, onUpdate advances the world, the animators and the crosshair each frame, and paint draws
 * them. Each animal's world motion (sideways offset, depth, height) is projected through a fixed
 * horizon row and eye height, and the same depth picks its lane, its scale and its place in the
 * draw order. HuntWorld calls back into the scene for weapon changes, reloads, lane changes and
 * deaths, and addHitMark tests a shot and leaves the result in static fields. The level ends once,
 * when the time runs out or HuntWorld reports no weapons, and that end records a hi score and
 * saves the game.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hunt: projects HuntWorld's animals onto the screen, steers the
 * crosshair and the gun, and keeps the score, the time and the HUD.
 */
public final class GameScene extends Screen {

	// Lane depths near to far, Q16 world units
	public static final int[] laneDepths = { 16 << 16, 30 << 16, 50 << 16 };
	/**
	 * Nearest and farthest lane for each animal type, in the column order of levelAnimals and read
	 * by HuntWorld through getMinLane and getMaxLane: type 8 never uses lane 0, and type 1 never
	 * uses lane 2.
	 */
	private static final int[] minLanes = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
	private static final int[] maxLanes = { 2, 1, 2, 2, 2, 2, 2, 2, 2, 2 };

	// Camera: horizon row on screen and eye height above the ground in world units
	private static final int horizonY = 56;
	private static final int eyeHeight = 6 << 16;

	// Animals per type for each level: Doe, Bear, Wolf, Cougar, Boar, Duck, Fawn, Pheasant, Eagle, Stag
	private static final int[][] levelAnimals = {
		{ 3, 0, 0, 0, 0, 1, 2, 0, 0, 0 },
		{ 3, 0, 0, 0, 1, 2, 2, 1, 0, 1 },
		{ 2, 0, 1, 0, 2, 2, 1, 2, 0, 2 },
		{ 2, 1, 2, 1, 1, 2, 1, 1, 1, 1 },
		{ 2, 1, 2, 2, 2, 1, 1, 1, 1, 2 },
		{ 1, 2, 2, 2, 2, 1, 1, 1, 2, 1 },
	};
	/**
	 * Level length in milliseconds, copied into currentTime by startLevel, so level must be 0 to 5
	 * here just as for the rows of levelAnimals.
	 */
	private static final int[] levelTime = { 60000, 60000, 75000, 75000, 90000, 90000 };
	/**
	 * Per animal type: the points for a kill by the player, multiplied by world.killMultiplier in
	 * onAnimalDying, and the reward that getKillReward returns.
	 */
	private static final int[] killPoints = { 100, 300, 200, 250, 150, 80, 50, 80, 200, 250 };
	private static final int[] killRewards = { 1, 2, 1, 1, 1, 0, 0, 0, 1, 2 };

	// Time left in the level, milliseconds
	public static int currentTime = 0;
	public static boolean keepState = false;

	// Result of the last addHitMark
	public static int hitMode = -1;
	/**
	 * hitMode is 0 when a part was hit and 1 when the shot fell inside an animal's box but touched
	 * no part; hitPart 999 marks the heart area of the body bone, and hoverLane holds the lane of
	 * the animal that was hit.
	 */
	public static int hitAnimal = -1;
	public static int hitPart = -1;
	public static int hoverLane = -1;
	/**
	 * Per lane, the motion arrays that projectAnimals last placed there, indexed by animal slot.
	 */
	public static int[][][] laneTargets = new int[laneDepths.length][15][];

	public static String message = null;
	private static int messageTime = 0;
	private static boolean messageBlink = false;
	private static LayoutContainer messageBox = new LayoutContainer();

	public HuntWorld world;
	/**
	 * One animator per animal slot; the per-slot arrays here and HuntWorld's animal arrays all
	 * share that slot index, so animalCount must stay at or below 15.
	 */
	public TwistedAnimator[] animators = new TwistedAnimator[15];
	public int[] animationSpeeds = new int[15];
	/**
	 * Bits returned by each animator's advance, ORed together until startLevel clears them.
	 */
	public int[] animFlags = new int[15];
	public int[] screenX = new int[15];
	public int[] screenY = new int[15];
	/**
	 * Animal slots sorted from the farthest to the nearest by onAnimalLaneChanged; paint walks it
	 * forwards and addHitMark walks it backwards.
	 */
	private int[] drawOrder = new int[15];

	public int level = 0;
	public int score = 0;
	public boolean reloading = false;

	// Crosshair: steered position in Q16 pixels, drawn position with the bob in pixels
	public int aimX = 64 << 16;
	public int aimY = 64 << 16;
	public int crosshairX = 64;
	public int crosshairY = 64;
	private int aimSpeedX = 0;
	private int aimSpeedY = 0;
	private int bobPhase = 0;

	public boolean weaponListOpen = false;
	public int weaponListIndex = 0;

	private Image background;
	private FrameSet[] gunSprites;
	private FrameSet[] crosshairSprites;
	private FrameSet gunSprite;
	private FrameSet hitMarkSprite;
	/**
	 * Ring of 8 hit marks: markNext is the slot the next shot overwrites, and a mark is drawn
	 * while its time is above zero.
	 */
	private int[] markX = new int[8];
	private int[] markY = new int[8];
	private int[] markTime = new int[8];
	private int markNext = 0;

	public GameScene() {
		world = new HuntWorld();

		// The master animator loads the animation data once and HuntWorld takes each type's
		// graphics from it before the per-slot copies are made.
		SpriteLoader parts = new SpriteLoader("/animal.is", true);
		TwistedAnimator master = new TwistedAnimator();
		master.loadAnimations("animal", parts);
		for (int type = 0; type < 10; type++) {
			world.loadAnimalGraphics(type, master);
		}
		// Each slot copies the master's animations and shares the same part sprites, so every
		// animal can play its own frame and scale.
		for (int i = 0; i < animators.length; i++) {
			animators[i] = new TwistedAnimator();
			animators[i].copyFrom(master);
			animators[i].setParts(parts);
		}

		gunSprites = new FrameSet[HuntWorld.gunGfx.length];
		crosshairSprites = new FrameSet[HuntWorld.crosshairGfx.length];
		for (int w = 0; w < gunSprites.length; w++) {
			gunSprites[w] = FrameSet.load(HuntWorld.gunGfx[w]);
			crosshairSprites[w] = FrameSet.load(HuntWorld.crosshairGfx[w]);
		}
		hitMarkSprite = FrameSet.load("/hitmark.png");

		// The message box is static and shared: it is centred across the screen at y 10 with a
		// height of 24.
		messageBox.alignFlags = LayoutContainer.ALIGN_H;
		messageBox.bounds.originY = 10;
		messageBox.bounds.height = 24;
	}

	// ---- World layout, used by HuntWorld ----

	public static final int getStepSize(int depth) {
		// The world width seen at a depth is twice that depth, so at the nearest lane (16) the
		// screen spans 32 world units.
		return depth << 1;
	}

	/**
	 * The lane is the one whose depth is closest to motion[1], and a tie keeps the lower lane
	 * because the test is strict: at depth 23, lanes 0 and 1 are both 7 away, so the result is
	 * lane 0.
	 */
	public static final int getLaneOf(int[] motion) {
		int lane = 0;
		for (int i = 1; i < laneDepths.length; i++) {
			if (FixedMath.abs(laneDepths[i] - motion[1]) < FixedMath.abs(laneDepths[lane] - motion[1])) {
				lane = i;
			}
		}
		return lane;
	}

	public static final int getMinLane(int type) {
		return minLanes[type];
	}

	public static final int getMaxLane(int type) {
		return maxLanes[type];
	}

	// ---- Game flow, used by MainMenu ----

	public final void resetGame() {
		score = 0;
		GameSession.current.status = GameSession.IN_PROGRESS;
	}

	public final boolean isGameInProgress() {
		return GameSession.current.status == GameSession.IN_PROGRESS;
	}

	/**
	 * Order matters: the world is refilled before the lane hooks read its motions, and
	 * projectAnimals fills screenX and screenY before the first paint. The status is set last.
	 */
	public final void startLevel(int newLevel) {
		level = newLevel;
		world.reset();
		world.spawnGroups(levelAnimals[level]);
		world.refreshAnimals();
		for (int i = 0; i < world.animalCount; i++) {
			animFlags[i] = 0;
			// Sets this animal's scale and rebuilds the draw order over every animal spawned so
			// far.
			onAnimalLaneChanged(i);
		}
		currentTime = levelTime[level];
		reloading = false;
		weaponListOpen = false;
		world.selectPrimaryWeapon();
		aimX = aimY = 64 << 16;
		aimSpeedX = aimSpeedY = 0;
		crosshairX = crosshairY = 64;
		for (int i = 0; i < markTime.length; i++) {
			markTime[i] = 0;
		}
		message = null;
		messageTime = 0;
		// Level 0 loads /level1_bg.png; when the image is null, paint fills the screen with green
		// instead.
		background = SpriteLoader.loadImage("/level" + (level + 1) + "_bg.png");
		projectAnimals();
		GameSession.current.status = GameSession.IN_PROGRESS;
	}

	private void endLevel(boolean timeUp) {
		// Only the first call can end the level: later calls find the status already OVER and
		// return.
		if (GameSession.current.status != GameSession.IN_PROGRESS) {
			return;
		}
		GameSession.current.status = GameSession.OVER;
		String result = timeUp ? "TIME UP!" : "OUT OF AMMO!";
		if (GameApp.hiScores.isHigherThanLast(level, score)) {
			GameApp.hiScores.insert(level, score, "YOU");
			result = result + "\n\nNEW HI SCORE!";
		}
		if (timeUp) {
			// Only a time-up finish advances level progress; running out of ammo does not.
			MainMenu.setLevelProgress(0, level + 1);
		}
		GameApp.saveGame();
		SceneManager.instance.showDialog(result + "\n\nSCORE: " + MainMenu.formatScore(score), 12, -1, false);
	}

	// ---- Callbacks from HuntWorld ----

	public final void onWeaponChanged(int weapon) {
		// The gun sprite is shown only when the weapon value passed in is 2, and onWeaponSwitched
		// swaps it only while it is shown.
		gunSprite = (weapon == 2) ? gunSprites[world.currentWeapon] : null;
	}

	public final void onWeaponSwitched(int weapon) {
		if (gunSprite != null) {
			gunSprite = gunSprites[weapon];
		}
		showMessage(HuntWorld.weaponName(weapon));
	}

	public final void onReloadStart() {
		reloading = true;
	}

	public final void onReloadComplete() {
		reloading = false;
	}

	public final void onNoWeapons() {
		endLevel(false);
	}

	public final void onAnimalLaneChanged(int index) {
		// The scale is the nearest lane's depth divided by the animal's depth, so an animal at
		// depth 50 is drawn at 16/50, about 0.32, of its size in lane 0.
		animators[index].setScale(FixedMath.divFixed(laneDepths[0], world.animalMotion[index][1]));
		// draw order: far lanes first
		for (int i = 0; i < world.animalCount; i++) {
			drawOrder[i] = i;
		}
		// Insertion sort on depth, largest first, so far animals are drawn first and near ones are
		// drawn over them; ties keep the lower slot first.
		for (int i = 1; i < world.animalCount; i++) {
			int animal = drawOrder[i];
			int j = i;
			while (j > 0 && world.animalMotion[drawOrder[j - 1]][1] < world.animalMotion[animal][1]) {
				drawOrder[j] = drawOrder[j - 1];
				j--;
			}
			drawOrder[j] = animal;
		}
	}

	public final void onAnimalDying(int index, boolean shotByPlayer) {
		// A dying animal faces left when its horizontal velocity is zero or negative.
		animators[index].flipped = world.animalVelocity[index][0] <= 0;
		if (shotByPlayer) {
			score += killPoints[world.animalType[index]] * world.killMultiplier;
		}
	}

	public final int getKillReward(int type) {
		return killRewards[type];
	}

	public static final void showMessage(String text) {
		message = text;
		messageTime = 3000;
		messageBlink = false;
		messageBox.reset();
		messageBox.appendText(SceneManager.textFont, text);
		messageBox.onReset();
	}

	public static final void showWarning(String text, boolean blink) {
		showMessage(text);
		// Set after showMessage, because showMessage clears the blink flag.
		messageBlink = blink;
	}

	// Tests the shot at screen pixel (x, y) against the animals, nearest first
	public final void addHitMark(int x, int y) {
		markX[markNext] = x;
		markY[markNext] = y;
		markTime[markNext] = 300;
		// Wraps from 7 back to 0, overwriting the oldest mark.
		markNext = (markNext + 1) % markTime.length;

		hitMode = -1;
		hitAnimal = -1;
		hitPart = -1;
		hoverLane = -1;
		// Walks the draw order backwards, so the nearest animal under the shot is tested first.
		for (int k = world.animalCount - 1; k >= 0; k--) {
			int i = drawOrder[k];
			TwistedAnimator animator = animators[i];
			int localX = x - screenX[i];
			int localY = y - screenY[i];
			// Animals in state 7 or with no animation are skipped, and a cheap bounding-box test
			// in animal-local pixels comes before the per-part test.
			if (world.animalState[i] == 7 || animator.currentAnimation == -1 ||
					localX < animator.minX || localX > animator.maxX || localY < animator.minY || localY > animator.maxY) {
				continue;
			}
			int part = animator.hitTest(localX, localY, -1);
			// Inside the box but on no part: the first such animal is kept as a near miss, and the
			// search goes on in case a farther animal's part was hit.
			if (part == -1) {
				if (hitMode == -1) {
					hitMode = 1;
					hitAnimal = i;
					hoverLane = getLaneOf(world.animalMotion[i]);
				}
				continue;
			}
			int body = HuntWorld.bodyBone[world.animalType[i]];
			// A body hit becomes 999 when the grid test over the body bone also lands on the body;
			// the cell tested depends on animator.flipped, and HeartShotTest expects 999 for a
			// shot low in the front of the body.
			if (part == body && animator.hitTestGrid(localX, localY, body, 3, 2, animator.flipped ? 0 : 2, 1) == body) {
				part = 999;
			}
			hitMode = 0;
			hitAnimal = i;
			hitPart = part;
			hoverLane = getLaneOf(world.animalMotion[i]);
			return;
		}
	}

	// ---- Update ----

	public final void onUpdate() {
		if (GameSession.current.status != GameSession.IN_PROGRESS) {
			return;
		}
		// Pushes the main menu over the scene without ending the level, so the game can go on
		// afterwards.
		if (isKeyPressed(0x10000)) {
			// back to the main menu, the game stays underneath
			owner.pushScreen(MainMenu.mainMenu, true);
			return;
		}

		int delta = Application.frameDelta;
		currentTime -= delta;
		messageTime -= delta;
		// Hit marks count down together with the clock; a mark stays visible for 300 ms.
		for (int i = 0; i < markTime.length; i++) {
			markTime[i] -= delta;
		}

		world.update();
		world.updateWeaponSwitch();
		for (int i = 0; i < world.animalCount; i++) {
			// Each animator advances by the frame speed scaled by that slot's animation speed.
			animFlags[i] |= animators[i].advance(FixedMath.mulFixedSafe(Application.frameSpeed, animationSpeeds[i]));
		}
		projectAnimals();

		if (isKeyPressed(0x8000)) {
			openWeaponList(!weaponListOpen);
		} else if (weaponListOpen) {
			updateWeaponList();
		} else {
			updateCrosshair();
			int weapon = world.currentWeapon;
			// Automatic weapons fire while the key is held; other weapons fire once per press.
			boolean trigger = world.isAuto(weapon) ? isKeyDown(0x10) : isKeyPressed(0x10);
			if (trigger && world.weaponId == 2 && world.canFire()) {
				world.fire();
				world.shoot(crosshairX, crosshairY);
			}
		}

		// The clock is clamped to 0 so the HUD never shows negative time.
		if (currentTime <= 0) {
			currentTime = 0;
			endLevel(true);
		}
	}

	private void projectAnimals() {
		for (int i = 0; i < world.animalCount; i++) {
			int[] motion = world.animalMotion[i];
			// Pixels per world unit are the screen width over the width seen at that depth; with a
			// 128-pixel screen and depth 16 that is 128/32 = 4, so an animal on the ground 8 units
			// to the right lands at x 64 + 32 = 96 and y 56 + 6*4 = 80.
			int pixelsPerUnit = FixedMath.divFixed(GameView.screenWidth << 16, getStepSize(motion[1]));
			screenX[i] = (GameView.screenWidth >> 1) + (FixedMath.mulFixedSafe(motion[0], pixelsPerUnit) >> 16);
			screenY[i] = horizonY + (FixedMath.mulFixedSafe(eyeHeight - motion[2], pixelsPerUnit) >> 16);
			laneTargets[getLaneOf(motion)][i] = motion;
		}
	}

	private int accelerate(int speed, int direction, int weapon) {
		// Speed drops to zero when no key is held or when the key points against the current
		// motion (the XOR of the two values is negative when their signs differ), so the crosshair
		// stops at once instead of drifting.
		if (direction == 0 || (speed ^ direction) < 0) {
			speed = 0;
		}
		int maxSpeed = HuntWorld.maxMoveSpeed[weapon] << 16;
		// Acceleration is added once per frame, scaled by frame speed, and the result is clamped
		// to the weapon's maximum speed in either direction.
		speed += direction * FixedMath.mulFixedSafe(HuntWorld.acceleration[weapon] << 16, Application.frameSpeed);
		return FixedMath.clamp(speed, -maxSpeed, maxSpeed);
	}

	private void updateCrosshair() {
		int weapon = world.currentWeapon;
		int dx = 0;
		int dy = 0;
		// Some key bits appear in both an X mask and a Y mask, so a single key can move the
		// crosshair diagonally.
		if (isKeyDown(2 | 0x20 | 0x80)) dx = -1;
		if (isKeyDown(4 | 0x40 | 0x100)) dx = 1;
		if (isKeyDown(1 | 0x20 | 0x40)) dy = -1;
		if (isKeyDown(8 | 0x80 | 0x100)) dy = 1;
		aimSpeedX = accelerate(aimSpeedX, dx, weapon);
		aimSpeedY = accelerate(aimSpeedY, dy, weapon);
		// The steered position is kept inside the screen; the bob added below can still carry the
		// drawn crosshair past the edge.
		aimX = FixedMath.clamp(aimX + FixedMath.mulFixedSafe(aimSpeedX, Application.frameSpeed), 0, (GameView.screenWidth - 1) << 16);
		aimY = FixedMath.clamp(aimY + FixedMath.mulFixedSafe(aimSpeedY, Application.frameSpeed), 0, (GameView.screenHeight - 1) << 16);

		// one bob a second, wider just after a shot
		bobPhase += Application.frameSpeed << 8;
		// The firing bob radius is used while accuracy is below 1.0 in Q16 (65536).
		int radius = world.getAccuracy() < 65536 ? world.getCrosshairBobFiring(weapon) : world.getCrosshairBobIdle(weapon);
		crosshairX = (aimX + FixedMath.mulFixedSafe(radius, FixedMath.sinFixed(bobPhase & 0xffffff))) >> 16;
		// The phase wraps at 0x1000000, and the Y phase is a quarter of that range ahead of X, so
		// the bob traces a circle of the chosen radius around the aim point.
		crosshairY = (aimY + FixedMath.mulFixedSafe(radius, FixedMath.sinFixed((bobPhase + (64 << 16)) & 0xffffff))) >> 16;
	}

	private void openWeaponList(boolean open) {
		weaponListOpen = open;
		if (open) {
			world.rebuildWeaponList();
			weaponListIndex = 0;
			for (int i = 0; i < world.weaponCount; i++) {
				if (world.availableWeapons[i] == world.currentWeapon) weaponListIndex = i;
			}
			world.requestWeaponSwitch(0);
		} else {
			world.requestWeaponSwitch(2);
		}
	}

	private void updateWeaponList() {
		int count = world.weaponCount;
		if (count == 0) return;
		if (isKeyPressed(1)) {
			// Adding count - 1 instead of subtracting 1 keeps the index non-negative: with 3
			// weapons, moving up from 0 gives 2.
			weaponListIndex = (weaponListIndex + count - 1) % count;
		} else if (isKeyPressed(8)) {
			weaponListIndex = (weaponListIndex + 1) % count;
		} else if (isKeyPressed(0x10)) {
			world.setCurrentWeapon(world.availableWeapons[weaponListIndex]);
			openWeaponList(false);
		}
	}

	// ---- Paint ----

	private static void resetClip(Graphics g) {
		// Resets the clip only when FrameSet has flagged a change, then clears the flag so
		// repeated calls cost nothing.
		if (FrameSet.clipReset) {
			g.setClip(0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2);
			FrameSet.clipReset = false;
		}
	}

	public final void paint(Graphics g) {
		resetClip(g);
		int width = GameView.screenWidth;
		int height = GameView.screenHeight;
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x3a6b2a);
			g.fillRect(0, 0, width, height);
		}

		// Draw order: background, animals from far to near, hit marks, gun, crosshair, HUD and
		// then the weapon list, each layer drawn over the one before.
		for (int k = 0; k < world.animalCount; k++) {
			int i = drawOrder[k];
			if (world.animalState[i] != 7) {
				animators[i].draw(g, screenX[i], screenY[i], false);
			}
		}

		for (int i = 0; i < markTime.length; i++) {
			if (markTime[i] > 0) {
				// Each hit mark is centred on the point where the shot landed.
				hitMarkSprite.draw(g, 0, markX[i] - (hitMarkSprite.getWidth(0) >> 1), markY[i] - (hitMarkSprite.getHeight(0) >> 1));
			}
		}

		int weapon = world.currentWeapon;
		if (gunSprite != null) {
			int gunHeight = gunSprite.getHeight(0);
			int drop = 0;
			// switchTimer runs out of 16384: in state 2 the gun sinks as the timer grows, in state
			// 1 it rises as the timer grows, so at 8192 either state drops it by half its height.
			if (HuntWorld.switchState == 2) drop = gunHeight * HuntWorld.switchTimer / 16384;
			if (HuntWorld.switchState == 1) drop = gunHeight * (16384 - HuntWorld.switchTimer) / 16384;
			gunSprite.draw(g, 0, crosshairX - (gunSprite.getWidth(0) >> 1), height - gunHeight + drop);
		}
		FrameSet crosshair = crosshairSprites[weapon];
		crosshair.draw(g, 0, crosshairX - (crosshair.getWidth(0) >> 1), crosshairY - (crosshair.getHeight(0) >> 1));

		paintHud(g, width, height);
		if (weaponListOpen) {
			paintWeaponList(g, width);
		}
	}

	private void paintHud(Graphics g, int width, int height) {
		BitmapFont font = SceneManager.textFont;
		int lineHeight = font.getLineHeight();
		resetClip(g);
		g.setColor(0x000000);
		g.fillRect(0, 0, width, lineHeight + 2);
		g.fillRect(0, height - lineHeight - 2, 44, lineHeight + 2);

		font.drawText(g, MainMenu.formatScore(score), 2, 1, GameView.clipRect);
		// Seconds are rounded up, so 1 ms left still shows one second and the clock reads zero
		// only at 0.
		int seconds = (currentTime + 999) / 1000;
		String time = (seconds / 60) + ":" + Application.padNumber(seconds % 60, 2, '0');
		font.drawText(g, time, width - font.stringWidth(time) - 2, 1, GameView.clipRect);
		if (world.killMultiplier > 1) {
			String multiplier = "X" + world.killMultiplier;
			font.drawText(g, multiplier, (width - font.stringWidth(multiplier)) >> 1, 1, GameView.clipRect);
		}

		int weapon = world.currentWeapon;
		font.drawText(g, world.ammoInClip[weapon] + "/" + world.spareClips[weapon], 2, height - lineHeight - 1, GameView.clipRect);
		if (reloading) {
			resetClip(g);
			// The bar fills up to 40 pixels for a progress of 1.0 in Q16, inside a 41-pixel-wide
			// outline.
			int barWidth = FixedMath.mulFixedSafe(40, world.getReloadProgress());
			g.setColor(0xffffff);
			g.drawRect(1, height - lineHeight - 6, 41, 3);
			g.fillRect(2, height - lineHeight - 5, barWidth, 2);
		}

		// With blinking on, the message shows for 250 ms and hides for 250 ms, over its 3000 ms.
		if (message != null && messageTime > 0 && (!messageBlink || (messageTime / 250) % 2 == 0)) {
			messageBox.paint(g);
		}
	}

	private void paintWeaponList(Graphics g, int width) {
		BitmapFont font = SceneManager.textFont;
		int lineHeight = font.getLineHeight() + 2;
		int top = 36;
		resetClip(g);
		g.setColor(0x000000);
		// A black box sized to all the entries, one text line plus 2 pixels each, starting at y
		// 36.
		g.fillRect(4, top - 2, width - 8, lineHeight * world.weaponCount + 4);
		for (int i = 0; i < world.weaponCount; i++) {
			if (i == weaponListIndex) {
				resetClip(g);
				g.setColor(0x806020);
				g.fillRect(5, top + i * lineHeight, width - 10, lineHeight);
			}
			int weapon = world.availableWeapons[i];
			font.drawText(g, HuntWorld.weaponName(weapon), 8, top + i * lineHeight + 1, GameView.clipRect);
		}
	}
}
