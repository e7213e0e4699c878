/*
 * Builds the path of the main expansion file for the given version, opens it as a zip and returns
 * a stream over the named entry.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads files out of the expansion files, zips named main.<version>.<package>.obb in the OBB
 * folder of shared storage, Android/obb/<package>.
 */
public class ExpansionDownloadService {

	/**
	 * Throws when the expansion file or the entry is missing.
	 */
	static public InputStream getFileFromMainExpansion(Context context, EngineActivity.XAPKFile xf, String filename) throws IOException {
		String packageName = context.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File obb = new File(dir, "main." + xf.mFileVersion + "." + packageName + ".obb");
		ZipFile zip = new ZipFile(obb);
		ZipEntry entry = zip.getEntry(filename);
		// Closing before the throw means a missing entry does not leave the zip open; a missing
		// expansion file already throws an IOException from the ZipFile constructor.
		if (entry == null) {
			zip.close();
			throw new FileNotFoundException(filename + " in " + obb);
		}
		return zip.getInputStream(entry);
	}
}
