package com.drarito.test.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileHandler {
	// The folders directly inside dir, by name; none where dir is missing
	public static List<File> getListFiles(File dir) {
		List<File> folders = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children)
				if (child.isDirectory())
					folders.add(child);
		}
		return folders;
	}
}
