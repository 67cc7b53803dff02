// Stand-in for the image filter library: invert filter (colour negative).
package haoran.image_filter;

/** Colour negative. */
public class InvertFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		return rgb(255 - r(c), 255 - g(c), 255 - b(c));
	}
}
