/*
 * Base screen: a widget with empty paint, update and lifecycle hooks for subclasses, an owner that
 * receives item events, and key helpers that delegate to GameView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen extends Widget {

    public SelectionListener owner;
    
    public final void update() {
        onReset();
    }

    public void paint(Graphics gfx) {
    }
    
    public void onUpdate() {
    }
    
    public void onEnter() {
    }
    
    public void onExit() {
    }
    
    public void onReset() {
    }
    
    public static final boolean isKeyDown(int key) {
        return GameView.isKeyHeld(key);
    }
    
    public static final boolean isKeyPressed(int key) {
        return GameView.isKeyPressed(key);
    }
}
