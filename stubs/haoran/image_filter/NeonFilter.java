// Stand-in for the image filter library: neon filter (glowing coloured edges on black).
package haoran.image_filter;

/** Each channel's edge strength, doubled, on a black background. */
public class NeonFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		return rgb(2 * sobel(src, x, y, 16), 2 * sobel(src, x, y, 8), 2 * sobel(src, x, y, 0));
	}
}
