/*
 * A widget that shows one line of text in a BitmapFont and sizes its bounds to the measured text
 * and the font's line height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends Widget
{
	private BitmapFont font;
	public String text;
	public int spacing;
	public boolean visible;


	public Label(final BitmapFont aFont, final String aText)
	{
		spacing = 0;
		visible = true;

		// The font must be set before setText, which reads it.
		font = aFont;
		setText(aText);
	}


	public final void update()
	{
		if(font == null) return;
		bounds.width = font.measureText(text, spacing);
		bounds.height = font.getLineHeight();
	}


	public final void setText(final String t)
	{
		if(font.upperCase)
		{
			text = BitmapFont.toUpperCaseGerman(t);
		}
		else
		{
			text = t;
		}
		update();
	}


	public final void paint(Graphics g)
	{
		if(!visible) return;
		// When FrameSet flags a clip reset, the clip is widened to twice the screen size once and
		// the flag cleared.
		if(FrameSet.clipReset)
		{
			g.setClip(0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2);
			FrameSet.clipReset = false;
		}
		font.drawTextSpaced(g, text, bounds.originX, bounds.originY, GameView.clipRect, spacing);
	}
}
