/*
 * Game MIDlet that builds the front-end menu and starts the worker thread in its constructor,
 * then, from init on that thread, creates the high-score table, menus and game scene, and records
 * the first failure as an error level. High scores and front-end state are each kept as record 1
 * of their own record store. They are read back through DataInputStream and rewritten by deleting
 * and recreating the store. startApp and pauseApp map the platform lifecycle onto the shared
 * paused flag, and destroyApp saves only after init has run.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.FixedMath;
import unnamed.GameScene;
import unnamed.GameView;
import unnamed.MainMenu;
import unnamed.RankTable;

public class GameApp extends Application {
	
	// Sub-systems
	public static GameScene gameScene = null;
	public static MainMenu frontEndScreen = null;	

	// High score information
	public static RankTable hiScores = null;
	/**
	 * Five default names paired with the rows of scoreTable by RankTable.fill, used both at init
	 * and when a stored table cannot be read.
	 */
	private static final String [] playerNames = { "MATT", "FRANZ", "MARK", "STEVE", "CHRIS" };
	/**
	 * Six rows of five default scores; its length (6) is also the size given to the RankTable.
	 */
	private static final int [][] scoreTable = {
		{ 1000, 800, 600, 400, 200 },
		{ 1000, 800, 600, 400, 200 },
		{ 1000, 800, 600, 400, 200 },
		{ 1000, 800, 600, 400, 200 },
		{ 1000, 800, 600, 400, 200 },
		{ 1000, 800, 600, 400, 200 },
	};

	// World save/load helpers
	
	public static final synchronized RecordStore openStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		}
		catch (RecordStoreException rse) {
		}
		return null;
	}
	
	/**
	 * Failures, including a store that does not exist yet, are ignored so that saving can always
	 * start from an empty store.
	 */
	public static final synchronized void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreNotFoundException rse) {
		}
		catch (RecordStoreException rse) {
		}
	}

	/**
	 * Platform pause maps onto suspend, which also clears the last menu selection.
	 */
	public final void pauseApp() {
		suspend();
	}

	public final void startApp() throws MIDletStateChangeException {

		// hiScores is only created in init, so a reload is attempted only after the worker thread
		// has finished init and set started.
		if (started) loadHiScores();
		if (paused) resume();

	}

	/**
	 * Everything init relies on (the fixed-math tables, view scale and front-end screen) is set up
	 * here, before startThread hands control to the worker thread.
	 */
	public GameApp() {

		Application.logMessage("START");

		FixedMath.loadTables();
		GameView.setScale(320, 480);
		frontEndScreen = new MainMenu();
		frontEndScreen.bgColor = 0x00FFFFFF;
		GameView.setCurrentCanvas(frontEndScreen);
		frontEndScreen.loadBackground("/plr1logo.png");
		lastUpdate = System.currentTimeMillis();
		startThread();

	}

	/**
	 * Error levels are 2 for the score table, 1 for the menus and 3 for the game scene;
	 * setErrorLevel keeps only the first one reported.
	 */
	public final void init() {

		try {
			hiScores = new RankTable(scoreTable.length);
			hiScores.fill(scoreTable.length, playerNames, scoreTable);
		}
		catch (Exception e) {
			e.printStackTrace();
			setErrorLevel(2);
		}

		try {
			frontEndScreen.initMenus();
		}
		catch (Exception e) {
			e.printStackTrace();
			setErrorLevel(1);
		}

		try {
			RecordStore fte;
			if ((fte = GameApp.openStore("frontEnd")) != null) {
				ByteArrayInputStream fti = null;
				DataInputStream ftdi = null;
				try {
					// Record 1 is the only record, because every save deletes the store before
					// adding one record.
					byte [] data = fte.getRecord(1);
					fti = new ByteArrayInputStream(data);
					ftdi = new DataInputStream(fti);
					frontEndScreen.loadState(ftdi);
				}
				catch (Exception e) {
					// The store is closed here and again below; the second close fails into the outer handler
					fte.closeRecordStore();
				}
				finally {
					try {
						fti.close();
						ftdi.close();
					}
					catch (Exception e) {
					}
				}
				fte.closeRecordStore();
			}
		}
		catch (Exception e) {
		}

		printMemory();
		frontEndScreen.resetSelection();

		try {
			gameScene = new GameScene();
		}
		catch (Exception e) {
			e.printStackTrace();
			setErrorLevel(3);
		}

		// The table already holds the defaults from the fill above, so stored scores simply
		// overwrite them when present.
		loadHiScores();

	}

	/**
	 * -1 means no menu selection; it is cleared by resetSelection and on the first suspend.
	 */
	public static int lastSelection = -1;
	
	public final void resetSelection() {
		lastSelection = -1;
	}

	public final void update() {
		frontEndScreen.handleInput();
	}

	public final void suspend() {
		// Only the running-to-paused transition clears the selection; repeated suspends leave it
		// alone.
		if (!paused) lastSelection = -1;
		paused = true;
	}

	public final void resume() {
		// GameView.pause runs once per paused-to-running transition, not on every tick.
		if (paused) {
			paused = false;
			GameView.pause();
		}
	}
	
	public final void destroyApp(boolean unconditional) {
		try {
			// If init never finished, nothing was loaded, so nothing is written back.
			if (started) {
				saveOnDestroy();
			}
			super.destroyApp(unconditional);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void loadHiScores() {
		try {
			RecordStore hse;
			if ((hse = GameApp.openStore("hiscore")) != null) {
				ByteArrayInputStream his = null;
				DataInputStream hdis = null;
				try {
					byte [] data = hse.getRecord(1);
					his = new ByteArrayInputStream(data);
					hdis = new DataInputStream(his);
					hiScores.load(hdis);
				}
				catch (Exception e) {
					// The store is closed here and again below; the second close falls back to the default table
					hse.closeRecordStore();
				}
				finally {
					try {
						his.close();
						hdis.close();
					}
					catch (Exception e) {
					}
				}
				hse.closeRecordStore();
			}
		}
		catch (Exception e) {
			// Any failure to open or read the store resets the table to the built-in defaults.
			hiScores.fill(scoreTable.length, playerNames, scoreTable);
		}
	}

	public static final void saveGame() {

		// High scores are rewritten only when RankTable reports changes, while the front-end state
		// below is saved on every call.
		if (RankTable.dirty) {

			// Deleting first makes the single addRecord below create record 1 in a fresh store,
			// matching the getRecord(1) used when loading.
			GameApp.deleteStore("hiscore");
			RecordStore hse;
			try {
				if ((hse = GameApp.openStore("hiscore")) != null) {
					ByteArrayOutputStream his = null;
					DataOutputStream hdos = null;
					try {
						his = new ByteArrayOutputStream();
						hdos = new DataOutputStream(his);
						hiScores.save(hdos);
						byte [] data = his.toByteArray();
						hse.addRecord(data, 0, his.size());
					}
					finally {
						hse.closeRecordStore();
						try {
							his.close();
							hdos.close();
						}
						catch (Exception e) {
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		GameApp.deleteStore("frontEnd");
		RecordStore fte;
		try {
			if ((fte = GameApp.openStore("frontEnd")) != null) {
				ByteArrayOutputStream fto = null;
				DataOutputStream ftdos = null;
				try {
					fto = new ByteArrayOutputStream();
					ftdos = new DataOutputStream(fto);
					frontEndScreen.saveState(ftdos);
					byte [] data = fto.toByteArray();
					fte.addRecord(data, 0, fto.size());
				}
				finally {
					fte.closeRecordStore();
					try {
						fto.close();
						ftdos.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same two saves as saveGame, but the front-end state is written before the high scores.
	 */
	public static final void saveOnDestroy() {

		GameApp.deleteStore("frontEnd");
		RecordStore fte;
		try {
			if ((fte = GameApp.openStore("frontEnd")) != null) {
				ByteArrayOutputStream fto = null;
				DataOutputStream ftdos = null;
				try {
					fto = new ByteArrayOutputStream();
					ftdos = new DataOutputStream(fto);
					frontEndScreen.saveState(ftdos);
					byte [] data = fto.toByteArray();
					fte.addRecord(data, 0, fto.size());
				}
				finally {
					fte.closeRecordStore();
					try {
						fto.close();
						ftdos.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (RankTable.dirty) {

			GameApp.deleteStore("hiscore");
			RecordStore hse;
			try {
				if ((hse = GameApp.openStore("hiscore")) != null) {
					ByteArrayOutputStream his = null;
					DataOutputStream hdos = null;
					try {
						his = new ByteArrayOutputStream();
						hdos = new DataOutputStream(his);
						hiScores.save(hdos);
						byte [] data = his.toByteArray();
						hse.addRecord(data, 0, his.size());
					}
					finally {
						hse.closeRecordStore();
						try {
							his.close();
							hdos.close();
						}
						catch (Exception e) {
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}

}
