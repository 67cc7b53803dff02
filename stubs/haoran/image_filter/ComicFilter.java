// Stand-in for the image filter library: comic filter (saturated flat colours with black outlines).
package haoran.image_filter;

/** Boosts saturation, posterizes to three levels per channel and draws strong edges black. */
public class ComicFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		if (edge(src, x, y) > 160) {
			return 0xFF000000;
		}
		int c = src.getPixel(x, y), l = gray(c);
		return rgb(level(l + (r(c) - l) * 1.6), level(l + (g(c) - l) * 1.6), level(l + (b(c) - l) * 1.6));
	}

	private static int level(double v) { return (int) (Math.round(clamp(v) / 127.5) * 127.5); }
}
