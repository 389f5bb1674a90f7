/*
 * Lays out widgets left to right in wrapped lines inside its bounds, shifts them according to
 * alignment bit flags, and paints only the children visible through a vertical scroll. Children
 * come from addChild, or from appendText, which splits text into word labels and records forced
 * line breaks by child index. onReset performs the layout: it updates each child, places it, then
 * adjusts positions. paint draws nothing until onReset has set laidOut, and scrollBy moves the
 * view within the measured content height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayoutContainer extends Screen {

	/**
	 * Bits for alignFlags. Where several are set, ALIGN_H wins over ALIGN_SPREAD_H, which wins
	 * over ALIGN_RIGHT, and ALIGN_V wins over ALIGN_SPREAD_V.
	 */
	public static final int ALIGN_H = 1;
	public static final int ALIGN_V = 2;
	public static final int ALIGN_SPREAD_H = 4;
	public static final int ALIGN_SPREAD_V = 8;
	public static final int ALIGN_JUSTIFY_H = 16;
	public static final int ALIGN_JUSTIFY_V = 32;
	public static final int ALIGN_GROW = 128;
	public static final int ALIGN_FIT_HEIGHT = 256;
	public static final int ALIGN_RIGHT = 512;

	public Vector children;
	/**
	 * Child indexes that must start a new line, stored as Integer.
	 */
	public Vector lineBreaks = new Vector();
	public int alignFlags = 0;
	/**
	 * -1 makes each line as tall as its tallest child; any other value is used as the height of
	 * every line.
	 */
	public int fixedLineHeight = -1;
	/**
	 * Set when appended text ended at a newline, so the next label appended, even by a later call,
	 * starts a new line.
	 */
	public boolean pendingBreak = false;
	public Rect contentBounds = new Rect(0, 0, 0, 0);
	public int scrollX = 0;
	public int scrollY = 0;
	public boolean laidOut = true;

	public int scrollOffset = 0;
	public Rect clipBounds = new Rect(0, 0, 0, 0);
	public Rect savedBounds;

	public LayoutContainer() {
		children = new Vector();
	}

	public final void addChild(Widget widget) {
		children.addElement(widget);
	}

	/**
	 * Leaves paint inactive until the next onReset.
	 */
	public final void reset() {
		pendingBreak = false;
		children.removeAllElements();
		lineBreaks.removeAllElements();
		contentBounds.height = 0;
		laidOut = false;
	}

	public final void onEnter() {
		onReset();
	}

	public final void onExit() {
		reset();
	}

	public final void addLineBreak(int index) {
		lineBreaks.addElement(new Integer(index));
	}

	public final boolean isLineBreak(int index) {
		for (int i = 0; i < lineBreaks.size(); i++) {
			Integer breakIndex = (Integer) lineBreaks.elementAt(i);
			if (breakIndex.intValue() == index) {
				return true;
			}
		}
		return false;
	}

	public final void onReset() {
		laidOut = false;
		scrollX = 0;
		scrollY = scrollOffset = 0;
		int childCount = children.size();
		for (int i = 0; i < childCount; i++) {
			Widget child = (Widget) children.elementAt(i);
			child.update();
		}
		int posX = 0;
		int posY = 0;
		int lineSize = 0;
		Vector lineWidths = new Vector();
		Vector lineSizes = new Vector();
		int maxWidth = 0;
		// With ALIGN_GROW, lines wrap against the full screen width, and the width is afterward
		// shrunk to the widest line.
		if ((alignFlags & ALIGN_GROW) != 0) {
			bounds.width = (short) GameView.screenWidth;
		}
		int lineHeight = 0;
		for (int i = 0; i < childCount; i++) {
			Widget child = (Widget) children.elementAt(i);
			Rect childRect = child.bounds;
			// A child wider than the container still gets a line to itself, because wrapping
			// requires at least one child already on the line.
			if ((lineSize > 0 && posX + childRect.width > bounds.width) ||
					isLineBreak(i)) {
				posY += fixedLineHeight == -1 ? lineHeight : fixedLineHeight;
				maxWidth = FixedMath.max(maxWidth, posX);
				lineWidths.addElement(new Integer(posX));
				lineSizes.addElement(new Integer(lineSize));
				posX = 0;
				lineSize = 0;
				lineHeight = 0;
			}
			lineHeight = FixedMath.max(lineHeight, childRect.height);
			childRect.originX = (short) posX;
			childRect.originY = (short) posY;
			posX += childRect.width;
			lineSize++;
		}
		// Closes the last line, so lineWidths and lineSizes hold exactly one entry per line.
		posY += fixedLineHeight == -1 ? lineHeight : fixedLineHeight;
		maxWidth = FixedMath.max(maxWidth, posX);
		lineWidths.addElement(new Integer(posX));
		lineSizes.addElement(new Integer(lineSize));
		if ((alignFlags & ALIGN_GROW) != 0) {
			bounds.width = (short) maxWidth;
		}
		int contentHeight = posY;
		if (alignFlags != 0) {
			int lineIndex = 0;
			int lineTotal = lineWidths.size();
			lineSize = ((Integer) lineSizes.elementAt(0)).intValue();
			int lineTotalWidth = ((Integer) lineWidths.elementAt(0)).intValue();
			int childIndex = 0;
			short lastOriginY = 0;
			lineHeight = 0;
			for (int i = 0; i < childCount; i++) {
				Widget child = (Widget) children.elementAt(i);
				Rect childRect = child.bounds;
				// A new line is detected by a change of originY from the first pass, or by a break
				// index; lineIndex then selects that line's recorded width and child count.
				if (lastOriginY != childRect.originY || isLineBreak(i)) {
					lastOriginY = childRect.originY;
					childIndex = 0;
					lineIndex++;
					lineTotalWidth = ((Integer) lineWidths.elementAt(lineIndex)).intValue();
					lineSize = ((Integer) lineSizes.elementAt(lineIndex)).intValue();
					lineHeight = 0;
				}
				lineHeight = FixedMath.max(lineHeight, childRect.height);
				if ((alignFlags & ALIGN_H) != 0) {
					childRect.originX += (bounds.width - lineTotalWidth) / 2;
				} else if ((alignFlags & ALIGN_SPREAD_H) != 0) {
					if ((alignFlags & ALIGN_JUSTIFY_H) != 0) {
						if (lineSize > 1) {
							// Justified spreading puts the first child flush left and the last
							// flush right: with 40 spare pixels, three children move by 0, 20 and
							// 40.
							childRect.originX += (bounds.width - lineTotalWidth) * childIndex / (lineSize - 1);
						} else {
							childRect.originX += (bounds.width - lineTotalWidth) / 2;
						}
					} else {
						// Child k gets (k + 1) / (lineSize + 2) of the spare width: with 40 spare
						// and three children, the offsets are 8, 16 and 24.
						childRect.originX += (bounds.width - lineTotalWidth) * (childIndex + 1) / (lineSize + 2);
					}
				} else if ((alignFlags & ALIGN_RIGHT) != 0) {
					childRect.originX += bounds.width - lineTotalWidth;
				}
				if ((alignFlags & ALIGN_V) != 0) {
					// Children move down only when the content is shorter than the container;
					// taller content stays at the top.
					int yOffset = (bounds.height - contentHeight) / 2;
					if (yOffset > 0) {
						childRect.originY += yOffset;
					}
				} else if ((alignFlags & ALIGN_SPREAD_V) != 0) {
					if ((alignFlags & ALIGN_JUSTIFY_V) != 0) {
						if (lineTotal > 1) {
							// Line k moves by k / (lineTotal - 1) of the spare height, so the last
							// line ends at the bottom edge.
							childRect.originY += (bounds.height - contentHeight) * lineIndex / (lineTotal - 1);
						}
					} else {
						childRect.originY += (bounds.height - contentHeight) / 2;
					}
				}
				if (fixedLineHeight != -1 && fixedLineHeight > childRect.height) {
					childRect.originY += (fixedLineHeight - childRect.height) >> 1;
				}
				// Centres against the tallest child seen so far on this line, not the whole line.
				if (fixedLineHeight == -1 && lineHeight > childRect.height) {
					childRect.originY += (lineHeight - childRect.height) >> 1;
				}
				childIndex++;
			}
		}
		contentBounds.originX = 0;
		// The centred top offset, never negative, becomes the upper scroll limit in scrollBy.
		contentBounds.originY = (short) (((alignFlags & ALIGN_V) != 0) ? (bounds.height - contentHeight) / 2 : 0);
		contentBounds.originY = (short) FixedMath.max(0, contentBounds.originY);
		contentBounds.width = bounds.width;
		contentBounds.height = (short) contentHeight;
		if ((alignFlags & ALIGN_FIT_HEIGHT) != 0) {
			bounds.height = contentBounds.height;
		}
		laidOut = true;
	}

	/**
	 * Splits text into Label children, each ending just after a space or a newline: "ab cd\nef"
	 * gives "ab ", "cd\n" and "ef", with a break recorded at the index of "ef". Empty text adds
	 * nothing, and onReset must run before the new labels are painted.
	 */
	public final void appendText(BitmapFont font, String text) {
		laidOut = false;
		int spaceIndex = 0;
		int newLineIndex = 0;
		int pos = 0;
		int end = 0;
		do {
			if (end >= text.length())
				break;
			if (pendingBreak) {
				addLineBreak(children.size());
				pendingBreak = false;
			}
			pos = end;
			spaceIndex = text.indexOf(32, pos) + 1;
			newLineIndex = text.indexOf(10, pos) + 1;
			// indexOf results are shifted by one, so 0 means not found; the newline is used when
			// there is no space or the space comes after it.
			if (spaceIndex <= 0 || ((spaceIndex >= newLineIndex) && newLineIndex != 0)) {
				if (newLineIndex > 0) {
					end = newLineIndex;
					pendingBreak = true;
				} else {
					end = text.length();
				}
			} else {
				end = spaceIndex;
			}
			String s = text.substring(pos, end);
			Label label = new Label(font, s);
			addChild(label);
		} while (true);
	}

	public final void paint(Graphics g) {
		if (!laidOut) {
			return;
		}
		GameView.pushClip(bounds);
		for (int i = 0; i < children.size(); i++) {
			Widget child = (Widget) children.elementAt(i);
			int childX = child.bounds.originX;
			int childY = child.bounds.originY;
			int childWidth = child.bounds.width;
			int childHeight = child.bounds.height;
			// Children that lie entirely outside the container after scrolling are skipped.
			if (childX + childWidth + scrollX <= 0 ||
					childX + scrollX >= bounds.width ||
					childY + childHeight + scrollY <= 0 ||
					childY + scrollY >= bounds.height) {
				continue;
			}
			// Stops when painting an earlier child has cleared laidOut.
			if (!laidOut) {
				break;
			}
			// The child's own rect is swapped for clipBounds, in screen coordinates and cut at the
			// container's right and bottom edges, then restored. The same clipBounds object is
			// reused for every child.
			savedBounds = child.bounds;
			clipBounds.originX = (short) (bounds.originX + childX + scrollX);
			clipBounds.originY = (short) (bounds.originY + childY + scrollY);
			clipBounds.width = (short) (FixedMath.min(clipBounds.originX +
					childWidth, bounds.originX + bounds.width) - clipBounds.originX);
			clipBounds.height = (short) (FixedMath.min(clipBounds.originY +
					childHeight, bounds.originY + bounds.height) - clipBounds.originY);
			child.bounds = clipBounds;
			child.paint(g);
			child.bounds = savedBounds;
		}
		GameView.popClip();
	}

	public final void onUpdate() {
	}

	// scrollOffset is 16.16 fixed point; scrollY is its integer part rounded toward zero
	public final boolean scrollBy(int amount) {
		int oldScrollOffset = scrollOffset;
		// With content 300 high in a view 200 high and originY 0, scrollOffset ranges from -100 <<
		// 16 to 0.
		int upper = -contentBounds.originY;
		int lower = -FixedMath.max(0, contentBounds.height - bounds.height);
		scrollOffset = FixedMath.clamp(scrollOffset + amount, lower << 16, upper << 16);
		scrollY = scrollOffset < 0 ? -(-scrollOffset >> 16) : scrollOffset >> 16;
		// Returns false only when a nonzero amount was fully blocked by a limit; an amount of 0
		// returns true.
		if (oldScrollOffset == scrollOffset && amount != 0) {
			return false;
		}
		return true;
	}
}
