package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics utility: opaque color setting (0xAARRGGBB),
 * hatched rectangles, and fixed-point color blending.
 */
public final class GfxUtil {

    private static int currentColor = 0xffffffff;

    /** Sets opaque color from 0xRRGGBB (adds 0xFF alpha). */
    public static final void setOpaqueColor(Graphics g, int pixel) {
        // Alpha is forced to 0xFF whatever the top byte of pixel held.
        currentColor = 0xff000000 | pixel;
        g.setColor(currentColor);
    }

    /** Draws a diagonal-hatched rectangle. */
    public static final void drawHatchRect(Graphics g, int color, int x, int y, int w, int h) {
        // The clip is left set to this rect, and clipReset tells the overlays to widen it again.
        g.setClip(x, y, w, h);
        FrameSet.clipReset = true;
        g.setColor(color);
        for (int i = 0; i < w; i += 2) {
            // Lines drawn every second pixel run diagonally past the rect, and the clip trims them
            // to its bounds.
            g.drawLine(x + i, y, x + i + w, y + w);
        }
        for (int i = 0; i < h; i += 2) {
            g.drawLine(x, y + i, x + h, y + i + h);
        }
    }

    /** Blends between two 0xRRGGBB colors using fixed-point blend factor (0..65536). */
    public static final int blendColor(int blend, int color1, int color2) {
        // Per-channel differences are signed, in the range -255..255.
        int dr = ((color2 >> 16) & 0xff) - ((color1 >> 16) & 0xff);
        int dg = ((color2 >> 8) & 0xff) - ((color1 >> 8) & 0xff);
        int db = (color2 & 0xff) - (color1 & 0xff);

        int fr = FixedMath.mulFixedSafe(dr < 0 ? -(-dr << 16) : dr << 16, blend);
        int fg = FixedMath.mulFixedSafe(dg < 0 ? -(-dg << 16) : dg << 16, blend);
        int fb = FixedMath.mulFixedSafe(db < 0 ? -(-db << 16) : db << 16, blend);

        // Each channel is color1 plus difference times blend, masked to a byte. With blend 32768
        // from 0x000000 to 0xFF0000, 127.5 truncates to r = 0x7F.
        int r = (fr < 0 ? -(-fr >> 16) : fr >> 16) + ((color1 >> 16) & 0xff) & 0xff;
        int g = (fg < 0 ? -(-fg >> 16) : fg >> 16) + ((color1 >> 8) & 0xff) & 0xff;
        int b = (fb < 0 ? -(-fb >> 16) : fb >> 16) + (color1 & 0xff) & 0xff;

        return (r << 16) | (g << 8) | b;
    }
}
