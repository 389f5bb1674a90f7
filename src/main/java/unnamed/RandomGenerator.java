/*
 * Generates pseudo-random ints in batches of 256 from a 256-word state. initState scrambles the
 * state, optionally folding in a seed that setSeed has placed in results, and then fills the first
 * batch. nextInt hands out each batch from its end and calls generate for a new batch when it runs
 * out. Without setSeed, every instance starts from the same constants and so yields the same
 * sequence.
 */
package unnamed;

// ISAAC-style pseudo random generator: 256 words of internal state, results handed out from the end
public final class RandomGenerator {

	private int[] state = new int[256];

	/**
	 * These three carry over between batches and are not cleared by initState, so reseeding a used
	 * instance does not repeat the sequence of a fresh instance given the same seed.
	 */
	private int accumulator;
	private int lastResult;
	private int counter;

	/**
	 * Count of unread values left in results.
	 */
	public int index;
	public int[] results = new int[256];

	public RandomGenerator()
	{
		initState(false);
	}

	public final void setSeed(int seed)
	{
		// The seed words are placed in results, which initState reads as input before generate
		// overwrites them with output.
		for (int i = 0; i < 256; i++)
			results[i] = seed * i ^ seed;
		initState(true);
	}

	// refills results with the next 256 values
	public final void generate()
	{
		int i;
		int j;
		int k;
		int temp;

		// counter grows by one each batch, so lastResult differs between batches.
		lastResult += ++counter;
		i = 0;
		// The first loop mixes state words 0 to 127 with words 128 to 255 as partners, and the
		// second loop pairs words 128 to 255 with 0 to 127. Each iteration handles four words,
		// using shifts of 13 left, 6 right, 2 left and 16 right.
		j = 128;

		while (i < 128)
		{
			int prev = state[i];
			accumulator ^= accumulator << 13;
			accumulator += state[j++];
			// (prev & 0x3fc) >> 2 takes bits 2 to 9 of prev as an index from 0 to 255; the result
			// line takes bits 10 to 17 of the new word the same way.
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator >>> 6;
			accumulator += state[j++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator << 2;
			accumulator += state[j++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator >>> 16;
			accumulator += state[j++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
		}

		k = 0;
		while (k < 128)
		{
			int prev = state[i];
			accumulator ^= accumulator << 13;
			accumulator += state[k++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator >>> 6;
			accumulator += state[k++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator << 2;
			accumulator += state[k++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
			prev = state[i];
			accumulator ^= accumulator >>> 16;
			accumulator += state[k++];
			state[i] = temp = state[(prev & 0x3fc) >> 2] + accumulator + lastResult;
			results[i++] = lastResult = state[(temp >> 8 & 0x3fc) >> 2] + prev;
		}
	}

	public final void initState(boolean mixSeed)
	{
		// golden ratio
		int a = 0x9e3779b9;
		int b = 0x9e3779b9;
		int c = 0x9e3779b9;
		int d = 0x9e3779b9;
		int e = 0x9e3779b9;
		int f = 0x9e3779b9;
		int g = 0x9e3779b9;
		int h = 0x9e3779b9;
		int i = 0;

		// Four rounds scramble the eight working words before any state word is written.
		for (i = 0; i < 4; i++)
		{
			a ^= b << 11; d += a; b += c;
			b ^= c >>> 2; e += b; c += d;
			c ^= d << 8; f += c; d += e;
			d ^= e >>> 16; g += d; e += f;
			e ^= f << 10; h += e; f += g;
			f ^= g >>> 4; a += f; g += h;
			g ^= h << 8; b += g; h += a;
			h ^= a >>> 9; c += h; a += b;
		}

		for (i = 0; i < 256; i += 8)
		{
			// Seed words are added eight at a time before each block of eight state words is
			// written.
			if (mixSeed)
			{
				a += results[i];
				b += results[i + 1];
				c += results[i + 2];
				d += results[i + 3];
				e += results[i + 4];
				f += results[i + 5];
				g += results[i + 6];
				h += results[i + 7];
			}

			a ^= b << 11; d += a; b += c;
			b ^= c >>> 2; e += b; c += d;
			c ^= d << 8; f += c; d += e;
			d ^= e >>> 16; g += d; e += f;
			e ^= f << 10; h += e; f += g;
			f ^= g >>> 4; a += f; g += h;
			g ^= h << 8; b += g; h += a;
			h ^= a >>> 9; c += h; a += b;
			state[i] = a;
			state[i + 1] = b;
			state[i + 2] = c;
			state[i + 3] = d;
			state[i + 4] = e;
			state[i + 5] = f;
			state[i + 6] = g;
			state[i + 7] = h;
		}

		if (mixSeed)
		{
			// second pass so every seed word affects every state word
			for (i = 0; i < 256; i += 8)
			{
				a += state[i];
				b += state[i + 1];
				c += state[i + 2];
				d += state[i + 3];
				e += state[i + 4];
				f += state[i + 5];
				g += state[i + 6];
				h += state[i + 7];
				a ^= b << 11; d += a; b += c;
				b ^= c >>> 2; e += b; c += d;
				c ^= d << 8; f += c; d += e;
				d ^= e >>> 16; g += d; e += f;
				e ^= f << 10; h += e; f += g;
				f ^= g >>> 4; a += f; g += h;
				g ^= h << 8; b += g; h += a;
				h ^= a >>> 9; c += h; a += b;
				state[i] = a;
				state[i + 1] = b;
				state[i + 2] = c;
				state[i + 3] = d;
				state[i + 4] = e;
				state[i + 5] = f;
				state[i + 6] = g;
				state[i + 7] = h;
			}

		}

		// Setting index to 256 makes the first nextInt read results[255].
		generate();
		index = 256;
	}

	public final int nextInt()
	{
		// The post-decrement tests the old value, so 0 means the batch is used up: generate
		// refills it and reading restarts at 255. Each batch yields 256 values, from results[255]
		// down to results[0].
		if (0 == index--)
		{
			generate();
			index = 255;
		}
		return results[index];
	}
}
