/*
 * Holds one saved YouTube video's fields exactly as passed, with no cleanup; duration is kept as
 * an int to match the INTEGER column it is stored in.
 */
package com.rallevio.gunplablogen.bean;

public class YouTubeVo {
	public String id;
	public String title;
	public String content;
	public String link;
	public String name;
	public String thumbnailUrl;
	public int duration;

	public YouTubeVo(String id, String title, String content, String link,
			String name, String thumbnailUrl, int duration) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.link = link;
		this.name = name;
		this.thumbnailUrl = thumbnailUrl;
		this.duration = duration;
	}

}
