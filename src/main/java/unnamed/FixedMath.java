package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Q16 fixed-point helpers, where 1.0 is 65536.
 */
public final class FixedMath {

    public FixedMath() {
    }

    /**
     * Loads the sine table and the second lookup table from math.bin.
     */
    public static final void loadTables() {
        // Must run before sinFixed. The layout is a short count and that many sine ints, then two
        // shorts whose sum is the count of the next run of ints.
        InputStream is = Application.instance.getClass().getResourceAsStream("/math.bin");
        DataInputStream in = new DataInputStream(is);
        try {
            sinTable = new int[in.readShort()];
            for (int i = 0; i < sinTable.length; i++) {
                sinTable[i] = in.readInt();
            }

            short a = in.readShort();
            short b = in.readShort();
            atanTable = new int[a + b];
            for (int i = 0; i < a + b; i++) {
                atanTable[i] = in.readInt();
            }

        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException("/math.bin: " + e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Multiplies two Q16 values by widening to a long and shifting back to Q16.
     */
    public static final int mulFixed(int a, int b) {
        // The product is taken in a long, so it cannot overflow before the shift. For example, 1.5
        // (98304) * 2.0 (131072) gives 196608, which is 3.0. The shift rounds toward minus
        // infinity.
        return (int) ((long) a * (long) b >> 16);
    }

    /**
     * Multiplies two Q16 values, rounding toward zero when bit 27 of the
     * operands differs.
     */
    public static final int mulFixedSafe(int a, int b) {
        // Bit 27 matches the sign for magnitudes below 2048.0. When the signs differ, the shift
        // acts on a non-negative product and the result rounds toward zero. For example,
        // mulFixed(-1, 32768) gives -1, while this gives 0.
        if (((a ^ b) & 0x8000000) != 0) {
            return -mulFixed(-a, b);
        } else {
            return mulFixed(a, b);
        }
    }

    /**
     * Returns a / b as a Q16 value.
     */
    public static final int divFixed(int a, int b) {
        // a is widened before the shift so its high bits survive. divFixed(1, 4) gives 16384,
        // which is 0.25. A b of 0 throws ArithmeticException.
        return (int) (((long) a << 16) / (long) b);
    }

    /** Returns the absolute value. */
    public static final int abs(int a) {
        if (a < 0) {
            // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
            return -a;
        } else {
            return a;
        }
    }

    /** Returns the smaller value. */
    public static final int min(int a, int b) {
        if (a < b) {
            return a;
        } else {
            return b;
        }
    }

    /** Returns the larger value. */
    public static final int max(int a, int b) {
        if (a > b) {
            return a;
        } else {
            return b;
        }
    }

    public static final short maxShort(short a, short b) {
        if (a > b) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Clamps a value to the inclusive range [b, c].
     */
    public static final int clamp(int a, int b, int c) {
        if (a < b) {
            return b;
        }
        if (a > c) {
            return c;
        } else {
            return a;
        }
    }

    /**
     * Linearly interpolates between two values with normalized t in Q16: from at
     * t=0 and to at t=1.
     */
    public static final int lerp(int t, int from, int to) {
        // t is clamped to 0..1.0, so the result stays between from and to. lerp(32768, 10, 20)
        // gives 10 + 5, which is 15.
        t = clamp(t, 0, 65536);
        int diff;
        int product; // diff * t
        diff = to - from;
        product = mulFixedSafe(diff, t);
        return from + product;
    }

    /**
     * Returns sin(a) in Q16 using linear interpolation between sine-table entries.
     */
    public static final int sinFixed(int a) {
        // Bits 16-23 of the angle pick the entry, so the angle wraps every 256.0. The low 16 bits
        // weight the blend. The table needs entry index1 + 1, so up to index 256. For example,
        // 0x18000 averages entries 1 and 2.
        int index1 = (a >> 16) & 0xff;
        int frac = a & 0xFFFF;
        int val0 = mulFixedSafe(sinTable[index1], 0x10000 - frac);
        int val1 = mulFixedSafe(sinTable[index1 + 1], frac);
        return val0 + val1;
    }

    /**
     * Computes a Q16 square root bit by bit, from high to low, keeping each
     * bit whose square still fits into the remainder.
     *
     * @param input   Q16 fixed-point non-negative value.
     * @return        Q16 fixed-point square root.
     */
    public static final int sqrtFixed(int input) {
        int bit;
        int root = 0;
        int remainder = input;
        
        // Each step tests whether (root + bit)^2 - root^2 = bit * (2 * root + bit) still fits in
        // the remainder. For 4.0 (262144), the first step of 262144 is rejected and 131072 is
        // kept, giving root 2.0. A negative input returns 0.
        bit = input > 65536 ? input : 65536;
        do {
            long product = ((long) bit * (long) ((root << 1) + bit)) >> 16;
            if (product <= remainder) {
                remainder -= product;
                root += bit;
            }
        } while ((bit >>= 1) != 0);
        
        return root;
    }

    /**
     * Parses a decimal string (e.g. "3.14", "-2.5") and returns the equivalent
     * Q16 fixed-point value. Works by accumulating digits into an integer
     * (multiplying by 10 at each digit, tracking decimal point position),
     * then dividing by the decimal scale at the end. If no digits follow a
     * decimal point, the result is a simple integer shifted left 16 bits.
     *
     * @param str   Decimal string, optionally with a '-' and a '.' separator.
     * @return      Q16 fixed-point equivalent.
     */
    public static final int parseFixed(String str) {
        long integerPart = 0;
        int decimalScale = 0;
        boolean isNegative = false;
        
        // Any character other than a digit, '.' or '-' is skipped. A '-' anywhere negates the
        // value. decimalScale becomes 10^(digits after the point). For "3.14" that is 314 / 100,
        // which gives 205783.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '.') {
                decimalScale = 1;
            } else if (ch == '-') {
                isNegative = true;
            } else if (ch >= '0' && ch <= '9') {
                integerPart *= 10;
                decimalScale *= 10;
                integerPart += (ch - '0');
            }
        }
        
        if (isNegative) {
            integerPart = -integerPart;
        }
        
        int value;
        // A trailing '.' with no digits leaves a scale of 1 and takes the whole-number path. Whole
        // parts beyond 32767 do not fit in Q16 and wrap.
        if (decimalScale > 1) {
            value = divFixed((int) integerPart, decimalScale);
        } else {
            value = (int) integerPart < 0
                    ? -((int) -integerPart << 16)
                    : ((int) integerPart << 16);
        }
        
        return value;
    }

    /**
     * Formats a value as a binary string, grouped into bytes with spaces.
     * Used by BitField.toString. Most significant bit first.
     *
     * @param value     The integer to format.
     * @param bitCount  Number of bits to display.
     * @return          Binary string like "01001000 11010010 ".
     */
    public static final String toBinary(int value, int bitCount) {
        String result = "";
        
        for (int i = bitCount - 1; i >= 0; i--) {
            if ((value & (1 << i)) != 0) {
                result = result.concat("1");
            } else {
                result = result.concat("0");
            }
            
            // Groups are counted from bit 0, so a bitCount that is not a multiple of 8 gives a
            // short first group. A space always ends the string. toBinary(5, 4) gives "0101 ".
            if ((i & 7) == 0) {
                result = result.concat(" ");
            }
        }
        
        return result;
    }

    /**
     * Sine table loaded from math.bin; sinFixed interpolates between
     * neighboring entries.
     */
    public static int sinTable[];
    
    /**
     * Second lookup table loaded from math.bin, stored as two consecutive
     * runs of entries.
     */
    public static int atanTable[];
    
}
