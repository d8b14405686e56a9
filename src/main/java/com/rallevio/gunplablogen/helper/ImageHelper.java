/*
 * Turns any exception from FlickrOpenApi.getImage, such as a failed fetch or decode, into a null
 * result.
 */
package com.rallevio.gunplablogen.helper;

import android.graphics.Bitmap;

public class ImageHelper {
	/**
	 * The image at this address, or null when it can't be fetched or decoded.
	 */
	public static Bitmap getImage(String imageUrlStr) {
		try {
			return FlickrOpenApi.getImage(imageUrlStr);
		} catch (Exception e) {
			return null;
		}
	}
}
