// Stand-in for the image filter library: labyrinth texture (maze of random diagonal walls).
package haoran.image_filter.textures;

/** A 12x12 grid of cells, each crossed by a dark wall along one of its diagonals, chosen at random. */
public class LabyrinthTexture implements ITexture {
	@Override
	public float valueAt(float u, float v) {
		float cu = u * 12, cv = v * 12;
		int i = (int) cu, j = (int) cv;
		float fx = cu - i, fy = cv - j;
		float d = ITexture.hash(i, j) < 0.5f ? Math.abs(fx - fy) : Math.abs(fx + fy - 1);
		return d < 0.2f ? 0 : 1;
	}
}
