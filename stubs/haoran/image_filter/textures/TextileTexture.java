// Stand-in for the image filter library: textile texture (basket weave of rounded threads).
package haoran.image_filter.textures;

/** A 20x20 weave: cells alternate between horizontal and vertical threads, shaded round. */
public class TextileTexture implements ITexture {
	@Override
	public float valueAt(float u, float v) {
		float cu = u * 20, cv = v * 20;
		int i = (int) cu, j = (int) cv;
		float across = ((i + j) & 1) == 0 ? cv - j : cu - i;
		return (float) Math.sin(across * Math.PI) * (0.8f + 0.2f * ITexture.hash(i, j));
	}
}
