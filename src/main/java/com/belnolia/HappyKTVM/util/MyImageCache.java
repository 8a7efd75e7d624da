/*
 * Two-level cache for Volley's ImageLoader: an in-memory LRU sized to an eighth of the heap, and
 * PNG files in the app's external cache folder. putBitmap stores the bitmap in memory at once and
 * queues a disk write on a pool of five threads. getBitmap checks memory first and, on a miss,
 * decodes the disk file if external storage is mounted. A bitmap read from disk is not put back
 * into memory. getInstance sets the static context that every disk step needs; while that context
 * is null, disk steps are skipped.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Volley image cache. Memory is keyed by the full URL, and disk files are named from the URL's
 * hash and its last 10 characters.
 */
public class MyImageCache implements ImageLoader.ImageCache {
	private static MyImageCache mMyImageCache = null;
	private static Context context = null;
	private LruCache<String, Bitmap> mLruCache = null;

	/**
	 * Disk writes from putBitmap run here, up to five at once; further writes wait in the pool's
	 * queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5); // 最多执行5个任务


	// 采用单例模式
	private MyImageCache() {
		// Example: a 256 MB heap gives a 32 MB budget, counted in bytes because sizeOf returns
		// bytes.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// 用最大内存的1/8来存储图片
		int cacheSize = maxMemory  / 8;

		mLruCache = new LruCache<String, Bitmap>(
				cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Row bytes times rows; a 100x100 ARGB_8888 bitmap counts 400 x 100 =
						// 40000.
						return value.getRowBytes() * value.getHeight();
					}
				};
	}

	/**
	 * 获取实例
	 */
	public static MyImageCache getInstance(Context con) {
		// The instance is built on the first call, but every call replaces the shared context,
		// including with null, which turns off disk access.
		if (mMyImageCache == null) {
			mMyImageCache = new MyImageCache();
		}
		context = con;

		return mMyImageCache;
	}

	/**
	 * 返回指定image 的bitmap
	 */
	@Override
	public Bitmap getBitmap(String url) {
		// 取url的hash加最后10个字符并把"/"换成"_"作为磁盘缓存的文件名
		String fileName = url;
		// For example, an URL ending "/ab/cd.png" becomes its hash in hex followed by "_ab_cd.png",
		// so the same file name in another folder gets a file of its own.
		if (url.length() > 10) {
			fileName = Integer.toHexString(url.hashCode()) + url.substring(url.length() - 10);
		}
		fileName = replaceSeparatorToUnderline(fileName);
		
		Bitmap bm = mLruCache.get(url);
		// A disk hit is not added to the LRU, so each later lookup for that URL decodes the file
		// again.
		if (isSDCardMounted() && bm == null) {
			if (context != null) {
				String filePath = getSDCardCachePath(context) + File.separator + fileName;
				bm = loadBitmapFromSDCard(filePath);
			}
		}
		
		return bm;
	}
	
	/**
	 * Uses the same naming rule as getBitmap; it returns an empty path when storage is not mounted
	 * or no context is set.
	 */
	public static String getCacheFilePath(String url) {
		String fileName = url;
		if (url.length() > 10) {
			fileName = Integer.toHexString(url.hashCode()) + url.substring(url.length() - 10);
		}
		fileName = replaceSeparatorToUnderline(fileName);
		String filePath = "";
		if (isSDCardMounted()) {
			if (context != null) {
				filePath = getSDCardCachePath(context) + File.separator + fileName;
			}
		}
		
		return filePath;
	}

	/**
	 * 添加 image和bitmap到 LruCache
	 */
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		String fileName = url;
		if (url.length() > 10) {
			fileName = Integer.toHexString(url.hashCode()) + url.substring(url.length() - 10);
		}
		fileName = replaceSeparatorToUnderline(fileName);
		// The memory entry is stored even without a context. Because the disk write runs later, a
		// lookup right after this call can miss the file, but the memory entry covers that case.
		if (context != null) {
			SaveThread saveThread = new SaveThread(bitmap,fileName);
			pool.execute(saveThread);
		}
		mLruCache.put(url, bitmap);
	}
	
    private static String replaceSeparatorToUnderline(String filename) {
    	String newname = filename.replace("/", "_");
    	return newname;
    }

	/**
	 * 删除磁盘缓存文件并清空 lru
	 */
	public void removeBitmap(String url) {
		// Nothing happens unless storage is mounted; evictAll then empties the whole memory cache,
		// not just this URL.
		if (isSDCardMounted()) {
			String fileName = url;
			if (url.length() > 10) {
				fileName = Integer.toHexString(url.hashCode()) + url.substring(url.length() - 10);
			}
			fileName = replaceSeparatorToUnderline(fileName);
			if (context != null) {
				// This is the same folder getSDCardCachePath uses, so it matches the file that
				// putBitmap wrote.
				File file = new File(context.getExternalCacheDir(), fileName);
				FileUtil.DeleteFile(file);
			}
			mLruCache.evictAll();
		}
	}
	private static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 线程，执行保存文件至磁盘中
	class SaveThread extends Thread {
		private Bitmap bitmap;
		private String fileName;

		public SaveThread(Bitmap bitmap, String fileName) {
			this.bitmap = bitmap;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// Runs on a pool thread and reads the static context when it runs, so a getInstance
			// call made in between decides which context is used.
			saveBitmapToSDCardPrivateCacheDir(bitmap, fileName, context);
		}
	}

	/**
	 * Returns true whenever storage is mounted, even if the write failed, because errors are only
	 * printed. The quality value has no effect, since PNG is lossless.
	 */
	public boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bitmap,
			String fileName, Context context) {
		BufferedOutputStream bos = null;
		if (isSDCardMounted()) {
			File dir = context.getExternalCacheDir();
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						dir, fileName)));
				if (fileName != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				}
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 外部存储路径下加载磁盘缓存
	 * @param filePath
	 * @return
	 */
	private Bitmap loadBitmapFromSDCard(String filePath) {
		byte[] data = loadFileFromSDCard(filePath);
		if (data != null) {
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bm != null) {
				return bm;
			}
		}

		return null;
	}
	
	/**
	 * 返回外部缓存目录的绝对路径
	 * @param context
	 * @return
	 */
	private static String getSDCardCachePath(Context context) {
		return context.getExternalCacheDir().getAbsolutePath();
	}

	/**
	 * Reads the whole file in 8 KB chunks and returns null when the file is missing or the read
	 * fails.
	 */
	private byte[] loadFileFromSDCard(String filePath) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		File file = new File(filePath);
		if (file.exists()) {
			byte[] buffer = new byte[8192];
			int len = 0;
			
			try {
				bis = new BufferedInputStream(new FileInputStream(file));
				while ((len = bis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
}
