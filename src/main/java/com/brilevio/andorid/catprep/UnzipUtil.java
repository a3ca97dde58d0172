/*
 * Opens the archive by path and walks its entries in order. Each file is written under the
 * destination folder at the entry's own relative path. The archive is closed however the loop
 * ends.
 */
package com.brilevio.andorid.catprep;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a downloaded archive into a folder, writing the contents of every entry (folders
 * are created as they come). Its caller, Video_second_filter, has already refused any entry
 * that would land outside the folder.
 */
public class UnzipUtil {

	String _zipFile;
	String _location;

	public UnzipUtil(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;
	}

	public void unzip() throws IOException {
		File dir = new File(_location);
		ZipFile zipfile = new ZipFile(_zipFile);
		try {
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				// The full entry name is kept, so "a/b/c.png" lands in location/a/b/c.png.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Needed because an archive may list files without separate folder entries.
				target.getParentFile().mkdirs();
				InputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				Log.v("UnzipUtil", "extracted " + target);
			}
		} finally {
			// Files already written before a failing entry stay on disk.
			zipfile.close();
		}
	}
}
