/*
 * Keeps a stack of Screens and moves between them, either at once or through a state machine
 * driven by handleCommand. pushScreen and popScreen without animation change the stack immediately
 * and set STATE_CHANGING. With animation they only set STATE_PUSH or STATE_POP, and the change
 * happens when handleCommand later receives command 1 in that state, optionally starting a slide.
 * A slide snapshots the outgoing frame into transitionImage, tweens slideTarget and schedules
 * command 2, which ends the slide and sets STATE_ACTIVE. handleInput runs each frame: it advances
 * the static timer and effect lists, then routes keys to the dialog or to the current screen's
 * owner, but only in STATE_CHANGING. Most transition data are statics shared through instance.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneManager extends GameView implements SelectionListener {

    /**
     * Called by popTopScreen whenever no screen is left current.
     */
    public abstract void onStackEmpty();

    /**
     * Push and unwind call this before onEnter for every screen except GameApp.gameScene;
     * popTopScreen calls it for every screen it reveals.
     */
    public abstract void enterScreen(Screen screen);

    public Image backgroundImage = null;
    public int bgColor = 0xffffffff;
    /**
     * Bit 1 lets key 0x10000 pop the current screen with animation in handleInput. It is reset to
     * 0 whenever a screen is pushed or unwound to.
     */
    public int actionFlags = 0;

    public static int bottomMargin = 16;
    public static ScrollPanel dialogBox = new ScrollPanel();
    /**
     * The commands that handleInput sends to handleCommand when the dialog's confirm or cancel key
     * is pressed; a cancelCommand of -1 disables the cancel key.
     */
    public static int okCommand = 1;
    public static int cancelCommand = 2;
    /**
     * When set, the next pushPendingScreen removes the screen just under the new top, so the push
     * replaces it.
     */
    private boolean pendingPop = false;

    public static BitmapFont menuFont;
    public static BitmapFont titleFont;
    public static BitmapFont textFont;
    public static FrameSet iconSet;

    public static int state = SceneManager.STATE_ACTIVE;
    /**
     * MoveTween objects, each updated once per frame in handleInput.
     */
    private static Vector effects = new Vector();
    /**
     * Each entry is int[]{command, remaining time}; when the time runs out, the command is sent to
     * handleCommand.
     */
    private static Vector timers = new Vector();
    public static Image transitionImage = null;

    public static SceneManager instance;
    public Vector screenStack;
    public static Screen currentScreen;
    public static Screen pendingScreen;
    
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_CHANGING = 1;
    public static final int STATE_PUSH = 2;
    public static final int STATE_POP = 3;

    private String backgroundPath = "";
    private boolean dialogAnimated = false;
    /**
     * Scratch rectangle that every drawLabel call reuses as the clip passed to drawText.
     */
    private static Rect drawRect = new Rect(0, 0, 0, 0);
    public SceneManager() {
        super(false);
        instance = this;
        screenStack = new Vector();
        // The snapshot image has the screen size, so GameView's dimensions must be set before
        // construction.
        transitionImage = Image.createImage(GameView.screenWidth, GameView.screenHeight);
    }

    public final void loadBackground(String fileName) {
        // An image is loaded only when none is held or the path changed; a repaint follows only
        // when loading returned an image.
        if (backgroundImage == null || !fileName.equals(backgroundPath)) {
            backgroundPath = fileName;
            backgroundImage = SpriteLoader.loadImage(fileName);
            if (backgroundImage != null) {
                repaintCurrent();
            }
        }
    }

    public final void setRootScreen(Screen scr) {
        // Screens dropped here get no onExit, but pushPendingScreen still calls onExit on the old
        // currentScreen, which has not been cleared. pushScreen sets STATE_CHANGING, and the
        // setState call after it moves straight to STATE_ACTIVE.
        screenStack.setSize(0);
        clearEffects();
        removeExpiredTimers();
        pushScreen(scr, false);
        setState(STATE_ACTIVE);
    }

    /**
     * Removes screens from the top, calling onExit on each, until screen1 or screen2 is on top,
     * then re-enters that screen. For example, with stack [A, B, C] and unwindTo(A, null), C and
     * then B are removed, currentScreen becomes A and A.onEnter runs. If the top already matches
     * on entry, the loop never runs and currentScreen is left as it was. maxScreens caps the loop
     * at size + 1 passes.
     */
    public final void unwindTo(Screen screen1, Screen screen2) {
        Screen last = (Screen)screenStack.elementAt(screenStack.size() - 1);
        int maxScreens = screenStack.size() + 2;
        while ((screen1 != last) && (screen2 != last) && --maxScreens > 0) {
            last = (Screen)screenStack.elementAt(screenStack.size() - 1);
            if ((screen1 == last) || (screen2 == last)) {
                if (screen1 == last) {
                    currentScreen = screen1;
                } else if (screen2 == last) {
                    currentScreen = screen2;
                }
                continue;
            }
            last.onExit();
            screenStack.removeElementAt(screenStack.size() - 1);
        }
        actionFlags = 0;
        // Screens without a listener get this manager as owner.
        if (currentScreen.owner == null) {
            currentScreen.owner = this;
        }
        if (currentScreen != GameApp.gameScene) {
            enterScreen(currentScreen);
        }
        currentScreen.onEnter();
        // Clears key state after the change so input from before it is not seen as new presses.
        GameView.resetKeyState();
    }

    /**
     * The removed screen gets no onExit call.
     */
    public final void removeBelowTop() {
        int numScreens = screenStack.size();
        if (numScreens > 1) {
            screenStack.removeElementAt(numScreens - 2);
        }
    }

    public final void pushScreen(Screen scr, boolean animated) {
        pendingScreen = scr;
        if (animated) {
            setState(STATE_PUSH);
        } else {
            setState(STATE_CHANGING);
            pushPendingScreen();
        }
    }

    public final void popScreen(boolean animated) {
        if (animated) {
            // Only the state changes here; the pop happens when handleCommand(1) arrives in
            // STATE_POP.
            setState(STATE_POP);
        } else {
            setState(STATE_CHANGING);
            popTopScreen();
        }
    }
    /**
     * Returns whether a screen is still current. When currentScreen is already null, nothing is
     * removed but onStackEmpty still runs.
     */
    private boolean popTopScreen() {
        GameView.resetKeyState();
        if (currentScreen != null) {
            currentScreen.onExit();
            screenStack.removeElementAt(screenStack.size() - 1);
            if (screenStack.size() > 0) {
                currentScreen = (Screen)screenStack.elementAt(screenStack.size() - 1);
                enterScreen(currentScreen);
                currentScreen.onEnter();
            } else {
                currentScreen = null;
            }
        }
        if (currentScreen == null) {
            onStackEmpty();
        }
        return (currentScreen != null);
    }

    /**
     * Order: onExit on the old screen, push, enterScreen, key reset, onEnter, then the optional
     * removal of the screen below. pendingScreen is not cleared, so calling this again pushes the
     * same screen again.
     */
    private void pushPendingScreen() {
        if (pendingScreen == null) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        currentScreen = pendingScreen;
        screenStack.addElement(pendingScreen);
        if (currentScreen.owner == null) {
            currentScreen.owner = this;
        }
        actionFlags = 0;
        if (pendingScreen != GameApp.gameScene) {
            enterScreen(pendingScreen);
        }
        GameView.resetKeyState();
        currentScreen.onEnter();
        if (pendingPop) {
            removeBelowTop();
            pendingPop = false;
        }
    }

    /**
     * Each call builds a new ScrollPanel, replacing the static dialogBox, and sizes it to the
     * screen height minus bottomMargin. With fast set, both the push now and the later pop in
     * handleInput happen without animation.
     */
    public final void showDialog(String msg, int ok, int cancel, boolean fast) {
        okCommand = ok;
        cancelCommand = cancel;
        dialogAnimated = !fast;
        dialogBox = new ScrollPanel();
        dialogBox.header.alignFlags = LayoutContainer.ALIGN_H | LayoutContainer.ALIGN_V;
        dialogBox.bounds.originY = 0;
        dialogBox.bounds.height = (short)(screenHeight - bottomMargin);
        dialogBox.header.appendText(titleFont, msg);
        dialogBox.onReset();
        pushScreen(dialogBox, !fast);
    }

    /**
     * Command 2 ends a slide, for example from the timer started by startSlideTransition. Command
     * 1 advances the state machine: ACTIVE goes to CHANGING, POP performs the pop and PUSH
     * performs the push. Other values do nothing here.
     */
    public void handleCommand(int command) {
        switch (command) {
        case 2:
            slideDirection = 0;
            sliding = false;
            setState(STATE_ACTIVE);
            break;
        case 1:
            switch (state) {
            case STATE_ACTIVE:
                setState(STATE_CHANGING);
                break;
            case STATE_POP:
                // A non-zero queuedDirection means the last push slid in, so this pop slides out.
                // When several bits are set, the later checks win; for example, 1|8 ends as
                // slideDirection 4.
                if (queuedDirection != 0) {
                    // slide back out the opposite way the screen came in
                    if ((queuedDirection & 1) != 0) {
                        slideDirection = 2;
                    }
                    if ((queuedDirection & 4) != 0) {
                        slideDirection = 8;
                    }
                    if ((queuedDirection & 2) != 0) {
                        slideDirection = 1;
                    }
                    if ((queuedDirection & 8) != 0) {
                        slideDirection = 4;
                    }
                    // The snapshot is taken before the pop so the outgoing screen is what slides.
                    // The state stays POP until the timer's command 2 sets ACTIVE.
                    startSlideTransition();
                    instance.popTopScreen();
                    break;
                }
                instance.popTopScreen();
                setState(STATE_ACTIVE);
                break;
            case STATE_PUSH:
                if (slideDirection != 0) {
                    // Remembers the push direction so the matching pop can reverse it.
                    queuedDirection = slideDirection;
                    startSlideTransition();
                    instance.pushPendingScreen();
                    break;
                }
                // A push without a slide clears the remembered direction, so its pop will not
                // slide.
                queuedDirection = 0;
                instance.pushPendingScreen();
                setState(STATE_ACTIVE);
            }
            break;
        }
    }
    /**
     * Renders the current frame into transitionImage and moves slideTarget from the origin with a
     * 500-unit tween, with a timer of the same length that sends command 2. Bits 4 and 8 select
     * vertical offsets, otherwise horizontal ones; for example, on a 240x320 screen, direction 8
     * gives slideDx 0 and slideDy -320, and direction 2 gives slideDx -240.
     */
    public final void startSlideTransition() {
        Graphics gfx = transitionImage.getGraphics();
        renderFrame(gfx);
        slideTarget.bounds.originX = 0;
        slideTarget.bounds.originY = 0;
        addSlideEffect(slideTarget, slideDirection, 0, 500);
        addTimer(2, 500);
        if ((slideDirection & (4 | 8)) != 0) {
            slideDx = 0;
            if ((slideDirection & 4) != 0) {
                slideDy = screenRect.height;
            } else {
                slideDy = -screenRect.height;
            }
        } else {
            slideDy = 0;
            if ((slideDirection & 1) != 0) {
                slideDx = screenRect.width;
            } else {
                slideDx = -screenRect.width;
            }
        }
        sliding = true;
    }

    public final void drawLabel(Graphics gfx, int alignment, String text, int y, int height, int slide, int iconIndex) {
        // Text and icon are centred vertically in the band from y to y + height, then kept from
        // extending past the bottom of the screen.
        int centeredY = y + (height - textFont.getLineHeight()) / 2;
        int centeredIconY = y + (height - iconSet.getHeight(iconIndex)) / 2;
        centeredY = FixedMath.min(centeredY, screenHeight - textFont.getLineHeight());
        centeredIconY = FixedMath.min(centeredIconY, screenHeight - iconSet.getHeight(iconIndex));
        // The side margin is the width of icon 4 plus mapX(4); the icon is centred in that margin.
        int maxOffset = iconSet.getWidth(4) + GameView.mapX(4);
        drawRect.width = (short)textFont.stringWidth(text);
        drawRect.height = (short)textFont.getLineHeight();
        drawRect.originY = (short)centeredY;
        if (alignment == 0) {
            // slide is a 16.16 fixed-point fraction of the text width, rounded toward zero
            int offsetX = drawRect.width * slide < 0 ? -(-(drawRect.width * slide) >> 16) : (drawRect.width * slide) >> 16;
            drawRect.originX = (short)maxOffset;
            textFont.drawText(gfx, text, maxOffset - offsetX, centeredY, drawRect);
            short iconWidth = iconSet.getWidth(iconIndex);
            iconSet.draw(gfx, iconIndex, (maxOffset - iconWidth) / 2, centeredIconY);
        } else {
            drawRect.originX = (short)((GameView.screenWidth - drawRect.width) - maxOffset);
            // For example, slide 0x8000 (one half) on 60-px text gives a 30 px shift, to the right
            // here and to the left for alignment 0. drawRect stays fixed, so the text scrolls
            // within its clip.
            int xOffset = drawRect.width * slide < 0 ? -(-(drawRect.width * slide) >> 16) : (drawRect.width * slide) >> 16;
            textFont.drawText(gfx, text, ((GameView.screenWidth - drawRect.width) - maxOffset) + xOffset, centeredY, drawRect);
            short iconWidth = iconSet.getWidth(iconIndex);
            iconSet.draw(gfx, iconIndex, (GameView.screenWidth - maxOffset) + ((maxOffset - iconWidth) / 2), centeredIconY);
        }
    }

    public void renderFrame(Graphics gfx) {
        // The fill and the centred background image are drawn only when no screen is current. An
        // image larger than the screen gets a negative offset and is cropped equally on both
        // sides.
        if (currentScreen == null) 
        {
            gfx.setColor(bgColor);
            gfx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
        if (currentScreen != null) {
            currentScreen.paint(gfx);
        }
        else if (backgroundImage != null) {
                int xOffset = (GameView.screenWidth - backgroundImage.getWidth()) / 2;
                int yOffset = (GameView.screenHeight - backgroundImage.getHeight()) / 2;
                gfx.drawImage(backgroundImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
            }
    }

    /**
     * Timers and effects advance every unpaused frame, but keys are ignored while sliding. For
     * example, with a dialog shown by showDialog(msg, 1, 2, false), the confirm key sets
     * STATE_POP, and handleCommand(1) then pops it in that POP branch.
     */
    public void handleInput() {
        if (!GameView.paused) {
            updateTimers();
            updateEffects();
            if (!sliding) {
                if (currentScreen == dialogBox) {
                    if (state == STATE_CHANGING) {
                        if (GameView.isKeyPressed(0x8000)) {
                            popScreen(dialogAnimated);
                            handleCommand(okCommand);
                            return;
                        } else if (GameView.isKeyPressed(0x10000) && cancelCommand != -1) {
                            popScreen(dialogAnimated);
                            handleCommand(cancelCommand);
                            return;
                        }
                    }
                } else {
                    if (state == STATE_CHANGING) {
                        // Key presses are acted on only in STATE_CHANGING. The back-key pop
                        // enabled by actionFlags returns before the owner sees the same key.
                        if ((actionFlags & 1) != 0 &&
                            GameView.isKeyPressed(0x10000)) {
                            popScreen(true);
                            return;
                        }
                        if (GameView.isKeyPressed(0x8000)) {
                            currentScreen.owner.onItemEvent(currentScreen, leftTouch);
                        }
                        if (GameView.isKeyPressed(0x10000)) {
                            currentScreen.owner.onItemEvent(currentScreen, rightTouch);
                        }
                    }
                    // Non-dialog screens update in every state; the dialog's onUpdate is not
                    // called from here.
                    if (currentScreen != null) {
                        currentScreen.onUpdate();
                    }
                }
            }
        }
    }

    /**
     * The items passed to the owner's onItemEvent for keys 0x8000 and 0x10000.
     */
    public static OffsetNode leftTouch = new OffsetNode(true);
    public static OffsetNode rightTouch = new OffsetNode(true);
    /**
     * Bits of the next push slide: 1, 2, 4 or 8.
     */
    public static int slideDirection = 0;
    public static int queuedDirection = 0;
    public static OffsetNode slideTarget = new OffsetNode(false);
    /**
     * Screen size captured once, when the class is initialised.
     */
    public static Rect screenRect = new Rect(0, 0, GameView.screenWidth, GameView.screenHeight);
    public static int slideDx = 0;
    public static int slideDy = 0;
    public static boolean sliding = false;

    /**
     * Moves obj fully past a screen edge plus a mapped 64-unit margin: bit 1 left, 2 right, 4 up
     * and 8 down, with the later bit winning on each axis. For example, with bit 2, an object at x
     * 20 on a 240-wide screen gets dx = 220 + mapX(64). Bit 0x10 first places obj at that
     * off-screen spot and tweens it back to where it was.
     */
    public static final void addSlideEffect(Widget obj, int direction, int mode, int slideIn) {
        int dx = 0;
        int dy = 0;
        if ((direction & 1) != 0) {
            dx = -(obj.bounds.originX + obj.bounds.width + GameView.mapX(64));
        }
        if ((direction & 2) != 0) {
            dx = (GameView.screenWidth - obj.bounds.originX) + GameView.mapX(64);
        }
        if ((direction & 4) != 0) {
            dy = -(obj.bounds.originY + obj.bounds.height + GameView.mapY(64));
        }
        if ((direction & 8) != 0) {
            dy = (GameView.screenHeight - obj.bounds.originY) + GameView.mapY(64);
        }
        if ((direction & 0x10) != 0) {
            // start off-screen and slide back into place
            obj.bounds.originX += dx;
            obj.bounds.originY += dy;
            dx = -dx;
            dy = -dy;
        }
        addEffect(new MoveTween(mode, slideIn, obj, 0, dx, dy));
    }

    public final void setState(int newState) {
        // Repeating the current state does nothing, except STATE_PUSH, which is always reapplied.
        if ((newState != state) || (newState == STATE_PUSH)) {
            applyState(newState);
        }
    }

    public int applyState(int newState) {
        // Entering PUSH or POP from ACTIVE drops running effects and timers with commands below 2,
        // so a pending slide-end timer (command 2) survives.
        if (state == STATE_ACTIVE && (newState == STATE_PUSH || newState == STATE_POP)) {
            clearEffects();
            removeExpiredTimers();
        }
        state = newState;
        return 0;
    }

    public static final void addEffect(MoveTween anim) {
        effects.addElement(anim);
    }

    public static final void clearEffects() {
        effects.removeAllElements();
    }

    public static final void removeEffect(MoveTween anim) {
        effects.removeElement(anim);
    }

    public static final void updateEffects() {
        for (int i = 0; i < effects.size(); ++i) {
            MoveTween anim = (MoveTween)effects.elementAt(i);
            anim.update();
        }
    }

    /**
     * Each timer loses Application.frameDelta per frame and fires once its time is at or below
     * zero. For example, {2, 500} at a frameDelta of 40 fires on the 13th frame. A fired timer is
     * removed and the index stepped back so the next entry is not skipped.
     */
    public static final void updateTimers() {
        for (int i = 0; i < timers.size(); i++) {
            int[] info = (int[])timers.elementAt(i);
            info[1] -= Application.frameDelta;
            if (info[1] <= 0) {
                instance.handleCommand(info[0]);
                timers.removeElementAt(i);
                i--;
            }
        }
    }

    public static final void addTimer(int command, int delay) {
        int[] data = { command, delay };
        timers.addElement(data);
    }

    /**
     * Removes every timer whose command is below 2, whatever time it has left.
     */
    public static final void removeExpiredTimers() {
        for (int i = 0; i < timers.size(); i++) {
            int[] info = (int[])timers.elementAt(i);
            if (info[0] < 2) {
                timers.removeElementAt(i);
                i--;
            }
        }
    }
}
