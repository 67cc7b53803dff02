// Stand-in for the image filter library: sharpen filter (Laplacian sharpening).
package haoran.image_filter;

/** Adds the difference between the pixel and its four neighbours. */
public class SharpFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y), w = src.getPixel(x - 1, y), e = src.getPixel(x + 1, y);
		int n = src.getPixel(x, y - 1), s = src.getPixel(x, y + 1);
		return rgb(5 * r(c) - r(w) - r(e) - r(n) - r(s), 5 * g(c) - g(w) - g(e) - g(n) - g(s),
				5 * b(c) - b(w) - b(e) - b(n) - b(s));
	}
}
