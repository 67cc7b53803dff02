// Stand-in for the image filter library: marble texture (turbulent sine veins).
package haoran.image_filter.textures;

/** Veins of a sine wave bent by noise. */
public class MarbleTexture implements ITexture {
	@Override
	public float valueAt(float u, float v) {
		return (float) (0.5 + 0.5 * Math.sin(u * 30 + v * 10 + ITexture.turbulence(u * 4, v * 4, 4) * 8));
	}
}
