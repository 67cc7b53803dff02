// Stand-in for the image filter library: old photo filter (faded yellow-brown tone, grain and dark corners).
package haoran.image_filter;

/** Faded brownish monochrome with film grain and a vignette. */
public class OldPhotoFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		double d = centreDistance(src, x, y);
		double t = (gray(src.getPixel(x, y)) * 0.75 + 30 + random(x, y) / 12 - 10) * (1 - 0.5 * d * d);
		return rgb(t + 25, t * 0.9 + 12, t * 0.65);
	}
}
