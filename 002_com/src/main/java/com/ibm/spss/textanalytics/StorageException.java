package com.ibm.spss.textanalytics;

/**
 * Failure while reading or writing one of the Lucene stores of a repository.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}
}
