/*
 * Extracts only the zip entries whose names start with a prefix, keeping each entry's relative
 * path under the target folder and overwriting files that already exist.
 */
package com.belnolia.HappyKTVM.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 从 zip（如安装包 apk）中解压选定的条目。
 */
public class MKZipUtils {

	/**
	 * 把 zipFile 中名字以 prefix 开头的条目按原路径解压到 folderPath 下，已存在的文件被覆盖。
	 * 例如 prefix "assets" 时 assets/Res/config.xml 解压为 folderPath/assets/Res/config.xml。
	 */
	public static void unZipSelectedFile(File zipFile, String folderPath, String prefix) throws ZipException,
			IOException {
		File root = new File(folderPath);
		root.mkdirs();
		// The trailing separator makes the inside-root test exact: with root /data/out, a path
		// such as /data/out2/x would otherwise pass the startsWith check.
		String rootPath = root.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			// One 64 KB buffer is reused for every entry.
			byte[] buf = new byte[64 * 1024];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!name.startsWith(prefix))
					continue;
				File out = new File(root, name);
				// 不解压到目标目录之外（条目名含 ".." 时）
				if (!out.getCanonicalPath().startsWith(rootPath))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created for each file because a zip need not contain separate
				// directory entries.
				out.getParentFile().mkdirs();
				InputStream is = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = is.read(buf)) > 0)
						os.write(buf, 0, n);
				} finally {
					is.close();
					os.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
