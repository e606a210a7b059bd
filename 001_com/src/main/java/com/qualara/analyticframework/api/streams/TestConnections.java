package com.qualara.analyticframework.api.streams;

import com.qualara.analyticframework.api.stream.Connections;

import org.junit.Assert;
import org.junit.Test;

/**
 * A test implementation of abstract test connections
 */
public class TestConnections extends AbstractTestConnections<Connections> {

	@Override
	protected Connections createConnections() {
		return new Connections();
	}

	@Override
	protected int getMethodCount() {
		// Number of make/assert layouts this connection type is expected to support.
		return 16; // Add the number of make/assert methods. when a new method is added
	}
	@Test
	public void testEquals() {
		// Each {} is a separate anonymous class. The assertion therefore needs equals to ignore
		// the exact runtime class.
		Connections c = new Connections(){};
		Connections c2 = new Connections(){};
		Assert.assertTrue(c.equals(c2));
	}
}
