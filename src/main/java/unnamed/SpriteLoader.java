/*
 * Reads a binary index resource describing named sheets of frames into FrameSet objects, and loads
 * the PNG images those frames use. Each loader registers in a static list so any image request can
 * reuse an image another loader already holds, and one static slot caches the most recently loaded
 * image. When the sheet flags ask for it, one character code per frame is appended to decodedText
 * for BitmapFont to take.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{	
	private Hashtable sheets;
	private static Image cachedImage = null;
	private static String lastName;
	private static Vector loaders = new Vector();

	public static String decodedText;

	public byte flags;


	public SpriteLoader(final String fname, boolean vram)
	{
		sheets = new Hashtable();

		// Reset so decodedText holds only this loader's characters; with no index resource it
		// stays empty and no sheets exist.
		decodedText = "";
		
		InputStream input;
		if((input = getClass().getResourceAsStream(fname + ".idx")) != null)
		{
			readIndex(fname, input, vram);
		}
		
		loaders.addElement(this);
		
		Application.collectGarbage();
	}


	private void readIndex(String fname, InputStream is, boolean vram)
	{
		int i;
		DataInputStream src = new DataInputStream(is);
		
		Application.printMemory();
		
		// The first character is dropped and the name ends at the first dot, so "/ui.fnt" gives
		// the base "ui".
		String nameBase = fname.substring(1, fname.indexOf("."));		
		try
		{
			// Header: a short that is read and discarded, the flags byte, the image count given to
			// each FrameSet, and the total frame count across sheets.
			src.readShort();
			
			flags = src.readByte();	
			
			short image_count = src.readShort();
			short count = src.readShort();
			
			short rect_x;
			short rect_y;
			short rect_w;
			short rect_h;
			
			short frame_count;
			String shName;
			
			short off_y;
			short off_x;
			short orig_w;
			short orig_h;
			// The counter advances once per frame read, not once per sheet.
			int s = 0;
			while(s < count)
			{
				frame_count = src.readShort();
				shName = src.readUTF();
				
				FrameSet sh = new FrameSet();
				sheets.put(shName, sh);
				sh.setup(flags, frame_count, image_count);
				for(short f = 0; f < frame_count; f++)
				{
					byte frame_flags = src.readByte();

					byte filenum = src.readByte();
					byte bank = 0;
					String sname;
					short ch = -1;
					// File numbers are zero-padded to two digits: 3 gives "ui_03.png" and 12 gives
					// "ui_12.png".
					if(filenum > 9)
					{
						sname = nameBase + "_" + filenum + ".png";
					}
					else
					{
						sname = nameBase + "_0" + filenum + ".png";
					}
					sh.addName(sname);
					// When the FrameSet allocated per-frame indices, the frame records which of
					// the sheet's image names it uses.
					if(sh.imageIndices != null)
					{
						bank = (byte)sh.indexOfName(sname);
						sh.imageIndices[f] = bank;
					}
					
					rect_x = rect_y = 0;
					// Frame flag 4 means a byte-sized width and height with no position; otherwise
					// position and size are four shorts.
					if((frame_flags & 4) != 0)
					{
						rect_w = src.readByte();
						rect_h = src.readByte();
						
						// Skip PNG data.
						for(i = 0; i < 3; i++) src.readShort();
					}
					else
					{
						rect_x = src.readShort();
						rect_y = src.readShort();
						rect_w = src.readShort();
						rect_h = src.readShort();
					}
					
					off_y = off_x = orig_w = orig_h = 0;
					
					// Frame flags 1 and 2 add horizontal and vertical offset and original-size
					// pairs, and sheet flag 1 adds a character code.
					if((frame_flags & 1) != 0)
					{
						off_x = src.readShort();
						orig_w = src.readShort();
					}
					if((frame_flags & 2) != 0)
					{
						off_y = src.readShort();
						orig_h = src.readShort();
					}
					
					if((flags & 1) != 0) ch = src.readShort();

					sh.setRect(f, rect_x, rect_y, rect_w, rect_h, off_x, off_y, orig_w, orig_h);

					if(vram)
					{
						loadFrame(sh, f);
					}
					
					if((flags & 1) != 0)
					{
						decodedText += (char)ch;
					}
					s++;
				}	// for f
			}
			
			// Sheet flag 4 adds reference sheets: a total frame count, then per sheet a frame
			// count, a name and one rectangle per frame on a single image.
			if((flags & 4) != 0)
			{
				short rcount = src.readShort();
				String refName;
				for(i=0; i < rcount; )
				{
					frame_count = src.readShort();
					refName = src.readUTF();
					FrameSet ref = new FrameSet();
					sheets.put(refName, ref);
					ref.setup((byte)0, frame_count, 1);
					for(int f = 0; f < frame_count; f++)
					{
						rect_x = src.readShort();
						rect_y = src.readShort();
						rect_w = src.readShort();
						rect_h = src.readShort();
						ref.setRect(f, rect_x, rect_y, rect_w, rect_h, 0, 0, 0, 0);
						i++;
					}
				}
			}

			src.close();
		}
		catch(IOException e)
		{
			throw new RuntimeException(fname + ".idx: " + e);
		}
		
		Application.printMemory();
	}


	public static final Image loadImage(String fname)
	{
		Image ret;
		// An image already held by any loader's sheets is returned instead of creating a second
		// one; a PNG that fails to load gives null.
		if((ret = findImage(fname)) != null)
		{
			return ret;
		}
		else
		{
			Application.collectGarbage();
			Application.printMemory();
			System.out.println("Loading PNG " + fname);
			try
			{
				ret = Image.createImage(fname);
				Application.printMemory();
				return ret;
			}
			catch(IOException e)
			{
				System.out.println("** Failed loading PNG " + fname + " **");
				return null;
			}
		}
	}
	
	
	public final FrameSet getSheet(String name)
	{
		return (FrameSet)sheets.get(name);
	}
	
	
	public static final Image getCachedImage(String fname)
	{
		// Only the last requested name is cached, and asking for a different name replaces it.
		if(cachedImage == null || lastName.compareTo(fname) != 0)
		{
			cachedImage = null;
			cachedImage = loadImage("/" + fname);
			lastName = fname;
		}
		return cachedImage;
	}
	
	
	public static final void loadFrame(FrameSet fs, int f)
	{
		byte fidx = fs.imageIndices != null ? fs.imageIndices[f] : 0;
		if(fs.images[fidx] == null)
		{
			String fname = (String)fs.names.elementAt(fidx);
			fs.images[fidx] = getCachedImage(fname);
		}		
	}
	
	
	public final void unloadAll()
	{
		Enumeration e = sheets.elements();
		while(e.hasMoreElements())
		{
			FrameSet fs = (FrameSet)e.nextElement();
			fs.unloadImages();
		}
	}
	
	
	public final void loadAll()
	{
		Enumeration e = sheets.elements();
		while(e.hasMoreElements())
		{
			FrameSet fs = (FrameSet)e.nextElement();
			fs.loadImages();
		}
	}
	
	
	public static final Image findImage(String fname)
	{
		Image i;
		for(int l = 0; l < loaders.size(); l++)
		{
			if((i = ((SpriteLoader)loaders.elementAt(l)).findLoadedImage(fname)) != null) return i;
		}
		return null;
	}
	
	
	public final Image findLoadedImage(String fname)
	{
		Enumeration shE = sheets.elements();
		while(shE.hasMoreElements())
		{
			FrameSet fs = (FrameSet)shE.nextElement();
			for(int f = 0; f < fs.names.size(); f++)
			{
				String rName = (String)fs.names.elementAt(f);
				// Names are stored without the leading slash that getCachedImage adds, so the
				// comparison adds it back.
				if(fs.images[f] != null && fname.equals("/" + rName)) return fs.images[f];
			}
		}
		return null;
	}
}
