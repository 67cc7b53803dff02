/*
 * Media categories; SqlLoader stores MUSIC.name() as each loaded track's type.
 */
package com.telrilio.video_to_gif.model;

public enum MediaType {
	MUSIC, VIDEO, PHOTO, FILES, ALL_TYPES
}
