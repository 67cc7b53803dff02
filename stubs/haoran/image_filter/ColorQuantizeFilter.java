// Stand-in for the image filter library: colour quantize filter (4 levels per channel).
package haoran.image_filter;

/** Posterizes each channel to the levels 0, 85, 170 and 255. */
public class ColorQuantizeFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		return rgb(r(c) / 64 * 85, g(c) / 64 * 85, b(c) / 64 * 85);
	}
}
