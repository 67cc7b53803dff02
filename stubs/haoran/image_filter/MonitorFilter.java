// Stand-in for the image filter library: monitor filter (CRT scanlines and RGB sub-pixel stripes).
package haoran.image_filter;

/** Darkens every other row and stresses one channel per column, like a CRT screen. */
public class MonitorFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y), ch = x % 3;
		double k = y % 2 == 0 ? 1 : 0.55;
		return rgb(r(c) * (ch == 0 ? 1.2 : 0.7) * k, g(c) * (ch == 1 ? 1.2 : 0.7) * k,
				b(c) * (ch == 2 ? 1.2 : 0.7) * k);
	}
}
