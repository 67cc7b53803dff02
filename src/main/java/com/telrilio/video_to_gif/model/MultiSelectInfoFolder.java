/*
 * Builds selection state from folders, and each folder contributes its own id map.
 */
package com.telrilio.video_to_gif.model;

import java.util.HashMap;

public class MultiSelectInfoFolder extends MultiSelectInfo {
	/**
	 * This field hides the parent's field of the same name. setmSelectedIds still writes the
	 * parent's field, which the overridden getter ignores.
	 */
	private HashMap<String, FolderModel> mSelectedIds;

	public HashMap<String, FolderModel> getmSelectedFolders() {
		if (mSelectedIds == null) {
			mSelectedIds = new HashMap<String, FolderModel>();
		}
		return mSelectedIds;
	}

	public void setmSelectedFolders(HashMap<String, FolderModel> mSelectedIds) {
		this.mSelectedIds = mSelectedIds;
	}

	@Override
	public HashMap<String, String> getmSelectedIds() {
		// The map is rebuilt on each call, and on a duplicate key the value from whichever folder
		// is visited later wins.
		HashMap<String, String> result = new HashMap<>();

		HashMap<String, FolderModel> folders = getmSelectedFolders();
		for (FolderModel fm : folders.values()) {
			HashMap<String, String> map = fm.getMap();
			result.putAll(map);
		}

		return result;
	}
}
