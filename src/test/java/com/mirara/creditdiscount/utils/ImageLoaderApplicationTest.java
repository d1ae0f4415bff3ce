package com.mirara.creditdiscount.utils;

import android.graphics.Bitmap;

import com.mirara.creditdiscount.TestSupport;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

/** The image caches that the application class sets up for every list and detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderApplicationTest {

	private static final String IMAGE = "http://127.0.0.1/img/";

	@Test
	public void cachesFollowTheirConfiguredLimits() throws Exception {
		// the disk keeps at most 100 files: one of 101 goes
		final DiskCache disk = ImageLoader.getInstance().getDiskCache();
		for (int i = 0; i <= 100; i++) {
			disk.save(IMAGE + i + ".png", new ByteArrayInputStream(new byte[] {1}), null);
		}
		TestSupport.waitUntil(() -> disk.getDirectory().list((dir, name) -> !name.startsWith("journal")).length <= 100);

		// memory takes 13 % of the heap, not a fixed 50 MB: a 54 MB image stays
		MemoryCache memory = ImageLoader.getInstance().getMemoryCache();
		Bitmap large = Bitmap.createBitmap(3700, 3700, Bitmap.Config.ARGB_8888);
		memory.put(IMAGE + "large.png", large);
		assertSame(large, memory.get(IMAGE + "large.png"));
	}
}
