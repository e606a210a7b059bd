package com.ibm.spss.eas.adaptor.local.provider;

import com.ibm.spss.eas.adaptor.common.ASAdaptorException;
import com.ibm.spss.eas.adaptor.data.spi.DataIterator;
import com.ibm.spss.eas.adaptor.local.utils.BufferHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides a {@link MemCacheIterator} to have the possibility of reading a data set multiple times.<br>
 * This is achieved by putting all the data into in memory bytebuffers.
 * <p>
 * The {@link #fillCache(long, int[])} method takes the data out of the native object into the buffers.<br>
 * This can be time consuming if the data set is huge because the data has to be copied.<br>
 */

public class MemCachedMPIProvider extends MultiPassDataIteratorProvider{

	static {
		System.loadLibrary("embedded_as_native");
	}

	private List<ByteBuffer> buffers = new Vector<ByteBuffer>();
	
	
	
	/**
	 * @see MultiPassDataIteratorProvider#MultiPassDataIteratorProvider(String, String, long)
	 */
	public MemCachedMPIProvider(String dsName, String dataModel, long dataPtr) {
		super(dsName, dataModel, dataPtr);
	}

	
	public void initialize() throws ASAdaptorException{
		synchronized (initialized) {
			if(!initialized){
			try {
				// The record count comes from fillCache's return value. initialized is set only if
				// that call returns without throwing, so after a failure it stays false and a
				// later call tries again.
				setRecordCount(fillCache(getProviderPtr(), BufferHelper.getFieldsTypes(getDataModelObject())));
				initialized = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			}
		}
	}

	public void addBuffer(ByteBuffer buffer){
		// Every cached buffer is read in native byte order. The order is set here once, before the
		// buffer is shared with iterators.
		buffer.order(ByteOrder.nativeOrder());
		buffers.add(buffer);
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		this.buffers.clear();
		this.buffers = null;
		// The Java references are dropped before the native release, so this provider hands out no
		// buffers once disposeBuffers runs.
		disposeBuffers(getProviderPtr());
	}

	@Override
	protected DataIterator createIterator() {
		return new MemCacheIterator(getIteratorName(), dataModel, buffers);
	}

	
	/**
	 * @see MultiPassDataIteratorProvider#cancelInitLocal(long)
	 */
	protected void cancelInitLocal(long dataPtr) {
		cancelInit(dataPtr);
	}

	
	/**
	 * Fills the cache with the data buffers.
	 * @param dataPtr pointer to the native object.
	 * @param fieldTypes the types of the fields of the data model.
	 * @return the record count.
	 */
	private native int fillCache(long dataPtr, int[] fieldTypes);

	/**
	 * Cancels reading buffers from the native object.
	 */
	private native void cancelInit(long dataPtr);
	
	private native void disposeBuffers(long dataPtr);

	
	private class MemCacheIterator extends CachedDataIterator{

		private List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();	
		private int pos = 0;

		MemCacheIterator(String iteratorName, String dataModel, List<ByteBuffer> buffers) {
			super(iteratorName, dataModel);
			// duplicate each buffer so this iterator keeps its own read positions
			for (int i = 0; i < buffers.size(); i++) {
				ByteBuffer nextBuffer = buffers.get(i).duplicate();
				// duplicate() always starts in big-endian order, so native order is set again to
				// match what addBuffer gave the shared buffers.
				nextBuffer.order(ByteOrder.nativeOrder());
				this.buffers .add(nextBuffer);
			}
		}

		@Override
		public ByteBuffer getBuffer(int dataSize) {
			// Moves to the next buffer when the current one holds fewer than dataSize bytes.
			if(buffers.get(pos).remaining() < dataSize && pos < buffers.size() - 1) pos++;
			return buffers.get(pos);
		}

		@Override
		public void dispose() {
			this.buffers = null;
		}

		@Override
		protected ByteBuffer getByteBuffer() {
			if(hasMoreBuffer()){
				if(buffers.get(pos).hasRemaining()){
					return buffers.get(pos);
				}
				else{
					pos++;
					if(hasMoreBuffer()){
						return buffers.get(pos);
					}
					else{
						// Null means every buffer has been read.
						return null;
					}
				}
			}
			else{
				return null;
			}
		}
	

		@Override
		protected boolean hasMoreBuffer() {
			if(buffers.size() > pos){
				return true;
			}
			else{
				return false;
			}
		}


	}
	
}
