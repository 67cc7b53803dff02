// Stand-in for the image filter library: wood texture (noisy growth rings).
package haoran.image_filter.textures;

/** Growth rings around a point below the picture, bent by noise. */
public class WoodTexture implements ITexture {
	@Override
	public float valueAt(float u, float v) {
		double rings = Math.hypot(u - 0.5, v - 1.5) * 20 + ITexture.turbulence(u * 3, v * 3, 3) * 3;
		return (float) (rings - Math.floor(rings));
	}
}
