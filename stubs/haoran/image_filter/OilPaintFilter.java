// Stand-in for the image filter library: oil paint filter (most common brightness in a 5x5 area).
package haoran.image_filter;

/** Each pixel becomes the average colour of the most frequent of 8 brightness bands around it. */
public class OilPaintFilter extends PixelFilter {
	@Override
	protected int filter(Image src, int x, int y) {
		int[] count = new int[8], sr = new int[8], sg = new int[8], sb = new int[8];
		int best = 0;
		for (int j = -2; j <= 2; j++) {
			for (int i = -2; i <= 2; i++) {
				int c = src.getPixel(x + i, y + j), k = gray(c) >> 5;
				count[k]++;
				sr[k] += r(c);
				sg[k] += g(c);
				sb[k] += b(c);
				if (count[k] > count[best]) {
					best = k;
				}
			}
		}
		return rgb(sr[best] / count[best], sg[best] / count[best], sb[best] / count[best]);
	}
}
