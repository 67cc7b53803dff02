// Stand-in for the image filter library: sepia filter (classic sepia colour matrix).
package haoran.image_filter;

/** Sepia tone from the usual sepia colour matrix. */
public class SepiaFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		return rgb(0.393 * r(c) + 0.769 * g(c) + 0.189 * b(c),
				0.349 * r(c) + 0.686 * g(c) + 0.168 * b(c),
				0.272 * r(c) + 0.534 * g(c) + 0.131 * b(c));
	}
}
