package com.telrilio.video_to_gif.model;

/**
 * One album entry of a type spinner: its name and the number of items in it.
 */
public class AlbumsModel {
	public String name;
	/**
	 * Number of items in this album.
	 */
	public int count;
}
