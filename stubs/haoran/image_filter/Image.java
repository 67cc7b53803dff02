// Stand-in for the image filter library: a picture as an ARGB int buffer that filters edit, plus the result bitmap.
package haoran.image_filter;

import android.graphics.Bitmap;

/** A source bitmap, its pixels as an ARGB buffer, and the bitmap the buffer is written to. */
public class Image {
	/** The source bitmap (may be immutable). */
	public Bitmap image;
	/** The result bitmap, mutable ARGB_8888 of the same size; it starts as a copy of the source. */
	public Bitmap destImage;
	private final int width, height;
	private final int[] colors;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		colors = new int[width * height];
		img.getPixels(colors, 0, width, 0, 0, width, height);
		destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		copyPixelsFromBuffer();
	}

	private Image(Image other) {
		image = other.image;
		destImage = other.destImage;
		width = other.width;
		height = other.height;
		colors = other.colors.clone();
	}

	/** A copy of the pixel buffer (sharing the bitmaps), to read unchanged pixels from. */
	Image copy() { return new Image(this); }

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/** ARGB colour at (x, y); coordinates outside the picture are clamped to the nearest edge. */
	public int getPixel(int x, int y) {
		x = x < 0 ? 0 : x >= width ? width - 1 : x;
		y = y < 0 ? 0 : y >= height ? height - 1 : y;
		return colors[y * width + x];
	}

	public void setPixel(int x, int y, int color) { colors[y * width + x] = color; }

	/** Writes the pixel buffer into destImage. */
	public void copyPixelsFromBuffer() { destImage.setPixels(colors, 0, width, 0, 0, width, height); }

	/** The result bitmap. */
	public Bitmap getImage() { return destImage; }
}
