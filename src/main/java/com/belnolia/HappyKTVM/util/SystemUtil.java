/*
 * Reports the usable space on a path's partition in KB; for example, 1048576 bytes gives 1024.
 */
package com.belnolia.HappyKTVM.util;

import java.io.File;

public class SystemUtil {

	/** path 所在分区的可用空间，单位 KB；路径不存在时为 0 */
	public static long getAvailSpace(String path) {
		return new File(path).getUsableSpace() / 1024;
	}
}
