/*
 * Wraps Android external-storage calls as static helpers. A mount check gates the path, size and
 * save methods, so on unmounted storage they return null, an empty string, 0 or false without
 * touching the file system. Each save method resolves a target directory (typed public, custom
 * under the root, app-private files or app-private cache), opens a buffered stream on a file
 * there, writes and flushes, and reports true only when no exception was thrown. Loading and
 * removal take any path, skip the mount check, and return null or false when the file is absent.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * sd卡帮助类
 */
public class SDCardHelper {

	/**
	 * 判断SD卡是否被挂载
	 */
	public static boolean isSDCardMounted() {
		// Only the read-write mounted state passes, so read-only or removed storage gives false.
		return Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡的根目录
	 */
	public static String getSDCardBasePath() {
		if (isSDCardMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Callers must handle null here, while getPhotoPath returns an empty string in the same
		// case.
		return null;
	}

	/**
	 * 获取SD卡的图片存储目录
	 */
	public static String getPhotoPath() {
		String path = "";
		if (isSDCardMounted()) {
			// The path ends with a slash so a file name can be appended directly, and the
			// directory is not created here.
			path = Environment.getExternalStorageDirectory() + "/photo/";
		}
		return path;
	}

	/**
	 * 获取SD卡的完整空间大小，返回MB
	 */
	public static long getSDCardTotalSize() {
		if (isSDCardMounted()) {
			File file = new File(getSDCardBasePath());

			long blocks = file.getTotalSpace();
			// getTotalSpace returns bytes, and two integer divisions by 1024 truncate to whole
			// MiB, e.g. 1,610,612,999 bytes gives 1536.
			return blocks / 1024 / 1024;
		}
		return 0;
	}

	/**
	 * 获取SD卡的已用空间大小，返回MB
	 */
	public static long getSDCardAvailableSize() {
		if (isSDCardMounted()) {
			File file = new File(getSDCardBasePath());

			long blocks = 0;

			if (file != null) {
				// Total minus free bytes of the storage root gives the space in use, which is then
				// converted to MiB the same way as the total size.
				blocks = file.getTotalSpace() - file.getFreeSpace();
			}
			return blocks / 1024 / 1024;
		}
		return 0;
	}

	/**
	 * 获取SD卡的剩余空间大小 返回MB
	 */
	public static long getSDCardFreeSize() {
		if (isSDCardMounted()) {
			File file = new File(getSDCardBasePath());

			long blocks = 0;

			if (file != null) {
				// getFreeSpace counts all unallocated bytes, which can include space this app
				// cannot use.
				blocks = file.getFreeSpace();
			}
			return blocks / 1024 / 1024;
		}
		return 0;
	}

	/**
	 * 保存内容到SD卡的指定目录<br>
	 * type为Environment.DIRECTORY_xx<br>
	 * 公有
	 */
	public static boolean saveFileToSDCardPublicDir(byte[] data, String type,
			String fileName) {
		boolean iswrite = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			// Nothing here creates the typed public directory, so if it is missing the stream
			// constructor throws and the method returns false.
			File file = Environment.getExternalStoragePublicDirectory(type);

			try {
				// FileOutputStream without append mode truncates an existing file of the same
				// name.
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, fileName)));

				bos.write(data);
				bos.flush();
				// This is set only after write and flush succeed, and a later close failure does
				// not reset it.
				iswrite = true;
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
		}

		return iswrite;
	}

	/**
	 * 保存内容到SD卡的指定目录<br>
	 * 公有 *自定义Custom目录
	 */
	public static boolean saveFileToSDCardCustomDir(byte[] data,
			String dirName, String fileName) {
		boolean iswrite = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			File file = new File(getSDCardBasePath() + File.separator
					+ dirName);
			if (!file.exists()) {
				// mkdirs also creates missing parents. Its result is not checked, so a failure
				// shows up as an exception when the stream opens.
				file.mkdirs();
			}

			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, fileName)));

				bos.write(data, 0, data.length);
				bos.flush();
				iswrite = true;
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
		}

		return iswrite;
	}

	/**
	 * 保存内容到SD卡的指定目录<br>
	 * type为Environment.DIRECTORY_xx<br>
	 * 私有
	 */
	public static boolean saveFileToSDCardPrivateDir(byte[] data, String type,
			String fileName, Context context) {
		boolean iswrite = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;

			// This is the app-specific external files directory for the given type.
			File file = context.getExternalFilesDir(type);

			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, fileName)));

				bos.write(data, 0, data.length);
				bos.flush();
				iswrite = true;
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
		}

		return iswrite;
	}

	/**
	 * 保存内容到SD卡的指定目录<br>
	 * 私有cache
	 */
	public static boolean saveFileToSDCardPrivateCacheDir(byte[] data,
			String fileName, Context context) {
		boolean iswrite = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			File file = context.getExternalCacheDir();
			Log.i("SDCardHelper", "--->>" + file);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, fileName)));

				bos.write(data, 0, data.length);
				bos.flush();
				iswrite = true;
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
		}

		return iswrite;
	}

	/**
	 * 保存Bitmap类型图片到SD卡的指定cache目录<br>
	 * 私有cache
	 */
	public static boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bitmap,
			String fileName, Context context) {
		boolean iswrite = false;
		if (isSDCardMounted()) {
			BufferedOutputStream bos = null;
			File file = context.getExternalCacheDir();

			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, fileName)));

				// The extension test is a substring match on two spellings, e.g. "cover.png" or
				// "a.PNG.bak" pick PNG, while "b.Png" or "c.jpg" fall to JPEG.
				if (fileName != null
						&& (fileName.contains(".png") || fileName
								.contains(".PNG"))) {
					// Quality 90 is ignored by the lossless PNG encoder and only matters in the
					// JPEG branch.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				}

				bos.flush();
				iswrite = true;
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
		}

		return iswrite;
	}

	/**
	 * 加载SD卡内容
	 */
	public static byte[] loadFileFromSDCard(String filePath) {
		BufferedInputStream bis = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = null;
		File file = new File(filePath);
		// A missing file skips the read and returns null, while an existing empty file returns a
		// zero-length array.
		if (file.exists()) {
			try {
				bis = new BufferedInputStream(new FileInputStream(file));

				// The file is read in 8 KB chunks, and only the c bytes actually read are
				// appended, so a final partial chunk is copied exactly.
				byte[] buffer = new byte[8 * 1024];
				int c = 0;
				while ((c = bis.read(buffer)) != -1) {
					baos.write(buffer, 0, c);
					baos.flush();
				}

				// This is assigned only after the whole stream is read, so a read error leaves the
				// result null rather than partial.
				buf = baos.toByteArray();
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

		return buf;
	}

	/**
	 * 获取SDCard中我的的私有cache目录
	 */
	public static String getSDCardCachePath(Context context) {
		// Unlike the save helpers, this does no mount check before using the cache directory.
		return context.getExternalCacheDir().getAbsolutePath();
	}

	/**
	 * 获取SDCard中的私有目录
	 */
	public static String getSDCardFilePath(Context context, String type) {
		// The type picks the subdirectory of the app's external files directory, as in
		// saveFileToSDCardPrivateDir.
		return context.getExternalFilesDir(type).getAbsolutePath();
	}

	/**
	 * 删除SD卡指定文件
	 */
	public static boolean removeFileFromSDCard(String filePath) {
		boolean isremove = false;
		File file = new File(filePath);
		// A missing path returns false without attempting a delete.
		if (file.exists()) {
			try {
				// File.delete() signals failure by returning false rather than throwing, so its
				// result is what this method reports.
				isremove = file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isremove;
	}
}
