// Stand-in for the image filter library: rect matrix filter (the picture repeated as a 3x3 matrix of tiles).
package haoran.image_filter;

/** Shows a 3x3 grid of small copies of the whole picture. */
public class RectMatrixFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int w = src.getWidth(), h = src.getHeight(), tw = (w + 2) / 3, th = (h + 2) / 3;
		return src.getPixel(x % tw * w / tw, y % th * h / th);
	}
}
