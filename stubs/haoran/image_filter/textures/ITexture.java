// Stand-in for the image filter library: procedural texture interface, with the value noise the textures share.
package haoran.image_filter.textures;

/** A procedural texture: a value 0..1 for every point of the unit square. */
public interface ITexture {
	/** Texture value 0..1 at (u, v), both 0..1 across the longer side of the picture. */
	float valueAt(float u, float v);

	/** Pseudo-random value 0..1, fixed for each lattice point. */
	static float hash(int x, int y) {
		int n = x * 374761393 + y * 668265263;
		n = (n ^ (n >>> 13)) * 1274126177;
		return ((n ^ (n >>> 16)) & 0xFFFF) / 65535f;
	}

	/** Smooth value noise 0..1, interpolated between lattice points. */
	static float noise(float x, float y) {
		int ix = (int) Math.floor(x), iy = (int) Math.floor(y);
		float fx = x - ix, fy = y - iy;
		fx = fx * fx * (3 - 2 * fx);
		fy = fy * fy * (3 - 2 * fy);
		float a = hash(ix, iy), b = hash(ix + 1, iy), c = hash(ix, iy + 1), d = hash(ix + 1, iy + 1);
		return a + (b - a) * fx + (c - a) * fy + (a - b - c + d) * fx * fy;
	}

	/** Octaves of noise, each twice the frequency and half the weight of the previous; 0..1. */
	static float turbulence(float x, float y, int octaves) {
		float sum = 0, weight = 0.5f;
		for (int i = 0; i < octaves; i++, x *= 2, y *= 2, weight /= 2) {
			sum += noise(x, y) * weight;
		}
		return sum;
	}
}
