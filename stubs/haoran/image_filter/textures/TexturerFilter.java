// Stand-in for the image filter library: texturer filter (modulates the picture's brightness by a procedural texture).
package haoran.image_filter.textures;

import haoran.image_filter.Image;
import haoran.image_filter.PixelFilter;

/** Multiplies every pixel by lightness + depth * (texture - 0.5). */
public class TexturerFilter extends PixelFilter {
	private final ITexture texture;
	private final float depth, lightness;

	public TexturerFilter(ITexture texture, float depth, float lightness) {
		this.texture = texture;
		this.depth = depth;
		this.lightness = lightness;
	}

	@Override
	protected int filter(Image src, int x, int y) {
		int c = src.getPixel(x, y);
		float s = Math.max(src.getWidth(), src.getHeight());
		double k = lightness + depth * (texture.valueAt((x + 0.5f) / s, (y + 0.5f) / s) - 0.5);
		return rgb(r(c) * k, g(c) * k, b(c) * k);
	}
}
