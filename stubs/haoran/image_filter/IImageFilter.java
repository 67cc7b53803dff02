// Stand-in for the image filter library: the filter interface.
package haoran.image_filter;

/** A picture effect that edits the pixel buffer of an Image. */
public interface IImageFilter {
	/** Applies the effect to imgIn's buffer and returns the image holding the result. */
	Image process(Image imgIn);
}
