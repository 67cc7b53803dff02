// Stand-in for the image filter library: lens flare filter (bright flare, halo ring and ghost spot).
package haoran.image_filter;

/** Adds a bright flare near the top-left, a halo ring around it and a ghost spot towards the bottom-right. */
public class LensFlareFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y), w = src.getWidth(), h = src.getHeight();
		double s = Math.max(w, h), d = Math.hypot(x - w * 0.3, y - h * 0.3) / s;
		double glow = 255 * Math.exp(-d * 10), ring = 90 * Math.exp(-Math.pow((d - 0.25) * 30, 2));
		double ghost = Math.hypot(x - w * 0.75, y - h * 0.75) / s < 0.08 ? 50 : 0;
		return rgb(r(c) + glow + ring + ghost * 0.6, g(c) + glow * 0.9 + ring * 0.8 + ghost,
				b(c) + glow * 0.7 + ring + ghost * 1.3);
	}
}
