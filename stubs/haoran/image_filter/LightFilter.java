// Stand-in for the image filter library: light filter (a soft spotlight on the centre).
package haoran.image_filter;

/** Brightens the picture by up to 160, strongest at the centre and fading to nothing at the corners. */
public class LightFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		double d = 1 - centreDistance(src, x, y), add = 160 * d * d;
		return rgb(r(c) + add, g(c) + add, b(c) + add);
	}
}
