package net.mibetix.pos.update.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Utils {

	/** Deletes a file or a directory with all it holds; a missing one is no error. */
	public static boolean del(File f) {
		return FileUtils.deleteQuietly(f);
	}

	/** Copies the directory with all it holds into dst, which is created if missing. */
	public static void copyDirectory(File src, File dst) throws IOException {
		FileUtils.copyDirectory(src, dst);
	}

	/** Copies the file to dst, overwriting it. */
	public static void copyFile(File src, File dst) throws IOException {
		FileUtils.copyFile(src, dst);
	}
}
