package com.telrilio.video_to_gif.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a whole GIF87a/89a stream at once and keeps every frame already composed onto the full
 * canvas (disposal methods applied), so any frame can be fetched directly by index.
 */
public class GifDecoder {

    private DataInputStream mIn;
    private int mWidth;
    private int mHeight;
    private final List<int[]> mFrames = new ArrayList<int[]>();
    private final List<Integer> mDelays = new ArrayList<Integer>();
    /**
     * A sub-block length is one byte, so 255 is the largest block.
     */
    private final byte[] mBlock = new byte[255];

    /**
     * Decodes every frame of the stream. A stream that is not a GIF, or holds no image, throws an
     * IOException and leaves the frame count at 0.
     */
    public void read(InputStream in) throws IOException {
        mIn = new DataInputStream(in);
        byte[] header = new byte[6];
        mIn.readFully(header);
        // Only the signature is checked. The three version bytes are read but not compared.
        if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw new IOException("Not a GIF file");
        }
        // Logical screen size. Every stored frame takes mWidth * mHeight ints; for example, 320 x
        // 240 is 76,800 ints per frame.
        mWidth = readShort();
        mHeight = readShort();
        int flags = mIn.readUnsignedByte();
        // Background colour index and pixel aspect ratio are not used.
        mIn.skipBytes(2);
        int[] globalTable = (flags & 0x80) != 0 ? readTable(flags) : null;

        // A new canvas is all 0, which is fully transparent in ARGB.
        int[] canvas = new int[mWidth * mHeight];
        int[] saved = null;
        int delay = 0, transparent = -1, dispose = 0;
        int lastDispose = 0, lastX = 0, lastY = 0, lastW = 0, lastH = 0;
        // Ends at the trailer (0x3B), at the end of the stream or at an unknown block.
        for (int code = mIn.read(); code == 0x21 || code == 0x2C; code = mIn.read()) {
            if (code == 0x21) {
                if (mIn.readUnsignedByte() == 0xF9) {
                    // Graphic control extension: it applies to the next image only.
                    mIn.readUnsignedByte();
                    int packed = mIn.readUnsignedByte();
                    // In 1/100 s; it is turned into milliseconds when the frame is stored.
                    delay = readShort();
                    int index = mIn.readUnsignedByte();
                    transparent = (packed & 1) != 0 ? index : -1;
                    // Disposal method is bits 2-4 of the packed byte; the transparent flag is bit
                    // 0.
                    dispose = (packed >> 2) & 7;
                }
                // The rest of the extension; application, comment and text data are skipped.
                skipBlocks();
                continue;
            }
            int x = readShort(), y = readShort(), w = readShort(), h = readShort();
            int packed = mIn.readUnsignedByte();
            int[] table = (packed & 0x80) != 0 ? readTable(packed) : globalTable;
            byte[] pixels = decodeLzw(w * h);

            // The previous frame is disposed of before this one is drawn.
            if (lastDispose == 2) {
                for (int row = lastY; row < lastY + lastH; row++) {
                    Arrays.fill(canvas, row * mWidth + lastX, row * mWidth + lastX + lastW, 0);
                }
            } else if (lastDispose == 3) {
                canvas = saved;
            }
            // The copy is taken before this frame is drawn, so disposal 3 on the next frame
            // returns to this state.
            if (dispose == 3) {
                saved = canvas.clone();
            }

            // Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
            // from 2, every 2nd from 1.
            boolean interlaced = (packed & 0x40) != 0;
            // Worked passes: line = 4 >> (pass - 1) gives start rows 4, 2, 1 with steps 8, 4, 2.
            // The while also skips passes whose start row is already past h, for example h = 2.
            int line = 0, step = interlaced ? 8 : 1, pass = 0;
            for (int row = 0; row < h; row++) {
                int src = row * w;
                int dst = (y + line) * mWidth + x;
                for (int col = 0; col < w; col++) {
                    int c = pixels[src + col] & 0xFF;
                    if (c != transparent) {
                        canvas[dst + col] = table[c];
                    }
                }
                line += step;
                while (interlaced && line >= h && pass < 3) {
                    pass++;
                    line = 4 >> (pass - 1);
                    step = line * 2;
                }
            }
            // Cloned because the canvas is drawn on again by later frames.
            mFrames.add(canvas.clone());
            // Stored in milliseconds; for example, 5 becomes 50. A frame with no delay stays 0.
            mDelays.add(delay * 10);

            lastDispose = dispose;
            lastX = x;
            lastY = y;
            lastW = w;
            lastH = h;
            // Graphic control values apply to one image only, so a frame without its own extension
            // gets the defaults.
            delay = 0;
            transparent = -1;
            dispose = 0;
        }
        if (mFrames.isEmpty()) {
            throw new IOException("No image in GIF");
        }
    }

    /**
     * Ends the read by closing the input stream.
     */
    public void complete() throws IOException {
        // Closes the stream given to read, so it must follow read.
        mIn.close();
        mIn = null;
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    /**
     * Delay of frame i in milliseconds.
     */
    public int getDelay(int i) {
        return mDelays.get(i);
    }

    /**
     * A new mutable ARGB_8888 bitmap of the whole canvas as frame i shows it.
     */
    public Bitmap getFrame(int i) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // Stride is mWidth because the frames are stored as whole-canvas rows.
        bitmap.setPixels(mFrames.get(i), 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    private int readShort() throws IOException {
        // Little-endian; for example, bytes 0x40 0x01 give 320.
        return mIn.readUnsignedByte() | mIn.readUnsignedByte() << 8;
    }

    /**
     * Reads a colour table whose size is given by the low 3 bits of the packed field; unused
     * entries stay transparent.
     */
    private int[] readTable(int packed) throws IOException {
        // 2 << k entries: k = 0 gives 2, and k = 7 gives 256.
        int n = 2 << (packed & 7);
        byte[] rgb = new byte[n * 3];
        mIn.readFully(rgb);
        // Always 256 entries so any 8-bit index stays in range; entries past n are 0.
        int[] table = new int[256];
        for (int i = 0; i < n; i++) {
            table[i] = 0xFF000000 | (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
        }
        return table;
    }

    private void skipBlocks() throws IOException {
        // A zero-length block ends the sequence.
        for (int len = mIn.readUnsignedByte(); len > 0; len = mIn.readUnsignedByte()) {
            mIn.readFully(mBlock, 0, len);
        }
    }

    /**
     * Reads the LZW data sub-blocks of one image and expands them into n colour indexes. Pixels
     * past the end of short data stay 0.
     */
    private byte[] decodeLzw(int n) throws IOException {
        // With minSize 8, clear is 256, end is 257, the first new code is 258, and codes start at
        // 9 bits.
        int minSize = mIn.readUnsignedByte();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int len = mIn.readUnsignedByte(); len > 0; len = mIn.readUnsignedByte()) {
            mIn.readFully(mBlock, 0, len);
            data.write(mBlock, 0, len);
        }
        byte[] bytes = data.toByteArray();
        byte[] pixels = new byte[n];
        // 4096 is the number of codes 12 bits can hold, the GIF maximum.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];

        int clear = 1 << minSize;
        int codeSize = minSize + 1, mask = (1 << codeSize) - 1, next = clear + 2;
        int old = -1, first = 0, datum = 0, bits = 0, pos = 0, out = 0;
        while (out < n) {
            while (bits < codeSize) {
                if (pos == bytes.length) {
                    return pixels;
                }
                // Codes are packed least significant bit first.
                datum |= (bytes[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                mask = (1 << codeSize) - 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear is a plain index and adds no table entry.
            if (old == -1) {
                pixels[out++] = (byte) code;
                old = first = code;
                continue;
            }
            int in = code, top = 0;
            // A code not yet in the table is the previous string plus its own first index.
            if (code >= next) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain back to a plain index; the stack holds the string in reverse.
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            // The string's first index is the suffix of the new entry, and it is also needed for
            // the next not-yet-known code.
            first = code;
            stack[top++] = (byte) code;
            // Once the table holds 4096 entries nothing is added, and codes stay 12 bits until the
            // next clear.
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // Width grows when next reaches a power of two; for example, at 512 with 9 bits it
                // becomes 10.
                if ((next & mask) == 0 && codeSize < 12) {
                    codeSize++;
                    mask = (1 << codeSize) - 1;
                }
            }
            old = in;
            // Indexes beyond n are dropped, so a long last string cannot overrun pixels.
            while (top > 0 && out < n) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }
}
