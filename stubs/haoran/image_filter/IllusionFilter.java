// Stand-in for the image filter library: illusion filter (the picture blended with rotated copies of itself).
package haoran.image_filter;

/** Averages the picture with copies of itself rotated about the centre in n equal steps. */
public class IllusionFilter extends PixelFilter {
	private final int n;

	public IllusionFilter(int n) { this.n = n; }

	@Override
	protected int filter(Image src, int x, int y) {
		double cx = src.getWidth() / 2.0, cy = src.getHeight() / 2.0, dx = x + 0.5 - cx, dy = y + 0.5 - cy;
		int sr = 0, sg = 0, sb = 0;
		for (int k = 0; k < n; k++) {
			double a = 2 * Math.PI * k / n, cos = Math.cos(a), sin = Math.sin(a);
			int c = sample(src, cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
			sr += r(c);
			sg += g(c);
			sb += b(c);
		}
		return rgb(sr / n, sg / n, sb / n);
	}
}
