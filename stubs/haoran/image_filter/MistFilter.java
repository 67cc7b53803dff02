// Stand-in for the image filter library: mist filter (pixels scattered and whitened, like fog).
package haoran.image_filter;

/** Takes each pixel from a random spot up to 4 pixels away and whitens it by a quarter. */
public class MistFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		return mix(src.getPixel(x + random(x, y) % 9 - 4, y + random(y + 1, x) % 9 - 4), 0xFFFFFFFF, 0.25);
	}
}
