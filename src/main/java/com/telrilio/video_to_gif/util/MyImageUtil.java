/*
 * Loads cover art, video thumbnails and video frames into ImageViews and Bitmaps, and runs image
 * filters over frames. Cover files sit in a private "covers" directory and are named from an album
 * id or a path hash. The local-load methods check a shared failure map and the file's existence,
 * then hand a file URI to Picasso, or fall back to a default bitmap. Universal Image Loader is set
 * up in the constructor and serves the displayImage methods with two option sets. Static helpers
 * decode album art with power-of-two subsampling, pull frames from FFmpegMediaMetadataRetriever,
 * stretch them to a target size, and apply a filter picked by its position in the list that
 * initFilterList builds.
 */
package com.telrilio.video_to_gif.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.service.SetupService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import haoran.image_filter.AutoAdjustFilter;
import haoran.image_filter.BannerFilter;
import haoran.image_filter.BigBrotherFilter;
import haoran.image_filter.BlackWhiteFilter;
import haoran.image_filter.BlindFilter;
import haoran.image_filter.BrightContrastFilter;
import haoran.image_filter.ColorQuantizeFilter;
import haoran.image_filter.ColorToneFilter;
import haoran.image_filter.ComicFilter;
import haoran.image_filter.EdgeFilter;
import haoran.image_filter.FeatherFilter;
import haoran.image_filter.GaussianBlurFilter;
import haoran.image_filter.IImageFilter;
import haoran.image_filter.IllusionFilter;
import haoran.image_filter.Image;
import haoran.image_filter.InvertFilter;
import haoran.image_filter.LensFlareFilter;
import haoran.image_filter.LightFilter;
import haoran.image_filter.MirrorFilter;
import haoran.image_filter.MistFilter;
import haoran.image_filter.MonitorFilter;
import haoran.image_filter.NeonFilter;
import haoran.image_filter.NightVisionFilter;
import haoran.image_filter.NoiseFilter;
import haoran.image_filter.OilPaintFilter;
import haoran.image_filter.OldPhotoFilter;
import haoran.image_filter.RadialDistortionFilter;
import haoran.image_filter.RainBowFilter;
import haoran.image_filter.RaiseFrameFilter;
import haoran.image_filter.RectMatrixFilter;
import haoran.image_filter.ReflectionFilter;
import haoran.image_filter.ReliefFilter;
import haoran.image_filter.SepiaFilter;
import haoran.image_filter.SharpFilter;
import haoran.image_filter.ShiftFilter;
import haoran.image_filter.SoftGlowFilter;
import haoran.image_filter.VideoFilter;
import haoran.image_filter.VintageFilter;
import haoran.image_filter.XRadiationFilter;
import haoran.image_filter.distort.BulgeFilter;
import haoran.image_filter.distort.WaveFilter;
import haoran.image_filter.textures.CloudsTexture;
import haoran.image_filter.textures.LabyrinthTexture;
import haoran.image_filter.textures.MarbleTexture;
import haoran.image_filter.textures.TextileTexture;
import haoran.image_filter.textures.TexturerFilter;
import haoran.image_filter.textures.WoodTexture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MyImageUtil {
	/**
	 * Static decode options shared by every instance and every static helper. getArtworkAudio sets
	 * inJustDecodeBounds and inSampleSize on this object, and those values stay set for any later
	 * decode that uses it, including the constructor's decodeResource calls.
	 */
	public static BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	
	{
		// This is an instance initializer, so it rewrites the shared static options each time a
		// MyImageUtil is built, just before the constructor body decodes the default bitmaps with
		// them.
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	sBitmapOptionsCache.inDither = false;
	}
	
	private Context mContext;
	private Bitmap mDefaultBitmap;
	/**
	 * Cover file names that callers have marked as failed. Only containsKey is read here, so the
	 * stored values don't matter. Callers fill the map through getmFaildedImage.
	 */
	private ConcurrentHashMap<String, Object> mFaildedImage;
	/**
	 * Base URI for album art; getArtworkAudio appends the album id to it.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	private BitmapDrawable mDefaultDrawable = null;
	
	/**
	 * App-private directory from getDir("covers"). getFileCovers resolves the names built by the
	 * get*Filename helpers against it.
	 */
	private File mCacheDir;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private final DisplayImageOptions mOptionsBig;
	private Bitmap mPreloadingBitmap;
	
	/**
	 * Decodes the default and preloading drawables once and wraps the default in a drawable that
	 * Picasso uses on error. It also initialises the process-wide ImageLoader singleton that the
	 * displayImage methods depend on.
	 */
	public MyImageUtil(Context ctx){
		mContext = ctx;
		mDefaultBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.drop_shadow_image, sBitmapOptionsCache);
		mPreloadingBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_preloading, sBitmapOptionsCache);
		mDefaultDrawable = new BitmapDrawable(ctx.getResources(), mDefaultBitmap);
		mFaildedImage = new ConcurrentHashMap<String, Object>();
		mCacheDir = ctx.getDir("covers", Context.MODE_PRIVATE);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		// Options for small views: memory-cached, scaled exactly to the view, and decoded as
		// RGB_565, which uses half the bytes per pixel of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder() 
	                 .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
	                 .resetViewBeforeLoading(true).cacheInMemory(true)
	                 .imageScaleType(ImageScaleType.EXACTLY)
	                 .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
	                 .build();
	    // Options for full-size display: no memory cache, NONE_SAFE scaling and ARGB_8888, so
	    // colour quality is kept at a higher memory cost.
	    mOptionsBig = new DisplayImageOptions.Builder()
	                 .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
	                 .resetViewBeforeLoading(true)
	    			 .imageScaleType(ImageScaleType.NONE_SAFE)
					 .bitmapConfig(Bitmap.Config.ARGB_8888)
					 .build();
	}
	
	public void displayImage(String file, ImageView imageView){
		mImageLoader.displayImage("file://" + file, imageView, mOptions);
	}
	
	/**
	 * Same load as displayImage but with the full-size options. The optional progress bar is shown
	 * while loading and hidden on success or failure; a null bar is ignored.
	 */
	public void displayImageWithListener(String file, ImageView imageView, final ProgressBar progress){
		mImageLoader.displayImage("file://" + file, imageView, mOptionsBig, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if(progress != null)
					progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Turns the failure type into a short text for the Toast below; types not matched
				// by a case leave the message null.
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
				}
				Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

				if(progress != null)
					progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(progress != null)
					progress.setVisibility(View.GONE);
			}
			
		});
	}
	
	/**
	 * Decodes album art for album_id at roughly w by h. A bounds-only pass picks a power-of-two
	 * sample size, the second pass decodes, and a final scale hits the exact size. It returns null
	 * when the art can't be opened or decoded.
	 */
	public static Bitmap getArtworkAudio(Context ctx, long album_id, int w, int h) {
		int sampleSize = 1;
		// The target width is w - 1, so the returned bitmap is one pixel narrower than the
		// requested w.
		int thumbWidth = w - 1;
		ContentResolver res = ctx.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				
				// First pass: the options only receive outWidth and outHeight, and no pixel memory
				// is allocated.
				sBitmapOptionsCache.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
				int nextWidth = sBitmapOptionsCache.outWidth >> 1;
				int nextHeight = sBitmapOptionsCache.outHeight >> 1;
				// Doubles the sample size while both halved dimensions still exceed the target, so
				// the decoded image never falls below it. Example: 1000x1000 with thumbWidth 200
				// and h 200 gives next 500, then sample 2 and next 250, then sample 4 and next
				// 125, and the loop stops. The decode is then 250x250, which is scaled to 200x200.
				while (nextWidth>thumbWidth&&nextHeight>h) {
					sampleSize = sampleSize << 1;
					nextWidth = nextWidth >> 1;
					nextHeight = nextHeight >> 1;
				}
				
				sBitmapOptionsCache.inSampleSize = sampleSize;
				// Second pass on the same descriptor decodes real pixels with the chosen sample
				// size.
				sBitmapOptionsCache.inJustDecodeBounds = false;
				
				Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
				if (b != null) {
					// After the real decode, outWidth and outHeight hold the decoded size, so
					// scaling happens only when that size differs from the target.
					if (sBitmapOptionsCache.outWidth != thumbWidth || sBitmapOptionsCache.outHeight != h) {
						Bitmap tmp = Bitmap.createScaledBitmap(b, thumbWidth, h, true);
						// createScaledBitmap can return the same object when no change is needed,
						// so the source is recycled only when a new bitmap was made.
						if (tmp != b) b.recycle();
						b = tmp;
					}
				}
				return b;
				
			} catch (FileNotFoundException e) {
				
			} finally {
				// Runs on every path, including after the return above, so the descriptor is
				// closed whether decoding succeeded or not.
				try {
					if (fd != null)
						fd.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached when openFileDescriptor throws FileNotFoundException because there is no art to
		// open for that album.
		return null;
	}

	/**
	 * @return the mFaildedImage
	 */
	public ConcurrentHashMap<String, Object> getmFaildedImage() {
		// Returns the live map itself, so entries a caller adds affect the later lookups in the
		// load methods.
		return mFaildedImage;
	}
	
	/**
	 * A null or empty URL leaves the view untouched. Otherwise Picasso shows the preloading
	 * placeholder while it loads and the default drawable if the load fails.
	 */
	public void loadImageAudio(String artworkUrl, ImageView image) {
		if (TextUtils.isEmpty(artworkUrl)) {
			return;
		}
		Picasso.with(mContext).load(artworkUrl).placeholder(R.drawable.ic_preloading).error(mDefaultDrawable).into(image);
	}
	
	/**
	 * Same as loadImageAudio, but with the video placeholder.
	 */
	public void loadImageVideo(String artworkUrl, ImageView image) {
		if (TextUtils.isEmpty(artworkUrl)) {
			return;
		}
		Picasso.with(mContext).load(artworkUrl).placeholder(R.drawable.ic_preloading_video).error(mDefaultDrawable).into(image);
	}
	
	/**
	 * A name in the failure map, or a cover file that is missing or unreadable, sets the default
	 * bitmap at once without calling Picasso; only a readable cached file is loaded.
	 */
	public void loadImageLocalAudio(long albumId, ImageView image) {
		String name = getAudioFilename(albumId);
		if (mFaildedImage.containsKey(name)) {
			image.setImageBitmap(mDefaultBitmap);
		} else {
			File file = getFileCovers(name);
			if (file.exists() && file.canRead()) {
				loadImageAudio("file:///" + file.getAbsolutePath(), image);
			} else {
				image.setImageBitmap(mDefaultBitmap);
			}
		}
	}
	
	/**
	 * Like loadImageLocalAudio, but a null name from an empty videoPath also falls back to the
	 * default bitmap.
	 */
	public void loadImageLocalVideo(String videoPath, ImageView image) {
		String name = getVideoFilename(videoPath);
		if (name == null || mFaildedImage.containsKey(name)) {
			image.setImageBitmap(mDefaultBitmap);
		} else {
			File file = getFileCovers(name);
			if (file.exists() && file.canRead()) {
				loadImageVideo("file:///" + file.getAbsolutePath(), image);
			} else {
				image.setImageBitmap(mDefaultBitmap);
			}
		}
	}
	
	/**
	 * Album 42 maps to "audio_42.png".
	 */
	public static String getAudioFilename(long albumId) {
		return getAudioFilename(String.valueOf(albumId));
	}
	
	public static String getAudioFilename(String albumId){
		return "audio_" + albumId + ".png";
	}
	
	/**
	 * Returns null for a null or empty path. Otherwise the name depends only on String.hashCode of
	 * the path, so the same path always maps to the same cover file.
	 */
	public static String getVideoFilename(String videoPath) {
		return TextUtils.isEmpty(videoPath) ? null : "video_" + videoPath.hashCode() + ".png";
	}

	/**
	 * Synchronous variant for audio covers. It checks only that the file exists (not that it is
	 * readable), passes it to SetupService.retrieveData, and uses the default bitmap when that
	 * returns null or the name is in the failure map.
	 */
	public Bitmap getThumbAudio(String albumId) {
		Bitmap bmp = null;
		String name = getAudioFilename(albumId);
		if (mFaildedImage.containsKey(name)) {
			bmp = mDefaultBitmap;
		} else {
			File file = getFileCovers(name);
			if (file.exists()) {
				bmp = SetupService.retrieveData(file);
			}
			if (bmp == null) {
				bmp = mDefaultBitmap;
			}
		}
		return bmp;
	}
	
	/**
	 * Builds the path only; callers check exists() themselves.
	 */
	public File getFileCovers(String name){
		return new File(mCacheDir, name);
	}
	
	/**
	 * Decodes a full-screen-kind thumbnail straight from the video file; ThumbnailUtils returns
	 * null when it cannot produce one.
	 */
	public static Bitmap getArtworkVideo(Context ctx, String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
	}
	
	/**
	 * Clears only Universal Image Loader's memory cache; Picasso's cache and the cover files on
	 * disk are not touched.
	 */
	public void clearCache(){
		if (mImageLoader != null) {
			mImageLoader.clearMemoryCache();
		}
	}
	
	/**
	 * Like loadImageAudio, but without a placeholder, so the view keeps its current content until
	 * the load finishes.
	 */
	public void loadImage(String artworkUrl, ImageView image) {
		if (TextUtils.isEmpty(artworkUrl)) {
			return;
		}
		Picasso.with(mContext).load(artworkUrl).error(mDefaultDrawable).into(image);
	}
	
	/**
	 * Toggles visibility as well as content: a readable cover makes the view visible and loads it,
	 * while a missing one hides the view and sets the default bitmap in it.
	 */
	public void loadImageLocal(String path, ImageView image) {
		String name = getBookFilename(path);
		File file = getFileCovers(name);
		if (file.exists() && file.canRead()) {
			loadImage("file:///" + file.getAbsolutePath(), image);
			Log.i("loadImage()", file.getAbsolutePath());
			image.setVisibility(View.VISIBLE);
		} else {
			Log.i("loadImage()", "null");
			image.setVisibility(View.GONE);
			image.setImageBitmap(mDefaultBitmap);
		}
	}
	
	/**
	 * Calls hashCode directly, so a null path throws NullPointerException here.
	 */
	public static String getBookFilename(String path){
		return "book_" + path.hashCode() + ".png";
	}
	
	/**
	 * Wraps the frame in the filter library's Image and runs the filter's process on it. A null
	 * filter skips processing and returns the wrapped image's bitmap.
	 */
	public static Bitmap applyFilter(IImageFilter filter, Bitmap frame){
		Bitmap ret = null;
		Image imgRgba = null;
		try {
			// get source image
			Image srcImg = new Image(frame);
			imgRgba = srcImg;
			// apply the filter, if any
			if (filter != null) {
				imgRgba = filter.process(srcImg);
				imgRgba.copyPixelsFromBuffer();
			}
			// get image
			ret = imgRgba.getImage();
		} catch(Exception ex){
			// On failure, the partly built destination bitmap is recycled; ret stays null, so the
			// method falls back to the input frame.
			if(imgRgba != null && !imgRgba.destImage.isRecycled()){
				imgRgba.destImage.recycle();
	            imgRgba.destImage = null;
	        }
		} finally {
			if(imgRgba != null && imgRgba.image.isRecycled()){
				imgRgba.image.recycle();
	            imgRgba.image = null;
	        }
		}
		// Any exception, or a null from getImage, returns the unmodified frame, so a caller can't
		// tell a failed filter from an unfiltered result.
		if (ret == null) {
			ret = frame;
		}
		return ret;
	}
	
	 // Filter List
	public static class FilterInfo {
        /**
         * Holds a drawable resource id for the entry, not its position in the list; the position
         * is what getFilter and getFilterName take.
         */
        public int filterID;
        public IImageFilter filter;
        public String name;
        public FilterInfo(String name, int filterID, IImageFilter filter) {
            this.filterID = filterID;
            this.filter = filter;
            this.name = name;
        }
    }
    
    /**
     * A negative position means no filter, and applyFilter then returns the frame unfiltered. The
     * whole list is rebuilt on each call, creating new instances of every filter, and a position
     * at or past its size throws IndexOutOfBoundsException. Position 2 gives the SepiaFilter
     * entry.
     */
    public static IImageFilter getFilter(int filterPosition){
    	if (filterPosition < 0) {
			return null;
		}
    	List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
		initFilterList(filterArray);
    	return filterArray.get(filterPosition).filter;
    }
    
    /**
     * Uses the same positions as getFilter, so a given position gets the matching label; a
     * negative position gives an empty string.
     */
    public static String getFilterName(int filterPosition){
    	if (filterPosition < 0) {
			return "";
		}
    	List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
		initFilterList(filterArray);
    	return filterArray.get(filterPosition).name;
    }
    
    /**
     * Appends 50 entries in a fixed order, so valid positions run from 0 to 49. The list is not
     * cleared first, so a non-empty list shifts every position. Reordering or inserting entries
     * changes which filter a stored position selects.
     */
    public static void initFilterList(List<FilterInfo> filterArray) {
   		filterArray.add(new FilterInfo("black and white", R.drawable.blackwhite_filter,  new BlackWhiteFilter()));
   		filterArray.add(new FilterInfo("old photo", R.drawable.oldphoto_filter,   new OldPhotoFilter()));
   		filterArray.add(new FilterInfo("sepia", R.drawable.sepia_filter,    new SepiaFilter()));
   		filterArray.add(new FilterInfo("rainbow", R.drawable.rainbow_filter,  new RainBowFilter()));
   		filterArray.add(new FilterInfo("invert", R.drawable.invert_filter,  new InvertFilter()));
   		filterArray.add(new FilterInfo("mosaic", R.drawable.mosaic_filter,  new MistFilter()));
   		filterArray.add(new FilterInfo("mosaic black", R.drawable.bigbrother_filter,  new BigBrotherFilter()));
   		filterArray.add(new FilterInfo("vintage", R.drawable.vintage_filter,  new VintageFilter()));
   		filterArray.add(new FilterInfo("soft glow", R.drawable.softglow_filter, new SoftGlowFilter(10, 0.1f, 0.1f)));
   		filterArray.add(new FilterInfo("edge", R.drawable.edge_filter,  new EdgeFilter()));
   		filterArray.add(new FilterInfo("neon", R.drawable.neon_filter,    new NeonFilter()));
   		filterArray.add(new FilterInfo("dots", R.drawable.video_filter4,   new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_DOTS)));
   		filterArray.add(new FilterInfo("monitor", R.drawable.monitor_filter,  new MonitorFilter()));
   		filterArray.add(new FilterInfo("relief", R.drawable.relief_filter,  new ReliefFilter()));
   		filterArray.add(new FilterInfo("bright contrast", R.drawable.brightcontrast_filter,  new BrightContrastFilter()));
   		filterArray.add(new FilterInfo("noise", R.drawable.noisefilter,  new NoiseFilter()));
   		filterArray.add(new FilterInfo("gaussian blur", R.drawable.gaussianblur_filter,  new GaussianBlurFilter()));
   		filterArray.add(new FilterInfo("light", R.drawable.light_filter,  new LightFilter()));
   		filterArray.add(new FilterInfo("oilpaint", R.drawable.oilpaint_filter, new OilPaintFilter()));

   		filterArray.add(new FilterInfo("mirror 1", R.drawable.mirror_filter1,  new MirrorFilter(true)));
   		filterArray.add(new FilterInfo("mirror 2", R.drawable.mirror_filter2,  new MirrorFilter(false)));
   		filterArray.add(new FilterInfo("auto adjust", R.drawable.autoadjust_filter,  new AutoAdjustFilter()));
   		filterArray.add(new FilterInfo("color quantize", R.drawable.colorquantize_filter,  new ColorQuantizeFilter()));
   		filterArray.add(new FilterInfo("feather", R.drawable.feather_filter,  new FeatherFilter()));
   		filterArray.add(new FilterInfo("x radiation", R.drawable.xradiation_filter,  new XRadiationFilter()));
   		filterArray.add(new FilterInfo("night vision", R.drawable.nightvision_filter,  new NightVisionFilter()));
   		filterArray.add(new FilterInfo("colortone (green)", R.drawable.colortone_filter2,  new ColorToneFilter(0x0000FF00, 0xC0)));
   		filterArray.add(new FilterInfo("colortone (blue)", R.drawable.colortone_filter3,  new ColorToneFilter(0x00FF0000, 0xC0)));
   		filterArray.add(new FilterInfo("colortone (yellow)", R.drawable.colortone_filter4,  new ColorToneFilter(0x0000FFFF, 0xC0)));
   		filterArray.add(new FilterInfo("raise frame", R.drawable.raiseframe_filter,  new RaiseFrameFilter(20)));
   		filterArray.add(new FilterInfo("shift", R.drawable.shift_filter,  new ShiftFilter(10)));

   		filterArray.add(new FilterInfo("illusion", R.drawable.illusion_filter,  new IllusionFilter(3)));
   		filterArray.add(new FilterInfo("sharp", R.drawable.sharp_filter,  new SharpFilter()));
   		filterArray.add(new FilterInfo("comic", R.drawable.invert_filter,  new ComicFilter()));
   		filterArray.add(new FilterInfo("radial distortion", R.drawable.radialdistortion_filter,  new RadialDistortionFilter()));
   		filterArray.add(new FilterInfo("reflection 1", R.drawable.reflection1_filter,  new ReflectionFilter(true)));
   		filterArray.add(new FilterInfo("reflection 2", R.drawable.reflection2_filter,  new ReflectionFilter(false)));
   		filterArray.add(new FilterInfo("blind 1", R.drawable.blind_filter1,  new BlindFilter(true, 96, 100, 0x00FFFFFF)));
   		filterArray.add(new FilterInfo("blind 2", R.drawable.blind_filter2,  new BlindFilter(false, 96, 100, 0)));
   		filterArray.add(new FilterInfo("lines vertical", R.drawable.banner_filter1,    new BannerFilter(10, true)));
   		filterArray.add(new FilterInfo("lines horizontal", R.drawable.banner_filter2,    new BannerFilter(10, false)));
   		filterArray.add(new FilterInfo("rect matrix", R.drawable.rectmatrix_filter,   new RectMatrixFilter()));
   		filterArray.add(new FilterInfo("wave", R.drawable.wave_filter,    new WaveFilter(25, 10)));
   		filterArray.add(new FilterInfo("bulge", R.drawable.bulge_filter,    new BulgeFilter(-97)));
   		filterArray.add(new FilterInfo("texturer 1", R.drawable.texturer_filter,    new TexturerFilter(new CloudsTexture(), 0.8f, 0.8f)));
   		filterArray.add(new FilterInfo("texturer 2", R.drawable.texturer_filter1,    new TexturerFilter(new LabyrinthTexture(), 0.8f, 0.8f)));
   		filterArray.add(new FilterInfo("texturer 3", R.drawable.texturer_filter2,    new TexturerFilter(new MarbleTexture(), 1.8f, 0.8f)));
   		filterArray.add(new FilterInfo("texturer 4", R.drawable.texturer_filter3,    new TexturerFilter(new WoodTexture(), 0.8f, 0.8f)));
   		filterArray.add(new FilterInfo("texturer 5", R.drawable.texturer_filter4,    new TexturerFilter(new TextileTexture(), 0.8f, 0.8f)));
   		filterArray.add(new FilterInfo("lensflare", R.drawable.lensflare_filter, new LensFlareFilter()));
	}

	/**
	 * Stretches x and y separately to fill width by height exactly, so the aspect ratio is not
	 * kept. The source is drawn centred and the matrix scales it about the centre. Example:
	 * 640x480 to 320x320 draws at (-160,-80), and scaling by 0.5 and about 0.667 about (160,160)
	 * maps its corners to (0,0) and (320,320).
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap,int width,int height){
		 Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	     float ratioX = width / (float) bitmap.getWidth();
	     float ratioY = height / (float) bitmap.getHeight();
	     float middleX = width / 2.0f;
	     float middleY = height / 2.0f;
	     Matrix scaleMatrix = new Matrix();
	     scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
	
	     Canvas canvas = new Canvas(cover);
	     canvas.setMatrix(scaleMatrix);
	     canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY
	             - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
	     // The input bitmap is recycled, so callers must not use it after this call.
	     bitmap.recycle();
		return cover;
	}
	
	/**
	 * OPTION_CLOSEST asks for the frame nearest to time rather than the nearest sync frame.
	 * Without resize, or with a non-positive w or h, the raw frame is returned. Exceptions are
	 * printed, and whatever result holds at that point is returned.
	 */
	public static Bitmap getFrame(FFmpegMediaMetadataRetriever retriever, long time, boolean isResize, int w, int h) {
		Bitmap result = null;
		try {
			result = retriever.getFrameAtTime(time, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			if (!isResize || w <= 0 || h <= 0) {
				return result;
			}
			Bitmap cover = resizeBitmap(result, w, h);
			result.recycle();
			return cover;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Resizes only when both w and h are positive; otherwise the frame is returned at its decoded
	 * size. After an exception, result is null or holds whatever was assigned to it before the
	 * throw.
	 */
	public static Bitmap getScaledFrame(FFmpegMediaMetadataRetriever retriever, long time, int w, int h, int filterPosition) {
		Bitmap result = null;
		try {
			result = retriever.getFrameAtTime(time, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			if(w > 0 && h > 0){
				result = resizeBitmap(result, w, h);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
