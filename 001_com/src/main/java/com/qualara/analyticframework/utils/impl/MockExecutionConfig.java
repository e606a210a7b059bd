/*
 * Execution configuration that needs no deployed code. Its component provider is an inline stub
 * that finds nothing and whose refresh does nothing. The director provider and application info
 * are null, and the temp location and queue capacity match JarExecutionConfig.
 */
package com.qualara.analyticframework.utils.impl;

import com.qualara.analyticframework.api.ApplicationInfo;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.componentapi.AnalyticComponent;

public class MockExecutionConfig implements ExecutionConfig {

	/**
	 * The stub is created once per config and held in a final field, so every getComponentProvider
	 * call returns the same object.
	 */
	final private ComponentProvider provider = new ComponentProvider() {

		@Override
		public AnalyticComponent getComponent(String moduleId, String componentId) {
			// Any module and component id pair yields null, so no lookup ever finds a component.
			return null;
		}

		@Override
		public Iterable<AnalyticComponent> getDeployedComponents() {
			return null;
		}

		@Override
		public void refresh() {}

	};

	@Override
	public ComponentProvider getComponentProvider() {
		return provider;
	}

	@Override
	public int getPushQueueCapacity() {
		return 1000;
	}

	@Override
	public String getTempLocation() {
		return "temp";
	}

	@Override
	public DirectorProvider getDirectorProvider() {
		// Unlike JarExecutionConfig, this configuration offers no director provider.
		return null;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return null;
	}

}
