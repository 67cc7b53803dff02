/*
 * Binds MediaStore image rows into list items for a multi-select cursor list. Each bound row shows
 * the title and thumbnail, stores an (id, path) pair as the row tag for the parent class's
 * selection toggling, and restores the selected style from the parent's selected-id map. The
 * per-row menu button carries the image id and opens the image menu screen with the favorite flag
 * and playlist name given at construction. Files ending in .gif also get an extract control, which
 * opens the frame-taking screen unless GIF creation is running.
 */
package com.telrilio.video_to_gif.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.image.TakePicturesFromGifActivity;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.service.CreateGifService;
import com.telrilio.video_to_gif.submenu.MenuImageActivity;
import com.telrilio.video_to_gif.util.MyImageUtil;

import java.util.Locale;

public class ImageCursorAdapter extends MultiplySelectableCursorAdapter implements OnClickListener {

	protected LayoutInflater mInflater;
	private Activity mCtx;
	private int row;
	private MyImageUtil mMyImage;
	private MyApp mApp;

	@Override
	public void onClick(View v) {
        // The id comes from the button's tag, which bindView sets, so only bound buttons carry a
        // usable id.
        if (v.getId() == R.id.menuButton) {
            final String trackId = (String) v.getTag();
            mCtx.startActivity(new Intent(mCtx, MenuImageActivity.class)
                    .putExtra("EXTRA_TRACK", trackId)
                    .putExtra("EXTRA_IS_FAVORITE", mIsFromFavorite)
                    .putExtra("EXTRA_PLAYLIST_NAME", mPlaylistName));
        }
	}

	public ImageCursorAdapter(Activity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo, boolean isFromFavorite, String playlistName) {
		// The cursor argument is not passed up, so the parent starts with a null cursor and the
		// list shows no rows until a cursor is set on the adapter.
		super(context, row, MediaType.PHOTO, uiBindFrom, uiBindTo, 0, isFromFavorite, playlistName);
		this.row = row;
		mCtx = context;
		mApp = MyApp.getInstance();
		mInflater = LayoutInflater.from(context);
		mMyImage = MyApp.getInstance().getMyImageUtil();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The parent fills the from/to column mappings first; the lines below then set the title,
		// thumbnail and tags for this row.
		super.bindView(row, context, cursor);
		ImageButton menuToggleButton = (ImageButton) row
				.findViewById(R.id.menuButton);
		menuToggleButton.setImageResource(MyTheme.menu);
		TextView songText = (TextView) row.findViewById(R.id.title);
		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		ImageView menuExtract = (ImageView) row.findViewById(R.id.menuExtract);
		String id = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media._ID));
		final String file = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		String trackName = cursor.getString(cursor
				.getColumnIndex(MediaStore.MediaColumns.TITLE));
		songText.setText(trackName);
		menuToggleButton.setTag(id);
		menuToggleButton.setOnClickListener(this);
		mMyImage.displayImage(file, imageView);
		// setSelectedRowOnClick in the parent casts this tag to Pair<String, String> of (id,
		// path), so its shape must stay the same.
		row.setTag(Pair.create(id, file));

		// Views are reused across rows, so the style must be reset from mSelectedIds on every
		// bind, or a recycled row keeps the previous item's highlight.
		setSelected(id, row);
		
		// A fixed locale makes the check independent of device language, so "clip.GIF" matches as
		// well as "clip.gif".
		if (file.toLowerCase(Locale.US).endsWith(".gif")) {
			menuExtract.setVisibility(View.VISIBLE);
			menuExtract.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (CreateGifService.isRunning()) {
                        Toast.makeText(mCtx, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
                    } else {
                        mCtx.startActivity(
                                new Intent(mCtx, TakePicturesFromGifActivity.class)
                                        .putExtra("EXTRA_INDEX", file));
                    }
				}
			});
		} else {
			// A recycled view may come from an earlier GIF row, so the control must be hidden
			// explicitly here.
			menuExtract.setVisibility(View.GONE);
		}
	}

}
