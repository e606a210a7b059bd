package com.ibm.spss.instrumentation;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the pending events and the saved files. The files lie in the folder of the given name under
 * the temporary directory (java.io.tmpdir); each line of a file holds one event as a JSON array:
 * its time, its name and its values.
 */
public class SegmentFileHandler {

	private final SegmentCfgParser segmentCfgParser;
	private final ObjectMapper mapper = new ObjectMapper();
	private final List<SegmentData> pendingData = new ArrayList<SegmentData>();
	private String folderName;

	public SegmentFileHandler(SegmentCfgParser segmentCfgParser) {
		this.segmentCfgParser = segmentCfgParser;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public synchronized boolean addSegmentData(SegmentData segmentData) {
		if (segmentData == null) {
			return false;
		}
		return pendingData.add(segmentData);
	}

	/**
	 * Writes the pending events to the named file (appended if it exists) and clears them. The file
	 * is written even with no pending events.
	 *
	 * RETURN: false if there is no folder or the file could not be written
	 */
	public synchronized boolean createSegmentFile(String fileName) {
		File folder = getFolder();
		if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
			return false;
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), StandardCharsets.UTF_8)) {
			for (SegmentData segmentData : pendingData) {
				List<String> line = new ArrayList<String>();
				line.add(String.valueOf(segmentData.getTimestamp()));
				line.add(segmentData.getEvent());
				line.addAll(segmentData.getProperties().values());
				writer.write(mapper.writeValueAsString(line));
				writer.write('\n');
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		pendingData.clear();
		return true;
	}

	/**
	 * RETURN: the names of the saved files, oldest first
	 */
	public List<String> getFileList() {
		File folder = getFolder();
		String[] names = folder == null ? null : folder.list();
		if (names == null) {
			return new ArrayList<String>();
		}
		Arrays.sort(names);
		return new ArrayList<String>(Arrays.asList(names));
	}

	public List<SegmentData> readSegmentDataFromFile(String fileName) throws IOException {
		List<SegmentData> result = new ArrayList<SegmentData>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(getFolder(), fileName)), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()) {
					continue;
				}
				String[] fields = mapper.readValue(line, String[].class);
				SegmentData segmentData = SegmentUtils.readSegmentDataFromString(Arrays.copyOfRange(fields, 1, fields.length), segmentCfgParser);
				segmentData.setTimestamp(Long.parseLong(fields[0]));
				result.add(segmentData);
			}
		}
		return result;
	}

	public boolean deleteSegmentFile(String fileName) {
		return new File(getFolder(), fileName).delete();
	}

	private File getFolder() {
		if (folderName == null || folderName.isEmpty()) {
			return null;
		}
		return new File(System.getProperty("java.io.tmpdir"), folderName);
	}
}
