/*
 * Receives a decoded bitmap, or null, together with the requested URL and item id.
 */
package com.galvivex.wifiuser.async.loadimage;

import android.graphics.Bitmap;

public interface ImageDownloaderCallback {
	public void onImageLoaded(Bitmap mBitmap, String imageUrl, int itemId);
}
