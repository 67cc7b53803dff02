// Stand-in for the image filter library: night vision filter (bright green monochrome with grain).
package haoran.image_filter;

/** Amplified luminance in green, with grain. */
public class NightVisionFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		double l = gray(src.getPixel(x, y)) * 1.5 + random(x, y) / 8 - 16;
		return rgb(l * 0.15, l, l * 0.15);
	}
}
