// Stand-in for the image filter library: base that computes every pixel from an unchanged copy, plus colour helpers.
package haoran.image_filter;

/** Base of the filters: each output pixel is computed from an unchanged copy of the input. */
public abstract class PixelFilter implements IImageFilter {
	@Override
	public Image process(Image imgIn) {
		Image src = imgIn.copy();
		for (int y = 0; y < imgIn.getHeight(); y++) {
			for (int x = 0; x < imgIn.getWidth(); x++) {
				imgIn.setPixel(x, y, filter(src, x, y));
			}
		}
		return imgIn;
	}

	/** New ARGB colour of pixel (x, y); src reads clamp coordinates to the picture. */
	protected abstract int filter(Image src, int x, int y);

	protected static int r(int c) { return (c >> 16) & 0xFF; }
	protected static int g(int c) { return (c >> 8) & 0xFF; }
	protected static int b(int c) { return c & 0xFF; }

	/** Luminance 0..255. */
	protected static int gray(int c) { return (r(c) * 77 + g(c) * 151 + b(c) * 28) >> 8; }

	protected static int clamp(double v) { return v < 0 ? 0 : v > 255 ? 255 : (int) v; }

	/** Opaque colour from channel values, each clamped to 0..255. */
	protected static int rgb(double r, double g, double b) {
		return 0xFF000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	/** Colour c moved towards colour to by k (0 keeps c, 1 gives to). */
	protected static int mix(int c, int to, double k) {
		return rgb(r(c) + (r(to) - r(c)) * k, g(c) + (g(to) - g(c)) * k, b(c) + (b(to) - b(c)) * k);
	}

	/** Pseudo-random value 0..255, fixed for each (x, y). */
	protected static int random(int x, int y) {
		int n = x * 374761393 + y * 668265263;
		n = (n ^ (n >>> 13)) * 1274126177;
		return (n ^ (n >>> 16)) & 0xFF;
	}

	/** Distance of (x, y) from the centre, scaled to the picture: 0 at the centre, 1 at the corners. */
	protected static double centreDistance(Image src, int x, int y) {
		double dx = (x + 0.5) / src.getWidth() - 0.5, dy = (y + 0.5) / src.getHeight() - 0.5;
		return Math.sqrt((dx * dx + dy * dy) * 2);
	}

	/** Pixel at fractional coordinates (nearest below), clamped to the picture. */
	protected static int sample(Image src, double x, double y) {
		return src.getPixel((int) Math.floor(x), (int) Math.floor(y));
	}

	/** Sobel gradient magnitude of one channel (shift 16 red, 8 green, 0 blue) at (x, y). */
	protected static double sobel(Image src, int x, int y, int shift) {
		int[] v = new int[9];
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				v[j * 3 + i] = (src.getPixel(x + i - 1, y + j - 1) >> shift) & 0xFF;
			}
		}
		int gx = v[2] + 2 * v[5] + v[8] - v[0] - 2 * v[3] - v[6];
		int gy = v[6] + 2 * v[7] + v[8] - v[0] - 2 * v[1] - v[2];
		return Math.sqrt(gx * gx + gy * gy);
	}

	/** Strongest Sobel gradient of the three channels at (x, y). */
	protected static double edge(Image src, int x, int y) {
		return Math.max(sobel(src, x, y, 16), Math.max(sobel(src, x, y, 8), sobel(src, x, y, 0)));
	}

	/** Box-blurs img's buffer in place: a horizontal then a vertical pass of the given radius. */
	protected static void blur(Image img, int radius) {
		Image tmp = img.copy();
		int n = 2 * radius + 1;
		for (int pass = 0; pass < 2; pass++) {
			Image from = pass == 0 ? img : tmp, to = pass == 0 ? tmp : img;
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					int sr = 0, sg = 0, sb = 0;
					for (int k = -radius; k <= radius; k++) {
						int c = pass == 0 ? from.getPixel(x + k, y) : from.getPixel(x, y + k);
						sr += r(c);
						sg += g(c);
						sb += b(c);
					}
					to.setPixel(x, y, rgb(sr / n, sg / n, sb / n));
				}
			}
		}
	}
}
