/*
 * Base MIDlet running a fixed-rate loop: run calls init on its own thread, sets started, then
 * schedules tick every 20 ms on a Timer. Each tick suspends or resumes according to
 * GameView.shownCount, turns the clamped time since the last tick into frameDelta and frameSpeed,
 * and calls the subclass update between key latching and a repaint. Static fields hold the single
 * instance and the shared timing and pause state, next to logging, resource-reading and
 * number-formatting helpers.
 */
package com.dorbeno.j2me.lib.sys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.FixedMath;
import unnamed.GameView;
import unnamed.SceneManager;

public abstract class Application extends MIDlet implements Runnable {

	public static Application instance = null;
	public static Display display = null;

	public static boolean started = false;
	public static boolean paused = false;
	/**
	 * Set by flushEngine so that the next tick measures its delta from itself rather than from the
	 * last frame.
	 */
	public static boolean timingReset = false;
	public static boolean locked = false;

	/**
	 * Captured when the class loads; printMemory reports usage as this baseline minus the current
	 * free memory.
	 */
	public static long startMemory = Runtime.getRuntime().freeMemory();

	public static int errorCode = 0;

	// Fixed timestep management
	public static long lastUpdate = 0;
	public static long frameStart = System.currentTimeMillis();
	/**
	 * Starts at the 20 ms timer period until the first tick measures a real delta.
	 */
	public static int frameDelta = 20;
	public static int frameSpeed = 0;
	
	public Timer timer = new Timer();

	public Application() {
		instance = this;
		display = Display.getDisplay(this);
		Application.printMemory();
	}

	public abstract void pauseApp();
	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void init();
	public abstract void update();

	public abstract void resetSelection();
	public abstract void suspend();
	public abstract void resume();
	
	public static final void printMemory() {
		Application.collectGarbage();
		long freeMemory = Runtime.getRuntime().freeMemory();
		String msg = "Memory Status: " + (startMemory - freeMemory) + " / " + startMemory + " [" + freeMemory + " free]";
		System.out.println(msg);
	}

	public static final void logMessage(String info) {
		System.out.println(info);
		Application.printMemory();
	}
	
	/**
	 * Reads the resource one byte at a time into memory; any failure, including a missing
	 * resource, prints the error and returns null.
	 */
	public static final byte [] readResource(String path) {
		InputStream stream = null;
		try {
			ByteArrayOutputStream fbo = new ByteArrayOutputStream();
			stream = instance.getClass().getResourceAsStream(path);
			int c = -1;
			while ((c = stream.read()) != -1) {
				fbo.write(c);
			}
			stream.close();
			return fbo.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				stream.close();
			}
			catch (Exception ce) {
			}
		}
		return null;
	}

	public static final void throttle() {
		long tick = System.currentTimeMillis();
		// With this 2500 ms window, a call made 1000 ms after the last one sleeps 1500 ms, while a
		// call made after 2500 ms or more does not sleep.
		long sampleTime = 20 * 125;
		long timeTaken = tick - lastUpdate;
		long delay = sampleTime - timeTaken;
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			}
			catch (Exception e) {
			}
		}
		lastUpdate = System.currentTimeMillis();
	}

	public static final void setErrorLevel(int errorLevel) {

		// Only the first non-zero level is kept and shown as the scene background; levels 1 to 4
		// get their own colours and any other level the default one.
		if (errorCode == 0) {

			errorCode = errorLevel;
			int debugColour = 0x00FF7F7F;

			switch (errorLevel) {
			case 1: debugColour = 0x00FF0000; break;
			case 2: debugColour = 0x00FF00FF; break;
			case 3: debugColour = 0x00FFFF00; break;
			case 4: debugColour = 0x0000FF00; break;
			}

			SceneManager.instance.bgColor = debugColour;

		}
	}
	
	public final void startThread() {
		try {
			Thread mainThread = new Thread(this);
			mainThread.start();
		}
		catch (Error e) {
			exitApp();
		}
	}

	public static final void flushEngine() {
		if (!locked) {
			timingReset = true;
			try {
				Thread.sleep(50);
			}
			catch (Exception e) {
			}
			GameView.repaintCurrent();
			try {
				Thread.sleep(50);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * init runs here on the worker thread, so started is set only after it returns, and ticks
	 * begin immediately after that.
	 */
	public final void run() {

		init();
		GameView.resetKeyState();
		started = true;
		
		frameStart = System.currentTimeMillis();
		timer.schedule(new TimerTask() {
			private final Application app;
			{ app = Application.this; }
			public final void run() {
				app.tick();
			}
		}, 0, 20);

	}

	public final void tick() {
		
		// Becoming visible again while paused resumes the loop; being paused or hidden returns
		// before any timing or update work.
		if ((GameView.shownCount > 0) &&
			paused) {
			resume();
		}

		if (paused) {
			// Keeping frameStart current while paused stops the first tick after resuming from
			// seeing the whole pause as one frame.
			frameStart = System.currentTimeMillis();
			return;
		}
		else if (GameView.shownCount == 0) {
			suspend();
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (timingReset) {
			timingReset = false;
			frameStart = currentTime;
		}
		frameDelta = (int) (currentTime - frameStart);
		frameStart = currentTime;

		// A 250 ms gap clamps to 100 and gives a frameSpeed of 6600, while the normal 20 ms tick
		// gives 1320.
		frameDelta = FixedMath.clamp(frameDelta, 10, 100);
		frameSpeed = frameDelta * 6600 / 100;
		
		if (GameView.paused) {
			frameDelta = 0;
			frameSpeed = 0;
		}

		GameView.latchKeys();

		try {
			// Exceptions from update are printed and not rethrown, so one failing frame does not
			// escape the timer task.
			update();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		GameView.unlatchKeys();
		GameView.repaintCurrent();
		
	}

	public void destroyApp(boolean unconditional) {
		try {
			timer.cancel();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void exitApp() {
		try {
			instance.destroyApp(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// destroyApp failures are only printed, so the platform is still told the MIDlet has
		// ended.
		instance.notifyDestroyed();
		instance = null;
	}

	public static final void collectGarbage() {
		System.gc();
	}

	/**
	 * Pads with padChar for each power of ten from 1 up to 10^(decimalPlaces-2) that value does
	 * not reach. For example, 7 with 3 places gives "007" and 42 gives "042", and 0 turns into all
	 * pad characters ("000").
	 */
	public static final String padNumber(int value, int decimalPlaces, char padChar) {
		String result = "";
		int factor = 1;
		for (int i = 1; i < decimalPlaces; i++) {
			if ((value / factor) < 10) result += padChar;
			factor *= 10;
		}
		if (value == 0) {
			result += padChar;
		}
		else {
			result += value;
		}
		return result;
	}

}
