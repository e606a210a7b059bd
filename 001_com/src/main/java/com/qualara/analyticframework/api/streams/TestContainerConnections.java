/*
 * Runs the inherited connection tests against ContainerConnections and adds XML read and write
 * round trips and an equality check for fresh instances.
 */
package com.qualara.analyticframework.api.streams;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.analyticframework.api.stream.ContainerConnections;
import com.qualara.xml.XmlUtils;

import java.util.Properties;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test the container connections
 */
public class TestContainerConnections extends AbstractTestConnections<ContainerConnections> {
	/**
	 * Holds the XML fixtures that the read tests look up by key, readTest1 and hopeful1.
	 */
	private static Properties XML;

	@Override
	protected ContainerConnections createConnections() {
		// An anonymous subclass with an empty body, so each call yields a new instance with no
		// connections.
		return new ContainerConnections(){};
	}

	@Override
	protected int getMethodCount() {
		return 12; // Add the number of make/assert methods. when a new method is added
	}

	/**
	 * Test round trip through XML of a full container connections
	 */
	@Test
	public void testReadWrite() {
		ContainerConnections containerConnections = createConnections();

		// The fixture is read, written back to an XmlBuffer and parsed again into a plain
		// ContainerConnections, and the two must be equal; only exceptions in the write and reread
		// steps become a failure message.
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readTest1"));
		containerConnections.read(cursor);

		try {
			XmlBuffer buffer = new XmlBuffer();
			XmlWriter writer = new XmlWriter(buffer.getStreamWriter());
			containerConnections.write(writer);
			writer.close();

			cursor = XmlUtils.createCursor(buffer.toString());
			ContainerConnections containerConnections_2 = new ContainerConnections();

			containerConnections_2.read(cursor);
			assertTrue(containerConnections.equals(containerConnections_2));
		} catch (Exception ex) {
			fail(ex.toString());
		}
	}

	/**
	 * Round-trips the given connections through XML and asserts that the reread copy equals them.
	 */
	private void readWriteContainerConnections(
			ContainerConnections containers) throws XMLStreamException,
			FactoryConfigurationError {

		XmlBuffer buffer = new XmlBuffer();
		XmlWriter writer = new XmlWriter(buffer.getStreamWriter());
		containers.write(writer);
		writer.close();

		XmlCursor cursor = XmlUtils.createCursor(buffer.toString());
		ContainerConnections inputConnections = new ContainerConnections();

		inputConnections.read(cursor);
		assertTrue(containers.equals(inputConnections));
	}

	/**
	 * Read a single container connection
	 */
	@Test
	public void testReadDataConnections() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("hopeful1"));
		try {
			ContainerConnections containerConnections = new ContainerConnections();
			// Passes as long as reading the fixture raises no AFException; the result is not
			// inspected.
			containerConnections.read(cursor);
		} catch (AFException e) {
			fail();
		}
	}

	@Test
	public void testEquals() {
		// Two fresh empty instances must be equal and share a hash code.
		Assert.assertEquals(createConnections(), createConnections());
		Assert.assertEquals(createConnections().hashCode(), createConnections().hashCode());
	}
}
