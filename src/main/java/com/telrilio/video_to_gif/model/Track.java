/*
 * Holds ten nullable strings that describe one media item, and is Parcelable so a Track can travel
 * in an Intent or Bundle. writeToParcel and the Parcel constructor move the fields in one fixed
 * order, and the two lists must stay aligned. Adding, removing or reordering a field in one
 * without the other shifts every later value into the wrong field.
 */
package com.telrilio.video_to_gif.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media item passed between screens; for pictures and videos the stream url is the file path.
 */
public class Track implements Parcelable {

	private String id;
	private String name;
	private String type;
	private String mime;
	private String artworkUrl;
	private String streamUrl;
	private String albumId;
	private String albumName;
	private String artistName;
	private String duration;

	public Track() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, id first and duration last.
	 */
	protected Track(Parcel in) {
		id = in.readString();
		name = in.readString();
		type = in.readString();
		mime = in.readString();
		artworkUrl = in.readString();
		streamUrl = in.readString();
		albumId = in.readString();
		albumName = in.readString();
		artistName = in.readString();
		duration = in.readString();
	}

	/**
	 * Android finds this static field by its name to rebuild Tracks, single or in arrays, from a
	 * Parcel.
	 */
	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are set.
		return 0;
	}

	/**
	 * The flags are not used; every field is written as a string, null included.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(mime);
		dest.writeString(artworkUrl);
		dest.writeString(streamUrl);
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeString(artistName);
		dest.writeString(duration);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
