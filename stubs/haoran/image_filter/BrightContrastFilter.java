// Stand-in for the image filter library: brightness/contrast filter (brighter, more contrast).
package haoran.image_filter;

/** Raises contrast by 40% around mid-gray and brightness by 20. */
public class BrightContrastFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		return rgb((r(c) - 128) * 1.4 + 148, (g(c) - 128) * 1.4 + 148, (b(c) - 128) * 1.4 + 148);
	}
}
