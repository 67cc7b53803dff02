// Stand-in for the image filter library: rainbow filter (blends a diagonal rainbow over the picture).
package haoran.image_filter;

/** Mixes 40% of a rainbow running from the top-left to the bottom-right corner into the picture. */
public class RainBowFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		double h = 2 * Math.PI * (x + y) / (src.getWidth() + src.getHeight());
		return rgb(r(c) * 0.6 + 51 * (1 + Math.sin(h)), g(c) * 0.6 + 51 * (1 + Math.sin(h + 2.094)),
				b(c) * 0.6 + 51 * (1 + Math.sin(h + 4.189)));
	}
}
