/*
 * Tests three pieces on a started game whose frame timer has been stopped: a trimmed FrameSet
 * frame drawing only its own region of the sheet, a skeleton file whose last line has no newline,
 * and the error message for a missing animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationDataTest {

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start("");
		// no more frames: each paint changes the clip the sprites are drawn in
		Application.instance.timer.cancel();
		GameDriver.sleep(200);
		// Starts from the full-screen clip so the sprites are not clipped by a leftover region.
		GameView.popAllClips();
	}

	/**
	 * Reads a single pixel and masks off the alpha byte so it can be compared with plain RGB
	 * colours.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aTrimmedFrameDrawsOnlyItsOwnRegionOfTheSheet() {
		// Left half red, right half blue, so a pixel right of x 4 shows whether the blue half was
		// drawn.
		Image sheet = Image.createImage(8, 4);
		Graphics g = sheet.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 4, 4);
		g.setColor(0x0000ff);
		g.fillRect(4, 0, 4, 4);
		FrameSet frames = new FrameSet();
		frames.setup((byte) 2, 1, 1);
		frames.images[0] = sheet;
		// a 4x4 region trimmed from an 8x4 original
		frames.setRect(0, 0, 0, 4, 4, 0, 0, 8, 4);

		Image screen = Image.createImage(16, 16);
		frames.draw(screen.getGraphics(), 0, 0, 0);
		frames.drawFrame(screen.getGraphics(), 0, 0, 8, 0);
		assertEquals(0xff0000, pixel(screen, 3, 0));
		// A new mutable MIDP image starts white, so white at x 5 means the blue half was not
		// drawn.
		assertEquals(0xffffff, pixel(screen, 5, 0));
		// Row 8 checks the copy drawn by drawFrame.
		assertEquals(0xff0000, pixel(screen, 3, 8));
		assertEquals(0xffffff, pixel(screen, 5, 8));
	}

	@Test
	public void aSkeletonKeepsALastLineWithoutANewline() {
		ResourceIndex skeleton = new ResourceIndex();
		skeleton.parse("skeleton-without-newline.txt");
		assertEquals("head", skeleton.nodes[1].name);
		// The parent of the head node is the first node, so the parent links survive the missing
		// newline.
		assertSame(skeleton.nodes[0], skeleton.nodes[1].parent);
	}

	@Test
	public void aMissingAnimationIsReportedWhereItIsLoaded() {
		try {
			new TwistedAnimator().loadAnimations("missing", null);
			fail("loaded a missing animation");
		} catch (RuntimeException e) {
			// The message has to name the animation set that failed to load.
			assertTrue(e.getMessage(), e.getMessage().startsWith("loading animations missing"));
		}
	}
}
