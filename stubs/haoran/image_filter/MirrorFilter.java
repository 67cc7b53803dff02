// Stand-in for the image filter library: mirror filter (one half mirrored onto the other).
package haoran.image_filter;

/** Mirrors the left half onto the right (horizontal) or the top half onto the bottom. */
public class MirrorFilter extends PixelFilter {
	private final boolean horizontal;

	public MirrorFilter(boolean horizontal) { this.horizontal = horizontal; }

	@Override
	protected int filter(Image src, int x, int y) {
		int w = src.getWidth(), h = src.getHeight();
		if (horizontal) {
			return src.getPixel(x < w / 2 ? x : w - 1 - x, y);
		}
		return src.getPixel(x, y < h / 2 ? y : h - 1 - y);
	}
}
