/*
 * Serializable bag of web search options; every field is public and is read or written directly.
 */
package com.telrilio.video_to_gif.model;

import java.io.Serializable;

public class SearchInWebModel implements Serializable {

	public String id;
	public String query;
	public String filetype;

	
	public String exclude;
	public String site;
	
	public boolean isPhrase;
	public boolean isDefine;
	public int time;
	public boolean isWeather;
	public int type;
}
