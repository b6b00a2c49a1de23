/*
 * Loads images at three levels: a memory LRU (80 entries by default), then a file in the cache
 * folder named by the MD5 of the URL plus ".jpg", then a network download into that same file.
 * loadImage answers at once for an empty URL or a memory hit. Otherwise it records one callback
 * per URL and starts a worker thread for each URL not already in flight. The worker posts LOAD_END
 * to the main handler, which caches any bitmap it carries and passes the result to the callback
 * recorded for that URL.
 */
package com.galvivex.wifiuser.async.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvivex.wifiuser.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ImageManager {

	private Context appContext;
	private File cacheFileDirs;

	/**
	 * Holds one callback per in-flight URL; an entry is removed when its result arrives, and that
	 * removal is what lets a later request for the same URL start a new load.
	 */
	private HashMap<String,ImageDownloaderCallback> mCallbackMap;
	private LRU<Bitmap> mBitmapMaps;

	private static final int LOAD_END = 1;

	public ImageManager(Context context, File cacheFilePath) {
		this(context , cacheFilePath, 80);
	}

	public ImageManager(Context context, File cacheFilePath , int maxCacheNumbers) {
		this.cacheFileDirs = cacheFilePath;
		appContext = context.getApplicationContext();
		this.mCallbackMap = new HashMap<String, ImageDownloaderCallback>();
		this.mBitmapMaps = new LRU<Bitmap>(maxCacheNumbers);
	}
	
	public boolean loadImage(final String imageUrl , final int itemId,
			ImageDownloaderCallback imageCallback) {
		// An empty URL is answered with a null bitmap right away, and no thread is started for it.
		if (TextUtils.isEmpty(imageUrl)) {
			if (imageCallback != null) {
				imageCallback.onImageLoaded(null, imageUrl, itemId);
			}
			return false;
		}
		// if we have the image bitmap
		Bitmap cacheBitmap = mBitmapMaps.getFromCache(imageUrl);
		if (cacheBitmap != null && imageCallback != null) {
			imageCallback.onImageLoaded(cacheBitmap, imageUrl, itemId);
			return true;
		}
		// A second request for a URL that is still loading replaces the stored callback, so the
		// earlier caller is never notified and no second thread is started.
		if (mCallbackMap.containsKey(imageUrl)) {// the image has doing the
													// job
			mCallbackMap.put(imageUrl, imageCallback);
			return false;
		} else {
			mCallbackMap.put(imageUrl, imageCallback);
			// if the image is not in memory , we may try to load it from cache
			// dirs
			DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask();
			// The same URL always hashes to the same file name, so a file downloaded earlier is
			// found again by tryLoadFromCache.
			downloadBitmapTask.init(mMainHandler, cacheFileDirs,
					Tools.getMD5Str(imageUrl) + ".jpg", imageUrl, itemId);
			new Thread(downloadBitmapTask).start();
		}
		// A false return means the result, if any, will arrive later through the callback.
		return false;
	}

	/**
	 * get the cache fils dirsectories
	 */
	public File getCacheFileDirs(){
		return cacheFileDirs;
	}
	
	public Bitmap getBitmap(String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		} 
		return mBitmapMaps.getFromCache(imageUrl);
	}
	
	/**
	 * Clears pending callbacks too, so loads already running still fill the memory cache on
	 * arrival but notify nobody.
	 */
	public void release(){
		mCallbackMap.clear();
		mBitmapMaps.clear();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this manager
	 * (TheApp.onCreate), so cache updates and callbacks run there.
	 */
	private final Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_END:
				Bundle bundle = msg.getData();
				String url = bundle.getString("imageUrl");
				int itemIndex = bundle.getInt("itemId" , 0);
				Bitmap mBitmap = (Bitmap) msg.obj;
				// A null bitmap is still delivered to the callback, and its map entry is removed
				// either way, so a failed URL is retried on the next loadImage.
				if (mBitmap != null) {
					mBitmapMaps.addToCache(url, mBitmap);
				}
				ImageDownloaderCallback callback = mCallbackMap
						.remove(url);
				if (callback != null) {
					callback.onImageLoaded(mBitmap, url , itemIndex);
				}
				break;
			}
		}
	};

	class DownloadBitmapTask implements Runnable {

		private File fileDirs;
		private String fileName;
		private Handler mHandler;
		private String url;
		private int itemId;

		public void init(Handler handler, File fileDirs, String fileName,
				String url, int itemId) {
			mHandler = handler;
			this.fileDirs = fileDirs;
			this.fileName = fileName;
			this.url = url;
			this.itemId = itemId;
		}

		@Override
		public void run() {
			// Lowers the worker's priority so that decoding and downloading compete less with the
			// UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Bitmap bitmap = null;
			Message msg = mHandler.obtainMessage(LOAD_END);
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", url);
			bundle.putInt("itemId", itemId);
			msg.setData(bundle);
			// first we will try to load file from cache dirs
			if (chackCacheDirs()) {
				bitmap = tryLoadFromCache(new File(fileDirs, fileName));
				if (bitmap != null) {
					msg.obj = bitmap;
					mHandler.sendMessage(msg);
					return;
				}
			}
			// if we have not in memory and not in cache dirs, then we will
			// download it
			boolean success = Tools.downloadFile(appContext, url, fileDirs,
					fileName);
			if (success) {
				File file = new File(fileDirs, fileName);
				bitmap = tryLoadFromCache(file);
			}
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}

	}

	// try to load image from cache path
	private Bitmap tryLoadFromCache(File file) {
		// Deletes the file whenever decoding throws or yields null, so the next request downloads
		// it again. On OutOfMemoryError it also empties the memory LRU before requesting garbage
		// collection.
		Bitmap mBitmap = null;
		if (file.exists()) {
			boolean success = false;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				mBitmap = BitmapFactory.decodeStream(fileInputStream);
				success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError er) {
				success = false;
				mBitmapMaps.clear();
				System.gc();
			} finally {
				if (success == false) {
					file.delete();
				}
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// decodeStream returns null for data it cannot decode; removing that file prevents the
			// same bad file from being read on every later request.
			if(mBitmap == null){
				file.delete();
			}
		}
		return mBitmap;
	}

	/**
	 * Returns true when the folder already exists or mkdirs manages to create it.
	 */
	private boolean chackCacheDirs() {
		if (!cacheFileDirs.exists()) {
			return cacheFileDirs.mkdirs();
		}
		return true;
	}
}
