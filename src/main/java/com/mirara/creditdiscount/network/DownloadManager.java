package com.mirara.creditdiscount.network;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads one image into one view through the shared ImageLoader that ImageLoaderApplication
 * configures. The image is always kept in the disk cache; flag says whether it is also kept in
 * the memory cache (false for the one-off pictures of a detail screen).
 */
public class DownloadManager {

	private String mUrl;
	private ImageView mImageView;
	private boolean mFlag;

	public DownloadManager(String url, ImageView view, boolean flag) {
		mUrl = url;
		mImageView = view;
		mFlag = flag;
	}

	public void downloadSingleImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(mFlag)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(mUrl, mImageView, options);
	}
}
