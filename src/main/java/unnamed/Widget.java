/*
 * Base element with empty update and paint hooks and full-screen default bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget
{
	public Rect bounds = new Rect( 0, 0, GameView.screenWidth, GameView.screenHeight ); 

	public void update(){}
	public void paint( Graphics g ){}
}
