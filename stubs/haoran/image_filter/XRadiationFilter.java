// Stand-in for the image filter library: X-ray filter (bluish inverted monochrome).
package haoran.image_filter;

/** Inverted luminance in a cold blue-white tone, like an X-ray film. */
public class XRadiationFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int l = 255 - gray(src.getPixel(x, y));
		return rgb(l * 0.75, l * 0.9, l + 20);
	}
}
