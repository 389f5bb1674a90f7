package unnamed;

import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the real GameApp in MicroEmulator's Headless in this JVM and presses its keys. */
public final class GameDriver {

	public static final int LSK = -6;
	public static final int RSK = -7;

	/** Starts the MIDlet with the project's JAD plus extra JAD lines, and waits for the title. */
	public static void start(String extraJadLines) throws Exception {
		// The project's JAD with ${project.version} filled in (1.0.0 when game.version is unset),
		// so tests see the same version as a build.
		String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/hunting-mania.jad")), StandardCharsets.UTF_8)
				.replace("${project.version}", System.getProperty("game.version", "1.0.0")) + extraJadLines;
		File file = File.createTempFile("hunting-mania", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", file.getPath(),
				"com.dorbeno.j2me.game.GameApp" });
		// All three must be set before keys can reach the title.
		waitFor("the title", () -> Application.started && GameApp.gameScene != null && GameView.current != null);
	}

	/** Destroys nothing: starts the same MIDlet again in the same emulator, so its record stores stay. */
	public static void restart() throws Exception {
		final GameScene old = GameApp.gameScene;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// A new GameScene object shows the MIDlet really started again.
		waitFor("the restart", () -> GameApp.gameScene != old && GameApp.gameScene != null);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails the test after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static void press(int keyCode) {
		GameView.current.keyPressed(keyCode);
		// The pauses give the game's frames time to see the key down, then up.
		sleep(60);
		GameView.current.keyReleased(keyCode);
		sleep(60);
	}

	public static void hold(int keyCode, long millis) {
		GameView.current.keyPressed(keyCode);
		sleep(millis);
		GameView.current.keyReleased(keyCode);
		sleep(60);
	}

	/** Any key on the title, then waits for the main menu. */
	public static void toMainMenu(int keyCode) throws Exception {
		press(keyCode);
		waitForScreen(MainMenu.mainMenu);
	}

	/** Waits until the screen is shown and takes keys. */
	public static void waitForScreen(final Screen screen) throws Exception {
		// STATE_CHANGING with no slide is the point at which the screen takes keys.
		waitFor("a screen", () -> SceneManager.currentScreen == screen && SceneManager.state == SceneManager.STATE_CHANGING
				&& !SceneManager.sliding);
		sleep(60);
	}

	/** Opens the item with this label and waits for the screen it leads to. */
	public static void open(MenuList menu, String text, Screen next) throws Exception {
		select(menu, text);
		waitForScreen(next);
	}

	/** Waits for a dialog: each one is a new panel. */
	public static void waitForDialog() throws Exception {
		waitFor("a dialog", () -> SceneManager.currentScreen == SceneManager.dialogBox && SceneManager.state == SceneManager.STATE_CHANGING
				&& !SceneManager.sliding);
		sleep(60);
	}

	/** From the main menu: START, ARCADE, the level; waits for the hunt. */
	public static GameScene startHunt(String level) throws Exception {
		open(MainMenu.mainMenu, "START", MainMenu.arcadeMenu);
		open(MainMenu.arcadeMenu, "ARCADE", MainMenu.levelMenu);
		select(MainMenu.levelMenu, level);
		waitForScreen(GameApp.gameScene);
		return GameApp.gameScene;
	}

	/** Waits until the gun is up and can fire, then presses FIRE with the crosshair at (x, y). */
	public static void fireAt(final GameScene game, int x, int y) throws Exception {
		// The aim is set directly in Q16. The bob still moves the drawn crosshair, so the shot can
		// land up to the bob radius away from (x, y).
		waitFor("the gun to be ready", () -> game.world.weaponId == 2 && game.world.canFire());
		game.aimX = x << 16;
		game.aimY = y << 16;
		press(Canvas.KEY_NUM5);
	}

	/** Waits for a text panel (HELP, ABOUT) to be shown. */
	public static ScrollPanel waitForScrollPanel() throws Exception {
		waitFor("a text panel", () -> SceneManager.currentScreen instanceof ScrollPanel);
		ScrollPanel panel = (ScrollPanel) SceneManager.currentScreen;
		waitForScreen(panel);
		return panel;
	}

	public static String label(OffsetNode item) {
		// An item without a child counts as an empty label.
		return item.child == null ? "" : ((Label) item.child).text;
	}

	/** The labels of the menu's items that are shown. */
	public static String items(MenuList menu) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < menu.items.size(); i++) {
			OffsetNode item = (OffsetNode) menu.items.elementAt(i);
			if (!item.hidden) text.append(label(item)).append('|');
		}
		return text.toString();
	}

	/** Moves the cursor to the item with this label and opens it with LSK. */
	public static void select(MenuList menu, String text) throws Exception {
		// At most twice the item count of presses down, so the cursor comes round the whole list
		// before the test gives up.
		for (int tries = 0; tries < menu.items.size() * 2; tries++) {
			if (label((OffsetNode) menu.items.elementAt(menu.selectedIndex)).equals(text)) {
				press(LSK);
				return;
			}
			press(Canvas.KEY_NUM8);
		}
		throw new AssertionError("no item " + text + " in " + items(menu));
	}

	/** The words of a text block. */
	public static String text(LayoutContainer container) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < container.children.size(); i++) {
			// Every child must be a Label.
			text.append(((Label) container.children.elementAt(i)).text);
		}
		return text.toString();
	}

	public static String dialogText() {
		return text(SceneManager.dialogBox.header);
	}
}
