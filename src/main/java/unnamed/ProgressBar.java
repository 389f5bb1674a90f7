/*
 * Draws a bordered bar with a filled segment whose start and length are value and span scaled
 * against maxValue, like a scrollbar thumb. An orientation of 1 lays the segment out horizontally
 * and any other value vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    private int orientation;

    public int maxValue = GameView.screenHeight;
    public int value = 0;
    public int span = GameView.screenHeight;
    public int borderColor = 0xFFafafaf;
    public int backColor = 0xFFafafaf;
    public int fillColor = 0xFFffffff;
    public int borderWidth = 1;
    public boolean dirty = true;
    
    public ProgressBar(int orientation) {
        this.orientation = orientation;
    }
    public final void setValue(int value) {
        // Passes value through FixedMath.clamp with the bounds 0 and maxValue - span, the last
        // start at which the whole span still fits; for example, with maxValue 320 and span 80 the
        // bound is 240.
        this.value = FixedMath.clamp(value, 0, maxValue - span);
    }
    public final void paint(Graphics gfx) {
        // Nothing is drawn when the span exceeds maxValue or maxValue is not positive, which also
        // keeps the divisions by maxValue below from dividing by zero.
        if (maxValue < span || maxValue <= 0) {
            dirty = false;
            return;
        }
        gfx.setClip(bounds.originX, bounds.originY, bounds.width, bounds.height);
        FrameSet.clipReset = true;
        gfx.setColor(borderColor);
        // Each pass outlines a rectangle one pixel further in, so borderWidth 2 gives two nested
        // outlines.
        for (int i = 0; i < borderWidth; ++i) {
            gfx.drawRect(bounds.originX + i, bounds.originY + i, bounds.width - 1 - (i * 2), bounds.height - 1 - (i * 2));
        }
        gfx.setColor(backColor);
        gfx.fillRect(bounds.originX + borderWidth, bounds.originY + borderWidth, bounds.width - (borderWidth * 2), bounds.height - (borderWidth * 2));
        gfx.setColor(fillColor);
        if (orientation != 1) {
            // Integer scaling: with an inner height of 98, maxValue 320, value 160 and span 80,
            // the segment starts 49 px down and is 7840/320 = 24 px tall.
            gfx.fillRect(bounds.originX + borderWidth, bounds.originY + borderWidth + (((value * (bounds.height - (borderWidth * 2)))) / maxValue), bounds.width - (borderWidth * 2), (span * (bounds.height - (borderWidth * 2))) / maxValue );
        }
        else {
            gfx.fillRect(bounds.originX + borderWidth + (((value * (bounds.width - (borderWidth * 2)))) / maxValue), bounds.originY + borderWidth, (span * (bounds.width - (borderWidth * 2))) / maxValue, bounds.height - (borderWidth * 2));
        }
        dirty = true;
    }
}
