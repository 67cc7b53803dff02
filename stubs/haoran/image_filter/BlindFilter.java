// Stand-in for the image filter library: blind filter (window-blind slats fading into a colour).
package haoran.image_filter;

/** Slats across the picture, each fading from the picture into the blind colour. */
public class BlindFilter extends PixelFilter {
	private final boolean horizontal;
	private final int width, opacity, color;

	/**
	 * horizontal slats (else vertical), slat width in pixels (at most a quarter of the picture),
	 * opacity 0..100 reached at the end of each slat, and the slat colour (RGB part used).
	 */
	public BlindFilter(boolean horizontal, int width, int opacity, int color) {
		this.horizontal = horizontal;
		this.width = width;
		this.opacity = opacity;
		this.color = color;
	}

	@Override
	protected int filter(Image src, int x, int y) {
		int pos = horizontal ? y : x, len = horizontal ? src.getHeight() : src.getWidth();
		int size = Math.max(2, Math.min(width, len / 4));
		return mix(src.getPixel(x, y), color, pos % size * opacity / (100.0 * (size - 1)));
	}
}
