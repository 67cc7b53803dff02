// Stand-in for the image filter library: colour tone filter (tints the picture towards one colour).
package haoran.image_filter;

/** Blends the picture with a monochrome tinted by the tone colour. */
public class ColorToneFilter extends PixelFilter {
	private final int tr, tg, tb;
	private final double k;

	/** color is 0x00BBGGRR (so 0x00FF0000 is blue); intensity 0..255 is the share of the tint. */
	public ColorToneFilter(int color, int intensity) {
		tr = color & 0xFF;
		tg = (color >> 8) & 0xFF;
		tb = (color >> 16) & 0xFF;
		k = intensity / 255.0;
	}

	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y), l = gray(c);
		return mix(c, rgb(l * (tr + 255) / 510, l * (tg + 255) / 510, l * (tb + 255) / 510), k);
	}
}
