// Stand-in for the image filter library: soft glow filter (a blurred, brightened copy screened over the picture).
package haoran.image_filter;

import static haoran.image_filter.PixelFilter.*;

/** Screens a blurred copy over the picture for a soft, luminous look. */
public class SoftGlowFilter implements IImageFilter {
	private final int radius;
	private final float sharpness, brightness;

	/** radius of the blur; sharpness is the share of the original kept; brightness lifts the glow. */
	public SoftGlowFilter(int radius, float sharpness, float brightness) {
		this.radius = radius;
		this.sharpness = sharpness;
		this.brightness = brightness;
	}

	@Override
	public Image process(Image imgIn) {
		Image glow = imgIn.copy();
		blur(glow, radius);
		for (int y = 0; y < imgIn.getHeight(); y++) {
			for (int x = 0; x < imgIn.getWidth(); x++) {
				int c = imgIn.getPixel(x, y), g = glow.getPixel(x, y);
				int s = rgb(screen(r(c), r(g)), screen(g(c), g(g)), screen(b(c), b(g)));
				imgIn.setPixel(x, y, mix(s, c, sharpness));
			}
		}
		return imgIn;
	}

	private double screen(int c, int glow) { return 255 - (255 - c) * (255 - glow * (1 + brightness)) / 255; }
}
