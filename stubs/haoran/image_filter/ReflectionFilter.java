// Stand-in for the image filter library: reflection filter (the last third shows a rippled water reflection).
package haoran.image_filter;

/** Replaces the bottom (horizontal) or right third by a darkened, rippled reflection of what precedes it. */
public class ReflectionFilter extends PixelFilter {
	private final boolean horizontal;

	public ReflectionFilter(boolean horizontal) { this.horizontal = horizontal; }

	@Override
	protected int filter(Image src, int x, int y) {
		int pos = horizontal ? y : x, line = (horizontal ? src.getHeight() : src.getWidth()) * 2 / 3;
		if (pos < line) {
			return src.getPixel(x, y);
		}
		int m = 2 * line - 1 - pos, ripple = (int) Math.round(2 * Math.sin(pos * 0.8));
		return mix(horizontal ? src.getPixel(x + ripple, m) : src.getPixel(m, y + ripple), 0xFF102040, 0.4);
	}
}
