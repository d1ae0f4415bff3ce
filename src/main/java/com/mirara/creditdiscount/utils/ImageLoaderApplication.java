package com.mirara.creditdiscount.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Must be the declared application class so that the shared ImageLoader is configured once, before
 * any screen uses it.
 */
public class ImageLoaderApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		Context mContext = getApplicationContext();
		
		// The builder makes both caches from the sizes given here: an LRU memory cache of 13 % of
		// the heap (the percentage replaces the 50 MB size) and an LRU disk cache of at most
		// 100 MB and 100 MD5-named files in the app cache directory. LIFO serves the newest
		// request first. Timeouts are 5 s to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(7)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(50 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(mContext,5 * 1000,30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
}
