/*
 * Tests GifDecoder against GIFs built in two ways: by the app's AnimatedGifEncoder, and byte by
 * byte following the GIF89a layout. Each test goes through decode, which reads a stream and then
 * calls complete before any frame or delay is asked for. The gif helper and the COLORS and DELAYS
 * arrays are public so that other tests can make the same three-frame file and compare their
 * output with it. The tests check frame count, size, exact pixel colours, per-frame delays,
 * interlacing, transparency, disposal, and that a stream with no GIF signature is refused.
 */
package com.telrilio.video_to_gif.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.service.AnimatedGifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /**
     * Frame i is filled with COLORS[i] and shown for DELAYS[i] ms, so index i in both arrays
     * describes the same frame.
     */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    public static final int[] DELAYS = {100, 200, 300};

    /** A 40x30 GIF of three frames in COLORS with DELAYS, written by the app's encoder. */
    public static File gif(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            AnimatedGifEncoder enc = new AnimatedGifEncoder();
            enc.width = 40;
            enc.height = 30;
            // Set before start, while the stream header has not yet been written.
            enc.setRepeat(0);
            enc.start(out);
            for (int i = 0; i < 3; i++) {
                enc.setDelay(DELAYS[i]);
                enc.addFrame(TestMedia.bitmap(40, 30, COLORS[i]));
            }
            // Called after the last frame and before the try block closes the stream.
            enc.finish();
        }
        return file;
    }

    public static GifDecoder decode(InputStream in) throws IOException {
        // The decoder is returned only after both calls, so callers can read frames and delays
        // from it right away.
        GifDecoder decoder = new GifDecoder();
        decoder.read(in);
        decoder.complete();
        return decoder;
    }

    @Test
    public void decodesFramesColoursAndDelaysOfEncodedGif() throws Exception {
        GifDecoder decoder = decode(new FileInputStream(gif(TestMedia.folder("Download"), "three.gif")));
        assertEquals(3, decoder.getFrameCount());
        for (int i = 0; i < 3; i++) {
            Bitmap frame = decoder.getFrame(i);
            assertEquals(40, frame.getWidth());
            assertEquals(30, frame.getHeight());
            assertEquals(COLORS[i], frame.getPixel(0, 0));
            assertEquals(COLORS[i], frame.getPixel(39, 29));
            assertEquals(DELAYS[i], decoder.getDelay(i));
        }
    }

    /** Noise of 64 colours fills the LZW table, so codes grow to 12 bits and the table is reset. */
    @Test
    public void decodesEveryPixelOfANoisyFrame() throws Exception {
        Bitmap noise = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same noise on every run, so a failing pixel index can be
        // reproduced.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 10000; i++) {
            // k runs from 0 to 63, so the picture uses at most 64 colours, few enough for a
            // 256-entry palette and so for an exact comparison below.
            int k = random.nextInt(64);
            // Bits 0-1 of k set red, bits 2-3 green and bits 4-5 blue, each level times 85 giving
            // 0, 85, 170 or 255; for k = 27 (binary 011011) that is rgb(255, 170, 85).
            noise.setPixel(i % 100, i / 100, Color.rgb((k & 3) * 85, (k >> 2 & 3) * 85, (k >> 4) * 85));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder enc = new AnimatedGifEncoder();
        enc.width = 100;
        enc.height = 100;
        enc.start(out);
        enc.addFrame(noise);
        enc.finish();
        Bitmap frame = decode(new ByteArrayInputStream(out.toByteArray())).getFrame(0);
        for (int i = 0; i < 10000; i++) {
            // The message carries the pixel index, which is y * 100 + x, so the failing position
            // can be worked out.
            assertEquals("pixel " + i, noise.getPixel(i % 100, i / 100), frame.getPixel(i % 100, i / 100));
        }
    }

    /**
     * A hand-made 1x8 GIF: frame 0 interlaced (red rows 0-3, green rows 4-7); frame 1 draws white
     * on row 0 with every other pixel transparent, then is disposed to background; frame 2 is all
     * transparent, so it shows the cleared canvas.
     */
    @Test
    public void appliesInterlaceTransparencyAndDisposal() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes());
        // Logical screen descriptor: width 1 and height 8 as little-endian 16-bit values, then
        // flags 0x81, meaning a global colour table of 2^(1+1) = 4 entries, background index 0 and
        // aspect 0.
        out.write(new byte[]{1, 0, 8, 0, (byte) 0x81, 0, 0});
        // The four palette entries as RGB triples: index 0 black, 1 white, 2 red, 3 green.
        out.write(new byte[]{0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, 0, 0, 0, (byte) 255, 0});
        // Stored rows of an interlaced image come as lines 0, 4, 2, 6, 1, 3, 5, 7.
        image(out, 0x40, new int[]{2, 3, 2, 3, 2, 2, 3, 3});
        // Graphic control extension for frame 1: packed 0x09 sets disposal method 2 (restore to
        // background) plus the transparency flag, the delay is 5 hundredths of a second, and index
        // 0 is transparent.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0x09, 5, 0, 0, 0});
        // Only row 0 uses index 1 (white); the other rows use the transparent index 0, so frame
        // 0's red and green show through there.
        image(out, 0, new int[]{1, 0, 0, 0, 0, 0, 0, 0});
        // Packed 0x01 turns on transparency with no disposal method and zero delay, again with
        // index 0 as the transparent one.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0x01, 0, 0, 0, 0});
        // Every pixel is transparent, so this frame shows only the canvas left after frame 1 was
        // disposed.
        image(out, 0, new int[]{0, 0, 0, 0, 0, 0, 0, 0});
        // 0x3B is the trailer that ends the GIF.
        out.write(0x3B);

        GifDecoder decoder = decode(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, decoder.getFrameCount());
        // The extension stores 5 hundredths of a second, which the decoder reports as 50 ms.
        assertEquals(50, decoder.getDelay(1));
        Bitmap[] f = {decoder.getFrame(0), decoder.getFrame(1), decoder.getFrame(2)};
        for (int y = 0; y < 8; y++) {
            int c = y < 4 ? Color.RED : Color.GREEN;
            assertEquals("row " + y, c, f[0].getPixel(0, y));
            // Row 0 now shows frame 1's white, and the transparent rows below it keep frame 0's
            // colour.
            assertEquals("row " + y, y == 0 ? Color.WHITE : c, f[1].getPixel(0, y));
            // 0 is a fully transparent pixel: after frame 1 is restored to background, nothing
            // opaque remains under frame 2.
            assertEquals("row " + y, 0, f[2].getPixel(0, y));
        }
    }

    /** An image block of 1x8 indexes; LZW at 3-bit codes, a clear code before every two pixels. */
    private static void image(ByteArrayOutputStream out, int flags, int[] idx) {
        // Image descriptor: separator 0x2C, left 0 and top 0, width 1, height 8, then the flags
        // byte, where 0x40 marks an interlaced image.
        out.write(new byte[]{0x2C, 0, 0, 0, 0, 1, 0, 8, 0, (byte) flags}, 0, 10);
        // bits collects codes from the least significant bit upward, and n counts how many of its
        // bits are not yet written out.
        int bits = 0, n = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i <= idx.length; i++) {
            // With a minimum code size of 2, code 4 is the clear code and 5 is end of information;
            // a clear before each pair adds at most table entry 6, so codes never grow past 3
            // bits.
            int[] codes = i == idx.length ? new int[]{5} : i % 2 == 0 ? new int[]{4, idx[i]} : new int[]{idx[i]};
            for (int code : codes) {
                bits |= code << n;
                n += 3;
                // Whole bytes leave low bits first, as GIF packs LZW codes.
                for (; n >= 8; n -= 8, bits >>>= 8) {
                    data.write(bits & 0xFF);
                }
            }
        }
        // 4 pairs of clear plus two pixels and one end code make 13 codes, or 39 bits, so after 4
        // full bytes 7 bits are left in this last byte.
        data.write(bits);
        // LZW minimum code size 2, which matches the 4-colour palette.
        out.write(2);
        // All data goes into one sub-block, whose length has to fit in one byte; here it is 5.
        out.write(data.size());
        out.write(data.toByteArray(), 0, data.size());
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    @Test(expected = IOException.class)
    public void rejectsAFileThatIsNoGif() throws Exception {
        // The input lacks the "GIF" signature, so read must throw an IOException for the test to
        // pass.
        decode(new ByteArrayInputStream("PNG not a gif".getBytes()));
    }
}
