/*
 * Execution context with fixed answers: a constant execution id, seed zero, paths placed under
 * "root/", and properties preset with an I/O cache size of 64.
 */
package com.qualara.analyticframework.utils.impl;

import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.listeners.ExecutionListener;

public class TestExecutionContext extends ExecutionContext {

	

	@Override
	public String getExecutionId() {
		return "42134512-1234123";
	}

	@Override
	public int getContextSeed() {
		return 0;
	}

	@Override
	public String resolvePath(String logicalPath) {
		// The prefix is added without any separator check, so "data/in.csv" becomes
		// "root/data/in.csv".
		return "root/" + logicalPath;
	}

	@Override
	public ContextProperties getProperties() {
		return props;
	}

	@Override
	public ExecutionListener getExecutionListener() {
		// Each call builds a fresh listener, so callers never share one instance.
		return new TestExecutionListener();
	}

	/**
	 * Field initializers run before the constructor body, so props already exists when the cache
	 * size is put.
	 */
	private ContextProperties props = new ContextProperties();
	
	public TestExecutionContext() {
		props.put("af.io.cache.size", 64);
	}
	
}
