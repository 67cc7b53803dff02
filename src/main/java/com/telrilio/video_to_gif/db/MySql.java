/*
 * Deletes, renames and looks up media entries in the Android MediaStore, keeping files on disk in
 * step with their rows. Each change method maps a MediaType to a MediaStore content URI and column
 * keys through its own switch, with ALL_TYPES and FILES both sent to the generic external Files
 * table. The batch delete runs on a new thread and removes files only after their rows are gone.
 * The single delete and the rename work the other way round, changing the disk first and the
 * database second. The two lookups return the stored path of the first matching Files row.
 */
package com.telrilio.video_to_gif.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;

import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.MultiSelectInfo;
import com.telrilio.video_to_gif.util.MyUtils;

import java.io.File;
import java.util.HashMap;

public class MySql {



    /**
     * Returns true only when the path is non-empty, the file exists and File.delete succeeds; a
     * null, empty or missing path gives false without touching the disk.
     */
    private static boolean deleteFile(String path) {
        boolean r = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                r = file.delete();
            }
        }
        return r;
    }

    /**
     * Starts a background thread and returns at once, so the caller gets no result; any exception
     * inside the thread is caught and printed. The map's keys are MediaStore ids and its values
     * are file paths.
     */
    public static void removeMedia(final Context ctx, final MultiSelectInfo info){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaType type = info.getmMediaType();
                    HashMap<String, String> set = info.getmSelectedIds();
                    StringBuilder sb = new StringBuilder();
                    int setSize = set.size();
                    int count = 0;
                    // Joins the ids with commas, adding one after every key but the last; e.g.
                    // keys 12, 40 and 7 give "12,40,7", in the map's iteration order.
                    for (String string : set.keySet()) {
                        count++;
                        sb.append(string);
                        if (count != setSize){
                            sb.append(",");
                        }
                    }
                    String ids = sb.toString();
                    Log.i("removeMedia", ids);
                    // With the ids above this becomes "_id IN (12,40,7)", so one provider call
                    // removes the whole batch.
                    String where = "_id IN (" + ids + ")";
                    Uri uri = null;

                    switch (type) {
                        case MUSIC:
                            uri = Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case VIDEO:
                            uri = Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case PHOTO:
                            uri = Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case ALL_TYPES:
                        case FILES:
                            uri = MediaStore.Files.getContentUri("external");
                            break;
                    }

                    // Files are deleted only when the provider reports at least one removed row,
                    // so a failed delete leaves every file in place; the result of each file
                    // delete is ignored.
                    int cnt = ctx.getContentResolver().delete(uri, where, null);
                    if (cnt > 0) {
                        for (String path : set.values()){
                            deleteFile(path);
                        }
                        // setAction replaces the action given to the constructor, so the broadcast
                        // carries only the setAction value; it is sent once for the whole batch.
                        ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS").setAction("com.telrilio.mymediapro.ACTION_UPDATE_FOLDERS"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread. The file is deleted first and the row only if that worked, so a
     * missing file keeps its row and returns false; true means both the file and at least one row
     * were removed.
     */
    public static boolean removeMedia(Context ctx, MediaType type, String id, String data){
        Uri uri = null;
        String key = null;
        switch (type) {
            case MUSIC:
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
                key = AudioColumns._ID;
                break;
            case VIDEO:
                uri = Video.Media.EXTERNAL_CONTENT_URI;
                key = VideoColumns._ID;
                break;
            case PHOTO:
                uri = Images.Media.EXTERNAL_CONTENT_URI;
                key = ImageColumns._ID;
                break;
            case ALL_TYPES:
            case FILES:
                uri = MediaStore.Files.getContentUri("external");
                key = BaseColumns._ID;
                break;
        }

        boolean res = deleteFile(data);
        if (res) {

            // id goes into the where clause as text, e.g. "_id=42", so it must be the numeric row
            // id.
            int cnt = ctx.getContentResolver().delete(uri, key + "=" + id, null);
            if (cnt > 0){
                res = true;
            }else{
                res = false;
            }
        }
        return res;
    }

    /**
     * With isRenameFile false only the title column changes, and the result is whether any row was
     * updated. With it true the file on disk is renamed as well, and the result reflects the
     * rename alone.
     */
    public static boolean renameMedia(Context ctx, MediaType type, String id, String title, String filename, String data, boolean isRenameFile){
        boolean res = false;
        Uri uri = null;
        String titleKey = null;
        String dataKey = null;
        String mediaStoreIdKey = null;

        switch (type) {
            case MUSIC:
                uri = Audio.Media.EXTERNAL_CONTENT_URI;
                titleKey = AudioColumns.TITLE;
                dataKey = AudioColumns.DATA;
                mediaStoreIdKey = MediaColumns._ID;
                break;
            case VIDEO:
                uri = Video.Media.EXTERNAL_CONTENT_URI;
                titleKey = VideoColumns.TITLE;
                dataKey = VideoColumns.DATA;
                mediaStoreIdKey = MediaColumns._ID;
                break;
            case PHOTO:
                uri = Images.Media.EXTERNAL_CONTENT_URI;
                titleKey = ImageColumns.TITLE;
                dataKey = ImageColumns.DATA;
                mediaStoreIdKey = MediaColumns._ID;
                break;
            case ALL_TYPES:
            case FILES:
                uri = MediaStore.Files.getContentUri("external");
                titleKey = MediaColumns.TITLE;
                dataKey = FileColumns.DATA;
                mediaStoreIdKey = MediaColumns._ID;
                break;
        }
        if (isRenameFile) {
            String parent = MyUtils.getFileDir(data);
            String format = MyUtils.getFileFormat(data);
            File oldFile = new File(data);

            title = MyUtils.cleanFilename(title);
            filename = MyUtils.cleanFilename(filename);

            // The new path is the getFileDir result, a slash, the cleaned filename, a dot and the
            // getFileFormat result of the old path, so the old extension is kept.
            File newFile = new File(parent +"/"+ filename +"."+ format);

            // Avoid overwriting an existing file with the same name
            if (newFile.exists()){
                // E.g. when "clip" is taken, the name becomes "clip_" followed by the current time
                // in milliseconds, then the old extension.
                newFile = new File(parent +"/"+ filename +"_"+ System.currentTimeMillis() +"."+ format);
            }

            // The MediaStore row is updated only after the rename succeeded, with the cleaned
            // title and the new absolute path; the update count does not change the returned
            // value.
            res = oldFile.renameTo(newFile);
            if (res){

                ContentValues values = new ContentValues();
                values.put(titleKey, title);
                values.put(dataKey, newFile.getAbsolutePath());

                int cnt = ctx.getContentResolver().update(uri, values, mediaStoreIdKey + "=" + id, null);
                if (cnt > 0) {
                }
            }


        }else {
            ContentValues values = new ContentValues();
            values.put(titleKey, title);

            int cnt = ctx.getContentResolver().update(uri, values, mediaStoreIdKey + "=" + id, null);
            res = cnt > 0;
        }
        return res;

    }



    /**
     * Puts a "type" value into values. For ALL_TYPES or FILES it looks up the row's MIME type and
     * maps a video/, audio/ or image/ prefix to VIDEO, MUSIC or PHOTO, and any other non-empty
     * type to FILES; e.g. "image/gif" gives PHOTO. With no row, an empty MIME type or any other
     * type, the given string is stored unchanged.
     */
    private static void setMimeType(ContentResolver resolver, ContentValues values, String id, String type) {
        if (MediaType.ALL_TYPES.name().equals(type) || MediaType.FILES.name().equals(type)) {
            // id must be a decimal number; Long.valueOf throws NumberFormatException otherwise.
            Uri uri = MediaStore.Files.getContentUri("external", Long.valueOf(id));
            Cursor cursor = resolver.query(uri,
                    new String[] { MediaStore.Files.FileColumns.MIME_TYPE }, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                Log.i("setMimeType()", type + "");
                Log.i("setMimeType()", mime_type + "");
                if (TextUtils.isEmpty(mime_type)){
                    values.put("type", type);
                }else {
                    if (mime_type.startsWith("video/")) {
                        values.put("type", MediaType.VIDEO.name());
                    } else if (mime_type.startsWith("audio/")) {
                        values.put("type", MediaType.MUSIC.name());
                    } else if (mime_type.startsWith("image/")) {
                        values.put("type", MediaType.PHOTO.name());
                    } else{
                        values.put("type", MediaType.FILES.name());
                    }
                }
            }else{
                values.put("type", type);
            }
        }else{
            values.put("type", type);
        }
    }




    /**
     * Returns the DATA path of the first external Files row whose MIME type and title both equal
     * the arguments exactly, or null when nothing matches or the query gives no cursor. With no
     * sort order, "first" follows the provider's default order.
     */
    public static String getPathFormTitle(Context ctx, String filename, String mime){
        String path = null;
        String []projection = new String[]{
                MediaStore.Files.FileColumns.MIME_TYPE,
                BaseColumns._ID,
                MediaColumns.TITLE,
                FileColumns.DATA,
                MediaColumns.DATE_ADDED
        };
        String selection = "mime_type = ? AND title = ?";
        String []ag = { mime, filename };
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                ag,
                null
        );
        if (cursor != null && cursor.moveToFirst()){
            int dataColumn = cursor.getColumnIndex(FileColumns.DATA);
            path = cursor.getString(dataColumn);
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Matches on the stored path instead of the title: the pattern "%" + filename finds any path
     * ending with filename, e.g. "clip.gif" matches "/a/clip.gif" and also "/a/myclip.gif". LIKE
     * treats any % or _ inside filename as a wildcard.
     */
    public static String getPathFormTitleText(Context ctx, String filename, String mime){
        String path = null;
        String []projection = new String[]{
                MediaStore.Files.FileColumns.MIME_TYPE,
                BaseColumns._ID,
                MediaColumns.TITLE,
                FileColumns.DATA,
                MediaColumns.DATE_ADDED
        };
        String selection = FileColumns.DATA + " LIKE ?";
        String []ag = { "%" + filename };
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                ag,
                null
        );
        if (cursor != null && cursor.moveToFirst()){
            int dataColumn = cursor.getColumnIndex(FileColumns.DATA);
            path = cursor.getString(dataColumn);
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }
}
