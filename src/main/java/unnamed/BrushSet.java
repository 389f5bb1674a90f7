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

	public final void draw(Graphics graphics, int animId, Bone rigSpot, int off_x, int off_y, boolean mergePalette,
			boolean isCalculateArgb) {
		if (null != primary) {
			int drawX = off_x + rigSpot.posX - (primary.getWidth(animId) >> 1);
			int drawY = off_y + rigSpot.posY - (primary.getHeight(animId) >> 1);
			if (isCalculateArgb) {
				primary.drawFrame(graphics, animId, drawX, drawY, Sprite.TRANS_MIRROR);
			} else {
				primary.draw(graphics, animId, drawX, drawY);
			}
		}
		if (null != secondary && mergePalette) {
			int drawX = off_x + rigSpot.posX - (secondary.getWidth(animId) >> 1);
			int drawY = off_y + rigSpot.posY - (secondary.getHeight(animId) >> 1);
			if (isCalculateArgb) {
				secondary.drawFrame(graphics, animId, drawX, drawY, Sprite.TRANS_MIRROR);
			} else {
				secondary.draw(graphics, animId, drawX, drawY);
			}
		}
	}

	public final void getBounds(Bone bone, int frame, int[] out) {
		out[0] = bone.posX - (primary.getWidth(frame) >> 1);
		out[1] = bone.posY - (primary.getHeight(frame) >> 1);
		out[2] = primary.getWidth(frame);
		out[3] = primary.getHeight(frame);
	}
}
