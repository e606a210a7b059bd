/*
 * Listener that accepts progress, record and message callbacks and discards every one of them. A
 * single object can therefore be plugged in wherever any of the three listener types is expected.
 */
package com.qualara.analyticframework.utils.impl;

import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.listeners.ProgressListener;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.datarecord.Record;

public class TestExecutionListener implements RecordListener, ProgressListener, MessageListener {

	@Override
	public void onProgress(float progress) {

	}

	@Override
	public void onRecord(String streamId, String portId, Record record) {

	}

	@Override
	public void onMessage(String streamId, String portId, Message message) {

	}

}
