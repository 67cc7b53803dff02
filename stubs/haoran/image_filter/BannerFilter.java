// Stand-in for the image filter library: banner filter (alternate bands turned dark gray).
package haoran.image_filter;

/** Splits the picture into the given number of bands; every other band becomes dark gray. */
public class BannerFilter extends PixelFilter {
	private final int count;
	private final boolean vertical;

	/** vertical bands (else horizontal). */
	public BannerFilter(int count, boolean vertical) {
		this.count = count;
		this.vertical = vertical;
	}

	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		int band = vertical ? x * count / src.getWidth() : y * count / src.getHeight();
		return band % 2 == 0 ? c : rgb(gray(c) * 0.6, gray(c) * 0.6, gray(c) * 0.6);
	}
}
