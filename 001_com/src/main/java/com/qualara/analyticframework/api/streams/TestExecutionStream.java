/*
 * Tests ExecutionStream as the holder of data connections, container connections and components.
 * It covers equality of empty streams, an XML round trip, write failures when any of the three
 * parts is null, and reads of XML fixtures that lack parts. The fixtures come from a properties
 * resource loaded into a static field by an instance initializer, so the file is read again each
 * time a test instance is created.
 */
package com.qualara.analyticframework.api.streams;

import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.ContainerConnections;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.xml.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test for full class execution stream.  
 */
public class TestExecutionStream {
	private static final Properties XML = new Properties();
	
	{
		// The resource is looked up relative to TestParameterSerialization's class; an IOException
		// is only printed, leaving XML with whatever it loaded.
		try (InputStream in = TestParameterSerialization.class.getResourceAsStream("streamSerializationXML.properties")) {
			XML.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Tests basic equals and hashcode
	 */
	@Test
	public void testBasics() {
		ExecutionStream stream1 = new ExecutionStream(){};
		ExecutionStream stream2 = new ExecutionStream(){};
		Assert.assertEquals(stream1, stream2);
	}
	
	/**
	 * Test round trip for execution stream
	 */
	@Test
	public void testRoundTrip() {
		final DataConnections _dataConnections = createDataConnections();
		final ContainerConnections _containerConnections = createContainerConnections();
		final Components _components = createComponents();
		
		// The double-brace initializer copies the final locals into the stream's fields; the
		// component ids dc1 and dc2 match the ends of the data connection.
		final ExecutionStream stream = new ExecutionStream(){{
			this.dataConnections = _dataConnections;
			this.containerConnections = _containerConnections;
			this.components = _components;
		}};

		try {
			// The toXmlString output is printed and parsed back with fromXMLString into a new
			// stream.
			String xml = stream.toXmlString();
			System.out.println(xml);
			ExecutionStream in = new ExecutionStream();
			in.fromXMLString(xml);
			// The reread stream is compared by its toString text rather than by equals.
			Assert.assertEquals(stream.toString(), in.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	/**
	 * Write no data connections should throw an error
	 */
	@Test
	public void testWriteNoDataConnections() {
		ExecutionStream stream = new ExecutionStream(){{
			// Only the data connections are null, so a write failure points at that part.
			this.dataConnections = null;
			this.containerConnections = createContainerConnections();
			this.components = createComponents();
		}};
		assertWriteFailure(stream);
	}

	/**
	 * Write no container connections connections should throw an error
	 */
	@Test
	public void testWriteNoContainerConnections() {
		ExecutionStream stream = new ExecutionStream(){{
			this.dataConnections = createDataConnections();
			this.containerConnections = null;
			this.components = createComponents();
		}};
		assertWriteFailure(stream);
	}

	/**
	 * Passes only when write throws an AFException; if write returns normally, the produced XML is
	 * printed and the test fails.
	 */
	private void assertWriteFailure(ExecutionStream stream) {
		try {
			XmlBuffer buffer = new XmlBuffer();
			XmlWriter writer = new XmlWriter(buffer.getStreamWriter());
			stream.write(writer);
			writer.close();
			System.out.println(buffer.toString());
		} catch (AFException e) {
			e.printStackTrace();
			// assert write failure, this is the correct path
			return;
		}
		Assert.fail();
	}
	
	
	/**
	 * Write no components should throw an error
	 */
	@Test
	public void testWriteNoComponents() {
		ExecutionStream stream = new ExecutionStream(){{
			this.dataConnections = createDataConnections();
			this.containerConnections = createContainerConnections();
			this.components = null;
		}};
		assertWriteFailure(stream);
	}
	
	private Components createComponents() {
		return new Components(new StreamComponent(){{
			id = "dc1";
			componentId = "component:dc1";
			moduleId = "module1:dc1";
		}}, new StreamComponent(){{
			id = "dc2";
			componentId = "component:dc2";
			moduleId = "module1:dc2";
		}});
	}

	private ContainerConnections createContainerConnections() {
		// connect returns the connections object, so a single link can be built and returned in
		// one expression.
		return new ContainerConnections().connect("cc1", "cc2");
	}

	private DataConnections createDataConnections() {
		// One link from dc1 to dc2, the same ids as the components that createComponents builds.
		return new DataConnections().connect("dc1", "dc2");
	}
	
	/**
	 * Reading with no container connections should fail.
	 */
	@Test
	public void testReadNoContainers() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readExecutionTest2"));
		// When no cursor is created for the fixture, the test makes no assertion and passes.
		if ( cursor != null) {
			ExecutionStream stream = new ExecutionStream();
			try {
				// Incomplete input must be reported by read returning false; an AFException fails
				// the test.
				Assert.assertFalse(stream.read(cursor));
			} catch (AFException e) {
				Assert.fail();
			}
		}
	}
	
	/**
	 * Reading with no data connections should fail.
	 */
	@Test
	public void testReadNoDataflow() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readExecutionTest3"));
		if ( cursor != null) {
			ExecutionStream stream = new ExecutionStream();
			try {
				Assert.assertFalse(stream.read(cursor));
			} catch (AFException e) {
				Assert.fail();
			}
		}
	}
	
	/**
	 * Reading with no components should fail
	 */
	@Test
	public void testReadNoComponents() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readExecutionTest4"));
		if ( cursor != null) {
			ExecutionStream stream = new ExecutionStream();
			try {
				Assert.assertFalse(stream.read(cursor));
			} catch (AFException e) {
				Assert.fail();
			}
		}
	}
	
	/**
	 * Reading without an execution should throw an error.
	 */
	@Test
	public void testReadNoExecution() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readExecutionTest5"));
		if ( cursor != null) {
			ExecutionStream stream = new ExecutionStream();
			try {
				// This fixture must instead make read throw, with a message naming the execution
				// tag.
				stream.read(cursor);
				Assert.fail();
			} catch (AFException e) {
				Assert.assertTrue(e.getMessage().contains(StreamTags.TAG_EXECUTION));
			}
		}
	}
	
	/**
	 * Reading with just an execution stream, but
	 * is complete, should pass
	 */
	@Test
	public void testReadJustExecution() {
		XmlCursor cursor = XmlUtils.createCursor(XML.getProperty("readExecutionTest6"));
		if ( cursor != null) {
			ExecutionStream stream = new ExecutionStream();
			try {
				// A complete fixture holding just the execution element must read successfully.
				Assert.assertTrue(stream.read(cursor));
			} catch (AFException e) {
				Assert.fail();
			}
		}
	}
}
