// Stand-in for the image filter library: Gaussian blur filter (three box blurs approximating a Gaussian).
package haoran.image_filter;

/** Blur close to a Gaussian with sigma about 2.5, made of three radius-2 box blurs. */
public class GaussianBlurFilter implements IImageFilter {
	@Override
	public Image process(Image imgIn) {
		for (int i = 0; i < 3; i++) {
			PixelFilter.blur(imgIn, 2);
		}
		return imgIn;
	}
}
