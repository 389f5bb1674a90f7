package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fixed-length bit set packed into 32-bit words, where bit i lives in word i / 32 at position i %
 * 32.
 */
public final class BitField {

    public BitField(int initialSize) {
        size = 0;
        words = null;
        setSize(initialSize);
    }

    /**
     * Prints every word from high index to low index.
     */
    public final String toString() {
        String s = new String();
        if (words != null) {
            // Walks from the highest word down so that the string reads most significant word
            // first.
            for (int i = words.length - 1; i >= 0; i--) {
                s = s.concat(FixedMath.toBinary(words[i], 32));
                s = s.concat(" ");
            }

        }
        return s;
    }

    /**
     * Resizes storage in 32-bit chunks while preserving the shared prefix.
     */
    public final void setSize(int newSize) {
        if (size != newSize) {
            size = newSize;
            int wordCount = 0;
            if (size > 0) {
                // Rounds up to whole words. A size of 32 needs 1 word and a size of 33 needs 2. A
                // size of 0 or less drops the storage to null.
                wordCount = (size - 1) / 32 + 1;
            } else {
                wordCount = 0;
                words = null;
            }
            if (wordCount > 0) {
                int[] temp = new int[wordCount];
                // Copies only the words both arrays share. Growing leaves the new words zero, and
                // shrinking drops the high words.
                int minLength = wordCount < (words != null ? words.length : 0) ? wordCount : ((words != null) ? words.length : 0);
                for (int i = 0; i < minLength; i++) {
                    temp[i] = words[i];
                }

                words = temp;
            }
        }
    }

    /**
     * Maps the flat bit index onto a 32-bit word plus bit offset.
     */
    public final boolean getBit(int index) {
        // Bit 37 is word 1, bit 5. The index must fall inside the allocated words.
        if ((words[index >> 5] & 1 << (index & 0x1f)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the saved bit count first, then the packed 32-bit words.
     */
    public final void readFrom(DataInputStream inReader) throws IOException
    {
        // The saved size decides how many words follow. With an unchanged size, the existing array
        // is overwritten in place.
        setSize(inReader.readInt());
        for (int i = 0; i < words.length; i++) {
            words[i] = inReader.readInt();
        }

    }

    private int size;
    private int[] words;
}
