// Stand-in for the image filter library: shift filter (rows shifted sideways by random amounts, glitch look).
package haoran.image_filter;

/** Shifts each row sideways by a random amount up to the given one, wrapping around. */
public class ShiftFilter extends PixelFilter {
	private final int amount;

	public ShiftFilter(int amount) { this.amount = amount; }

	@Override
	protected int filter(Image src, int x, int y) {
		int dx = random(7, y) % (2 * amount + 1) - amount;
		return src.getPixel(Math.floorMod(x + dx, src.getWidth()), y);
	}
}
