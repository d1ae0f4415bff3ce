package com.mirara.creditdiscount.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Must be the declared application class so that the shared ImageLoader is configured once, before
 * any screen uses it.
 */
public class ImageLoaderApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		Context mContext = getApplicationContext();
		
		// 50 * 1024 * 1024 = 52,428,800 bytes for the LRU memory cache. The disk cache lives in
		// the app cache directory with MD5-named files. LIFO serves the newest request first.
		// Timeouts are 5 s to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(7)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(50 * 1024 * 1024))
				.memoryCacheSize(50 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(mContext)))
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(mContext,5 * 1000,30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
}
