// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): grabs video frames with JCodec instead of FFmpeg.
package wseemann.media;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class FFmpegMediaMetadataRetriever {

	/** Config of the bitmaps returned by getFrameAtTime. */
	public static Bitmap.Config IN_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;

	/** Frame nearest the given time; the only option, frames are always decoded exactly. */
	public static final int OPTION_CLOSEST = 3;

	private SeekableByteChannel mChannel;
	private FrameGrab mGrab;

	/**
	 * Opens the video file the uri points to (a file uri).
	 *
	 * @throws IllegalArgumentException if the file cannot be opened as a video
	 */
	public void setDataSource(Context context, Uri uri) throws IllegalArgumentException {
		try {
			// Only a file uri works here; the real retriever also takes content and network uris.
			mChannel = NIOUtils.readableChannel(new File(uri.getPath()));
			mGrab = FrameGrab.createFrameGrab(mChannel);
		} catch (IOException | JCodecException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Decodes the frame shown at timeUs (microseconds) into a bitmap of the video size, or returns
	 * null if there is no such frame (for example past the end).
	 */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		// The option is ignored here; the real retriever also honours its sync-frame options.
		double seconds = timeUs / 1000000.0;
		// Past the end JCodec hands back a stale frame instead of failing, so no frame is given.
		if (seconds >= mGrab.getVideoTrack().getMeta().getTotalDuration()) {
			return null;
		}
		try {
			Picture pic = mGrab.seekToSecondPrecise(seconds).getNativeFrame();
			Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
			// The decoded picture is padded to whole macroblocks; only the crop area is the video.
			byte[] data = rgb.getPlaneData(0);
			int w = pic.getCroppedWidth();
			int h = pic.getCroppedHeight();
			int[] colors = new int[w * h];
			for (int y = 0; y < h; y++) {
				int i = ((pic.getStartY() + y) * pic.getWidth() + pic.getStartX()) * 3;
				for (int x = 0; x < w; x++, i += 3) {
					// JCodec stores each 8-bit sample as value - 128.
					colors[y * w + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, IN_PREFERRED_CONFIG);
			bitmap.setPixels(colors, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Closes the video file. */
	public void release() {
		NIOUtils.closeQuietly(mChannel);
	}
}
