// Stand-in for the image filter library: clouds texture (fractal value noise).
package haoran.image_filter.textures;

/** Soft cloudy blotches from four octaves of noise. */
public class CloudsTexture implements ITexture {
	@Override
	public float valueAt(float u, float v) { return ITexture.turbulence(u * 4, v * 4, 4) * 1.07f; }
}
