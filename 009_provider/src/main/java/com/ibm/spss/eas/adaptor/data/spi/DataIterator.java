package com.ibm.spss.eas.adaptor.data.spi;

/**
 * One pass over the rows of a data set. Each row holds one value per field of the data model,
 * in field order.
 */
public interface DataIterator {

	boolean hasNext();

	/**
	 * @return the next row.
	 * @throws java.util.NoSuchElementException if every row has been read.
	 */
	Object[] next();

	/**
	 * Releases the rows this iterator holds. The iterator reads nothing afterwards.
	 */
	void dispose();
}
