/*
 * Holds one saved Flickr photo's farm, server, id, secret and image URL exactly as passed, with no
 * cleanup.
 */
package com.rallevio.gunplablogen.bean;

public class FlickrVo {
	public String farm;
	public String server;
	public String id;
	public String secret;

	public String imageUrl;

	public FlickrVo(String farm, String server, String id, String secret,String imageUrl) {
		this.farm = farm;
		this.server = server;
		this.id = id;
		this.secret = secret;
		this.imageUrl = imageUrl;
	}
}
