package com.ibm.spss.textanalytics;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Base of the Lucene stores: each store is an index in a sub folder of the storage path (the
 * repository).
 */
public abstract class StorageManagerLucene {

	public static final Version LUCENE_VERSION = Version.LUCENE_4_10_4;

	private String storagePath;

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) throws StorageException {
		this.storagePath = storagePath;
	}

	public abstract void open() throws StorageException;

	public abstract void close() throws StorageException;

	/**
	 * Whether the folder indexName of the repository holds a Lucene index.
	 */
	public static boolean indexExists(String repository, String indexName) throws StorageException {
		File dirPath = new File(repository + File.separatorChar + indexName);
		if (!dirPath.exists()) {
			return false;
		}
		try (Directory directory = FSDirectory.open(dirPath)) {
			return DirectoryReader.indexExists(directory);
		} catch (IOException e) {
			throw new StorageException("error while looking for index at " + dirPath + " : " + e);
		}
	}

	/**
	 * A writer of the index in the folder dirname of the repository; its terms are not analyzed.
	 */
	public static IndexWriter openWriter(String repository, String dirname, OpenMode openMode) throws StorageException {
		File dirPath = new File(repository + File.separatorChar + dirname);
		try {
			return new IndexWriter(FSDirectory.open(dirPath), new IndexWriterConfig(LUCENE_VERSION, new KeywordAnalyzer()).setOpenMode(openMode));
		} catch (IOException e) {
			throw new StorageException("error while opening " + dirPath + " : " + e);
		}
	}

	/** Closes writer, when there is one, and commits what it wrote. */
	public static void closeWriter(IndexWriter writer, String dirname) throws StorageException {
		try {
			if (writer != null)
				writer.close();
		} catch (IOException e) {
			throw new StorageException("error while closing " + dirname + " : " + e);
		}
	}
}
