/*
 * Mutable holder for the state of a multi-item selection, with plain getters and setters and no
 * validation.
 */
package com.telrilio.video_to_gif.model;

import java.util.HashMap;

public class MultiSelectInfo{
	private MediaType mMediaType;

	private String mPlaylistName;
	private boolean mIsFavorite;

	/**
	 * This field is not initialised, so the base getter returns null until it is set; the folder
	 * subclass overrides that getter.
	 */
	private HashMap<String, String> mSelectedIds;

	private boolean isFolder;

	public String getmPlaylistName() {
		return mPlaylistName;
	}

	public void setmPlaylistName(String mPlaylistName) {
		this.mPlaylistName = mPlaylistName;
	}

	public boolean ismIsFavorite() {
		return mIsFavorite;
	}

	public void setmIsFavorite(boolean mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}

	public HashMap<String, String> getmSelectedIds() {
		return mSelectedIds;
	}

	public void setmSelectedIds(HashMap<String, String> mSelectedIds) {
		this.mSelectedIds = mSelectedIds;
	}

	public MediaType getmMediaType() {
		return mMediaType;
	}

	public void setmMediaType(MediaType mMediaType) {
		this.mMediaType = mMediaType;
	}

	@Override
	public String toString() {
		// Calls methods on both the media type and getmSelectedIds(), so both must be non-null
		// first. MultiSelectInfoFolder's getter always returns a map.
		return "MultiSelectInfo [mMediaType=" + mMediaType.name() + "mPlaylistName=" + mPlaylistName + ", mIsFavorite=" + mIsFavorite + ", mSelectedIds=" + getmSelectedIds().toString() + "]";
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

}
