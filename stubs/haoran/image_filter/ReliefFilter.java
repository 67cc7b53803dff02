// Stand-in for the image filter library: relief filter (gray emboss).
package haoran.image_filter;

/** Gray emboss lit from the top-left. */
public class ReliefFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int d = gray(src.getPixel(x + 1, y + 1)) - gray(src.getPixel(x - 1, y - 1));
		return rgb(128 + 2 * d, 128 + 2 * d, 128 + 2 * d);
	}
}
