/*
 * Draws one animation frame centred on a bone's position from up to two frame sequences, with the
 * secondary layered over the primary, and reports the box the primary frame covers. setSequence
 * fills only the primary sequence and the frame count; secondary is assigned directly through its
 * field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BrushSet {

	public FrameSet primary;
	public FrameSet secondary;

	public int frameCount;
	
	public BrushSet()
	{
	}
	
	public BrushSet(FrameSet imgSeq)
	{
		setSequence(imgSeq);
	}

	/**
	 * With a null sequence, draw skips the primary layer and frameCount falls back to 1.
	 */
	public final void setSequence(FrameSet imgSeq) {
		if (imgSeq != null) {
			primary = imgSeq;
			frameCount = imgSeq.frameCount;
		} else {
			System.out.println("brushset has null ImageSequence");
			primary = null;
			frameCount = 1;
		}
	}

	public final void draw(Graphics graphics, int frame, Bone bone, int offsetX, int offsetY, boolean drawSecondary,
			boolean flipped) {
		if (null != primary) {
			// Halving the frame size centres the frame on the bone: a 20 by 10 frame on a bone at
			// (50, 40) with zero offset is drawn from (40, 35).
			int drawX = offsetX + bone.posX - (primary.getWidth(frame) >> 1);
			int drawY = offsetY + bone.posY - (primary.getHeight(frame) >> 1);
			if (flipped) {
				primary.drawFrame(graphics, frame, drawX, drawY, Sprite.TRANS_MIRROR);
			} else {
				primary.draw(graphics, frame, drawX, drawY);
			}
		}
		if (null != secondary && drawSecondary) {
			int drawX = offsetX + bone.posX - (secondary.getWidth(frame) >> 1);
			int drawY = offsetY + bone.posY - (secondary.getHeight(frame) >> 1);
			if (flipped) {
				secondary.drawFrame(graphics, frame, drawX, drawY, Sprite.TRANS_MIRROR);
			} else {
				secondary.draw(graphics, frame, drawX, drawY);
			}
		}
	}

	/**
	 * Fills out as x, y, width, height around the bone, ignoring any draw offset; primary must be
	 * non-null here.
	 */
	public final void getBounds(Bone bone, int frame, int[] out) {
		out[0] = bone.posX - (primary.getWidth(frame) >> 1);
		out[1] = bone.posY - (primary.getHeight(frame) >> 1);
		out[2] = primary.getWidth(frame);
		out[3] = primary.getHeight(frame);
	}
}
