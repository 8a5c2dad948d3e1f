package com.torvevo.pandapartner.download;

import android.os.Environment;
import android.os.StatFs;

/**
 * The external storage that downloads are saved to.
 */
public class SdCardHelp {

	/** Free space on external storage in MB; 0 when it is not mounted. */
	public static long getSDAvailableSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast comes before the multiply so the int block count cannot overflow. For example,
		// 1000000 blocks * 4096 bytes / 1048576 gives 3906 MB.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
	}

	/** External storage root, without a trailing slash. */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
