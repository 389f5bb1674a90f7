/*
 * Drives the game's front end: the title screen, the stacked menus and text screens, the softkey
 * bar, level unlocks and the operator "more games" link. The SceneManager base holds the screen
 * stack; enterScreen, applyState, handleInput and renderFrame are its hooks, and item and command
 * events come back through onItemEvent and handleCommand. Most state is static and shared: the
 * menus, their items, the fonts, the sprite sheets, gameMode, levelUnlocks and the operator
 * settings read from application properties. initMenus must run first, since it loads the fonts
 * and sprite sheets and fills every menu that later code walks.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends SceneManager {
	
	/**
	 * Added to mainMenu only when readOperatorSettings finds a usable operator menu label and URL.
	 */
	public static OffsetNode moreGamesItem=new OffsetNode(true);
	
	/**
	 * Operator link mode taken from application properties: 0 disables it, 1 and 2 show a menu
	 * item that opens operatorUrl (1 also exits after a successful request), and 3 shows
	 * operatorMessage instead.
	 */
	public static int operatorMode=0;
	public static String operatorUrl=null;
	public static String operatorPrompt=null;
	public static String operatorLogo=null;
	public static String operatorMessage=null;
	public static String operatorMenu=null;
	/**
	 * Characters at which showOperatorMessage may break the URL across lines.
	 */
	public String urlDelimiters[]={"/", "?", "."};
	
	public static int gameMode=0;

	/**
	 * Set to -1 on entering mainMenu; updateCursorIndex and the arcade item set it from gameMode.
	 */
	public static int cursorIndex=-1;
	
	/**
	 * Game mode picked before a confirm dialog opens; handleCommand copies it into gameMode for
	 * commands 4, 7 and 9.
	 */
	private static int pendingOption=-1;
	public static boolean gmgActive=false;
	public static boolean musicOn=true;
	public static boolean levelsNormal=true;
		
	/**
	 * Four-row page layout: title image in row 0, the current screen in row 2 (set by enterScreen)
	 * and logoSprite in row 3, whose top paintSoftkeys uses as the softkey bar.
	 */
	public static LayoutGroup mainList=new LayoutGroup(4);
	public Widget logoSprite;
	public static MenuList mainMenu = new MenuList();
	public static MenuList optionsMenu = new MenuList();
	public static MenuList helpMenu = new MenuList();
	public static MenuList arcadeMenu = new MenuList();
	public static MenuList levelMenu = new MenuList();
	public static MenuList recordsMenu = new MenuList();
	public static MenuList hiScoresMenu = new MenuList();
	
	public static LayoutGroup levelDetailMenu=new LayoutGroup(5);
	private static LayoutContainer levelTitleText=new LayoutContainer();
	private static LayoutContainer levelNumberText=new LayoutContainer();
	private static LayoutContainer levelNameText=new LayoutContainer();
	private static LayoutContainer levelScoreText=new LayoutContainer();
	
	private static ScrollPanel reserveScreen=new ScrollPanel();
	private static ScrollPanel controlsScreen=new ScrollPanel();
	private static ScrollPanel infoScreen=new ScrollPanel();
	private static ScrollPanel aboutScreen=new ScrollPanel();
	
	public static LayoutContainer blankText=new LayoutContainer();
	public static OffsetNode startItem=new OffsetNode(true);
	private static OffsetNode optionsItem=new OffsetNode(true);
	private static OffsetNode helpItem=new OffsetNode(true);
	private static OffsetNode quitItem=new OffsetNode(true);
	public static OffsetNode modeSelectItem=new OffsetNode(false);
	public static OffsetNode arcadeItem=new OffsetNode(true);
	public static OffsetNode careerItem=new OffsetNode(true);
	public static OffsetNode levelArcadeItem=new OffsetNode(false);
	public static OffsetNode levelItems[]=new OffsetNode[6];
	public static OffsetNode recordsItem=new OffsetNode(recordsMenu);
	public static OffsetNode recordsSubItem=new OffsetNode(false);
	public static OffsetNode hiScoresItem=new OffsetNode(hiScoresMenu);
	public static OffsetNode hiScoresSubItem=new OffsetNode(false);
	public static OffsetNode levelRecordItems[]=new OffsetNode[6];
	private static OffsetNode optionsSubItem=new OffsetNode(false);
	public static OffsetNode levelSubItem=new OffsetNode(true);
	private static OffsetNode cheatResetItem=new OffsetNode(true);
	private static OffsetNode cheatUnlockItem=new OffsetNode(true);
	private static OffsetNode helpSubItem=new OffsetNode(false);
	private static OffsetNode controlsItem=new OffsetNode(controlsScreen);
	private static OffsetNode aboutItem=new OffsetNode(aboutScreen);

	
	public static boolean gameStarted=false;
	
	private static int animTimer=0;
	private static int cursorFrame=0;
	
	/**
	 * Advances by the frame delta and wraps at 1000; renderFrame shows "PRESS ANY KEY" only while
	 * it is above 500, which makes the text blink.
	 */
	private static int pressTimer;
	
	private static LoopSprite titleImageItem;
	
	public static SpriteLoader menuSheet;
	public static FrameSet stickSprite;
	public static FrameSet menuTitleImage;
	public static FrameSet menuCursor;
	public static FrameSet menuFrame;
	public static FrameSet leftArrow;
	public static FrameSet rightArrow;
	public static FrameSet tickIcon;
	
	/**
	 * Alignment applied to every MenuList that enterScreen places.
	 */
	public int menuStyle=LayoutContainer.ALIGN_H;
	
	public static int designWidth=320;
	
	public static int savedCoins=0;
	public static int savedScrollX=designWidth;
	public static int savedScrollY=designWidth;
	public static int savedTimer=0;

	/**
	 * Values resetLevelUnlocks restores; index 0 gates the arcade level list, and index 1 is only
	 * raised by unlockAllLevels and setLevelProgress.
	 */
	public static final int defaultLevelUnlocks[]={0, 0};
	/**
	 * Highest unlocked level per type; isLevelUnlocked treats any level at or below this as open,
	 * so the default 0 opens only the first level.
	 */
	public static int levelUnlocks[]={0, 0};		
	
	/**
	 * In modes 1 and 2, an empty prompt goes straight to command 25, which handleCommand routes to
	 * connectToOperator; otherwise a dialog carrying that command shows the prompt text. Mode 3
	 * shows the operator message, and mode 0 does nothing.
	 */
	private void showOperatorPrompt() {
		if ((MainMenu.operatorMode == 1) || (MainMenu.operatorMode == 2)) {
			if ((MainMenu.operatorPrompt == null) || (MainMenu.operatorPrompt.length() == 0))
				handleCommand(25);
			else {
				showDialog("", 25, 3, true);
				dialogBox.header.reset();
				dialogBox.header.appendText(textFont, operatorPrompt);
				dialogBox.onReset();
			}
		} else {
			if (MainMenu.operatorMode == 3) showOperatorMessage(false);
		}		
	} // showOperatorPrompt()
	
	/**
	 * Asks the platform to open operatorUrl. In mode 1 a successful request is followed by command
	 * 2, which exits the app; mode 2 stays in the menu. A failed request shows operatorMessage
	 * when one exists, and any exception also exits.
	 */
	private void connectToOperator() {
		try {
	        System.out.println("Attempting to connect to: " + operatorUrl);
	        if (platformOpenUrl(MainMenu.operatorUrl)) {
	        	if (MainMenu.operatorMode == 1) {
	        		System.out.println("Connected OK, quitting...");
	        		handleCommand(2);
	        	}
	        } else {
	        	if ((operatorMessage == null) || (operatorMessage.length() == 0)) return;
	        	System.out.println("Failed to connect, showing error message...");
	      		showOperatorMessage(false);
	        }
	    } catch (Exception e) {
	          System.out.println("Exception reading app property: " + e);
	          handleCommand(2);
	    } 			
	} // connectToOperator
	
	/**
	 * Reads "Operator-Mode" by digit, testing 0, 1, 2 and 3 in that order, so "10" yields 0 and
	 * "12" yields 1. Without that property, a "GameLinkEnabled" value containing TRUE, True or
	 * true selects mode 2.
	 */
	private void readOperatorSettings() {
        String gmgmode=Application.instance.getAppProperty("Operator-Mode");
        if (gmgmode != null) {
        	if (gmgmode.indexOf("0") != -1) MainMenu.operatorMode=0;
        	else if (gmgmode.indexOf("1") != -1) MainMenu.operatorMode=1;
        	else if (gmgmode.indexOf("2") != -1) MainMenu.operatorMode=2;
        	else if (gmgmode.indexOf("3") != -1) MainMenu.operatorMode=3;	        	
        } else {
        	gmgmode=Application.instance.getAppProperty("GameLinkEnabled");
        	if ((gmgmode != null) && ((gmgmode.indexOf("TRUE") != -1) || (gmgmode.indexOf("True") != -1) || (gmgmode.indexOf("true") != -1)))
        		MainMenu.operatorMode=2;
        }
        
        if (MainMenu.operatorMode != 0) {
            // Loaded before the mode checks below, since they test operatorMenu and operatorUrl.
            loadOperatorProperties();
            MainMenu.operatorLogo = getLocalizedProperty("Operator-Logo");
            if (MainMenu.operatorLogo == null) MainMenu.operatorLogo = "gmg.png";
        	// Mode 3 tries to load the logo as the background. If that fails, operatorLogo is
        	// cleared, and checkOperatorMessage then falls back to the text message.
        	if (operatorMode == 3) {
        		Application.throttle();
        		loadBackground("/" + MainMenu.operatorLogo);
        		if (backgroundImage == null) MainMenu.operatorLogo=null;
        	}
            
            if (MainMenu.operatorMode==1 || MainMenu.operatorMode==2) {
		        // Modes 1 and 2 need both a menu label and a URL; if either is missing or empty,
		        // the link is turned off instead of adding an item that cannot work.
		        if ((operatorMenu == null) || (operatorUrl == null) || (operatorMenu.length() == 0) || (operatorUrl.length() == 0)) {
		        	System.out.println("GetMoreGames: error reading Operator-Menu or Operator-URL from JAD");
		        	MainMenu.operatorMode=0;
		        } else {
		        	moreGamesItem.child=new Label(textFont, operatorMenu);
		        	mainMenu.addItem(moreGamesItem);
		        }
            }
        }
	} // readOperatorSettings()
	
	/**
	 * Returns the earliest index after start at which any of urlDelimiters occurs, or -1 if none
	 * does. The search begins at start + 1, so the character at start is never matched. Example:
	 * "A.B/C" with start 0 finds "/" at 3 and "." at 1, and returns 1.
	 */
	private int findDelimiter(String myString, int start) {
		
		int curDelimiter;
		int nextDelimiter=-1;
		
		for (int x=0; x < urlDelimiters.length; x++) {
			curDelimiter=myString.indexOf(urlDelimiters[x], start + 1);
			if ((curDelimiter != -1) && ((curDelimiter < nextDelimiter) || (nextDelimiter == -1))) nextDelimiter=curDelimiter;
		}
		
		return nextDelimiter;
	} // findDelimiter
	
	private String decodeUnicodeEscapes(String source) {
		int i=0;
		
		int len=source.length();
		StringBuffer outBuffer=new StringBuffer();
		
		while (i < len) {
			char c=source.charAt(i);
			if ((c == '\\') && (i + 6 <= len) && (source.charAt(i + 1) == 'u')) {
				int value=Integer.parseInt(source.substring(i + 2, i + 6), 16);
				outBuffer.append((char)value);
				i+=6;
			} else {
				outBuffer.append(c);
				i++;
			}
		}
		
		return outBuffer.toString();
	} // decodeUnicodeEscapes
	
	/**
	 * Looks up the property with the "-en" suffix, then "-gn", then bare, and takes the first that
	 * is not null. Escapes are then decoded, and null is returned when none exists or decoding
	 * fails.
	 */
	private String getLocalizedProperty(String property) {
		String propertyVal=null;
		
		try {
			propertyVal=Application.instance.getAppProperty(property + "-" + "en");			
			if (propertyVal == null) propertyVal=Application.instance.getAppProperty(property + "-gn");
			if (propertyVal == null) propertyVal=Application.instance.getAppProperty(property);
			if (propertyVal == null) return null;

			propertyVal=decodeUnicodeEscapes(propertyVal);

		} catch (Exception e) {
			return null;
		}
		
		return propertyVal;
	} // getLocalizedProperty()
	
	/**
	 * The URL and menu label each fall back to an older property name. Prompt, message and menu
	 * text are upper-cased, and an existing moreGamesItem label is rebuilt with the new text. Any
	 * exception only sets the error level, which leaves the fields read so far in place.
	 */
	private void loadOperatorProperties() {		
		try {
			MainMenu.operatorUrl = getLocalizedProperty("Operator-URL");
			if (MainMenu.operatorUrl == null) MainMenu.operatorUrl = getLocalizedProperty("GameUrl");
			
	        MainMenu.operatorPrompt = getLocalizedProperty("Operator-Prompt");
	        if (MainMenu.operatorPrompt != null) MainMenu.operatorPrompt = MainMenu.operatorPrompt.toUpperCase();
	        
	        MainMenu.operatorMessage = getLocalizedProperty("Operator-Message");
	        if (MainMenu.operatorMessage != null) MainMenu.operatorMessage = MainMenu.operatorMessage.toUpperCase();
	        
	        MainMenu.operatorMenu = getLocalizedProperty("Operator-Menu");
	        if (MainMenu.operatorMenu == null) MainMenu.operatorMenu = getLocalizedProperty("GameLinkName");
	        if (MainMenu.operatorMenu != null) MainMenu.operatorMenu = MainMenu.operatorMenu.toUpperCase();
	        
	        // Only rebuilt when a label already exists, so this call cannot by itself make the
	        // item look ready.
	        if (moreGamesItem.child != null ) moreGamesItem.child=new Label(textFont, MainMenu.operatorMenu);
	        
		} catch (Exception e) {
			Application.setErrorLevel(4);
		}

	} // loadOperatorProperties()
	
	/**
	 * Shows operatorMessage followed by the upper-cased URL, wrapped to the screen width. backMode
	 * picks command 26, which returns to the root menu, instead of 3 for the dialog's action; any
	 * exception drops the dialog silently.
	 */
	private void showOperatorMessage(boolean backMode) {
		
		try {
		
			String url=MainMenu.operatorUrl == null ? null : MainMenu.operatorUrl.toUpperCase();
			String newUrl="";
			
			// Break the URL at delimiters so each line fits the screen width
			while (url != null) {
				// The inner loop moves eol from delimiter to delimiter while the prefix up to it
				// stays narrower than the screen less a 16-unit margin, leaving prevEol at the
				// last delimiter that fits.
				int eol=findDelimiter(url, 0);
				int prevEol=-1;
				while ((eol != -1) && (MainMenu.titleFont.stringWidth(url.substring(0, eol)) < GameView.screenWidth - GameView.mapX(16))) {
					prevEol=eol;
					eol=findDelimiter(url, eol);
				}
				// The URL is cut only if it is still too wide and a fitting delimiter exists. The
				// delimiter stays at the end of the line, and a space separates the pieces in
				// newUrl. A URL with no usable delimiter is kept whole even if it overflows.
				if ((prevEol != -1) && (MainMenu.titleFont.stringWidth(url) > GameView.screenWidth - GameView.mapX(16))) {
					newUrl=newUrl + url.substring(0, prevEol + 1) + " ";
					url=url.substring(prevEol + 1, url.length());
				} else {
					newUrl=newUrl + url;
					url=null;
				}
			}
	
			showDialog(MainMenu.operatorMessage + "\n\n" + newUrl, backMode ? 26 : 3, -1, true);
			
		} catch (Exception e) {			
		}

	} // showOperatorMessage()
	
	/**
	 * Only mode 3 without a loaded logo shows the text screen, and it returns true so callers skip
	 * their own onStackEmpty. A missing message in that case turns the link off (mode 0) and
	 * returns false.
	 */
	private boolean checkOperatorMessage() {
        if ((MainMenu.operatorMode==3) && ((operatorLogo == null) || (operatorLogo.length() == 0))) {
	    	if ((MainMenu.operatorMessage != null) && (MainMenu.operatorMessage.length() != 0)) {
	        	System.out.println("GetMoreGames: showing screen");
	        	showOperatorMessage(true);
	        	return true;
	    	} else {
	        	System.out.println("GetMoreGames: error reading Operator-Message from JAD");
	        	MainMenu.operatorMode=0;
	    	}
        }
    	System.out.println("GetMoreGames: Message not active");
    	System.out.println("gmgMode=" + MainMenu.operatorMode + " gmgLogo=" + operatorLogo);
        
        return false;
	} // checkOperatorMessage()
	
	/**
	 * Returns true only if platformRequest returned without throwing. Both exception branches just
	 * print and leave the result false.
	 */
	public static final boolean platformOpenUrl(String url) {
        boolean success = false;
        try {
        	Application.instance.platformRequest(url);
            success = true;
        } catch (ConnectionNotFoundException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return success;
    }
	
	public final void resetSelection() {
		cursorIndex=-1;
	}
		
	/**
	 * Order matters here: fonts come first because labels and layout heights use them, the sheets
	 * come before logoSprite's height, and setupMenuLabels runs before items are added.
	 */
	public final void initMenus() {
		
		SpriteLoader smallFontSl=new SpriteLoader("/smallfont.is", true);
		titleFont=new BitmapFont(smallFontSl, "smallfont");

		SpriteLoader mediumFontSl=new SpriteLoader("/mediumfont.is", true);
		// Without a "mediumfont" sheet, menuFont is the same object as titleFont, so the spacing
		// and padding set below apply to both.
		if (mediumFontSl.getSheet("mediumfont") != null) {
			menuFont=new BitmapFont(mediumFontSl, "mediumfont");
			menuFont.padTop=0;
			menuFont.padBottom=0;
		}	else menuFont=titleFont;			
		menuFont.charSpacing=0;
		titleFont.charSpacing=0;	
		
		titleFont.padTop=-1;
		titleFont.padBottom=-2;

		// Built from titleFont after its padding is set, so textFont shares that padding; both
		// then get -1 char spacing.
		textFont=new BitmapFont(MainMenu.titleFont);
		textFont.charSpacing=-1;
		titleFont.charSpacing=-1;
		
		menuTitleImage=FrameSet.load("/menu-title_00.png");
				
		menuSheet=new SpriteLoader("/menu.is", true);
		iconSet=menuSheet.getSheet("button-icon");
		
		MainMenu.stickSprite=MainMenu.menuSheet.getSheet("stick");
		MainMenu.leftArrow=MainMenu.menuSheet.getSheet("left-tri");
		MainMenu.rightArrow=MainMenu.menuSheet.getSheet("right-tri");
		MainMenu.menuCursor=MainMenu.menuSheet.getSheet("menu-cursor");
		MainMenu.menuFrame=MainMenu.menuSheet.getSheet("menu-frame");
		MainMenu.tickIcon=MainMenu.menuSheet.getSheet("tick");
		
		Application.throttle();		
		super.loadBackground("/slglogo.png");
		
		titleImageItem=new LoopSprite(menuTitleImage, 0);
		logoSprite=new Widget();
		// The logo row height is the text line height scaled by the height of button-icon frame 2.
		logoSprite.bounds.height=(short)FixedMath.mulFixed(MainMenu.textFont.getLineHeight(), iconSet.getHeight(2));

        mainList.owner=this;
        mainList.initRow(0, 1, -1);
        mainList.initRow(1, 1, 1);
        mainList.initRow(2, 2, 6);
        mainList.initRow(3, 1, -1);
		
        mainList.setCell(0, 0, titleImageItem, 1, 3);
        mainList.setCell(3, 0, logoSprite, 1, 0);		
		
		for (int x=0; x < 6; x++) levelItems[x]=new OffsetNode(true);
		for (int x=0; x < 6; x++) levelRecordItems[x]=new OffsetNode(true);
        
		levelTitleText.alignFlags=LayoutContainer.ALIGN_H | LayoutContainer.ALIGN_FIT_HEIGHT;
		levelNumberText.alignFlags=LayoutContainer.ALIGN_H | LayoutContainer.ALIGN_FIT_HEIGHT;
		levelNameText.alignFlags=LayoutContainer.ALIGN_H | LayoutContainer.ALIGN_FIT_HEIGHT;
		levelScoreText.alignFlags=LayoutContainer.ALIGN_H | LayoutContainer.ALIGN_FIT_HEIGHT;
		levelTitleText.onReset();
		
		levelDetailMenu.initRow(0, 1, 1);
		levelDetailMenu.initRow(1, 1, -1);
		levelDetailMenu.initRow(2, 1, 1);
		levelDetailMenu.initRow(3, 3, -1);
		levelDetailMenu.initRow(4, 1, 1);
		levelDetailMenu.setCell(1, 0, levelTitleText, -1, 3);
		levelDetailMenu.setCell(3, 0, levelNumberText, 1, 0);
		levelDetailMenu.setCell(3, 1, levelNameText, 4, 0);
		levelDetailMenu.setCell(3, 2, levelScoreText, 2, 0);
		
		setupMenuLabels();
        
		mainMenu.addItem(startItem);
		mainMenu.addItem(recordsItem);
		mainMenu.addItem(optionsItem);
		mainMenu.addItem(helpItem);
		mainMenu.addItem(aboutItem);
		
		recordsMenu.addItem(recordsSubItem);
		recordsMenu.addItem(hiScoresItem);

                // Runs after the records item and before QUIT is added, so a "more games" item
                // lands just above QUIT. A failure here leaves the rest of the menu setup intact.
                try {
			readOperatorSettings();
                } catch (Exception e) {
                  System.out.println("Exception in setupGetMoreGames()");
                }
                
		mainMenu.addItem(quitItem);
		
		arcadeMenu.addItem(modeSelectItem);
		arcadeMenu.addItem(arcadeItem);
		
		levelMenu.addItem(levelArcadeItem);
		for (int x=0; x < 6; x++) levelMenu.addItem(levelItems[x]);

		hiScoresMenu.addItem(hiScoresSubItem);
		for (int x=0; x < 6; x++) hiScoresMenu.addItem(levelRecordItems[x]);

		optionsMenu.addItem(optionsSubItem);
		optionsMenu.addItem(cheatUnlockItem);
		optionsMenu.addItem(cheatResetItem);
		
		helpMenu.addItem(helpSubItem);
		helpMenu.addItem(controlsItem);
		
		Application.logMessage("MEM AFTER STARTUP");

	} // initMenus()
	
	/**
	 * Rebuilds every item label, and re-reads the operator properties first. Level titles come
	 * from levelTitle, so level index 0 shows as "LEVEL 1".
	 */
	public final void setupMenuLabels() {
		
		loadOperatorProperties();
		
		levelArcadeItem.child=new Label(MainMenu.titleFont, "ARCADE");
		for (int x=0; x < 6; x++) levelItems[x].child=new Label(MainMenu.titleFont, levelTitle(x));

		startItem.child=new Label(MainMenu.titleFont, "START");
		optionsItem.child=new Label(MainMenu.titleFont, "OPTIONS");
		helpItem.child=new Label(MainMenu.titleFont, "HELP");
		quitItem.child=new Label(MainMenu.titleFont, "QUIT");
		
		modeSelectItem.child=new Label(menuFont, "MODE SELECT");
		arcadeItem.child=new Label(MainMenu.titleFont, "ARCADE");
		careerItem.child=new Label(MainMenu.titleFont, "CAREER");

		recordsItem.child=new Label(textFont, "RECORDS");
		recordsSubItem.child=new Label(menuFont, "RECORDS");
		hiScoresItem.child=new Label(textFont, "HI SCORES");
		hiScoresSubItem.child=new Label(menuFont, "HI SCORES");
		for (int x=0; x < 6; x++) levelRecordItems[x].child=new Label(textFont, levelTitle(x));

		optionsSubItem.child=new Label(menuFont, "OPTIONS");
		cheatResetItem.child=new Label(MainMenu.titleFont, "CHEAT: RESET HISCORES");
		cheatUnlockItem.child=new Label(MainMenu.titleFont, "CHEAT: UNLOCK ALL");
		
		helpSubItem.child=new Label(menuFont, "HELP");
		controlsItem.child=new Label(MainMenu.titleFont, "CONTROLS");
		aboutItem.child=new Label(MainMenu.titleFont, "ABOUT");
		
		controlsScreen.header.alignFlags=LayoutContainer.ALIGN_H;
		infoScreen.header.alignFlags=LayoutContainer.ALIGN_H;
		aboutScreen.header.alignFlags=LayoutContainer.ALIGN_H;
		
	}
	
	/**
	 * Rebuilt on each entry, with the version read from the MIDlet-Version property; header.reset
	 * clears the previous text first.
	 */
	public final void showAboutScreen() {
		Application.flushEngine();
		aboutScreen.header.reset();
		aboutScreen.header.appendText(menuFont, "\nABOUT\n\n");
		
		aboutScreen.header.appendText(MainMenu.titleFont, "\nHUNTING MANIA\nV" + Application.instance.getAppProperty("MIDlet-Version") + "\n\n\n");
		aboutScreen.header.appendText(MainMenu.titleFont, "PUBLISHED BY NORTHWIND PUBLISHING CO.\n\nCOPYRIGHT (C) 2009 NORTHWIND PUBLISHING CO.\n\n" +
				"DEVELOPED BY BLUE HARBOR STUDIO CO.\n\n\n\n\n");
		aboutScreen.header.appendText(MainMenu.titleFont, "WWW.BLUEHARBOR.EXAMPLE\n\n");
		aboutScreen.header.appendText(MainMenu.titleFont, "WWW.NORTHWIND.EXAMPLE\n\n");
	} // showAboutScreen()
	
	public final void showControlsScreen() {
		Application.flushEngine();
		controlsScreen.header.reset();
		controlsScreen.header.appendText(menuFont, "\nCONTROLS\n");
		
		controlsScreen.header.appendText(MainMenu.titleFont, "GUN CONTROLS\n\n Up: UP or 2\n Left: LEFT or 4\n Right: RIGHT or 6\n Down: DOWN or 8\n Diagonal: 1, 3, 7 or 9 \n Fire: FIRE or 5.\n\n\n\n");
		controlsScreen.header.appendText(MainMenu.titleFont, "WEAPON SELECT\n\n Weapon Select Menu: LSK\n Weapon Select Up: UP or 2 \n Weapon Select Down: DOWN or 8 \n Select Weapon: FIRE or 5\n\n\n\n");
	}
	
	/**
	 * Cheat items stay hidden unless GameView.cheatUnlocked was set on the title screen.
	 */
	private void updateCheatItems() {
		cheatResetItem.hidden=!GameView.cheatUnlocked;
		cheatUnlockItem.hidden=!GameView.cheatUnlocked;
	}
	
	private void resetArcadeMenu() {
		modeSelectItem.hidden=false;
		arcadeItem.hidden=false;
		careerItem.hidden=false;
		arcadeMenu.selectedIndex=0;
		arcadeMenu.onReset();
	}
	
	private static String gameModeName(int mode) {
		switch (mode) {
			case 0: return "Arcade Game";
			case 1: return "Career Game";
		}
		return "";
	}
	
	private static String gameModeDescription(int mode) {
		switch (mode) {
			case 0: return "your current Arcade Game";
			case 1: return "your current Career Game";
		}
		return "";
	}	

	public static final String levelTitle(int index) {
		return "LEVEL " + (index + 1);
	}
	
	/**
	 * Splits the value into groups of three digits. Lower groups are passed to
	 * Application.padNumber with width 3 and '0' only when a higher group exists. Example: 1234567
	 * gives 567, 234 and 1, and builds "1,234,567"; 1005 gives "1,005"; 42 gives "42".
	 */
	public static final String formatScore(int val) {
		int score1=val % 1000;
		int score2=(val / 1000) % 1000;
		int score3=(val / 1000000);
		
		String scoreStr="";
		
		scoreStr=scoreStr + ((score2 + score3 > 0) ? Application.padNumber(score1, 3, '0') : "" + score1);
		if (score2 + score3 > 0) scoreStr="" + ((score3 > 0) ? Application.padNumber(score2, 3, '0') : "" + score2) + "," + scoreStr;
		if (score3 > 0) scoreStr="" + score3 + "," + scoreStr;
		
		return scoreStr;
	}
	
	/**
	 * Millions show as one decimal of the thousands group: 2500000 becomes "2.5M ". Thousands
	 * above 100 become "K": 150000 becomes "150K ". 100000 is not above 100, so it falls back to
	 * formatScore ("100,000"). The short forms end with a space and the fallback does not.
	 */
	public static final String formatScoreShort(int val) {
		int score2=(val / 1000) % 1000;
		int score3=(val / 1000000);
		
		String scoreStr=null;
				
		if (score3 > 0 ) scoreStr="" + score3 + ((score2 > 99) ? "." + (score2 / 100) : "") + "M ";
		else if (score2 > 100) scoreStr=score2 + "K ";
		else scoreStr=formatScore(val);
		
		return scoreStr;
	}
	
	/**
	 * Fills the three detail columns from the level's hi-score table, one entry per line. The rank
	 * column is always "1" to "5", whatever the table size. Each text's onReset runs after its
	 * text is appended, and the detail layout's onReset runs last.
	 */
	public final void fillLevelDetails(int level) {
		levelNumberText.fixedLineHeight=levelNameText.fixedLineHeight=levelScoreText.fixedLineHeight=MainMenu.titleFont.getLineHeight();		
		levelScoreText.reset();
		levelNameText.reset();
		levelNumberText.reset();
		levelTitleText.reset();
		levelTitleText.appendText(menuFont, MainMenu.levelTitle(level));
		levelTitleText.onReset();
		
		String names="";
		String scores="";
		
		for (int x=0; x < GameApp.hiScores.sizeOf(level); x++) {
			names=names + GameApp.hiScores.nameAt(level, x) + "\n";
			scores=scores + MainMenu.formatScoreShort(GameApp.hiScores.valueAt(level, x)) + "\n";
		}		
	
		levelNumberText.appendText(MainMenu.titleFont, "1\n2\n3\n4\n5");
		levelScoreText.appendText(MainMenu.titleFont, scores);
		levelNameText.appendText(MainMenu.titleFont, names);
		
		levelNumberText.onReset();
		levelNameText.onReset();		
		levelScoreText.onReset();
		levelDetailMenu.onReset();
	} // fillLevelDetails
	
	/**
	 * The old image is dropped and garbage collected before the new one loads, so both are not
	 * held at once. actionFlags 4 makes handleInput pop the screen on a key press.
	 */
	public final void loadTitleBackground() {
		Application.throttle();
		Application.flushEngine();
		backgroundImage=null;
		Application.collectGarbage();
		backgroundImage=SpriteLoader.loadImage("/title_bg.png");
		bgColor=-1;
		actionFlags=4;		
	} // loadTitleBackground
	
	public final void loadMenuBackground() {
		super.loadBackground("/menu_bg.png");
	}
	
	public final void onStackEmpty() {
		setRootScreen(mainMenu);
		bgColor=0;
	} // onStackEmpty
	
	public static final void resetLevelUnlocks() {
		MainMenu.levelUnlocks[0]=MainMenu.defaultLevelUnlocks[0];
		MainMenu.levelUnlocks[1]=MainMenu.defaultLevelUnlocks[1];
		MainMenu.levelsNormal=true;
	}
	
	public static final void unlockAllLevels() {
		MainMenu.levelUnlocks[0]=6;
		MainMenu.levelUnlocks[1]=5;
		MainMenu.levelsNormal=false;
	}
	
	/**
	 * Only raises the unlock level: setLevelProgress(0, 3) on 2 stores 3 and returns true, while a
	 * later call with 1 leaves it unchanged and returns false.
	 */
	public static final boolean setLevelProgress(int type, int level) {
		if (MainMenu.levelUnlocks[type] < level) {
			MainMenu.levelUnlocks[type]=level;
			return true;
		}
		
		return false;
	} // setLevelProgress

	public static final boolean isLevelUnlocked(int type, int level) {
		if (level <= MainMenu.levelUnlocks[type]) return true;
		
		return false;
	} // isLevelUnlocked
	
	/**
	 * Places non-game screens in row 2 of mainList. Full-page screens (the detail layout,
	 * LayoutContainers and ScrollPanels) set the title row height to 0. The actionFlags
	 * assignments below run in order and later ones override earlier ones: bit 1 draws BACK, bit 2
	 * draws OK or SELECT, and bit 4 lets any key pop the screen.
	 */
	public final void enterScreen(Screen newScreen) {
		
		if (newScreen != GameApp.gameScene) {
			mainList.setCell(2, 0, newScreen, 3, 3);
			mainList.setCell(2, 1, null, 1, 0);
			if (newScreen instanceof MenuList) {
				MenuList newMenu=(MenuList)newScreen;
				newMenu.alignFlags=menuStyle;
			}
	
			if ((newScreen == levelDetailMenu) || (newScreen instanceof LayoutContainer) || (newScreen instanceof ScrollPanel)) {
				mainList.setRowHeight(0, -1, 0);
				mainList.setRowHeight(1, 0, 0);
			} else {
				mainList.setRowHeight(0, -1, 0);
				mainList.setRowHeight(1, 1, 0);
			}
				
			mainList.onReset();
		}
	
		if (newScreen instanceof MenuList) {
			MenuList newMenu=(MenuList)newScreen;
			// Resetting to -1 before selectNext makes the first selectable item the current one.
			newMenu.selectedIndex=-1;
			newMenu.selectNext();
			if (newMenu == mainMenu) actionFlags=2;
			else actionFlags=3;
			updateCursorIndex();
		}
		
		if ((newScreen instanceof ScrollPanel) || (newScreen instanceof LayoutContainer)) {
			if (gameStarted) actionFlags=2;
			else actionFlags=1;
		}			
		
		if (newScreen == aboutScreen) actionFlags=1;
		if (newScreen == controlsScreen) actionFlags=1;
		if (newScreen == infoScreen) actionFlags=1;
		if (newScreen == aboutScreen) showAboutScreen();
		if (newScreen == controlsScreen) showControlsScreen();
		// A dialog always shows a confirm label and gets BACK only when it has a cancel command.
		if (newScreen == dialogBox) actionFlags=2 | ((cancelCommand == -1) ? 0 : 1);
		if (newScreen == levelDetailMenu) actionFlags=1;
		
		if (newScreen == mainMenu) {
			cursorIndex=-1;
			optionsItem.hidden=false;
		}

		// Each level row is hidden unless type 0 unlocks it, so with the default unlock 0 only
		// LEVEL 1 is shown.
		if (newScreen == levelMenu) {
			for (int x=0; x < 6; x++) {
				levelItems[x].hidden=!isLevelUnlocked(0, x);
			}
		}
		
	} // enterScreen()
	
	public final void confirmContinue(int option) {
		pendingOption=option;
			
		if (option == 1) showDialog("Do you wish to continue  " + gameModeDescription(gameMode) + "?\n\nBeware! If you select NO, you will lose all progress and start from the begining.  ", 6, 7, true);
		else showDialog("Do you wish to continue  " + gameModeDescription(gameMode) + "? ", 6, 7, true);
	}
	
	public final void confirmNewGame(int option) {
		pendingOption=option;
			
		showDialog("Starting " + gameModeName(option) + " will kill " + gameModeDescription(gameMode) + ". Proceed?", 4, 5, false);
	}	

	/**
	 * The level list starts level i in gameMode 0 after resetting the game. The arcade item asks
	 * to abandon a career game in progress, asks to continue an arcade game in progress, and
	 * otherwise opens the level list. The cheat items change the unlocks and report it in a
	 * dialog.
	 */
	public final void onItemEvent(Screen screen, OffsetNode item) {

		// Menus ignore item events while they are animating
		if ((state == STATE_CHANGING) || !(currentScreen instanceof MenuList)) {
		
			if (item == moreGamesItem) showOperatorPrompt();
			
			if (screen == mainMenu) {
				if (item == startItem) {
					resetArcadeMenu();
					pushScreen(arcadeMenu, true);
				}
								
				if (item == helpItem) pushScreen(controlsScreen, true);
				
				if (item == optionsItem) {
					updateCheatItems();
					pushScreen(optionsMenu, true);
				}

				if (item == quitItem) {
					showDialog("Are you sure you want to quit?", 2, 3, false);
				}
			}
	
			
			if (screen == levelMenu) {
				int i=-1;			
				for (int x=0; x < 6; x++) {
					if (item == levelItems[x]) i=x;
				}
				
				if (i != -1) {
					Application.flushEngine();
					gameMode=0;
					GameApp.gameScene.resetGame();
					GameApp.gameScene.startLevel(i);
					pushScreen(GameApp.gameScene, true);
				}
			}		
			
			if ((screen == arcadeMenu) && (item == arcadeItem)) {
				cursorIndex=1;
				// confirmNewGame(0) stores 0 as pendingOption, so accepting the dialog switches
				// gameMode to 0 through handleCommand.
				if ((gameMode == 1) && (GameApp.gameScene.isGameInProgress())) confirmNewGame(0);
				else {
					if (GameApp.gameScene.isGameInProgress()) confirmContinue(0);
					else {
						gameMode=0;
						pushScreen(levelMenu, true);
					}
				}
			}

			if (screen == hiScoresMenu) {
				for (int x=0; x < 6; x++) {
					if (item == levelRecordItems[x]) {
						fillLevelDetails(x);
						pushScreen(levelDetailMenu, true);
					}
				}
			}			
			
			if (screen == optionsMenu) {
				if (item == cheatUnlockItem) {
					unlockAllLevels();
					showDialog("ALL WEAPONS & ARCADE LEVELS UNLOCKED.", -1, -1, false);
				} else {
                                    if (item == cheatResetItem) {
					resetLevelUnlocks();
					showDialog("LOCKED LEVELS BACK TO NORMAL.", -1, -1, false);
                                    }
                                }
			}
		}			
			
	} // onItemEvent
	
	/**
	 * Scrolls only when the text is taller than the panel. The step is a fixed-point product of
	 * the vertical scale and the frame speed, so scrolling speed follows the frame speed. Key 1
	 * scrolls one way and key 8 the other, and the scrollbar is set to the negated scroll offset.
	 */
	private void updateScrolling(ScrollPanel scrollPanel) {
		int scaleFactor=GameView.scaleY;
		if (scrollPanel.header.contentBounds.height > scrollPanel.bounds.height) {
			int scrollStep=FixedMath.mulFixedSafe(8388608, scaleFactor);
			int delta=FixedMath.mulFixedSafe(Application.frameSpeed, scrollStep);
			if (GameView.isKeyHeld(1)) scrollPanel.header.scrollBy(delta);
			else {
				if (GameView.isKeyHeld(8)) scrollPanel.header.scrollBy(-delta);				
			}
			scrollPanel.scrollbar.setValue(-scrollPanel.header.scrollY);
		}
	} // updateScrolling()
	
	/**
	 * With no current screen the title screen runs. Otherwise input is ignored while a slide
	 * transition is drawn, and the pressTimer wraps the same way as on the title.
	 */
	public final void handleInput() {
		if (SceneManager.currentScreen == null) {
			updateTitle();
			super.handleInput();
		} else {
			if (!SceneManager.sliding) {
				pressTimer+=Application.frameDelta;
				if (pressTimer > 1000) pressTimer-=1000;
				if ((actionFlags & 4) != 0) {
					if (GameView.isKeyPressed(1048575)) popScreen(true);
				}
				if (currentScreen instanceof ScrollPanel) updateScrolling((ScrollPanel)currentScreen);
				super.handleInput();
			}  
		}
	} // handleInput
	
	private void updateCursorIndex() {
		if (gameMode == 0) cursorIndex=1;
		else if (gameMode == 1) cursorIndex=0;
		else if (gameMode == 2) cursorIndex=1;
	}
	
	/**
	 * The base class sees every command first. Commands 4, 7 and 9 abandon the current session and
	 * take gameMode from pendingOption; for mode 0 the stack is unwound to mainMenu with the level
	 * list pushed on top. Commands 17 and 18 set gmgActive and then return to the root menu unless
	 * checkOperatorMessage showed its screen.
	 */
	public final void handleCommand(int cmd) {
		
		super.handleCommand(cmd);
		
		switch (cmd) {			
			case 2: Application.exitApp(); break;
			case 12: onStackEmpty(); break;
			case 5: return;
			case 4:
			case 7:
			case 9: GameSession.current.status=GameSession.ABANDONED;
									 gameMode=pendingOption;
									 if (gameMode == 0) {
										 unwindTo(mainMenu, null);
										 pushScreen(levelMenu, false);
									 }
									 break;
			case 6: unwindTo(GameApp.gameScene, null); break;
			case 19: GameApp.saveGame(); break;
			case 17: MainMenu.gmgActive=true;
													Application.flushEngine();
													if (!checkOperatorMessage()) onStackEmpty();
													break;
			case 18: MainMenu.gmgActive=false;
															if (!checkOperatorMessage()) onStackEmpty();
															break;
			case 25: connectToOperator(); break;
			case 26: onStackEmpty(); break;
			
		}
		
	} // handleCommand
	
	/**
	 * Schedules the slide animations for the new state, and a timer of type 1 timed to end as the
	 * last slide finishes.
	 */
	public final int applyState(int newState) {
		
		super.applyState(newState);
		switch (newState) {
			case STATE_ACTIVE:
				if (currentScreen instanceof MenuList) {
					MenuList menu=(MenuList)currentScreen;
					menu.onReset();
					int i;
					for (i=0; i < menu.items.size(); i++) {
						OffsetNode item=(OffsetNode)menu.items.elementAt(i);
						// Items enter 75 apart, each slide lasting 250, and mainMenu uses a
						// different effect. With 5 items the delays are 0 to 300, so the timer is
						// 250 + 4 * 75 = 550.
						if (menu == mainMenu) addSlideEffect(item, 18, i * 75, 250);
						else addSlideEffect(item, 17, i * 75, 250);
					}
					addTimer(1, 250 + (i - 1) * 75);
				}	
				else if (currentScreen instanceof ScrollPanel || currentScreen instanceof LayoutContainer) {
					addSlideEffect(currentScreen, 24, 0, 500);
					addTimer(1, 500);
				}
				else addTimer(1, 0);
				break;
			case STATE_PUSH:
				if (currentScreen instanceof MenuList) {
					MenuList menu=(MenuList)currentScreen;
					menu.onReset();
					
					// The selected item stays put while the others leave, the farthest first. With
					// 5 items and selection 1, numRows is 4: item 4 (distance 3) waits 75 and item
					// 0 (distance 1) waits 225. The timer is 250 + 4 * 75 = 550.
					int numRows=FixedMath.max(menu.selectedIndex, menu.items.size() - menu.selectedIndex);
									
					for (int i=0; i < menu.items.size(); i++) {
						OffsetNode item=(OffsetNode)menu.items.elementAt(i);
						if (menu.selectedIndex != i) {
							int delay=(numRows - FixedMath.abs(menu.selectedIndex - i)) * 75;
							addSlideEffect(item, 34, delay, 250);
						}
					}
					addTimer(1, 250 + numRows * 75);
				} else addTimer(1, 0);
				break;
			case STATE_POP:
				if (currentScreen instanceof MenuList) {
					MenuList menu=(MenuList)currentScreen;
					menu.onReset();
					int i;
					for (i=0; i < menu.items.size(); i++) {
						OffsetNode item=(OffsetNode)menu.items.elementAt(i);
						// On pop the items slide in reverse order, so the last item starts at 0
						// and the first waits (size - 1) * 75.
						addSlideEffect(item, 33, (menu.items.size() - i - 1) * 75, 250);					
					}
					addTimer(1, 250 + (i - 1) * 75);
				}	
				else if (currentScreen instanceof ScrollPanel || currentScreen instanceof LayoutContainer) {
					addSlideEffect(currentScreen, 40, 0, 500);
					addTimer(1, 500);
				}
				else addTimer(1, 0);
				break;
		}
		return 0;
		
	} // applyState
	
	/**
	 * Waits on the title image until a key is pressed. The second key test at that moment sets the
	 * cheat flag. The menu background then loads, the root menu opens, key state is cleared so the
	 * same press does not also act in the menu, and the title image slides in.
	 */
	public final void updateTitle() {
		if (super.backgroundImage!=null) {
			pressTimer+=Application.frameDelta;
			if (pressTimer > 1000) pressTimer-=1000;
			if (GameView.isKeyPressed(1048575)) {
				if ((GameView.isKeyPressed(16384))) GameView.cheatUnlocked=true;
				super.backgroundImage=null;
				loadMenuBackground();
				onStackEmpty();
				GameView.resetKeyState();
				addSlideEffect(titleImageItem, 20, 250, 500);		
			}
		} else onStackEmpty();
	} // updateTitle()
	
	public final void paintTitle(Graphics g) {
		if (super.backgroundImage!=null) g.drawImage(super.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		else paintBackground(g);
	} // paintTitle
	
	/**
	 * While a slide runs, the graphics origin is moved to the slide target and the saved
	 * transition image is drawn there. The origin is then offset by the slide amount, and the end
	 * of the method undoes both translations in reverse order. These pairs must stay matched, or
	 * every later frame is drawn shifted.
	 */
	public final void renderFrame(Graphics g) {
		
		if (SceneManager.sliding) {			
			g.translate(SceneManager.slideTarget.bounds.originX, SceneManager.slideTarget.bounds.originY);

			try {				
				g.drawRegion(SceneManager.transitionImage, SceneManager.screenRect.originX, SceneManager.screenRect.originY,
											SceneManager.screenRect.width, SceneManager.screenRect.height,
											0,
											SceneManager.screenRect.originX, SceneManager.screenRect.originY,
											Graphics.LEFT | Graphics.TOP);				
			} catch (Exception e) {
			}			
			
			g.translate(SceneManager.slideDx, SceneManager.slideDy);
		}
		
		if (SceneManager.currentScreen == null) {
			super.renderFrame(g);
			
			if (pressTimer > 500) {
				int textH=MainMenu.textFont.getLineHeight();
				short strWidth=MainMenu.textFont.stringWidth("PRESS ANY KEY");
				MainMenu.textFont.drawText(g, "PRESS ANY KEY", (GameView.screenWidth - strWidth) / 2, GameView.screenHeight - textH, GameView.clipRect);
			}
		} else if (SceneManager.currentScreen == GameApp.gameScene) {
			SceneManager.currentScreen.paint(g);			
		} else if (SceneManager.currentScreen != GameApp.gameScene) {
			paintTitle(g);
			
			// The whole test passes only when the current screen is a MenuList, so only menus get
			// item frames and a cursor.
			if ((((SceneManager.currentScreen != null) && (SceneManager.currentScreen instanceof MenuList)) ||
					(SceneManager.currentScreen == aboutScreen) ||
					(SceneManager.currentScreen == controlsScreen) ||
					(SceneManager.currentScreen == levelDetailMenu) || 
					(SceneManager.currentScreen == infoScreen) ||
					(SceneManager.currentScreen == blankText)) && (SceneManager.currentScreen instanceof MenuList)) {
				paintMenu(g, (MenuList)SceneManager.currentScreen);
			}
			
			mainList.paint(g);
			paintSoftkeys(g);
			 
		}
		
		if (SceneManager.sliding) {		
			g.translate(-SceneManager.slideDx, -SceneManager.slideDy);
			g.translate(-SceneManager.slideTarget.bounds.originX, -SceneManager.slideTarget.bounds.originY);
		}
		
	} // renderFrame
	
	/**
	 * Restores a wide clip once after FrameSet flags it, then paints a vertical gradient one row
	 * at a time. For each row, the row index over the screen height (both shifted left 16) sets
	 * the blend between the two colours.
	 */
	public final void paintBackground(Graphics g) {
		if (FrameSet.clipReset) {
			g.setClip(0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2);
			FrameSet.clipReset=false;
		}
		
		// Vertical gradient, one line at a time
		for (int i=0; i < GameView.screenHeight; i++) {
			int y=i << 16;
			
			int pct=FixedMath.divFixed(y, GameView.screenHeight << 16); 

			g.setColor(GfxUtil.blendColor(pct, 0x0A2B2B, 0x06B28C));
			
			g.fillRect(0, i, GameView.screenWidth, 1);
		}		
		
	}
	
	/**
	 * Centres the frame sprite on item i. Even rows are nudged right and odd rows left by 5 mapped
	 * units, and they alternate frames 0 and 1 unless the sheet has a single frame.
	 */
	public final void paintItemFrame(Graphics g, MenuList menu, int i, int offsetX, int offsetY) {
		int frameIndex;
		
		Vector items=menu.items;
		OffsetNode item=(OffsetNode)items.elementAt(i);

		// Alternate rows are nudged left and right
		int shiftX=GameView.mapX((i & 1) == 0 ? 5 : -5);
		
		frameIndex=(i & 1);
		if (menuFrame.frameCount == 1) frameIndex=0;
		menuFrame.drawFrame(g, frameIndex, offsetX + item.bounds.originX + item.bounds.width / 2 - menuFrame.getWidth(frameIndex) / 2 + shiftX, offsetY + item.bounds.originY + item.bounds.height / 2 - menuFrame.getHeight(frameIndex) / 2, 0);
	}
	
	public final void paintMenu(Graphics g, MenuList menu) {
		Vector items=menu.items;
		
		for (int i=0; i < items.size(); i++) {
			OffsetNode curItem=(OffsetNode)items.elementAt(i);
			
			if (!curItem.hidden) {
				if ((curItem.dirty) || (curItem.selectable)) {
					paintItemFrame(g, menu, i, 0, 0);
				}					
			}
		}
		
		paintCursor(g, (Widget)menu.items.elementAt(menu.selectedIndex));
				
	} // paintMenu
	
	/**
	 * animTimer collects frame speed, and each time it passes the threshold the cursor advances
	 * one frame, wrapping at frameCount. The cursor sits just left of the item and is centred
	 * vertically on it.
	 */
	public final void paintCursor(Graphics g, Widget item) {
		
		animTimer+=Application.frameSpeed;
		
		if (animTimer > 0x3333) {
			animTimer-=0x3333;
			cursorFrame=(cursorFrame + 1) % menuCursor.frameCount;
		}
		
		int posX=item.bounds.originX - menuCursor.getWidth(0) - GameView.mapX(1);
		
		int posY=item.bounds.originY - (menuCursor.getHeight(0) - item.bounds.height) / 2;
		menuCursor.drawFrame(g, cursorFrame, posX, posY, 0);
		
	} // paintCursor
	
	/**
	 * A ScrollPanel whose text overflows it sets ptrIndex to 3, and stick frame 3 is then drawn
	 * centred in the bar below barTop and clamped so it does not go past the screen bottom.
	 */
	public final void paintSoftkeys(Graphics g) {
		int ptrIndex=-1;
		int barTop=logoSprite.bounds.originY;
		
		if ((SceneManager.currentScreen != null) && (SceneManager.currentScreen instanceof ScrollPanel)) {
			ScrollPanel scroll=(ScrollPanel)SceneManager.currentScreen;
			if (scroll.header.contentBounds.height > scroll.bounds.height) ptrIndex=3;
		}

		if (SceneManager.currentScreen == dialogBox) {
			if (SceneManager.cancelCommand == -1) drawLabel(g, 0, "OK", barTop, SceneManager.bottomMargin, 0, 0);
			else {
				drawLabel(g, 0, "YES", barTop, SceneManager.bottomMargin, 0, 0);
				drawLabel(g, 1, "NO", barTop, SceneManager.bottomMargin, 0, 1);
			}
		} else {
			if ((actionFlags & 1) != 0) drawLabel(g, 1, "BACK", barTop, SceneManager.bottomMargin, 0, 2);
			if ((actionFlags & 2) != 0) {
				if (ptrIndex == -1 || ptrIndex == 3) {

					if (gameStarted) drawLabel(g, 0, "OK", barTop, SceneManager.bottomMargin, 0, 0);
					else drawLabel(g, 0, "SELECT", barTop, SceneManager.bottomMargin, 0, 0);

				}
			}
		}
		
		if (ptrIndex != -1) {
			int y;

			if (stickSprite != null) {
				y=barTop + ((GameView.screenHeight - barTop) - stickSprite.getHeight(ptrIndex)) / 2;
				y=FixedMath.min(y, GameView.screenHeight - stickSprite.getHeight(ptrIndex));
				stickSprite.drawFrame(g, ptrIndex, (GameView.screenWidth - stickSprite.getWidth(ptrIndex)) / 2, y, 0);
			}

		}
	} // paintSoftkeys
	
	/**
	 * Writes the level unlocks, two flags and four ints. loadState reads them back in exactly this
	 * order, so any change must be made in both methods. Write errors are only printed.
	 */
	public final void saveState(DataOutputStream stream) {
        try {
			for (int i=0; i < MainMenu.levelUnlocks.length; i++) stream.writeInt(MainMenu.levelUnlocks[i]);
			stream.writeBoolean(MainMenu.levelsNormal);
			stream.writeBoolean(MainMenu.musicOn);
			stream.writeInt(savedCoins);
			stream.writeInt(savedScrollX);
			stream.writeInt(savedScrollY);
			stream.writeInt(savedTimer);
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike saveState, a read failure is rethrown as an IOException after any fields already read
	 * have been overwritten.
	 */
	public final void loadState(DataInputStream stream) throws IOException {
        try {

			for (int i=0; i < MainMenu.levelUnlocks.length; i++) MainMenu.levelUnlocks[i]=stream.readInt();
			MainMenu.levelsNormal=stream.readBoolean();
			MainMenu.musicOn=stream.readBoolean();
			savedCoins=stream.readInt();
			savedScrollX=stream.readInt();
			savedScrollY=stream.readInt();
			savedTimer=stream.readInt();
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
}
