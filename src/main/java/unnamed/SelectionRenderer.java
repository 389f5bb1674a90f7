/*
 * Draws a sprite frame as a highlighted selection with a black drop shadow and a white outline.
 * Unclipped calls first widen the clip if another draw narrowed it. Clipped calls set
 * FrameSet.clipReset so a later unclipped call knows to widen it again. paint copies GameView's
 * clip rectangle into the inherited array and draws at the bounds origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionRenderer extends LoopSprite
{
	public SelectionRenderer( FrameSet sprite, int frame )
	{
		super( sprite, frame );
	}

	/**
	 * Example: a 10x8 frame at (5,5) fills black at (7,7) size 12x10, draws the sprite at (6,6)
	 * and outlines from (5,5) with drawRect size 11x9.
	 */
	public static final void drawSelection( Graphics g, FrameSet fs, int frame, int x, int y, int[] clipRect )
	{
		if ( clipRect == null )
		{
			// Widens the clip to twice the screen size.
			if ( FrameSet.clipReset )
			{
				g.setClip( 0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2 );
				FrameSet.clipReset = false;
			}

			g.setColor( 0x000000 );
			g.fillRect( x + 2, y + 2, fs.getWidth( frame ) + 2, fs.getHeight( frame ) + 2 );
			fs.draw( g, frame, x + 1, y + 1 );

			// restore clip rect...
			if ( FrameSet.clipReset )
			{
				g.setClip( 0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2 );
				FrameSet.clipReset = false;
			}
			g.setColor( 0xFFFFFF );
			g.drawRect( x, y, fs.getWidth( frame ) + 1, fs.getHeight( frame ) + 1 );
		}
		else
		{
			g.setClip( clipRect[0], clipRect[1], clipRect[2], clipRect[3] );
			// The flag tells the next unclipped call to widen the clip again.
			FrameSet.clipReset = true;

			g.setColor( 0x000000 );
			g.fillRect( x + 2, y + 2, fs.getWidth( frame ) + 2, fs.getHeight( frame ) + 2 );
			fs.drawClipped( g, frame, x + 1, y + 1, clipRect );

			// re-set clipping area from the method parameter...
			g.setClip( clipRect[0], clipRect[1], clipRect[2], clipRect[3] );
			FrameSet.clipReset = true;

			g.setColor( 0xFFFFFF );
			g.drawRect( x, y, fs.getWidth( frame ) + 1, fs.getHeight( frame ) + 1 );
		}
	}

	public final void paint( Graphics g )
	{
		clipRect[0] = GameView.clipRect.originX;
		clipRect[1] = GameView.clipRect.originY;
		clipRect[2] = GameView.clipRect.width;
		clipRect[3] = GameView.clipRect.height;

		drawSelection( g, sprite, frame, bounds.originX, bounds.originY, clipRect );
	}
}
