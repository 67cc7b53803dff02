// Stand-in for the phone's MediaStore content provider: authority "media", kept in an in-memory
// SQLite database. Pictures, videos and audio share one "files" table told apart by media_type.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    /** Codes of the collection URIs; a single row of one adds ONE. */
    private static final int IMAGES = 0, VIDEO = 1, AUDIO = 2, FILES = 3, ONE = 4;
    private static final int TRACK_GENRES = 10, GENRES = 11, MEMBERS = 12;
    private static final String[] PATHS = {
            "external/images/media", "external/video/media", "external/audio/media", "external/file" };
    /** media_type of each collection; the files collection has no filter. */
    private static final int[] TYPES = {
            FileColumns.MEDIA_TYPE_IMAGE, FileColumns.MEDIA_TYPE_VIDEO, FileColumns.MEDIA_TYPE_AUDIO };
    /** Every cursor watches this root, so a write through any media URI refreshes all loaders. */
    private static final Uri ROOT = Uri.parse("content://media/external");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI("media", PATHS[i], i);
            MATCHER.addURI("media", PATHS[i] + "/#", i + ONE);
        }
        MATCHER.addURI("media", "external/audio/media/#/genres", TRACK_GENRES);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The helper is given no database name, so the tables live only in memory and every row is
        // gone when the process ends, unlike the platform's media provider, which keeps its index
        // on disk across restarts.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist in this stub, so a projection or selection that names
                // another column the platform's media tables have will make SQLite throw here
                // rather than return a value.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, width INTEGER, height INTEGER, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, media_type INTEGER DEFAULT 0, duration INTEGER,"
                        + " album TEXT, artist TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE members (audio_id INTEGER, genre_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // A track's genres are the genre rows joined through its member rows.
        String table = code == TRACK_GENRES ? "genres JOIN members ON genres._id = genre_id" : table(code);
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        Cursor c = mHelper.getReadableDatabase().query(table, projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), ROOT);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues v = new ContentValues(values);
        if (code < FILES) {
            v.put(FileColumns.MEDIA_TYPE, TYPES[code]);
        } else if (code == MEMBERS) {
            v.put(MediaStore.Audio.Genres.Members.GENRE_ID, uri.getPathSegments().get(3));
        }
        long id = mHelper.getWritableDatabase().insert(table(code), null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        int n = mHelper.getWritableDatabase().update(table(code), values, where, args.toArray(new String[0]));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        int n = mHelper.getWritableDatabase().delete(table(code), where, args.toArray(new String[0]));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // This stub reports no MIME type for any URI, unlike the platform's media provider, which
        // answers getType for its media collections and rows.
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Table written for a URI code; a track's genre URI writes its member rows. */
    private static String table(int code) {
        switch (code) {
            case GENRES:
                return "genres";
            case MEMBERS:
            case TRACK_GENRES:
                return "members";
            default:
                return "files";
        }
    }

    /**
     * Puts the URI's own condition (media type, row id, track or genre id) in front of the
     * caller's selection and fills args in the same order.
     */
    private static String where(int code, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String own = null;
        if (code == TRACK_GENRES || code == MEMBERS) {
            own = (code == TRACK_GENRES ? "audio_id" : "genre_id") + " = ?";
            args.add(uri.getPathSegments().get(3));
        } else if (code != GENRES) {
            if (code >= ONE) {
                own = "_id = ?";
                args.add(uri.getLastPathSegment());
                code -= ONE;
            }
            if (code < FILES) {
                own = (own == null ? "" : own + " AND ") + "media_type = ?";
                args.add(String.valueOf(TYPES[code]));
            }
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        if (selection == null) {
            return own;
        }
        return own == null ? selection : own + " AND (" + selection + ")";
    }

    /**
     * Walks dir and its subfolders and inserts every picture, video and audio file through the
     * ContentResolver, with the folder as bucket. Returns the number of rows inserted.
     */
    public static int scan(Context ctx, File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                count += scan(ctx, f);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String mime = mimeOf(dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mime == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(FileColumns.DATA, f.getAbsolutePath());
            v.put(FileColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
            v.put(FileColumns.DISPLAY_NAME, name);
            v.put(FileColumns.MIME_TYPE, mime);
            v.put(FileColumns.SIZE, f.length());
            v.put(FileColumns.DATE_ADDED, f.lastModified() / 1000);
            v.put(FileColumns.DATE_MODIFIED, f.lastModified() / 1000);
            v.put(FileColumns.BUCKET_ID, dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            v.put(FileColumns.BUCKET_DISPLAY_NAME, dir.getName());
            Uri uri;
            if (mime.startsWith("image/")) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o);
                v.put(FileColumns.WIDTH, o.outWidth);
                v.put(FileColumns.HEIGHT, o.outHeight);
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mime.startsWith("video/")) {
                // Size and duration (ms) are read from the file with JCodec; the decoded picture is
                // padded to whole macroblocks, so its crop is the size shown. Unreadable videos keep
                // them empty.
                try (SeekableByteChannel ch = NIOUtils.readableChannel(f)) {
                    FrameGrab grab = FrameGrab.createFrameGrab(ch);
                    Picture pic = grab.getNativeFrame();
                    v.put(FileColumns.WIDTH, pic.getCroppedWidth());
                    v.put(FileColumns.HEIGHT, pic.getCroppedHeight());
                    v.put(FileColumns.DURATION, Math.round(grab.getVideoTrack().getMeta().getTotalDuration() * 1000));
                } catch (IOException | JCodecException | RuntimeException e) {
                    // left for the caller
                }
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            ctx.getContentResolver().insert(uri, v);
            count++;
        }
        return count;
    }

    /** MIME type of a lower-case extension, or null for a file that is not media. */
    private static String mimeOf(String ext) {
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "ogg":
                return "audio/ogg";
            case "wav":
                return "audio/x-wav";
            default:
                return null;
        }
    }
}
