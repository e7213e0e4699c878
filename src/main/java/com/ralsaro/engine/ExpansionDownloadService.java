package com.ralsaro.engine;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads files out of the expansion files, zips named main.<version>.<package>.obb in the OBB
 * folder.
 */
public class ExpansionDownloadService {

	/**
	 * Throws when the expansion file or the entry is missing.
	 */
	static public InputStream getFileFromMainExpansion(Context context, EngineActivity.XAPKFile xf, String filename) throws IOException {
		File obb = new File(context.getObbDir(), "main." + xf.mFileVersion + "." + context.getPackageName() + ".obb");
		ZipFile zip = new ZipFile(obb);
		ZipEntry entry = zip.getEntry(filename);
		if (entry == null) {
			zip.close();
			throw new FileNotFoundException(filename + " in " + obb);
		}
		return zip.getInputStream(entry);
	}
}
