// Stand-in for the image filter library: black mosaic filter (flat blocks separated by black lines).
package haoran.image_filter;

/** Mosaic of blocks (at least 4 pixels) coloured by their centre pixel, with black grid lines. */
public class BigBrotherFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int s = Math.max(4, Math.min(src.getWidth(), src.getHeight()) / 16);
		if (x % s == 0 || y % s == 0) {
			return 0xFF000000;
		}
		return src.getPixel(x - x % s + s / 2, y - y % s + s / 2);
	}
}
