/*
 * Paints a sprite frame at the widget's position and can scroll a second, looping frame behind it,
 * drawing two copies that are one frame width apart so the strip tiles without gaps.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public class LoopSprite extends Widget {

	public FrameSet sprite;
	public int frame = 0;
	public int loopFrame = -1; // optional frame to scroll behind the main frame
	private int scrollOffset = 0; // fixed-point scroll position

	public LoopSprite(FrameSet sprite, int frame) {
		this.sprite = sprite;
		this.frame = frame;
		update();
	}

	public final void update() {
		if (sprite != null) {
			bounds.width = (sprite.getWidth(frame));
			bounds.height = (sprite.getHeight(frame));
		}

	}

	public static int clipRect[] = new int[4];

	public void paint(Graphics g) {

		clipRect[0] = GameView.clipRect.originX;
		clipRect[1] = GameView.clipRect.originY;
		clipRect[2] = GameView.clipRect.width;
		clipRect[3] = GameView.clipRect.height;

		if (loopFrame != -1) {
			short w = sprite.getWidth(loopFrame);
			// scrollOffset is Q16 pixels and advances by Application.frameSpeed * 80 on each
			// paint. It wraps by (w << 16) + 1 in either direction, so with w = 10 anything above
			// 655360 drops by 655361.
			scrollOffset += Application.frameSpeed * 80;

			while (scrollOffset < 0) {
				scrollOffset += (w << 16) + 1;
			}

			while (scrollOffset > (w << 16)) {
				scrollOffset -= (w << 16) + 1;
			}

			sprite.drawClipped(g, loopFrame, bounds.originX + (scrollOffset >> 16), bounds.originY, clipRect);
			// The second copy sits one width to the left and fills the gap that the first copy
			// leaves as it scrolls right.
			sprite.drawClipped(g, loopFrame, bounds.originX + (scrollOffset >> 16) - w, bounds.originY, clipRect);
		}

		sprite.drawClipped(g, frame, bounds.originX, bounds.originY, clipRect);
	}
}
