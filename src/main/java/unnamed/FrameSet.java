/*
 * Holds the frame rectangles of a sprite in one flat short array, together with one or more images
 * and a list of image names. Call setup before setRect or any getter, because it fixes the stride
 * and allocates the arrays that every frame lookup indexes as frame * stride + slot. The static
 * load method builds a one-frame, one-image set from a resource path. The draw methods clamp each
 * frame's crop size to the real image size and clip it against the view. They share the static
 * buffers drawClip and regionBuf and the clipReset flag across all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSet
{
    public static FrameSet load(String path)
    {
        FrameSet sprite = new FrameSet();
        // Strips one leading slash so the stored name has none and loadImage receives exactly one;
        // "/a.png" and "a.png" both load "/a.png".
        if(path.startsWith("/"))
            path = path.substring(1, path.length());

        sprite.names = new Vector();
        sprite.addName(path);
        // Flags 0 selects the basic four-short layout, and an image count of 1 leaves imageIndices
        // null so every frame uses images[0].
        sprite.setup((byte) 0, 1, 1);

        sprite.images[0] = SpriteLoader.loadImage("/" + path);
        // A missing image leaves a zero-sized frame rather than a null frameData entry.
        if(sprite.images[0] != null)
            sprite.setRect(0, 0, 0, sprite.images[0].getWidth(), sprite.images[0].getHeight(), 0, 0, 0, 0);
        else
            sprite.setRect(0, 0, 0, 0, 0, 0, 0, 0, 0);

        return sprite;
    }

    public final void setup(byte flags, int frameCount, int imageCount)
    {
        this.flags = flags;
        this.frameCount = frameCount;
        stride = (byte) ((this.flags & 2) != 0 ? 8 : 4);  // extended stride = 8, basic stride = 4
        // For example, three frames with flag 2 need 3 * 8 = 24 shorts.
        frameData = new short[this.frameCount * stride];
        // Only multi-image sets get a per-frame index array; getImage relies on this staying null
        // otherwise.
        if(imageCount > 1)
            imageIndices = new byte[this.frameCount];
        images = new Image[imageCount];
    }

    // frame x, y, w, h
    public final void setRect(int index, int x, int y, int w, int h, int offX, int offY, int origWidth, int origHeight)
    {
        // The extended layout keeps the original size in slots 2 and 3 and the crop size in slots
        // 6 and 7, so w and h land at the end. All values are truncated to short.
        if((2 & flags) != 0)
        {
            frameData[index * stride + 0] = (short)x;
            frameData[index * stride + 1] = (short)y;
            frameData[index * stride + 4] = (short)offX;
            frameData[index * stride + 5] = (short)offY;
            frameData[index * stride + 2] = (short)origWidth;
            frameData[index * stride + 3] = (short)origHeight;
            frameData[index * stride + 6] = (short)w;
            frameData[index * stride + 7] = (short)h;
            System.out.println("SET RECT : cropWidth : " + w + " : cropHeight : " + h + " : origWidth : " + origWidth + " : origHeight : " + origHeight);
            return;
        } else
        {
            frameData[index * stride + 0] = (short)x;
            frameData[index * stride + 1] = (short)y;
            frameData[index * stride + 2] = (short)w;
            frameData[index * stride + 3] = (short)h;
            return;
        }
    }

    public final short getWidth(int frame)
    {
        // Returns the crop size in the extended layout and the plain frame size in the basic
        // layout.
        if((flags & 2) != 0)
            return frameData[frame * stride + 6];
        else
            return frameData[frame * stride + 2];
    }

    public final short getHeight(int frame)
    {
        if((flags & 2) != 0)
            return frameData[frame * stride + 7];
        else
            return frameData[frame * stride + 3];
    }
    
    public final short getCropX(int frame)
    {
        return frameData[frame * stride + 0];
    }

    public final short getCropY(int frame)
    {
        return frameData[frame * stride + 1];
    }

    public final short getSourceWidth(int frame)
    {
        // Always reads slot 2, which is origWidth in the extended layout and w in the basic
        // layout.
        return frameData[frame * stride + 2];
    }

    public final short getSourceHeight(int frame)
    {
        return frameData[frame * stride + 3];
    }

    private short getOffsetX(int frame)
    {
        // The basic layout stores no offset, so it reports zero.
        if((flags & 2) != 0)
            return frameData[frame * stride + 4];
        else
            return 0;
    }

    private short getOffsetY(int frame)
    {
        if((flags & 2) != 0)
            return frameData[frame * stride + 5];
        else
            return 0;
    }

    /**
     * A duplicate name returns its existing index instead of adding a second entry, so each name
     * keeps one slot.
     */
    public final int addName(String name)
    {
        int index;
        if((index = indexOfName(name)) == -1)
        {
            index = names.size();
            names.addElement(name);
        }
        return index;
    }

    public final int indexOfName(String name)
    {
        for(int index = 0; index < names.size(); index++)
        {
            String check;
            if((check = (String)names.elementAt(index)).equals(name))
                return index;
        }

        return -1;
    }

    public final Image getImage(int frame)
    {
        if(imageIndices == null)
            return images[0];
        else
            return images[imageIndices[frame]];
    }

    public final void unloadImages()
    {
        for(int index = 0; index < images.length; index++)
            images[index] = null;
    }

    public final void loadImages()
    {
        // Names and images share indices, so names may hold no more entries than images has slots.
        // Slots that are already loaded are kept.
        for(int i = 0; i < names.size(); i++)
        {
            String name = (String)names.elementAt(i);
            if(images[i] == null)
                images[i] = SpriteLoader.loadImage("/" + name);
        }
    }

    /**
     * Draws a frame clipped to the current view rectangle, applying the
     * frame offset when flag 2 is set.
     */
    public final void draw(Graphics g, int frame, int x, int y)
    {
        if((2 & flags) != 0)
        {
            x += getOffsetX(frame);
            y += getOffsetY(frame);
        }
        // The current view rectangle is copied into the shared drawClip buffer, so this call is
        // not reentrant across instances.
        drawClip[0] = GameView.clipRect.originX;
        drawClip[1] = GameView.clipRect.originY;
        drawClip[2] = GameView.clipRect.width;
        drawClip[3] = GameView.clipRect.height;
        drawClipped(g, frame, x, y, drawClip);
    }

    /**
     * Draws a frame with the given transform, skipping it when it lies
     * off screen unless forceDraw is set.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y, int transform)
    {
        try
        {
            if(getImage(frame) == null)
                return;
            // Without forceDraw, the frame is skipped unless it overlaps the screen area that
            // starts at the clip origin.
            if(forceDraw || x + getSourceWidth(frame) > GameView.clipRect.originX 
                    && x - GameView.clipRect.originX < GameView.screenWidth 
                        && y + getSourceHeight(frame) > GameView.clipRect.originY 
                    && y - GameView.clipRect.originY < GameView.screenHeight)
            {
                // The clip is widened once to twice the screen size and then stays until another
                // caller sets clipReset again.
                if(clipReset)
                {
                    g.setClip(0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2);
                    clipReset = false;
                }
                
                int cropWidth;
                int cropHeight;
                // The crop is clamped to the image edge; with cropX 10, width 30 and a
                // 32-pixel-wide image, the result is min(40, 32) - 10 = 22.
                cropWidth = FixedMath.min(getCropX(frame) + getWidth(frame), getImage(frame).getWidth()) - getCropX(frame);
                cropHeight = FixedMath.min(getCropY(frame) + getHeight(frame), getImage(frame).getHeight()) - getCropY(frame);
                g.drawRegion(getImage(frame), getCropX(frame), getCropY(frame), cropWidth, cropHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch(Exception e)
        {
            // Any drawing exception is swallowed, so the frame is simply not drawn.
            return;
        }
    }

    /**
     * Draw frame clipped to an explicit rectangular viewport.
     */
    public final void drawClipped(Graphics g, int frame, int x, int y, int clip[])
    {
        try
        {
            if(getImage(frame) == null)
                return;
            // Intersects the frame with the clip rectangle. With x = -5, clip origin 0, clip width
            // 100 and crop width 20, the region starts at 0 with width min(15, 100) - 0 = 15.
            regionBuf[0] = FixedMath.max(x, clip[0]);
            regionBuf[1] = FixedMath.max(y, clip[1]);
            int cropWidth;
            int cropHeight;
            cropWidth = FixedMath.min(getCropX(frame) + getWidth(frame), getImage(frame).getWidth()) - getCropX(frame);
            cropHeight = FixedMath.min(getCropY(frame) + getHeight(frame), getImage(frame).getHeight()) - getCropY(frame);
            regionBuf[2] = FixedMath.min(x + cropWidth, clip[0] + clip[2]) - regionBuf[0];
            regionBuf[3] = FixedMath.min(y + cropHeight, clip[1] + clip[3]) - regionBuf[1];
            
            if(regionBuf[2] > 0 && regionBuf[3] > 0)
            {
                if(clipReset)
                {
                    g.setClip(0, 0, GameView.screenWidth * 2, GameView.screenHeight * 2);
                    clipReset = false;
                }

                // The source is shifted by the part cut off on the left or top, which is 5 pixels
                // in the example above. No transform is applied on this path.
                g.drawRegion(getImage(frame), getCropX(frame) + (regionBuf[0] - x), getCropY(frame) + (regionBuf[1] - y), regionBuf[2], regionBuf[3], 0, regionBuf[0], regionBuf[1], Graphics.TOP | Graphics.LEFT);
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Static, so it affects drawFrame for every FrameSet.
     */
    public static boolean forceDraw;

    // sprite header
    public byte flags; // bit flags: 2 = extended frame data
    public int frameCount; // number of frames
    public byte stride; // number of shorts per frame

    // sprite frame data
    public short frameData[]; // [x, y, w, h] per frame, or [x, y, origW, origH, offsetX, offsetY, cropW, cropH] with flag 2, flat array

    // sprite images
    public byte imageIndices[]; // which image index each frame uses
    public Image images[]; // one or more sprite images
    
    public Vector names = new Vector();

    private static int[] drawClip = new int[4];
    private static int[] regionBuf = new int[4];
    public static boolean clipReset;
}
