/*
 * Moves a widget from the position it had at construction by deltaX and deltaY over duration,
 * easing the motion through the sine table after an initial delay. Each update advances by
 * Application.frameDelta. On finishing, the tween fires endCommand if it is positive, removes
 * itself from SceneManager and snaps to the exact end point.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

public final class MoveTween {

    public MoveTween(int delay, int duration, Widget target, int endCommand, int deltaX, int deltaY) {
        // A negative start makes the first delay ticks pass without moving the target.
        elapsed = -delay;
        this.duration = duration;
        this.target = target;
        this.endCommand = endCommand;
        startX = this.target.bounds.originX;
        startY = this.target.bounds.originY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public final void update() {
        elapsed += Application.frameDelta;
        if (elapsed > duration) {
            if (endCommand > 0) {
                SceneManager.instance.handleCommand(endCommand);
            }

            SceneManager.removeEffect(this);
            elapsed = duration;
            target.bounds.originX = (short) (startX + deltaX);
            target.bounds.originY = (short) (startY + deltaY);
            return;
        }
        if (elapsed > 0) {
            // Maps the elapsed time onto sine-table input from 0 to 64 in Q16, so halfway through
            // gives index 32.
            long t = ((long) elapsed << 22) / duration;
            int ease = FixedMath.sinFixed((int) t);
            // Negative products are negated before the shift so they round toward zero; ease 32768
            // with delta -3 gives -1 instead of -2.
            target.bounds.originX = (short) (startX + (ease * deltaX < 0 ? -(-(ease * deltaX) >> 16) : ease * deltaX >> 16));
            target.bounds.originY = (short) (startY + (ease * deltaY < 0 ? -(-(ease * deltaY) >> 16) : ease * deltaY >> 16));
            return;
        }
    }

    public int elapsed;
    public int duration;
    public Widget target;
    public int endCommand;
    public int startX;
    public int startY;
    public int deltaX;
    public int deltaY;
}
