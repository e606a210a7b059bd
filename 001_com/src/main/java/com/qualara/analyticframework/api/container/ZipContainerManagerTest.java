/*
 * Tests a zip container manager end to end: one test creates a container at a fixed relative path,
 * another writes two XML entries with module metadata, and the read tests reopen the same path and
 * check contents and metadata. Entries come from entryData, which Initialize rebuilds before each
 * test. validateWritableContainer calls validateReadContainer once every entry is present, so
 * reading is also checked during writing. Content is compared three ways: as text, as a byte copy,
 * and byte by byte between two fresh streams.
 */
package com.qualara.analyticframework.api.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.utilities.Tuple2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * This class contains tests for the zip container manager
 */
public class ZipContainerManagerTest {

	/**
	 * Stores the data elements added to containers
	 */
	protected class EntryData {

		private String name;
		/**
		 * Text fragments that make up the entry body; getValue joins them with no separator.
		 */
		private String[] data;

		public EntryData(String name, String[] data) {
			this.name = name;
			this.data = data;
		}

		public String getName() {
			return name;
		}

		public String[] getData() {
			return data;
		}

		/**
		 * For data1 this gives "<tpml><content>data</content></tpml>", the exact text written to
		 * the container and expected back from it.
		 */
		public String getValue() {
			StringBuilder builder = new StringBuilder();
			for (String s : data) {
				builder.append(s);
			}
			return builder.toString();
		}
	}

	private EntryData[] entryData;
	/**
	 * Relative path, so it resolves against the working directory; the zip itself is expected at
	 * this path plus ".zip".
	 */
	private static final String CONTAINER_LOCATION = "temp/zipContainer";

	@Before
	public void Initialize() {
		// Test Data
		EntryData data1 = new EntryData("module1/p1", new String[] { "<tpml>",
				"<content>data</content>", "</tpml>" });
		EntryData data2 = new EntryData("module2/p2", new String[] { "<tpml>",
				"<name>data2</name>", "</tpml>" });

		entryData = new EntryData[] { data1, data2 };
	}

	/**
	 * Tests that a zip container manager can be created
	 */
	@Test
	public void testZipContainerManager() {
		File containerFile = new File(CONTAINER_LOCATION);
		// Creation must leave the container path, the default metadata file and the zip file on
		// disk.
		ZipContainerManager.createContainer(CONTAINER_LOCATION);
		assertTrue(containerFile.exists());
		File metaDataFile = new File(PmmlMetadata.DEFAULT_METADATA_LOCATION);
		File zipFile = new File(containerFile.getAbsolutePath() + ".zip");
		assertTrue(metaDataFile.exists());
		assertTrue(zipFile.exists());
	}

	/**
	 * Tests writable zip container operations
	 */
	@Test
	public void testZipWriteContainer() {
		// Write to container
		WritableContainer container = ZipContainerManager
				.createContainer(CONTAINER_LOCATION);
		assertTrue(container != null);
		try {
			// The first entry is written alone before the whole array is passed in; a failure
			// prints a stack trace and fails the assertion.
			validateWritableContainer(container, entryData[0]);
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue(false);
		}
		validateWritableContainer(container, entryData);
	}

	/**
	 * Tests read zip container operations
	 */
	@Test
	public void testZipReadContainer() {
		// Read from container
		ReadableContainer container = ZipContainerManager
				.getInstance(CONTAINER_LOCATION);
		assertTrue(container != null);
		validateReadContainer(container);
	}

	/**
	 * Tests read zip container operations using input streams
	 */
	@Test
	public void testZipInputStreamReadContainer() {
		ReadableContainer container = ZipContainerManager
				.getInstance(new File(CONTAINER_LOCATION).getAbsolutePath());
		assertTrue(container != null);
		validateReadContainer(container);
	}

	/**
	 * Tests reading Meta data information
	 */
	@Test
	public void testMetaData() throws FileNotFoundException, Exception {
		ReadableContainer container = ZipContainerManager
				.getInstance(CONTAINER_LOCATION);
		assertTrue(container != null);
		MetaData metaData = container
				.getMetadata(PmmlMetadata.DEFAULT_METADATA_LOCATION);
		// Check type
		assertTrue(metaData.getAttribute(MetaData.TYPE).equals(
				EntityType.ZIP_FILE));
		// Check manager
		assertTrue(metaData.getAttribute(MetaData.CONTAINER_MANAGER).equals(
				ZipContainerManager.getContainerManagerName()));
		// Check Version
		assertTrue(metaData.getAttribute(MetaData.AF_VERSION).equals(
				metaData.getDefaultVersion()));
		// Check Location
		assertTrue(metaData.getAttribute(MetaData.LOCATION).equals(
				container.getLocation()));
	}

	private void validateWritableContainer(WritableContainer container,
			EntryData[] datas) {
		for (EntryData data : datas) {
			try {
				validateWritableContainer(container, data);
			} catch (Exception e) {
				e.printStackTrace();
				assertTrue(false);
			}
		}
	}

	private void validateWritableContainer(WritableContainer container,
			EntryData data) throws Exception, IOException {
		try {
			// Each entry must be absent before it is added.
			assertTrue(container.contains(data.getName()) == false);

			MetaData metaData = new MetaData();
			Tuple2<String, String> version = new Tuple2<String, String>(
					MetaData.AF_VERSION, MetaData.DEFAULT_AF_VERSION);
			Tuple2<String, String> namespace = new Tuple2<String, String>(
					MetaData.AF_NAMESPACE, MetaData.DEFAULT_AF_NAMESPACE);
			Tuple2<String, String> type = new Tuple2<String, String>(
					MetaData.TYPE, EntityType.MODULE);

			// Metadata carries the default framework version and namespace and marks the entry as
			// a module, which validateReadContainer later checks.
			metaData.setAttributes(new Tuple2[] { version, namespace, type });
			// The entry's joined text is copied into the output stream that addToContainer returns
			// for this name.
			StreamCopy.stringToOutput(data.getValue(),
					container.addToContainer(data.getName(), metaData));
			boolean allAdded = true;
			for (EntryData entry : entryData) {
				allAdded = allAdded && container.contains(entry.getName());
			}
			// Reading is only checked once every test entry is in the container, since
			// validateReadContainer expects all of them.
			if (allAdded) {
				validateReadContainer(container);
			}
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue(false);
		}
	}

	private void validateReadContainer(ReadableContainer container) {
		try {
			for (EntryData data : entryData) {
				assertTrue(container.contains(data.getName()));
				MetaData metaData = container.getMetadata(data.getName());
				assertTrue(metaData.getAttribute(MetaData.TYPE).equals(
						EntityType.MODULE));
				InputStream in = new BufferedInputStream(
						container.loadFromContainer(data.getName()));
				String inputStreamText = readInputStream(in);
				assertTrue(inputStreamText.equals(data.getValue()));
				in.close();
				in = container.loadFromContainer(data.getName());
				// A second stream is copied into memory and a third is read in step with it; the
				// loop stops as soon as the third stream ends, because the && skips reading bais
				// once in returns -1.
				ByteArrayInputStream bais = readInputStreamBytes(in);
				in.close();
				in = container.loadFromContainer(data.getName());
				int c1, c2;
				int pos = 0;
				String failureMessage = "Input Stream content is not the same as the container content at position 0";
				while ((c1 = in.read()) != -1
						&& (c2 = bais.read()) != -1) {
					assertEquals(failureMessage, c1, c2);
					failureMessage = "Input Stream content is not the same as the container content at position "
							+ pos++;
				}

				if (bais != null) {
					bais.close();
				}
				in.close();
			}
			// An unknown name must be absent, while the metadata file counts as contained.
			assertTrue(container.contains("blah") == false);
			assertTrue(container.contains(PmmlMetadata.DEFAULT_METADATA_LOCATION));
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue(false);
		}
	}

	private String readInputStream(InputStream in) throws Exception {
		StringBuilder result = new StringBuilder();
		InputStream is = new BufferedInputStream(in);
		int c;
		while ((c = is.read()) != -1) {
			// Each byte is cast to one char, which matches the written text only for single-byte
			// characters such as the ASCII test data.
			result.append((char) c);
		}
		return result.toString();
	}

	private ByteArrayInputStream readInputStreamBytes(InputStream in) throws Exception {
		int result;
		int nextByte;
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		// Reads one byte ahead and writes the previous one, so the loop ends exactly at -1 without
		// writing it.
		result = in.read();
		while (result != -1) {
			nextByte = result;
			result = in.read();
			dos.write(nextByte);
		}
		return new ByteArrayInputStream(dos.toByteArray());
	}
}
