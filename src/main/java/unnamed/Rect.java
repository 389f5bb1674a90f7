/*
 * Holds a rectangle's origin and size as shorts; the constructor casts its int arguments, so
 * values outside the short range wrap.
 */
package unnamed;

public final class Rect {

    public short originX;
    public short originY;
    public short width;
    public short height;

    public Rect(int originX, int originY, int width, int height) {
        this.originX = (short)originX;
        this.originY = (short)originY;
        this.width = (short)width;
        this.height = (short)height;
    }
}
