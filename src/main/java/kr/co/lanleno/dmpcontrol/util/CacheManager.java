package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Maps a download URL to a file in the application's cache folder. The file name is the MD5 of
 * the URL, so the same URL always maps to the same file.
 */
public class CacheManager {
	private static CacheManager sInstance;
	private final File mCacheDir;

	private CacheManager(Context context) {
		mCacheDir = new File(context.getCacheDir(), "lanleno");
		mCacheDir.mkdirs();
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (sInstance == null || !sInstance.mCacheDir.isDirectory()) {
			sInstance = new CacheManager(context);
		}
		return sInstance;
	}

	public String getUri(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest))).getAbsolutePath();
		} catch (Exception e) {
			return new File(mCacheDir, Integer.toHexString(url.hashCode())).getAbsolutePath();
		}
	}

	public boolean isExist(String url) {
		File file = new File(getUri(url));
		return file.isFile() && file.length() > 0;
	}
}
