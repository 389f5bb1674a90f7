/*
 * Wraps a single child widget and takes its size. It paints the child at the node's position plus
 * the child's own origin, cuts it at the node's right and bottom edges and shifts it by offsetX
 * and offsetY. Activating a selectable node reports to the owner's owner and can push a linked
 * screen, so owner must be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OffsetNode extends Widget {

    public OffsetNode(boolean flag) {
        offsetX = 0;
        offsetY = 0;
        hidden = false;
        dirty = false;
        linkedScreen = null;
        transformRect = new Rect(0, 0, 0, 0);
        selectable = flag;
    }

    public OffsetNode(Screen screen) {
        offsetX = 0;
        offsetY = 0;
        hidden = false;
        dirty = false;
        transformRect = new Rect(0, 0, 0, 0);
        linkedScreen = screen;
        selectable = true;
    }

    public final void update() {
        if (child != null) {
            child.update();
            bounds.width = child.bounds.width;
            bounds.height = child.bounds.height;
        }
    }

    public final void activate() {
        if (selectable) {
            owner.owner.onItemEvent(owner, this);
            if (linkedScreen != null) {
                owner.owner.pushScreen(linkedScreen, true);
            }
        }
    }

    public final void paint(Graphics g) {
        if (child != null) {
            oldBounds = child.bounds;

            // With a node origin of 10 and width 50 and a child at 5 with width 80, originX
            // becomes 15 and the width becomes min(95, 60) - 15 = 45.
            transformRect.originX = (short) (bounds.originX + child.bounds.originX);
            transformRect.originY = (short) (bounds.originY + child.bounds.originY);
            transformRect.width = (short) (FixedMath.min(transformRect.originX + child.bounds.width, bounds.originX + bounds.width) - transformRect.originX);
            transformRect.height = (short) (FixedMath.min(transformRect.originY + child.bounds.height, bounds.originY + bounds.height) - transformRect.originY);

            transformRect.originX += offsetX;
            transformRect.originY += offsetY;

            // The child briefly paints with the transformed rectangle, and its real bounds are
            // restored afterwards so layout is unaffected.
            child.bounds = transformRect;

            child.paint(g);

            child.bounds = oldBounds;
        }
    }

    public boolean dirty;
    public int offsetX;
    public int offsetY;
    public Screen owner;
    public Screen linkedScreen;
    public boolean selectable;
    public boolean hidden;
    public Widget child;
    public Rect oldBounds;
    public Rect transformRect;
}
