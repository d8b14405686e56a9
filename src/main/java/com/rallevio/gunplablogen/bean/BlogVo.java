/*
 * Holds one blog entry in public fields, cleaning title, description and date as it is built, so
 * entries read back from the database take the same shape.
 */
package com.rallevio.gunplablogen.bean;

public class BlogVo {
	public String title;
	public String description;
	public String link;
	public String comment;
	public String author;
	public String pubDate;

	public BlogVo(String title, String description, String link, String comment, String author,
			String pubDate) {
		// Removes bold tags and turns the &#39; entity into an apostrophe; null becomes an empty
		// string.
		this.title = title != null ? title.replaceAll("<b>", "")
				.replaceAll("</b>", "").replaceAll("&#39;", "'") : "";
		this.description = description != null ? description.replaceAll("<b>", "")
				.replaceAll("</b>", "").replaceAll("&#39;", "'") : "";
		this.link = link;
		this.comment = comment;
		this.author = author;
		// Example: 201403151230 becomes 2014-03-15; an eight-character or dashed value stays as
		// given.
		this.pubDate = pubDate != null &&  pubDate.length() > 8 && pubDate.indexOf("-") < 0? pubDate.substring(0,4)+"-"+pubDate.substring(4,6)+"-"+pubDate.substring(6,8) : pubDate;
	}
}
