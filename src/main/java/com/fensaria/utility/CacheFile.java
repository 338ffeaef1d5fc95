package com.fensaria.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The image cache folder: data/IgsGames on the external storage, or the cache dir without one.
 */
public class CacheFile {
	private static File m_cacheDir = null;

	public static void ImageManager(Context context) {
		// MEDIA_MOUNTED means mounted with read and write access; any other state falls back to
		// the app's cache dir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			m_cacheDir = new File(Environment.getExternalStorageDirectory(), "data/IgsGames");
		}
		else {
			m_cacheDir = context.getCacheDir();
		}
	}
}
