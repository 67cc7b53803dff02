// Stand-in for the image filter library: bulge filter (swells or, if negative, pinches the centre).
package haoran.image_filter.distort;

import haoran.image_filter.Image;
import haoran.image_filter.PixelFilter;

/** Inside the ellipse fitted to the picture, enlarges (positive strength) or shrinks (negative) the middle. */
public class BulgeFilter extends PixelFilter {
	private final int strength;

	/** strength in percent, -100..100. */
	public BulgeFilter(int strength) { this.strength = strength; }

	@Override
	protected int filter(Image src, int x, int y) {
		double cx = src.getWidth() / 2.0, cy = src.getHeight() / 2.0, dx = x + 0.5 - cx, dy = y + 0.5 - cy;
		double t = Math.hypot(dx / cx, dy / cy);
		if (t >= 1) {
			return src.getPixel(x, y);
		}
		double f = 1 - strength / 100.0 * (1 - t) * (1 - t);
		return sample(src, cx + dx * f, cy + dy * f);
	}
}
