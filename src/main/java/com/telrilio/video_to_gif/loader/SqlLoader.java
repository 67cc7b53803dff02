/*
 * Builds loaders and helpers that read the device MediaStore: image and video folder lists with
 * per-folder counts, a map from track id to genre, and the music tracks of one genre. Each loader
 * is an anonymous AsyncTaskLoader whose loadInBackground runs the queries on a worker thread and
 * returns a new list or map. Genre work queries MediaStore once for the music rows and then once
 * more per track for its genre rows, so its cost grows with the library. initTrack turns the
 * current row of a full music cursor into a Track.
 */
package com.telrilio.video_to_gif.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.model.AlbumsModel;
import com.telrilio.video_to_gif.model.Constant;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class SqlLoader {
	
	protected static final String TAG = "SqlLoader";

	/**
	 * Only static members are used, and the private constructor blocks instantiation.
	 */
	private SqlLoader() {
	}

	/**
	 * Groups external images by bucket name and counts the images in each bucket. Loading begins
	 * only after forceLoad is called, since onStartLoading is not overridden here.
	 */
	public static Loader<ArrayList<AlbumsModel>> initImagesAlbums(final Context ctx) {

		return new AsyncTaskLoader<ArrayList<AlbumsModel>>(ctx) {
			@Override
			public ArrayList<AlbumsModel> loadInBackground() {

				// Maps bucket name to the number of images seen so far; a null bucket name becomes
				// its own key.
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				ArrayList<AlbumsModel> result = new ArrayList<AlbumsModel>();

				String[] uiBindFrom = { Media.BUCKET_DISPLAY_NAME, Media.DATA };
				Cursor cursor = ctx.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, uiBindFrom, null, null, null);

				// moveToFirst returns false on an empty result, which skips the do-while so no
				// missing row is read.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
						if (map.containsKey(name)) {
							map.put(name, map.get(name) + 1);
						} else {
							map.put(name, 1);
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();

				// The two fixed entries always head the list and keep AlbumsModel's default count.
				AlbumsModel one = new AlbumsModel();
				AlbumsModel two = new AlbumsModel();

				one.name = ctx.getString(R.string.all_images);
				two.name = ctx.getString(R.string.animation_gif);

				result.add(one);
				result.add(two);

				Set<Entry<String, Integer>> key = map.entrySet();
				ArrayList<AlbumsModel> result2 = new ArrayList<AlbumsModel>();
				for (Entry<String, Integer> val : key) {
					AlbumsModel am = new AlbumsModel();
					am.name = val.getKey();
					am.count = val.getValue();

					result2.add(am);
				}

				// Buckets sort with String.compareTo, which is case-sensitive, so "Zoo" comes
				// before "apple". A null name is replaced with "" in the model itself and sorts
				// first.
				Collections.sort(result2, new Comparator<AlbumsModel>() {
					@Override
					public int compare(AlbumsModel one, AlbumsModel two) {
						if (one.name == null)
							one.name = "";
						if (two.name == null)
							two.name = "";
						return one.name.compareTo(two.name);
					}
				});

				// Example: image rows in buckets Camera, Camera and Screenshots give the two fixed
				// entries, then Camera with count 2, then Screenshots with count 1.
				result.addAll(result2);
				return result;
			}
		};
	}
	
	/**
	 * Uses the same bucket counting as initImagesAlbums, but over external videos and with a
	 * single fixed leading entry.
	 */
	public static Loader<ArrayList<AlbumsModel>> initVideosAlbums(final Context ctx) {

		return new AsyncTaskLoader<ArrayList<AlbumsModel>>(ctx) {
			@Override
			public ArrayList<AlbumsModel> loadInBackground() {

				HashMap<String, Integer> map = new HashMap<String, Integer>();
				ArrayList<AlbumsModel> result = new ArrayList<AlbumsModel>();

				String[] uiBindFrom = { Video.VideoColumns.BUCKET_DISPLAY_NAME, Video.VideoColumns.DATA };
				Cursor cursor = ctx.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, uiBindFrom, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
						if (map.containsKey(name)) {
							map.put(name, map.get(name) + 1);
						} else {
							map.put(name, 1);
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();

				AlbumsModel one = new AlbumsModel();

				one.name = ctx.getString(R.string.all_videos);

				result.add(one);

				Set<Entry<String, Integer>> key = map.entrySet();
				ArrayList<AlbumsModel> result2 = new ArrayList<AlbumsModel>();
				for (Entry<String, Integer> val : key) {
					AlbumsModel am = new AlbumsModel();
					am.name = val.getKey();
					am.count = val.getValue();

					result2.add(am);
				}

				Collections.sort(result2, new Comparator<AlbumsModel>() {
					@Override
					public int compare(AlbumsModel one, AlbumsModel two) {
						if (one.name == null)
							one.name = "";
						if (two.name == null)
							two.name = "";
						return one.name.compareTo(two.name);
					}
				});

				result.addAll(result2);
				return result;
			}
		};
	}

	/**
	 * Maps each music track's id, as a string, to the trimmed name of the first genre row
	 * MediaStore returns for it. Tracks whose genre is null or empty get no entry. All queries run
	 * on the calling thread.
	 */
	public static HashMap<String, String> getGenresMap(Context ctx) {
		
		HashMap<String, String> genresMap = new HashMap<String, String>();
		Cursor cursor = null;

		try {
			String[] uiBindFrom = { MediaColumns._ID, MediaStore.Audio.GenresColumns.NAME };
			String selection = "is_music != 0";

			// Only _ID is fetched here; uiBindFrom is the projection for the per-track genre
			// query.
			cursor = ctx.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaColumns._ID }, selection, null, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int musicId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaColumns._ID)));
					// Each track needs its own genre query, which adds one extra query per music
					// row.
					Uri uri = Audio.Genres.getContentUriForAudioId("external", musicId);
					Cursor genresCursor = ctx.getContentResolver().query(uri, uiBindFrom, null, null, null);
					
					int genre_column_index = genresCursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME);
					if (genresCursor != null && genresCursor.moveToFirst()) {
						String genre = genresCursor.getString(genre_column_index);
						
						if (!TextUtils.isEmpty(genre))
							genresMap.put(String.valueOf(musicId), genre.trim());
					}
					genresCursor.close();
				} while (cursor.moveToNext());
			}
			// This line is reached only after the whole scan finishes, so an exception during the
			// scan skips the broadcast.
			ctx.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_GENRES));
		} catch (Exception ex) {
			// on failure, return whatever genres were collected so far
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return genresMap;
	}

	/**
	 * Wraps getGenresMap so the scan and the broadcast happen on the loader's worker thread.
	 */
	public static Loader<HashMap<String, String>> initGenresMap(final Context ctx) {

		return new AsyncTaskLoader<HashMap<String, String>>(ctx) {
			@Override
			public HashMap<String, String> loadInBackground() {
				return getGenresMap(ctx);
			}
		};
	}

	/**
	 * Collects the music tracks whose first genre equals mGenre once both sides are trimmed. The
	 * match is case-sensitive, so "Rock" does not match "rock", and mGenre must be non-null
	 * because trim is called on it.
	 */
	public static Loader<ArrayList<Track>> initGenreTracks(final Context ctx, final String mGenre) {

		return new AsyncTaskLoader<ArrayList<Track>>(ctx) {
			@Override
			public ArrayList<Track> loadInBackground() {
				Log.i("|||", "initGenreTracks()");
				ArrayList<Track> list = new ArrayList<Track>();
				
				String[] uiBindFrom = { MediaColumns._ID, MediaStore.Audio.GenresColumns.NAME };
				String selection = "is_music != 0";

				// A null projection fetches every column, because initTrack reads the title, path,
				// artist, album and duration from this same cursor.
				Cursor cursor = ctx.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					do {
						int musicId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaColumns._ID)));
						Uri uri = Audio.Genres.getContentUriForAudioId("external", musicId);
						Cursor genresCursor = ctx.getContentResolver().query(uri, uiBindFrom, null, null, null);
						
						int genre_column_index = genresCursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME);
						if (genresCursor != null && genresCursor.moveToFirst()) {
							String genre = genresCursor.getString(genre_column_index);
							// A track whose genre is null matches no genre.
							if(genre != null && mGenre.trim().equals(genre.trim())){
								Log.i("initGenreTracks", mGenre + " - " + genre);
								// Passes the outer music cursor at its current row, not the genre
								// cursor.
								list.add(initTrack(cursor, genre));
							}
						}
						genresCursor.close();
					} while (cursor.moveToNext());
					cursor.close();
				}
				
				return list;
			}

		};
	}
	
	/**
	 * Reads the current row without moving the cursor, so the caller must have selected every
	 * column named here.
	 */
	private static Track initTrack(Cursor cursor, String genre) {

		Track track = new Track();

		String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) ;
		// Integer division drops the fraction: 215999 ms becomes 215 seconds.
		duration = duration/1000;

		track.setId(trackId);
		track.setName(trackName);
		track.setArtistName(artistName);
		track.setAlbumName(albumName);
		track.setAlbumId(albumId);
		track.setStreamUrl(trackPath);
		track.setDuration(MyUtils.secondsToString(duration));
		// The type is stored as the enum's name string, "MUSIC".
		track.setType(MediaType.MUSIC.name());

		return track;
	}


}
