// Stand-in for the image filter library: radial distortion filter (barrel lens distortion).
package haoran.image_filter;

/** Barrel distortion: the centre is enlarged 1.5 times while the corners stay in place. */
public class RadialDistortionFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		double cx = src.getWidth() / 2.0, cy = src.getHeight() / 2.0, max = Math.hypot(cx, cy);
		double dx = x + 0.5 - cx, dy = y + 0.5 - cy, f = (1 + 0.5 * (dx * dx + dy * dy) / (max * max)) / 1.5;
		return sample(src, cx + dx * f, cy + dy * f);
	}
}
