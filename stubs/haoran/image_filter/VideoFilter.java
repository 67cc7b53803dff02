// Stand-in for the image filter library: video filter (round LED dots on black).
package haoran.image_filter;

/** Shows the picture as round dots on a 4-pixel grid, with black between them. */
public class VideoFilter extends PixelFilter {
	/** Video looks; only the dots look exists here. */
	public enum VIDEO_TYPE { VIDEO_DOTS }

	public VideoFilter(VIDEO_TYPE type) { }

	@Override
	protected int filter(Image src, int x, int y) {
		double dx = x % 4 - 1.5, dy = y % 4 - 1.5;
		return dx * dx + dy * dy <= 2.5 ? src.getPixel(x, y) : 0xFF000000;
	}
}
