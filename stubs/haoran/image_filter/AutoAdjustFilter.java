// Stand-in for the image filter library: auto adjust filter (per-channel auto levels).
package haoran.image_filter;

import static haoran.image_filter.PixelFilter.*;

/** Stretches each channel so its darkest and brightest 5% reach 0 and 255. */
public class AutoAdjustFilter implements IImageFilter {
	@Override
	public Image process(Image imgIn) {
		int w = imgIn.getWidth(), h = imgIn.getHeight(), cut = w * h / 20;
		int[][] hist = new int[3][256];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int k = 0; k < 3; k++) {
					hist[k][(imgIn.getPixel(x, y) >> (16 - 8 * k)) & 0xFF]++;
				}
			}
		}
		int[] lo = new int[3], hi = new int[3];
		for (int k = 0; k < 3; k++) {
			int low = 0, high = 255;
			for (int sum = hist[k][0]; sum <= cut && low < 255; sum += hist[k][++low]);
			for (int sum = hist[k][255]; sum <= cut && high > 0; sum += hist[k][--high]);
			// a channel with a single level stays as it is
			lo[k] = low < high ? low : 0;
			hi[k] = low < high ? high : 255;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = imgIn.getPixel(x, y);
				imgIn.setPixel(x, y, rgb(level(r(c), lo[0], hi[0]), level(g(c), lo[1], hi[1]), level(b(c), lo[2], hi[2])));
			}
		}
		return imgIn;
	}

	private static double level(int v, int lo, int hi) { return (v - lo) * 255.0 / (hi - lo); }
}
