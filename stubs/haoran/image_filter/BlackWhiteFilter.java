// Stand-in for the image filter library: black and white filter (each colour becomes its luminance).
package haoran.image_filter;

/** Grayscale picture. */
public class BlackWhiteFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int l = gray(src.getPixel(x, y));
		return rgb(l, l, l);
	}
}
