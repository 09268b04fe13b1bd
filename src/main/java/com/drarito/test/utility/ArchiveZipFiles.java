/*
 * Unpacks a zip file entry by entry into a folder, creating folders as it goes and copying each
 * file's bytes in 8 KB chunks. The target folder is kept in a static field that the next call
 * overwrites.
 */
package com.drarito.test.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveZipFiles {
	/** The folder the last zip was unpacked into. */
	public static File unzipDestination;

	public static void mUnpackZipFile(String zip, String destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			unzipDestination = new File(destDir);
			unzipDestination.mkdirs();
			byte[] buf = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(unzipDestination, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Entries can arrive without an entry for their folder, so the parent folders are
				// made before the file is opened.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					// Each output file is closed even when a read fails, and the zip stream is
					// closed in the outer finally.
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
