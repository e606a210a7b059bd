/*
 * Runs the inherited connection tests against DataConnections, adding XML round trips through a
 * fixture and an equality check for fresh empty instances.
 */
package com.qualara.analyticframework.api.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.xml.XmlUtils;

import java.util.Properties;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * Test the data connections
 * 
 *
 */
public class TestDataConnections extends AbstractTestConnections<DataConnections> {
	
	private static Properties XML;
	
	@Override
	protected DataConnections createConnections() {
		// Anonymous empty subclass; testReadWrite compares one of these with a plain
		// DataConnections, so equality must not depend on the exact class.
		return new DataConnections(){};
	}
	
	@Override
	protected int getMethodCount() {
		return 12;
	}
	
	/**
	 * Test round trip through XML of a full data connections
	 */
	@Test
	public void testReadWrite() {
		
		DataConnections dataConnections = createConnections();
		
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readTest1"));
		// Reading happens outside the try, so a failure there propagates as an exception instead
		// of producing a fail message.
		dataConnections.read(cursor);
		
		try {
			XmlBuffer buffer = new XmlBuffer();
			XmlWriter writer = new XmlWriter(buffer.getStreamWriter());
			// Writes to an XmlBuffer, whose text is then parsed by a fresh cursor for the reread.
			dataConnections.write(writer);
			writer.close();
			
			cursor = XmlUtils.createCursor(buffer.toString());
			DataConnections inputConnections = new DataConnections();
			
			inputConnections.read(cursor);
			assertTrue(dataConnections.equals(inputConnections));
		} catch (Exception ex) {
			fail(ex.toString());
		}
	}
	
	private void readWriteConnections(
			DataConnections dataConnections) throws XMLStreamException,
			FactoryConfigurationError {
		
		XmlBuffer buffer = new XmlBuffer();
		XmlWriter writer = new XmlWriter(buffer.getStreamWriter());
		dataConnections.write(writer);
		writer.close();
		XmlCursor cursor = XmlUtils.createCursor(buffer.toString());
		DataConnections inputConnections = new DataConnections();
		// Same write, reread and compare steps as testReadWrite, applied to any given connections.
		inputConnections.read(cursor);
		
		assertTrue(dataConnections.equals(inputConnections));
		
	}

	/**
	 * Read a single data connection
	 */
	@Test
	public void testReadDataConnections() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("hopeful1"));
		try {
			DataConnections dataConnections = new DataConnections();
			// Only checks that reading the fixture raises no AFException.
			dataConnections.read(cursor);
		} catch (AFException e) {
			fail();
		}
		
	}
	
	
	@Test
	public void testEquals() {
		// Each call builds a new instance, so this compares two distinct empty objects.
		assertEquals(createConnections(), createConnections());
		assertEquals(createConnections().hashCode(), createConnections().hashCode());
		
	}
}
