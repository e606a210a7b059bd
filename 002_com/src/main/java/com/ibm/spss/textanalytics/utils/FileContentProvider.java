package com.ibm.spss.textanalytics.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FileContentProvider {

	/**
	 * The lines of a UTF-8 text file, or null when the file is missing or cannot be read.
	 */
	public static List<String> getFileAsList(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		try {
			return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
