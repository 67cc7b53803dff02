// Stand-in for the image filter library: wave filter (sine-wave displacement in both directions).
package haoran.image_filter.distort;

import haoran.image_filter.Image;
import haoran.image_filter.PixelFilter;

/** Displaces pixels along sine waves of the given wavelength and amplitude (pixels). */
public class WaveFilter extends PixelFilter {
	private final int wavelength, amplitude;

	public WaveFilter(int wavelength, int amplitude) {
		this.wavelength = wavelength;
		this.amplitude = amplitude;
	}

	@Override
	protected int filter(Image src, int x, int y) {
		return sample(src, x + amplitude * Math.sin(2 * Math.PI * y / wavelength),
				y + amplitude * Math.sin(2 * Math.PI * x / wavelength));
	}
}
