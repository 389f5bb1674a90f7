/*
 * Loads a table from a binary resource into typed arrays and returns the entry names. The header
 * holds two shorts: a count of named entries, then a length shared by every entry's array. A first
 * pass reads each name and type byte and appends an empty array of that type to cdata. A second
 * pass fills those arrays in the same order. The three getters then return an entry by index with
 * the matching cast.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class BinaryCsvReader
{
	/**
	 * Entries are appended to cdata rather than stored from index 0, so cdata should start empty
	 * for cdata index a to match names[a]. Any read error returns null, and cdata may then keep
	 * arrays that are only partly filled.
	 */
	public static final String[] readTable( String resourceName, Vector cdata )
	{
		DataInputStream in = null;
		try
		{
			InputStream is = Application.instance.getClass().getResourceAsStream( resourceName );
			in = new DataInputStream( is );
			// Example: rows=2 and cols=3 with types 1 and 3 give cdata a String[3] and a short[3].
			// The stream then holds three UTF strings followed by three shorts.
			int rows = in.readShort();
			int cols = in.readShort();

			String[] names = new String[rows];
			byte[] datatypes = new byte[rows];

			// create the array of table columns to make available to the caller...
			for ( int a = 0; a < rows; a++ )
			{
				names[a] = in.readUTF();
				datatypes[a] = in.readByte();

				// 1 = strings, 2 = bytes, 3 = shorts
				switch ( datatypes[a] )
				{
					case 1:
						cdata.addElement( new String[cols] );
						break;

					case 2:
						cdata.addElement( new byte[cols] );
						break;

					case 3:
						cdata.addElement( new short[cols] );
						break;

					default:
						throw new Exception( "Error - unknown datatype in binary CSV file: " + datatypes[a] );
				}
			}

			// read the column data...
			for ( int a = 0; a < rows; a++ )
			{
				// All values of one entry are read before the next entry's values, so the stream
				// order must match this loop.
				switch ( datatypes[a] )
				{
					case 1:
						String[] data = (String[]) cdata.elementAt( a );
						for ( int r = 0; r < cols; r++ )
							data[r] = in.readUTF();
						break;

					case 2:
						byte[] data2 = (byte[]) cdata.elementAt( a );
						for ( int r = 0; r < cols; r++ )
							data2[r] = in.readByte();
						break;

					case 3:
						short[] data3 = (short[]) cdata.elementAt( a );
						for ( int r = 0; r < cols; r++ )
							data3[r] = in.readShort();
						break;

					default:
						throw new Exception( "Error - unknown datatype in binary CSV file: " + datatypes[a] );
				}
			}

			return names;
		}
		catch ( Exception e )
		{
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch ( Exception e )
			{
			}
		}
	}

	/**
	 * The cast only succeeds if this entry's type byte was 2; types 1 and 3 belong to the string
	 * and short getters.
	 */
	public static final byte[] getByteColumn( Vector cdata, int index )
	{
		return (byte[]) cdata.elementAt( index );
	}

	public static final short[] getShortColumn( Vector cdata, int index )
	{
		return (short[]) cdata.elementAt( index );
	}

	public static final String[] getStringColumn( Vector cdata, int index )
	{
		return (String[]) cdata.elementAt( index );
	}
}
