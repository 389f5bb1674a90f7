/*
 * Checks GameView's clip stack: a pushed rectangle is intersected with the current clip, popClip
 * restores the clip before it, and popAllClips returns to the full 128x128 screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.dorbeno.j2me.lib.sys.Application;

import org.junit.Test;

public class ClipTest {

	private static String clip() {
		Rect r = GameView.clipRect;
		return r.originX + "," + r.originY + " " + r.width + "x" + r.height;
	}

	@Test
	public void pushedClipsIntersectAndPopBack() throws Exception {
		GameDriver.start("");
		// no more frames: each paint starts by popping every clip
		Application.instance.timer.cancel();
		GameDriver.sleep(200);
		GameView.popAllClips();
		GameView.pushClip(new Rect(10, 20, 50, 30));
		assertEquals("10,20 50x30", clip());
		GameView.pushClip(new Rect(30, 0, 100, 40));
		// Intersection: x 10 to 60 against 30 to 130 gives 30 to 60, and y 20 to 50 against 0 to
		// 40 gives 20 to 40, so the clip is 30,20 30x20.
		assertEquals("30,20 30x20", clip());
		GameView.popClip();
		assertEquals("10,20 50x30", clip());
		GameView.popAllClips();
		assertEquals("0,0 128x128", clip());
	}
}
