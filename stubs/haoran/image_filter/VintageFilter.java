// Stand-in for the image filter library: vintage filter (warm, faded colours with lifted blacks).
package haoran.image_filter;

/** Warm cross-processed look: red kept, blue dulled, blacks lifted. */
public class VintageFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		return rgb(r(c) * 0.85 + 40, g(c) * 0.8 + 25, b(c) * 0.6 + 35);
	}
}
