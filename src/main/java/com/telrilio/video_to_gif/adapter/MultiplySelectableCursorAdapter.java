/*
 * Base class for MediaStore cursor lists that support multi-selection. State lives in two fields
 * shared with subclasses: a selection-mode flag and a map from row id to file path. A long click
 * enters selection mode and asks the current main fragment to show its sub menu. Later clicks
 * toggle rows by reading the (id, path) tag that subclasses set in bindView, and subclasses call
 * setSelected(id, view) while binding so reused views match the map. getSelectedInfo hands out a
 * snapshot of the selection, and clearSelection leaves the mode and rebinds the rows.
 */
package com.telrilio.video_to_gif.adapter;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SimpleCursorAdapter;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.base.MainBase;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.MultiSelectInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiplySelectableCursorAdapter extends SimpleCursorAdapter
        implements OnClickListener {

    public static final String ACTION_SHOW_MULTIPLY_BAR = "ACTION_SHOW_MULTIPLY_BAR";
    protected static final String TAG = "MultiplySelectableCursorAdapter";

    /**
     * setSelectedRowOnLongClick casts this to BaseActivity, so the adapter must be built with such
     * an activity.
     */
    protected Context ctx;

    /**
     * Needed resource
     */
    protected int mWhiteColor;
    protected int mBlueColor;
    protected int mSelectedRowResource = R.color.blue_opacity;
    protected int mUnSelectedRowResource = R.drawable.selector_row;

    /**
     * Keyed by the MediaStore _ID string and valued by the file path; a second click on the same
     * id removes it instead of adding it again.
     */
    protected HashMap<String, String> mSelectedIds;
    protected AtomicBoolean isSelectedMode;

    protected boolean mIsFromFavorite;
    protected String mPlaylistName;
    private MediaType mMediaType;

    public MultiplySelectableCursorAdapter(Context context, int layout,
                                           MediaType mediaType, String[] from, int[] to, int flags, boolean isFromFavorite, String playlistName) {
        // No cursor is given here; rows appear only after a cursor is set on the adapter.
        super(context, layout, null, from, to, flags);
        mSelectedIds = new HashMap<String, String>();
        isSelectedMode = new AtomicBoolean(false);
        ctx = context;
        mMediaType = mediaType;
        mIsFromFavorite = isFromFavorite;
        mPlaylistName = playlistName;
        // Colors are resolved once here and reused on every bind.
        mWhiteColor = context.getResources().getColor(R.color.white);
        mBlueColor = context.getResources().getColor(R.color.blue_light);
    }


    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        if (v.getId() == R.id.menuButton) {
            String trackId = (String) v.getTag();
        }
    }

    /**
     * Check status if it is a selected mode or not
     */
    public boolean isSelectedMode() {
        return isSelectedMode.get();
    }

    /**
     * Enters selection mode, resets the row background and shows the
     * sub menu of the current main fragment
     */
    public void setSelectedRowOnLongClick(View view) {
        isSelectedMode.set(true);
        view.setBackgroundColor(mWhiteColor);
        // Only a MainBase fragment in the R.id.main container gets its sub menu shown; for any
        // other fragment, selection mode is still switched on.
        Fragment frag = ((BaseActivity) ctx).getFragmentManager().findFragmentById(R.id.main);
        if (frag instanceof MainBase) {
            ((MainBase) frag).showSubMenu();
        }
    }

    /**
     * Applies the selected or unselected style depending on whether the id
     * is selected
     */
    protected void setSelected(String id, View view) {
        // Called on each bind, so a reused view always takes the look of the id it now shows.
        if (mSelectedIds.containsKey(id)) {
            setSelected(view);
        } else {
            setUnSelected(view);
        }
    }

    /**
     * Create selected color
     */
    protected void setSelected(View view) {
        // Selected rows get 5-pixel padding and the blue background; setUnSelected sets the
        // padding back to 0 with white.
        view.setPadding(5, 5, 5, 5);
        view.setBackgroundColor(mBlueColor);
    }

    protected void setUnSelected(View view) {
        view.setPadding(0, 0, 0, 0);
        view.setBackgroundColor(mWhiteColor);
    }

    /**
     * Toggles the selection of the row and changes its background
     */
    public void setSelectedRowOnClick(View view) {
        // The tag must be the (id, path) Pair set in bindView. For example, clicking row "42"
        // twice first stores "42" with its path, then removes it.
        Pair<String, String> value = (Pair<String, String>) view.getTag();
        String id = value.first;
        String path = value.second;
        if (mSelectedIds.containsKey(id)) {
            mSelectedIds.remove(id);
            setUnSelected(view);
        } else {
            mSelectedIds.put(id, path);
            setSelected(view);
        }
    }

    /**
     * Clear selected rows
     */
    public void clearSelection() {
        isSelectedMode.set(false);
        mSelectedIds.clear();
        // Rebinding runs setSelected(id, view) on every row against the now empty map, so all rows
        // are painted unselected.
        notifyDataSetChanged();
    }

    public MultiSelectInfo getSelectedInfo() {
        MultiSelectInfo info = new MultiSelectInfo();
        // The map is copied, so later toggles do not change info already handed out.
        info.setmSelectedIds(new HashMap<String, String>(mSelectedIds));
        info.setmIsFavorite(mIsFromFavorite);
        info.setmPlaylistName(mPlaylistName);
        info.setmMediaType(mMediaType);
        return info;
    }

}
