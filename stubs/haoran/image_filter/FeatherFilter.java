// Stand-in for the image filter library: feather filter (edges fade to white).
package haoran.image_filter;

/** Fades the outer part of the picture to white, in an ellipse fitted to the picture. */
public class FeatherFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		double k = (centreDistance(src, x, y) - 0.5) * 2;
		return k <= 0 ? src.getPixel(x, y) : mix(src.getPixel(x, y), 0xFFFFFFFF, k);
	}
}
