// Stand-in for the image filter library: noise filter (adds random grain).
package haoran.image_filter;

/** Adds a fixed pseudo-random grain of up to +-42 to every pixel. */
public class NoiseFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y), n = random(x, y) / 3 - 42;
		return rgb(r(c) + n, g(c) + n, b(c) + n);
	}
}
