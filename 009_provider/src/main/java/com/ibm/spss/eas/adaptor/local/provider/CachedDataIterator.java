package com.ibm.spss.eas.adaptor.local.provider;

import com.ibm.spss.eas.adaptor.data.spi.DataIterator;
import com.ibm.spss.eas.adaptor.local.utils.BufferHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

/**
 * Reads rows out of cached buffers laid out as {@link BufferHelper} describes. A subclass gives the buffers.
 */
public abstract class CachedDataIterator implements DataIterator {

	private final String name;
	private final int[] fieldTypes;

	public CachedDataIterator(String iteratorName, String dataModel) {
		this.name = iteratorName;
		this.fieldTypes = BufferHelper.getFieldsTypes(BufferHelper.readDataModel(dataModel));
	}

	/**
	 * @param dataSize the number of bytes about to be read.
	 * @return the buffer to read the next dataSize bytes from.
	 */
	public abstract ByteBuffer getBuffer(int dataSize);

	/**
	 * @return a buffer with bytes left to read, or null if every buffer has been read.
	 */
	protected abstract ByteBuffer getByteBuffer();

	protected abstract boolean hasMoreBuffer();

	public boolean hasNext() {
		return getByteBuffer() != null;
	}

	public Object[] next() {
		if (!hasNext()) {
			throw new NoSuchElementException(name);
		}
		Object[] row = new Object[fieldTypes.length];
		for (int i = 0; i < row.length; i++) {
			switch (fieldTypes[i]) {
			case BufferHelper.INTEGER:
				row[i] = getBuffer(8).getLong();
				break;
			case BufferHelper.REAL:
				row[i] = getBuffer(8).getDouble();
				break;
			default:
				ByteBuffer buffer = getBuffer(4);
				byte[] bytes = new byte[buffer.getInt()];
				buffer.get(bytes);
				row[i] = new String(bytes, StandardCharsets.UTF_8);
			}
		}
		return row;
	}
}
