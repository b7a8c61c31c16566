package com.dalvito.android.cfgmgr.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource (the bundled configuration) as UTF-8 text.
 */
public class FileReader {

	public String readFileAsString(Resources resources, int resId) throws IOException {
		// An unknown id (0 when the raw file is missing) throws Resources.NotFoundException.
		try (InputStream in = resources.openRawResource(resId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		}
	}
}
