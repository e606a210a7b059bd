package com.ibm.spss.eas.adaptor.local.provider;

import com.ibm.spss.eas.adaptor.common.ASAdaptorException;
import com.ibm.spss.eas.adaptor.data.spi.DataIterator;
import com.ibm.spss.eas.adaptor.local.utils.BufferHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out any number of independent {@link DataIterator}s over one data set, so that the data set can be
 * read in several passes. A subclass reads the data out of the native object once in {@link #initialize()}.
 */
public abstract class MultiPassDataIteratorProvider {

	/** True once the data have been read out of the native object. */
	protected Boolean initialized = false;
	/** The data model XML (see {@link BufferHelper}). */
	protected String dataModel;

	private final String dsName;
	private final long providerPtr;
	private Object dataModelObject;
	private int recordCount;
	private int iteratorCount;
	private final List<DataIterator> iterators = new ArrayList<DataIterator>();

	/**
	 * @param dsName the name of the data set.
	 * @param dataModel the data model XML of the data set.
	 * @param providerPtr pointer to the native object holding the data.
	 */
	public MultiPassDataIteratorProvider(String dsName, String dataModel, long providerPtr) {
		this.dsName = dsName;
		this.dataModel = dataModel;
		this.providerPtr = providerPtr;
	}

	/**
	 * Reads the data out of the native object, once.
	 */
	public abstract void initialize() throws ASAdaptorException;

	/**
	 * @return a new iterator that reads every row from the first.
	 * @throws ASAdaptorException if the data set has not been initialized.
	 */
	public synchronized DataIterator newIterator() throws ASAdaptorException {
		if (!initialized) {
			throw new ASAdaptorException("Data set " + dsName + " is not initialized");
		}
		DataIterator iterator = createIterator();
		iterators.add(iterator);
		return iterator;
	}

	/**
	 * Cancels the running (or else the next) initialization.
	 */
	public void cancelInit() {
		cancelInitLocal(providerPtr);
	}

	public int getRecordCount() {
		return recordCount;
	}

	protected void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	protected long getProviderPtr() {
		return providerPtr;
	}

	protected synchronized Object getDataModelObject() {
		if (dataModelObject == null) {
			dataModelObject = BufferHelper.readDataModel(dataModel);
		}
		return dataModelObject;
	}

	protected synchronized String getIteratorName() {
		return dsName + "#" + (++iteratorCount);
	}

	/**
	 * Disposes every iterator handed out.
	 */
	public synchronized void dispose() {
		for (DataIterator iterator : iterators) {
			iterator.dispose();
		}
		iterators.clear();
	}

	protected abstract DataIterator createIterator();

	/**
	 * Cancels reading the data out of the native object.
	 * @param dataPtr pointer to the native object.
	 */
	protected abstract void cancelInitLocal(long dataPtr);
}
