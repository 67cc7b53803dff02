// Stand-in for the image filter library: edge filter (dark edge lines on white, like a sketch).
package haoran.image_filter;

/** Sobel edges drawn dark on white. */
public class EdgeFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		double e = 255 - edge(src, x, y);
		return rgb(e, e, e);
	}
}
