package com.telrilio.video_to_gif.service;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a of width x height. Each frame gets its own 256-colour median-cut
 * palette and a graphic control extension carrying the current delay; pixels with alpha below
 * 128 become transparent.
 */
public class AnimatedGifEncoder {
	/** Size of the GIF, set before start(); frames of another size are scaled to it. */
	public int width;
	public int height;

	/**
	 * Null when no GIF is open.
	 */
	private OutputStream mOut;
	/** Loop count of the NETSCAPE2.0 extension; -1 writes no extension. */
	private int mRepeat = -1;
	/** Frame delay in 1/100 s. */
	private int mDelay;

	// LZW bit writer of the frame being written
	private ByteArrayOutputStream mLzw;
	private int mBitBuf;
	private int mBitCount;
	private int mCodeSize;

	/** 0 loops forever, n plays n extra times. */
	public void setRepeat(int repeat) {
		mRepeat = repeat;
	}

	/** Delay of the frames added next, in milliseconds. */
	public void setDelay(int ms) {
		// Rounded to 1/100 s; for example, 125 ms gives 13, and under 5 ms gives 0.
		mDelay = Math.round(ms / 10f);
	}

	public void setFrameRate(float fps) {
		// For example, 15 fps gives round(6.67) = 7, which plays at about 14.3 fps.
		mDelay = Math.round(100f / fps);
	}

	/** Writes the header; false when the stream fails. */
	public boolean start(OutputStream out) {
		mOut = out;
		try {
			// width, height and the repeat count must be set before this call.
			writeString("GIF89a");
			writeShort(width);
			writeShort(height);
			// No global colour table, background index 0, no aspect ratio.
			out.write(0);
			out.write(0);
			out.write(0);
			if (mRepeat >= 0) {
				out.write(0x21);
				out.write(0xFF);
				out.write(11);
				writeString("NETSCAPE2.0");
				out.write(3);
				out.write(1);
				// Loop count, 16-bit little-endian.
				writeShort(mRepeat);
				out.write(0);
			}
			return true;
		} catch (IOException e) {
			// With mOut null, a later finish returns false.
			mOut = null;
			return false;
		}
	}

	public boolean addFrame(Bitmap frame) {
		// A scaled copy; the bitmap passed in is not changed.
		if (frame.getWidth() != width || frame.getHeight() != height) {
			frame = Bitmap.createScaledBitmap(frame, width, height, true);
		}
		int[] argb = new int[width * height];
		frame.getPixels(argb, 0, width, 0, 0, width, height);
		try {
			writeFrame(argb);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the trailer and flushes. The stream is left open; start() may begin a new one.
	 * Does nothing when no GIF is open.
	 */
	public boolean finish() {
		if (mOut == null) {
			return false;
		}
		try {
			mOut.write(0x3B);
			mOut.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Cleared even on failure, so a second finish returns false.
			mOut = null;
		}
	}

	private void writeFrame(int[] argb) throws IOException {
		// Histogram of the opaque pixels on a 5-5-5 bit RGB grid.
		int[] hist = new int[32768];
		boolean transparent = false;
		for (int c : argb) {
			// Unsigned shift, so the alpha byte is read as 0-255.
			if (c >>> 24 < 128) {
				transparent = true;
			} else {
				hist[key(c)]++;
			}
		}
		int[] cols = new int[32768];
		int count = 0;
		for (int k = 0; k < hist.length; k++) {
			if (hist[k] > 0) {
				cols[count++] = k;
			}
		}
		// Index 255 is kept for transparent pixels.
		int[] map = new int[32768];
		if (count > 0) {
			// With transparency only 255 boxes are cut, leaving index 255 free. When every pixel
			// is transparent, count is 0 and the map stays all 0.
			cut(cols, hist, map, 0, count, transparent ? 255 : 256, 0);
		}

		// Each palette entry is the mean colour of the pixels mapped to it.
		byte[] index = new byte[argb.length];
		int[] n = new int[256];
		// Long sums, because 255 times a large pixel count overflows an int beyond about 8.4
		// million pixels.
		long[] sum = new long[768];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			int p = c >>> 24 < 128 ? 255 : map[key(c)];
			index[i] = (byte) p;
			n[p]++;
			sum[p * 3] += (c >> 16) & 0xFF;
			sum[p * 3 + 1] += (c >> 8) & 0xFF;
			sum[p * 3 + 2] += c & 0xFF;
		}
		byte[] palette = new byte[768];
		for (int i = 0; i < palette.length; i++) {
			if (n[i / 3] > 0) {
				// Unused entries stay black (0).
				palette[i] = (byte) (sum[i] / n[i / 3]);
			}
		}

		OutputStream out = mOut;
		// Graphic control extension. Every frame is disposed to background, so the transparent
		// pixels of the next frame do not show this one through.
		out.write(0x21);
		out.write(0xF9);
		out.write(4);
		// 0x08 is disposal 2 in bits 2-4; 0x09 also sets the transparent flag in bit 0.
		out.write(transparent ? 0x09 : 0x08);
		writeShort(mDelay);
		out.write(transparent ? 255 : 0);
		out.write(0);
		// Image descriptor with a local table of 256 colours, not interlaced.
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// 0x80 is the local table flag, and the low bits 7 give 2 << 7 = 256 entries.
		out.write(0x87);
		out.write(palette);
		writeLzw(index);
	}

	/**
	 * Top 5 bits of each channel as R-G-B in 15 bits; for example, 0xFFFF8000 gives 31 << 10 | 16
	 * << 5 | 0 = 0x7E00.
	 */
	private static int key(int c) {
		return (c >> 9) & 0x7C00 | (c >> 6) & 0x3E0 | (c >> 3) & 0x1F;
	}

	/**
	 * Median cut: splits the colours cols[lo, hi) at the pixel median of their widest channel
	 * into at most boxes groups, maps each to a palette index from first, and returns the next
	 * free index.
	 */
	private static int cut(int[] cols, int[] hist, int[] map, int lo, int hi, int boxes, int first) {
		// With one box left or a single colour, every colour in the range maps to the same index.
		if (boxes == 1 || hi - lo == 1) {
			for (int k = lo; k < hi; k++) {
				map[cols[k]] = first;
			}
			return first + 1;
		}
		int shift = 0, widest = -1, total = 0;
		// Shifts 0, 5 and 10 are blue, green and red. On a tie the earlier channel is kept.
		for (int s = 0; s <= 10; s += 5) {
			int min = 31, max = 0;
			for (int k = lo; k < hi; k++) {
				int v = (cols[k] >> s) & 31;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			if (max - min > widest) {
				widest = max - min;
				shift = s;
			}
		}
		// Sorts by that channel: it is put above the 15 key bits for the sort only.
		for (int k = lo; k < hi; k++) {
			// The channel is placed in bits 15-19, so the sort orders by it first, then by key.
			cols[k] |= ((cols[k] >> shift) & 31) << 15;
			total += hist[cols[k] & 0x7FFF];
		}
		Arrays.sort(cols, lo, hi);
		for (int k = lo; k < hi; k++) {
			cols[k] &= 0x7FFF;
		}
		int m = lo, below = 0;
		do {
			below += hist[cols[m++]];
		} while (m < hi - 1 && below * 2L < total);
		// For example, 256 boxes split into 128 and 128, and 255 split into 127 and the remaining
		// 128.
		int next = cut(cols, hist, map, lo, m, boxes / 2, first);
		// The second half also gets whatever the first half left unused.
		return cut(cols, hist, map, m, hi, boxes - (next - first), next);
	}

	/**
	 * Writes 8-bit indexes as GIF LZW data (minimum code size 8) in sub-blocks of up to 255
	 * bytes. Codes grow from 9 to 12 bits; a full table is reset with a clear code.
	 */
	private void writeLzw(byte[] index) throws IOException {
		// 8192 slots for at most 3,838 entries keeps the table under half full.
		int[] keys = new int[8192];
		int[] codes = new int[8192];
		mLzw = new ByteArrayOutputStream();
		mBitBuf = 0;
		mBitCount = 0;
		mCodeSize = 9;
		// Starts with a clear code, which the decoder expects before any data.
		writeCode(256);
		int next = 258, prefix = index[0] & 0xFF;
		for (int i = 1; i < index.length; i++) {
			int c = index[i] & 0xFF;
			// Open addressing on (prefix, c); 0 marks a free slot.
			int key = (prefix << 8 | c) + 1;
			// Multiplicative hash; the top 13 bits of the product give a slot in 0-8191.
			int h = (key * 0x9E3779B1) >>> 19;
			while (keys[h] != 0 && keys[h] != key) {
				h = (h + 1) & 8191;
			}
			if (keys[h] == key) {
				prefix = codes[h];
				continue;
			}
			writeCode(prefix);
			if (next < 4096) {
				// Codes after this one are a bit wider once entry 1 << codeSize is added.
				if (next == 1 << mCodeSize) {
					mCodeSize++;
				}
				keys[h] = key;
				codes[h] = next++;
			} else {
				// The table is full. The clear code is written at 12 bits, and only keys is
				// cleared, since a zero key already marks a slot as free.
				writeCode(256);
				Arrays.fill(keys, 0);
				mCodeSize = 9;
				next = 258;
			}
			prefix = c;
		}
		writeCode(prefix);
		// The decoder adds an entry after the last code as well, so the end code is written at the
		// width it will expect.
		if (next < 4096 && next == 1 << mCodeSize) {
			mCodeSize++;
		}
		writeCode(257);
		// The last partial byte is written, padded with zero bits.
		if (mBitCount > 0) {
			mLzw.write(mBitBuf);
		}

		byte[] data = mLzw.toByteArray();
		// Minimum code size 8, matching the 256 clear code.
		mOut.write(8);
		for (int off = 0; off < data.length; off += 255) {
			int len = Math.min(255, data.length - off);
			mOut.write(len);
			mOut.write(data, off, len);
		}
		// A zero-length block ends the image data.
		mOut.write(0);
	}

	private void writeCode(int code) {
		// Bits are packed least significant first, as the decoder reads them.
		mBitBuf |= code << mBitCount;
		mBitCount += mCodeSize;
		while (mBitCount >= 8) {
			// write keeps only the low 8 bits.
			mLzw.write(mBitBuf);
			mBitBuf >>>= 8;
			mBitCount -= 8;
		}
	}

	private void writeShort(int value) throws IOException {
		mOut.write(value & 0xFF);
		mOut.write((value >> 8) & 0xFF);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			mOut.write(s.charAt(i));
		}
	}
}
