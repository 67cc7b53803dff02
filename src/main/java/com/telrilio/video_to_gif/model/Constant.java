/*
 * Holds shared string keys, action names, MIME types, request codes and folder names, plus the
 * Pages enum. Every field is a compile-time constant, so its value is inlined into the code that
 * uses it. SqlLoader sends ACTION_UPDATE_MAIN_GENRES after its genre scan.
 */
package com.telrilio.video_to_gif.model;

public class Constant {

	/**
	 * Each value repeats its constant's name. Changing a value changes the key, and anything keyed
	 * under the old text is no longer found.
	 */
	public static final String PREF_PNG_SECONDS = "PREF_PNG_SECONDS";

	public static final String PREF_GIF_WIDTH = "PREF_GIF_WIDTH";
	public static final String PREF_GIF_HEIGTH = "PREF_GIF_HEIGTH";
	public static final String PREF_GIF_SECONDS = "PREF_GIF_SECONDS";

	/**
	 * Each value equals its constant's name, spelling included, so code reading these keys must
	 * use the constants rather than retyped literals.
	 */
	public static final String EXTRA_GIF_FPS = "EXTRA_GIF_FPS";
	public static final String EXTRA_GIF_WIDTH = "EXTRA_GIF_WIDTH";
	public static final String EXTRA_GIF_HEIGTH = "EXTRA_GIF_HEIGTH";
	public static final String EXTRA_GIF_IS_RESIZE = "EXTRA_GIF_IS_RESIZE";
	public static final String EXTRA_GIF_LIST_FRAMES = "EXTRA_GIF_LIST_FRAMES";
	public static final String EXTRA_GIF_TOTAL_FRAMES = "EXTRA_GIF_TOTAL_FRAMES";
	public static final String EXTRA_GIF_PATH = "EXTRA_GIF_PATH";
	public static final String EXTRA_GIF_TITLE = "EXTRA_GIF_TITLE";
	
	/**
	 * These paired keys follow the same pattern, with the value equal to the constant's name.
	 */
	public static final String EXTRA_GIF_MIN = "EXTRA_GIF_MIN";
	public static final String EXTRA_GIF_MAX = "EXTRA_GIF_MAX";
	
	
	//All Broadcasts
	public static final String ACTION_PLAY = "com.telrilio.mymediapro.player.play";
	/**
	 * The player actions share the com.telrilio.mymediapro.player prefix, which keeps them
	 * distinct from bare names such as ACTION_UPDATE_PLAYING_ROW.
	 */
	public static final String ACTION_PAUSE = "com.telrilio.mymediapro.player.pause";
	public static final String ACTION_STOP = "com.telrilio.mymediapro.player.stop";
	public static final String ACTION_PREV = "com.telrilio.mymediapro.player.prev";
	public static final String ACTION_NEXT = "com.telrilio.mymediapro.player.next";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.telrilio.mymediapro.player.toggle_play";
	public static final String ACTION_SKIP_TO = "com.telrilio.mymediapro.player.skip_to";
	public static final String ACTION_REPEAT = "com.telrilio.mymediapro.player.repeat";
	public static final String ACTION_SHUFFLE = "com.telrilio.mymediapro.player.shuffle";
	/**
	 * These two end in upper-case words while the actions above end in lower-case ones; the full
	 * text must match exactly wherever it is compared.
	 */
	public static final String ACTION_CLOSE_NOTIFICATION = "com.telrilio.mymediapro.player.CLOSE_NOTIFICATION";
	public static final String ACTION_NEXT_SONG_AUTOPLAY = "com.telrilio.mymediapro.player.NEXT_SONG_AUTOPLAY";

	public static final String ACTION_UPDATE_PLAYING_ROW = "ACTION_UPDATE_PLAYING_ROW";
	/**
	 * Naming is mixed: some actions carry the com.telrilio.mymediapro prefix and others are bare.
	 * What must match is the full string, not the constant's name.
	 */
	public static final String ACTION_UPDATE_FOLDERS = "com.telrilio.mymediapro.ACTION_UPDATE_FOLDERS";
	public static final String ACTION_UPDATE_MAIN_FOLDERS = "ACTION_UPDATE_MAIN_FOLDERS";
	public static final String ACTION_UPDATE_MAIN_FAVORITE = "ACTION_UPDATE_MAIN_FAVORITE";
	/**
	 * SqlLoader.getGenresMap sends this as a broadcast action once the genre scan completes. The
	 * bare text carries no package prefix, so any broadcast using the same text matches the same
	 * intent filters.
	 */
	public static final String ACTION_UPDATE_MAIN_GENRES = "ACTION_UPDATE_MAIN_GENRES";
	public static final String ACTION_UPDATE_AFTER_SCAN = "ACTION_UPDATE_AFTER_SCAN";
	public static final String ACTION_MAIN_FOLDERS = "com.telrilio.mymediapro.ACTION_MAIN_FOLDERS";
	

	public static final String ACTION_BASE_FOLDERS = "com.telrilio.mymediapro.ACTION_BASE_FOLDERS";
	public static final String ACTION_SWITCH_TABS = "com.telrilio.mymediapro.ACTION_SWITCH_TABS";
	public static final String ACTION_UPDATE_PLAYER_BAR = "ACTION_UPDATE_PLAYER_BAR";


	
	
	//All Extras
	public static final String EXTRA_ACTION = "com.telrilio.mymediapro.EXTRA_ACTION";
	/**
	 * A few keys carry the com.telrilio.mymediapro prefix, and the rest are bare names.
	 */
	public static final String EXTRA_PERCENT = "com.telrilio.mymediapro.EXTRA_PERCENT";

	public static final String EXTRA_INDEX = "EXTRA_INDEX";
	public static final String EXTRA_MUSIC_TYPE = "EXTRA_MUSIC_TYPE";

	public static final String EXTRA_GENRE_ID = "EXTRA_GENRE_ID";
	public static final String EXTRA_GENRE = "EXTRA_GENRE";
	public static final String EXTRA_ALBUM_TITLE = "EXTRA_ALBUM_TITLE";
	public static final String EXTRA_ARTIST_ID = "EXTRA_ARTIST_ID";
	public static final String EXTRA_ARTIST_NAME = "EXTRA_ARTIST_NAME";
	public static final String EXTRA_PARAM = "EXTRA_PARAM";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String EXTRA_SIZE = "com.telrilio.mymediapro.EXTRA_SIZE";
	/**
	 * The value ends in a space, so both sides must go through this constant; a typed literal
	 * without the space names a different key.
	 */
	public static final String EXTRA_QUERY = "EXTRA_QUERY ";
	public static final String EXTRA_NAME = "com.telrilio.mymediapro.EXTRA_NAME";
	
	public static final String EXTRA_POSITION = "EXTRA_POSITION";

	public static final String EXTRA_PLAYLIST_ID = "EXTRA_PLAYLIST_ID";
	public static final String EXTRA_PLAYLIST_NAME = "EXTRA_PLAYLIST_NAME";
	public static final String EXTRA_IS_FAVORITE = "EXTRA_IS_FAVORITE";

	public static final String EXTRA_TRACK = "EXTRA_TRACK";
	public static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
	public static final String EXTRA_PHOTOS_ID = "EXTRA_PHOTOS_ID";
	public static final String EXTRA_VIDEOS = "EXTRA_VIDEOS";
	public static final String EXTRA_BOOKS_LIST = "EXTRA_BOOKS_LIST";
	public static final String EXTRA_TRACK_IMAGE = "EXTRA_TRACK_IMAGE";
	public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";

	public static final String EXTRA_IS_FILES = "EXTRA_IS_FILES";

	

	/**
	 * The _INT and _STRING pairs below give each setting two distinct keys that follow the same
	 * value-equals-name pattern.
	 */
	public static final String SPINNER_POSITION_TYPE = "SPINNER_POSITION_TYPE";
	public static final String SPINNER_POSITION_TYPE_MUSIC = "SPINNER_POSITION_TYPE_MUSIC";
	public static final String SPINNER_POSITION_TYPE_VIDEO = "SPINNER_POSITION_TYPE_VIDEO";
	
	public static final String SPINNER_POSITION_TYPE_IMAGE_INT = "SPINNER_POSITION_TYPE_IMAGE_INT";
	public static final String SPINNER_POSITION_TYPE_IMAGE_STRING = "SPINNER_POSITION_TYPE_IMAGE_STRING";
	public static final String SPINNER_POSITION_TYPE_VIDEO_INT = "SPINNER_POSITION_TYPE_VIDEO_INT";
	public static final String SPINNER_POSITION_TYPE_VIDEO_STRING = "SPINNER_POSITION_TYPE_VIDEO_STRING";
	
	public static final String SPINNER_POSITION_TYPE_FOLDER_INT = "SPINNER_POSITION_TYPE_FOLDER_INT";
	public static final String SPINNER_POSITION_TYPE_FOLDER_STRING = "SPINNER_POSITION_TYPE_FOLDER_STRING";
	public static final String SPINNER_POSITION_TYPE_FOLDERS_INT = "SPINNER_POSITION_TYPE_FOLDERS_INT";

	public static final String SPINNER_POSITION_TYPE_FAVORITE_INT = "SPINNER_POSITION_TYPE_FAVORITE_INT";
	public static final String SPINNER_POSITION_FILE_TYPE = "SPINNER_POSITION_FILE_TYPE";
	public static final String SPINNER_POSITION_BOOK = "SPINNER_POSITION_BOOK";
	public static final String SPINNER_POSITION_SEARCH = "SPINNER_POSITION_SEARCH";
	public static final String SPINNER_MAX_RESULT = "SPINNER_MAX_RESULT";
	public static final String SPINNER_POSITION_WEB_SEARCH = "SPINNER_POSITION_WEB_SEARCH";
	public static final String SPINNER_POSITION_WEB_SEARCH_TIME = "SPINNER_POSITION_WEB_SEARCH_TIME";

	public static final String SPINNER_POSITION_FOLDERS = "SPINNER_POSITION_FOLDERS";
	public static final String SPINNER_POSITION_FAVORITE = "SPINNER_POSITION_FAVORITE";

	public static final String SPINNER_POSITION_TYPE_FILES_INT = "SPINNER_POSITION_TYPE_FILES_INT";
	public static final String SPINNER_POSITION_TYPE_FILES_STRING = "SPINNER_POSITION_TYPE_FILES_STRING";

	public static final String SELECTED_PAGE = "SELECTED_PAGE";
	public static final String SEARCH_LAST_QUERY = "SEARCH_LAST_QUERY";

	public static final String CHECKBOX_FILENAME = "CHECKBOX_FILENAME";
	/**
	 * Unlike its neighbours, this value is lower-case and differs from the constant's name.
	 */
	public static final String SEARCH_TYPE = "search_type";

	/**
	 * These are the standard MIME type strings for plain text, PDF, .doc, HTML and EPUB.
	 */
	public static final String MIME_TYPE_TEXT = "text/plain";
	public static final String MIME_TYPE_PDF = "application/pdf";
	public static final String MIME_TYPE_DOC = "application/msword";
	public static final String MIME_TYPE_HTML = "text/html";
	public static final String MIME_TYPE_EPUB = "application/epub+zip";

	/**
	 * The codes are spaced ten apart, and they must stay distinct so that each code can be told
	 * apart from the others.
	 */
	public static final int REQUEST_SEARCH = 10;
	public static final int REQUEST_VOICE_SEARCH = 20;
	public static final int REQUEST_ACTION_FAVORITE = 30;
	public static final int REQUEST_MOVE_TO_PLAYLIST = 40;

	
	/**
	 * Continues the step-of-ten sequence at 50.
	 */
	public static final int REQUEST_CHOOSE_CONTACT = 50;

	

	
	/**
	 * These folder names include spaces and contain no path separators.
	 */
	public static final String FOLDER_MAIN = "My Media Files Pro";
	public static final String FOLDER_SHARED_ZIP = "Share Zip";
	public static final String FOLDER_FOR_TEXT = "All Text From Files";
	public static final String FOLDER_IMAGE_FROM_GIF = "All Images From GIF";
	public static final String FOLDER_TXT_FROM_PDF = "Txt From Pdf";
	public static final String FOLDER_IMAGE_FROM_VIDEO = "All Images From Video";
	public static final String FOLDER_IMAGE_FROM_VIDEO_GIF = "All Images GIF From Video";
	
	
	
	



	/**
	 * The declaration order fixes each constant's ordinal, so inserting or reordering values
	 * changes any ordinal that is stored or compared.
	 */
	public enum Pages {
		MEDIA_ARTIST, MEDIA_ALBUM, MEDIA_GENRE, FAVORITE, FAVORITE_ALL, SEARCH_MEDIA, IMAGES_ALBUM, FOLDER_MUSIC, FOLDER_VIDEO, FOLDER_IMAGE, FOLDER_DOCUMENT, FOLDER_ALL
	}

	


}
