/*
 * Execution configuration backed by one JarComponentProvider built from a folder name. That single
 * object answers both component and director lookups, while the temp location and queue capacity
 * are fixed values and application info is null.
 */
package com.qualara.analyticframework.utils.impl;

import com.qualara.analyticframework.api.ApplicationInfo;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.loader.JarComponentProvider;

public class JarExecutionConfig implements ExecutionConfig {

	/**
	 * JarComponentProvider serves as both ComponentProvider and DirectorProvider, so both getters
	 * hand out this same instance.
	 */
	private JarComponentProvider provider;

	public JarExecutionConfig(String folderName) {
		provider = new JarComponentProvider(folderName);
	}

	@Override
	public ComponentProvider getComponentProvider() {
		return provider;
	}

	@Override
	public String getTempLocation() {
		return "temp";
	}

	@Override
	public int getPushQueueCapacity() {
		// The fixed capacity of 1000 matches MockExecutionConfig.
		return 1000;
	}

	@Override
	public DirectorProvider getDirectorProvider() {
		return provider;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return null;
	}

}
