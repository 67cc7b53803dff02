// Stand-in for the image filter library: raised frame filter (bevelled border, lit top-left, shaded bottom-right).
package haoran.image_filter;

/** A bevel of the given width around the picture: the top and left sides lighter, the others darker. */
public class RaiseFrameFilter extends PixelFilter {
	private final int size;

	public RaiseFrameFilter(int size) { this.size = size; }

	@Override
	protected int filter(Image src, int x, int y) {
		int d = Math.min(Math.min(x, y), Math.min(src.getWidth() - 1 - x, src.getHeight() - 1 - y));
		if (d >= size) {
			return src.getPixel(x, y);
		}
		return mix(src.getPixel(x, y), x == d || y == d ? 0xFFFFFFFF : 0xFF000000, 0.4);
	}
}
