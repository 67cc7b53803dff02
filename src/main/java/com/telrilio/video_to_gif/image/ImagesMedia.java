/*
 * Image grid page backed by the external Images table, showing every image, only GIF files or one
 * folder depending on the id passed to createInstance. initList sets up a cursor adapter that
 * starts empty and restarts the loader built by getCursorLoader. It also routes text filtering to
 * getNames, which applies the same id rules plus a title match. Tapping an image copies every row
 * of the adapter's cursor into a track list and opens ImagePagerActivity at the tapped position;
 * in selection mode, taps and long taps mark rows instead.
 */
package com.telrilio.video_to_gif.image;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.adapter.ImageCursorAdapter;
import com.telrilio.video_to_gif.model.Track;

import java.util.ArrayList;

public class ImagesMedia extends BaseImage {
    /**
     * The value is the hash of the name "ImagesMedia" and is computed once, so subclasses such as
     * ByAlbumImages use the same loader id.
     */
    protected static int LOADER_ID = ImagesMedia.class.getSimpleName().hashCode();

    protected boolean mIsFavorite;

    /**
     * 0 shows all images, 1 only GIF paths, and any other value the folder named mName; it stays 0
     * when no arguments are set.
     */
    private int mId;
    protected String mPlaylistName = "";
    private String mName;

    /**
     * playlistId and playlistName become mId and mName in onCreate; e.g. createInstance(1, name)
     * gives the GIF-only list.
     */
    public static ImagesMedia createInstance(int playlistId, String playlistName){
        ImagesMedia frag = new ImagesMedia();
        Bundle b = new Bundle();
        b.putInt("EXTRA_PLAYLIST_ID", playlistId);
        b.putString("EXTRA_PLAYLIST_NAME", playlistName);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        Bundle arg = getArguments();
        if (arg != null){
            mId = arg.getInt("EXTRA_PLAYLIST_ID");
            mName = arg.getString("EXTRA_PLAYLIST_NAME");
        }
    }


    @Override
    protected void initList() {
        String[] uiBindFrom = {
                Images.Media.TITLE
        };
        int[] uiBindTo = {
                R.id.title
        };

        // The adapter starts with no cursor; the loader started below supplies it.
        mAdapter = new ImageCursorAdapter(
                getActivity(),
                R.layout.row_images,
                null,
                uiBindFrom,
                uiBindTo,
                mIsFavorite,
                mPlaylistName
        );

        // Each filter text is turned into a fresh query by getNames; a null constraint is passed
        // through as null.
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            public Cursor runQuery(CharSequence constraint) {
                String partialItemName = null;

                if (constraint != null) {
                    partialItemName = constraint.toString();
                }
                return getNames(partialItemName);
            }
        });


        grid.setAdapter(mAdapter);
        grid.setTextFilterEnabled(true);
        // restartLoader runs on this page's LoaderManager, so it replaces any earlier loader
        // with the same id and goes with the page.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mAdapter.isSelectedMode()) {
                    mAdapter.setSelectedRowOnClick(view);
                } else {
                    // The returned cursor is the adapter's own; moveToFirst rewinds it so the loop
                    // copies every row, which keeps list order equal to grid order so that
                    // position indexes the tapped image.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    ArrayList<Track> list = new ArrayList<>();

                    if (cursor != null && cursor.moveToFirst()) {

                        do {

                            String fullpath = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                            String _id = cursor.getString(cursor.getColumnIndex(Images.Media._ID));
                            String mime = cursor.getString(cursor.getColumnIndex(Images.Media.MIME_TYPE));

                                Track track = new Track();
                                track.setId(_id);
                                track.setMime(mime);
                                track.setArtworkUrl(fullpath);

                            list.add(track);

                        } while (cursor.moveToNext());
                    }

                    // Each track carries only the id, MIME type and path, and the pager reads the
                    // path.
                    startActivity(new Intent(getActivity(), ImagePagerActivity.class).putParcelableArrayListExtra("EXTRA_PHOTOS", list).putExtra("EXTRA_POSITION", position));

                }

            }

        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false, so the long tap is not reported as consumed.
                mAdapter.setSelectedRowOnLongClick(view);
                return false;
            }
        });



    }


    /**
     * E.g. "cat" with mId 1 gives TITLE LIKE "%cat%" AND DATA LIKE "%.gif"; with mId 0 only the
     * title match applies.
     */
    Cursor getNames(String partialName) {


        String where = Images.Media.TITLE + " LIKE ?";
        String[] whereVal = {"%" + partialName + "%"};

        // The GIF id 1 keeps the search to GIF paths, as the loader does; any other non-zero id
        // filters it by folder name.
        if (mId == 1){
            where = Images.Media.TITLE + " LIKE ?"+" AND "+ Images.Media.DATA + " LIKE ?";
            whereVal = new String[]{"%" + partialName + "%", "%" + ".gif"};
        } else if (mId != 0){
            where = Images.Media.TITLE + " LIKE ?"+" AND "+ Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            whereVal = new String[]{"%" + partialName + "%", mName};

        }
        // Images whose title matches the filter, limited to the folder if one is set
        Cursor c = getActivity().getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                whereVal,
                getSortImages()
        );

        return c;
    }


    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {

        String selection = null;
        String[] selArg = null;

        // Id 1 lists only GIFs, any other non-zero id lists one folder
        if (mId == 1) {
            // "%.gif" matches any path that ends in .gif.
            selection = Images.Media.DATA + " LIKE ?";
            Log.i("getCursorLoader", selection);
            selArg = new String[]{"%" + ".gif"};
        } else if (mId != 0) {
            selection = Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            selArg = new String[]{mName};
        }
        // With a null selection and null arguments, as when mId is 0, every external image is
        // returned, sorted by getSortImages.
        return new CursorLoader(getActivity(), Images.Media.EXTERNAL_CONTENT_URI, null, selection, selArg, getSortImages());

    }



}
