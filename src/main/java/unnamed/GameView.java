/*
 * Base full-screen canvas for the game, with all viewport, clip, pause and input state held in
 * static fields shared by every instance. Subclasses supply renderFrame, and paint calls it only
 * when neither paused nor loading, drawing the pause box or loading bar instead or on top. Key
 * events are folded into the keyState bitmask on the event thread, and releases that a tick never
 * saw held become edge bits. The game loop should call latchKeys, query isKeyHeld or isKeyPressed,
 * then call unlatchKeys, so each tick reads one stable snapshot.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base game canvas: clip stack, key state tracking with latching,
 * touch input, and the pause and loading overlays.
 */
public abstract class GameView extends GameCanvas {

    // Viewport
    public static Rect clipRect = new Rect(0, 0, 128, 128);
    public static int screenWidth = 128;
    public static int screenHeight = 128;

    // Clip stack for save/restore
    private static int clipStackLimit = 5;
    /**
     * Fixed capacity of clipStackLimit entries; pushClip copies values into these preallocated
     * Rects instead of storing references.
     */
    private static Rect[] clipStack = new Rect[clipStackLimit];
    private static int clipStackDepth = 0;

    // State
    public static boolean paused = false;
    private static boolean keysLatched = false;
    public static boolean resumePending = false;

    // Fixed-point scale (16.16 format)
    public static int scaleX = 65536;
    public static int scaleY = 65536;

    // Visibility and paint counters
    public static int shownCount = 0;
    public static int paintCount = 0;

    // Key state
    private static int keyState = 0;
    /**
     * Bits set on release for keys that the last latch did not see held, so a tap shorter than one
     * tick is still reported.
     */
    private static int keyEdges = 0;
    public static int latchedPrev = 0;
    public static int latchedEdges = 0;
    public static int latchedKeys = 0;

    // Cheat code: * # 1 3 7 9
    public static boolean cheatUnlocked = false;
    /**
     * Expected key codes in order; cheatIndex is static while this array is per instance.
     */
    public final int[] cheatSequence = {
        Canvas.KEY_STAR,
        Canvas.KEY_POUND,
        Canvas.KEY_NUM1,
        Canvas.KEY_NUM3,
        Canvas.KEY_NUM7,
        Canvas.KEY_NUM9
    };
    /**
     * Index of the next key expected in cheatSequence.
     */
    public static int cheatIndex = 0;

    public static GameView current = null;

    public static boolean paintSuspended = false;
    /**
     * Dropped whenever a normal frame is rendered.
     */
    public static Image cachedImage = null;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. Because the clip stack
     * is static, every new view replaces all of its entries.
     */
    public GameView(boolean byDefault) {
        super(false);
        this.setFullScreenMode(true);
        // Pre-allocate clip stack
        for (int i = 0; i < clipStack.length; i++) {
            clipStack[i] = new Rect(0, 0, screenWidth, screenHeight);
        }
        // Fixed 128x128 size
        screenWidth = 128;
        screenHeight = 128;
    }

    public abstract void renderFrame(Graphics g);

    /**
     * Converts both sizes to 16.16 keeping the sign (magnitude shifted, then negated) and passes
     * them to FixedMath.divFixed.
     */
    public static final void setScale(int fromW, int fromH) {
        scaleX = FixedMath.divFixed(screenWidth < 0 ? -(-screenWidth << 16) : screenWidth << 16,
            fromW < 0 ? -(-fromW << 16) : fromW << 16);
        scaleY = FixedMath.divFixed(screenHeight < 0 ? -(-screenHeight << 16) : screenHeight << 16,
            fromH < 0 ? -(-fromH << 16) : fromH << 16);
    }

    /**
     * The product is shifted back as a magnitude, so negative results truncate toward zero: r =
     * -98304 (-1.5) gives -1, where a plain r >> 16 would give -2.
     */
    public static final int mapX(int x) {
        int r = FixedMath.mulFixedSafe(scaleX, x < 0 ? -(-x << 16) : x << 16);
        return r < 0 ? -(-r >> 16) : r >> 16;
    }

    public static final int mapY(int y) {
        int r = FixedMath.mulFixedSafe(scaleY, y < 0 ? -(-y << 16) : y << 16);
        return r < 0 ? -(-r >> 16) : r >> 16;
    }

    // ---- Clip Management ----

    public static final void pushClip(Rect clip) {
        // Save the current clip in the slot at the current depth before narrowing it, so popClip
        // can restore it.
        clipStack[clipStackDepth].originX = clipRect.originX;
        clipStack[clipStackDepth].originY = clipRect.originY;
        clipStack[clipStackDepth].width = clipRect.width;
        clipStack[clipStackDepth].height = clipRect.height;
        // Right and bottom edges are taken before clipRect's origin is overwritten below.
        int clipRight = clip.originX + clip.width;
        int clipBottom = clip.originY + clip.height;
        int curRight = clipRect.originX + clipRect.width;
        int curBottom = clipRect.originY + clipRect.height;
        // Set origins
        clipRect.originX = (short) FixedMath.max(clip.originX, clipRect.originX);
        clipRect.originY = (short) FixedMath.max(clip.originY, clipRect.originY);
        // Set widths
        clipRect.width = (short) (FixedMath.min(clipRight, curRight) - clipRect.originX);
        clipRect.height = (short) (FixedMath.min(clipBottom, curBottom) - clipRect.originY);
        clipStackDepth++;
    }

    public static final void popClip() {
        // Popping an empty stack leaves clipRect unchanged.
        if (clipStackDepth > 0) {
            clipStackDepth--;
            clipRect.originX = clipStack[clipStackDepth].originX;
            clipRect.originY = clipStack[clipStackDepth].originY;
            clipRect.width = clipStack[clipStackDepth].width;
            clipRect.height = clipStack[clipStackDepth].height;
        }
    }

    /**
     * Unwinds to the outermost saved clip; paint calls this so each frame starts from the base
     * clip.
     */
    public static final void popAllClips() {
        while (clipStackDepth > 0) popClip();
    }

    // ---- Display Management ----

    public static final void setCurrentCanvas(GameView canvas) {
        // Remembered so repaintCurrent can reach the displayed view.
        current = canvas;
        Application.display.setCurrent(canvas);
    }

    public static final void repaintCurrent() {
        if (current != null) {
            current.repaint();
            // Blocks until the pending paint has run, making the repaint synchronous.
            current.serviceRepaints();
        }
    }

    // ---- MIDP Lifecycle ----

    public final void paint(Graphics g) {
        // Nothing is drawn or counted while suspended, and Application.locked is left unchanged.
        if (paintSuspended) return; // Skip painting while suspended
        // Discards any clips a previous frame left pushed.
        popAllClips();

        if (paused) {
            drawBackground(g);
            drawPauseOverlay(g);
        } else if (!Application.timingReset) {
            // Application.timingReset is the loading state: no frame is rendered then, only the
            // overlay below.
            if (cachedImage != null) cachedImage = null;
            try {
                // Errors from the subclass are printed, so the loading check and paintCount below
                // still run.
                renderFrame(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The loading bar is drawn even over the pause screen, and Application.locked mirrors this
        // state after every painted frame.
        if (Application.timingReset) {
            drawLoadingOverlay(g);
            Application.locked = true;
        } else {
            Application.locked = false;
        }

        paintCount++;
    }

    public final void hideNotify() {
        shownCount--;
        // Suspends the application only when no view remains shown.
        if (Application.instance != null && shownCount <= 0) {
            Application.instance.suspend();
        }
        // Held bits are cleared because release events may be lost while hidden.
        resetKeyState();
        super.hideNotify();
    }

    public final void showNotify() {
        shownCount++;
        resetKeyState();
        super.showNotify();
    }

    // ---- Key Latching ----

    public static final void latchKeys() {
        // Snapshot taken once per tick; events arriving afterwards only change keyState and
        // keyEdges.
        latchedKeys = keyState;
        latchedEdges = keyEdges;
        keysLatched = true;
    }

    public static final void unlatchKeys() {
        keysLatched = false;
        // Only the edges that were read are cleared, so taps that arrive after latchKeys survive
        // to the next tick.
        keyEdges &= ~latchedEdges;
        latchedPrev = latchedKeys;
        // Set by resume; the selection reset happens here, on the next tick after unpausing.
        if (resumePending) {
            Application.instance.resetSelection();
            resumePending = false;
        }
    }

    public static final boolean isKeyHeld(int mask) {
        return ((latchedKeys | latchedEdges) & mask) != 0;
    }

    public static final boolean isKeyPressed(int mask) {
        // True when a bit rose between the previous and current snapshot, or when a tap was
        // recorded. Example: latchedPrev = 0, latchedKeys = 1 reports UP once; on the next tick
        // latchedPrev is 1 and it no longer does.
        return (((latchedKeys ^ latchedPrev) & latchedKeys) & mask) != 0
            || (latchedEdges & mask) != 0;
    }

    // ---- Key Input ----

    public final void keyPressed(int keyCode) {
        if (!Application.started) return;
        // This is Application's flag, separate from this class's paused.
        Application.paused = false;

        // The press of 5 is ignored too, and its release resumes the game in keyReleased.
        if (paused) {
            // While paused, swallow all keys except the continue key (handled in keyReleased)
            return;
        }

        // Cheat code detection
        if (cheatIndex >= cheatSequence.length) cheatIndex = 0;
        // A wrong key resets to 0 without being compared with the first entry, so "* * #" has to
        // be started again from *.
        if (keyCode == cheatSequence[cheatIndex]) {
            if (++cheatIndex == cheatSequence.length) {
                cheatIndex = 0;
                cheatUnlocked = true;
            }
        } else {
            cheatIndex = 0;
        }

        // Digit key codes equal the characters '0' to '9', and bit 0x20000 means some digit is
        // down.
        if (keyCode >= '0' && keyCode <= '9') keyState |= 0x20000;
        if (keyCode == -6) keyState |= 0x8000;
        if (keyCode == -7) keyState |= 0x10000;

        try {
            // getGameAction can throw for key codes it does not recognise, and the catch below
            // ignores that.
            switch (this.getGameAction(keyCode)) {
                case DOWN: keyState |= 8; break;
                // Raw codes -6, -7 and -11 do not set the fire bit, even though they map to FIRE.
                case FIRE: if (keyCode != -6 && keyCode != -7 && keyCode != -11) keyState |= 0x10; break;
                case LEFT: keyState |= 2; break;
                case RIGHT: keyState |= 4; break;
                case UP: keyState |= 1; break;
                default: break;
            }

            // Map keypad keys by key code
            switch (keyCode) {
                // Keypad 2, 8, 4, 6 and 5 share the UP, DOWN, LEFT, RIGHT and FIRE bits, so both
                // inputs read the same.
                case Canvas.KEY_NUM2: keyState |= 1; break;
                case Canvas.KEY_NUM8: keyState |= 8; break;
                case Canvas.KEY_NUM4: keyState |= 2; break;
                case Canvas.KEY_NUM6: keyState |= 4; break;
                case Canvas.KEY_NUM1: keyState |= 0x20; break;
                case Canvas.KEY_NUM3: keyState |= 0x40; break;
                case Canvas.KEY_NUM7: keyState |= 0x80; break;
                case Canvas.KEY_NUM9: keyState |= 0x100; break;
                case Canvas.KEY_NUM5: keyState |= 0x10; break;
                case Canvas.KEY_STAR: keyState |= 0x4000; break;
                case Canvas.KEY_POUND: keyState |= 0x2000; break;
                case Canvas.KEY_NUM0: keyState |= 0x1000; break;
                default: break;
            }
        } catch (Exception e) { }
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        if (!Application.started) return;

        // Key 5 while paused resumes the game without executing its action
        if (paused && isContinueKey(keyCode)) {
            resume();
            return;
        }

        int prevState = keyState;

        if (keyCode == -6) keyState &= ~0x8000;
        if (keyCode == -7) keyState &= ~0x10000;
        // Releasing any digit clears the shared digit bit, even while another digit is held.
        if (keyCode >= '0' && keyCode <= '9') keyState &= ~0x20000;

        try {
            switch (this.getGameAction(keyCode)) {
                case DOWN: keyState &= ~8; break;
                // Unlike keyPressed, every code that maps to FIRE clears 0x10.
                case FIRE: keyState &= ~0x10; break;
                case LEFT: keyState &= ~2; break;
                case RIGHT: keyState &= ~4; break;
                case UP: keyState &= ~1; break;
                default: break;
            }

            switch (keyCode) {
                case Canvas.KEY_NUM2: keyState &= ~1; break;
                case Canvas.KEY_NUM8: keyState &= ~8; break;
                case Canvas.KEY_NUM4: keyState &= ~2; break;
                case Canvas.KEY_NUM6: keyState &= ~4; break;
                case Canvas.KEY_NUM1: keyState &= ~0x20; break;
                case Canvas.KEY_NUM3: keyState &= ~0x40; break;
                case Canvas.KEY_NUM7: keyState &= ~0x80; break;
                case Canvas.KEY_NUM9: keyState &= ~0x100; break;
                case Canvas.KEY_NUM5: keyState &= ~0x10; break;
                case Canvas.KEY_STAR: keyState &= ~0x4000; break;
                case Canvas.KEY_POUND: keyState &= ~0x2000; break;
                case Canvas.KEY_NUM0: keyState &= ~0x1000; break;
                default: break;
            }
        } catch (Exception e) { }

        // The bits this release cleared.
        int newState = prevState ^ keyState;
        // Example: UP pressed and released between two latches is missing from latchedKeys, so
        // keyEdges gets 1 and the next tick sees the key held and pressed once. A release of a key
        // the last latch saw held adds no edge.
        if (newState != 0 && (newState & latchedKeys) == 0) {
            keyEdges |= newState;
        }
    }

    public static final void resetKeyState() {
        keyState = 0;
        keyEdges = 0;
        latchedKeys = 0;
        latchedPrev = 0;
        latchedEdges = 0;
    }

    // ---- Touch Input ----

    public final void pointerPressed(int x, int y) {
        // The coordinates are ignored, and a touch sets a single bit, 0x800.
        keyState |= 0x800;
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        keyState &= ~0x800;
    }

    // ---- Pause ----

    public static final void pause() {
        // Only sets the flag; paint and keyPressed act on it.
        paused = true;
    }

    public static final void resume() {
        // The engine is flushed before the flag clears, and resumePending defers the selection
        // reset to unlatchKeys.
        Application.flushEngine();
        paused = false;
        resumePending = true;
    }

    public static final boolean isContinueKey(int keyCode) {
        // Only 5 unpauses
        return keyCode == Canvas.KEY_NUM5;
    }

    public final void drawPauseOverlay(Graphics g) {
        // drawHatchRect narrows the Graphics clip and sets FrameSet.clipReset; this widens it
        // again before drawing.
        if (FrameSet.clipReset) { g.setClip(0, 0, screenWidth * 2, screenHeight * 2); FrameSet.clipReset = false; }
        if (SceneManager.menuFont == null) return;

        final String line1 = "PAUSED: PRESS 5";
        final String line2 = "TO CONTINUE";

        final short w1 = SceneManager.menuFont.stringWidth(line1);
        final short w2 = SceneManager.menuFont.stringWidth(line2);
        // The box is the wider line plus 16 pixels, capped at the screen width. For example, w1 =
        // 90 and w2 = 70 give 106.
        final int boxWidth = FixedMath.min(FixedMath.max(w1, w2) + 16, screenWidth);
        final int boxHeight = SceneManager.menuFont.getLineHeight() * 2 + 8;
        final int boxX = (screenWidth - boxWidth) / 2;
        // Starts one line plus 4 pixels above centre; the second line is drawn at the centre.
        final int boxY = screenHeight / 2 - SceneManager.menuFont.getLineHeight() - 4;

        // Background box
        g.setColor(0xc67000);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xff0000);
        // Two outlines, the outer one pixel larger on each side, give a thicker border.
        g.drawRect(boxX, boxY, boxWidth - 2, boxHeight);
        g.drawRect(boxX - 1, boxY - 1, boxWidth, boxHeight + 2);

        // Text
        SceneManager.menuFont.drawText(g, line1,
            (screenWidth - w1) / 2,
            boxY + 4,
            clipRect);
        SceneManager.menuFont.drawText(g, line2,
            (screenWidth - w2) / 2,
            screenHeight / 2,
            clipRect);
    }

    public final void drawLoadingOverlay(Graphics g) {
        if (FrameSet.clipReset) { g.setClip(0, 0, screenWidth * 2, screenHeight * 2); FrameSet.clipReset = false; }
        // Without menuFont only the clip reset above happens.
        if (SceneManager.menuFont == null) return;

        final String text = "LOADING...";
        final short tw = SceneManager.titleFont.stringWidth(text);
        final int barH = SceneManager.titleFont.getLineHeight() + 2;
        final int barY = screenHeight - barH;

        // Black bar with a white top line
        g.setColor(0x000000);
        // The fill runs 4 pixels above the bar and past the bottom edge, and a 2-pixel white line
        // marks its top.
        g.fillRect(0, barY - 4, screenWidth, barH + 8);
        g.setColor(0xffffff);
        g.fillRect(0, barY - 4, screenWidth, 2);

        SceneManager.titleFont.drawText(g, text,
            (screenWidth - tw) / 2,
            barY + (barH - SceneManager.menuFont.getLineHeight()) / 2,
            clipRect);
    }

    public final void drawBackground(Graphics g) {
        // This leaves clipReset set, and drawPauseOverlay, which paint calls next, widens the clip
        // again.
        GfxUtil.drawHatchRect(g, 0x000000, 0, 0, screenWidth, screenHeight);
    }
}
