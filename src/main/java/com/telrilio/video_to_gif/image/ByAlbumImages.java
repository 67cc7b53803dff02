/*
 * Image grid limited to one MediaStore bucket. The bucket id passed to newInstance is stored in
 * the arguments, read back in onCreate, and then used both by the loader that fills the grid and
 * by the title search.
 */
package com.telrilio.video_to_gif.image;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images;

public class ByAlbumImages extends ImagesMedia{
    protected String arg_id;
    protected String arg_name;

    /**
     * The bucket id and name are stored under EXTRA_ARTIST_ID and EXTRA_ARTIST_NAME, the same keys
     * onCreate reads back.
     */
    public static ByAlbumImages newInstance(String id, String name){
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ARTIST_ID", id);
        bundle.putString("EXTRA_ARTIST_NAME", name);
        ByAlbumImages frag = new ByAlbumImages();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance.
        Bundle bundle = getArguments();
        arg_id = bundle.getString("EXTRA_ARTIST_ID");
        arg_name = bundle.getString("EXTRA_ARTIST_NAME");

    }


    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args){
        final String selection = Images.Media.BUCKET_ID + " = ?";
        final String[] selArg = new String[] { arg_id};
        return new CursorLoader(
                getActivity(),
                Images.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selArg,
                getSortImages()
        );
    }

    @Override
    Cursor getNames(String partialName) {

        // The title pattern is bound first and the bucket id second, matching the order of the two
        // ? marks; e.g. "cat" gives "%cat%" followed by the bucket id.
        final String[] selArg = new String[] { "%" + partialName + "%", arg_id };
        Cursor c = getActivity().getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                null,
                Images.Media.TITLE + " LIKE ?"+" AND "+Images.Media.BUCKET_ID + " = ?",
                selArg,
                getSortImages());
       return c;
    }




}
