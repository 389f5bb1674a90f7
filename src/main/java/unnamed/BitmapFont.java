/*
 * Measures and draws text using the frames of a FrameSet as glyphs, with character i of the font's
 * character list drawn by frame i. The constructor takes that list from SpriteLoader.decodedText,
 * so it must run right after the loader that read this font's index. Measuring and drawing walk a
 * string alike, adding glyph width plus padding, spaceWidth for spaces and charSpacing between
 * characters. Fonts with no lowercase glyphs uppercase each string first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{	
	private String charSet;
	public FrameSet image;
	private short[] charIndex;
	private short maxChar, minChar;
	private int maxGlyphHeight;
	public boolean upperCase;
	public int charSpacing, spaceWidth;
	public int maxGlyphWidth;
	public int padTop, padBottom, padLeft, padRight;
	public String sheetName;
	
	private static int[] clipBuffer = new int[4];
	
	
	/**
	 * Returns s itself when no character is lowercase; otherwise it uppercases each character and
	 * expands 'ß' to "SS", which is why the buffer gets a few characters of headroom.
	 */
	public static final String toUpperCaseGerman(String s)
	{
		if(s == null || s.length() == 0) return s;
		boolean nolc = true;
		int i;
		final int len = s.length();
		for(i = 0; i < len; i++)
		{
			if(Character.isLowerCase(s.charAt(i)))
			{
				nolc = false;
				break;
			}
		}
		if(nolc) return s;
		final StringBuffer sb = new StringBuffer(s.length() + 6);
		for(i = 0; i < len; i++)
		{
			final char c = s.charAt(i);
			if (c == 'ß')
			{
				sb.append("SS");
			}
			else
			{
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
	
	
	public BitmapFont(final SpriteLoader sl, final String fname)
	{
		charSpacing = 1;
		spaceWidth = 4;
		maxGlyphWidth = maxGlyphHeight = maxChar = 0;
		minChar = 255;
		padTop = padBottom = padLeft = padRight = 0;
		if(sl == null) return;
		
		// The static is cleared once taken, so each loader's character list feeds a single font.
		charSet = SpriteLoader.decodedText;
		SpriteLoader.decodedText = null;
		sheetName = fname;

		image = sl.getSheet(sheetName);
		if(image == null) return;

		short i;
		for(i = 0; i < image.frameCount; i++)
		{
			maxGlyphWidth = FixedMath.max(image.getWidth(i), maxGlyphWidth);
		}
		
		for(i = 0; i < charSet.length(); i++)
		{
			if(charSet.charAt(i) > maxChar) maxChar = (short)charSet.charAt(i);
			if(charSet.charAt(i) < minChar) minChar = (short)charSet.charAt(i);
		}
		// The table spans minChar..maxChar, and codes with no glyph stay -1; for "AB", minChar 65
		// and maxChar 66 give charIndex {0, 1}.
		charIndex = new short[maxChar - minChar + 1];
		for(i = 0; i < maxChar - minChar + 1; i++) charIndex[i] = -1;
		upperCase = true;
		
		for(i = 0; i < charSet.length(); i++)
		{
			charIndex[(short)charSet.charAt(i) - minChar] = (short)i;
			maxGlyphHeight = FixedMath.max(image.getHeight(i), maxGlyphHeight);
			char c = charSet.charAt(i);
			if(upperCase && c >= 'a' && c <= 'z') upperCase = false;
		}
	}
	
	
	/**
	 * Shares the source's charSet, image and charIndex references; charSpacing and spaceWidth are
	 * not copied and stay at 1 and 4.
	 */
	public BitmapFont(BitmapFont src)
	{
		charSpacing = 1;
		spaceWidth = 4;
		maxGlyphWidth = maxGlyphHeight = maxChar = 0;
		minChar = 255;
		padTop = padBottom = padLeft = padRight = 0;
		
		this.charSet = src.charSet;
		this.image = src.image;
		this.maxGlyphWidth = src.maxGlyphWidth;
		this.maxChar = src.maxChar;
		this.minChar = src.minChar;
		this.charIndex = src.charIndex;
		this.maxGlyphHeight = src.maxGlyphHeight;
		this.sheetName = src.sheetName;
		this.upperCase = src.upperCase;
		this.padTop = src.padTop;
		this.padBottom = src.padBottom;
		this.padLeft = src.padLeft;
		this.padRight = src.padRight;
	}
	
	
	public final short getLineHeight()
	{
		return (short)(maxGlyphHeight + padTop + padBottom);
	}
	
	
	/**
	 * Returns -1 both for codes outside the table and for unmapped codes inside it.
	 */
	public final short getGlyphIndex(final char c)
	{
		int i = (short)c - minChar;
		if(i < 0 || i > maxChar - minChar) return -1;
		return charIndex[i];
	}
	
	
	public final short lookupGlyph(final char c)
	{
		return getGlyphIndex(c);
	}
	
	
	/**
	 * Sums glyph width plus left and right padding, spaceWidth for a space, and charSpacing
	 * between characters but not after the last; characters without a glyph add only spacing.
	 * Glyphs 5 and 6 wide with no padding and spacing 1 give "AB" a width of 12.
	 */
	public final short stringWidth(String s)
	{
		if(upperCase) s = toUpperCaseGerman(s);
		int sum = 0;
		final int len = s.length();
		for(int i = 0; i < len; i++)
		{
			short index;
			char c;
			if((c = s.charAt(i)) == ' ')
			{
				sum += spaceWidth;
			}
			else if((index = lookupGlyph(c)) != -1)
			{
				sum += image.getWidth(index) + padLeft + padRight;
			}
			
			if(i < len - 1)	sum += charSpacing;
		}
		return (short)sum;
	}
	
	
	/**
	 * With a nonzero spacing every character counts as one cell of that width: "ABC" with spacing
	 * 8 and charSpacing 1 measures 24 + 2 = 26. The length is taken after uppercasing, so 'ß'
	 * counts as two cells.
	 */
	public final short measureText(String s, int spacing)
	{
		if(upperCase) s = toUpperCaseGerman(s);
		if(spacing == 0) return stringWidth(s);
		
		return (short)(spacing * s.length() + charSpacing * (s.length() - 1));
	}
	
	
	public final void drawText(final Graphics g, String s, final int x, final int y, final Rect clip)
	{
		if(upperCase) s = toUpperCaseGerman(s);
		clipBuffer[0] = clip.originX;
		clipBuffer[1] = clip.originY;
		clipBuffer[2] = clip.width;
		clipBuffer[3] = clip.height;
		int sum = 0;
		final int len = s.length();
		for(int i = 0; i < len; i++)
		{
			short index;
			char c;
			if((c = s.charAt(i)) == ' ')
			{
				sum += spaceWidth;
			}
			else if((index = lookupGlyph(c)) != -1)
			{
				image.drawClipped(g, index, x + sum + padLeft, y + padTop, clipBuffer);
				sum += image.getWidth(index) + padLeft + padRight;
			}
			sum += charSpacing;
		}
	}
	
	
	public final void drawTextSpaced(Graphics g, String s, final int x, final int y, final Rect clip, int spacing)
	{
		if(upperCase) s = toUpperCaseGerman(s);
		if(spacing == 0)
		{
			drawText(g, s, x, y, clip);
			return;
		}
		clipBuffer[0] = clip.originX;
		clipBuffer[1] = clip.originY;
		clipBuffer[2] = clip.width;
		clipBuffer[3] = clip.height;
		int sum = 0;
		final int len = s.length();
		for(int i = 0; i < len; i++)
		{
			short index;
			char c;
			if((c = s.charAt(i)) == ' ')
			{
				sum += spacing;
			}
			else if((index = lookupGlyph(c)) != -1)
			{
				// Glyphs narrower than the cell are centred in it: spacing 8 and width 5 give an
				// offset of 1.
				int xo = spacing > image.getWidth(index) ?  (spacing - image.getWidth(index)) >> 1 : 0;
				image.drawClipped(g, index, x + sum + padLeft + xo, y + padTop, clipBuffer);
				sum += spacing + padLeft + padRight;
			}
			sum += charSpacing;
		}
	}
}
