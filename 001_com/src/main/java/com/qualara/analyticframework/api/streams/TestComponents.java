/*
 * Tests the Components collection against two stream components built with double-brace
 * initializers. It covers equality and hash code of separately built collections, lookup by index
 * and by id, removal by object and by id, iteration order and an XML round trip. createComponents
 * is public static so the same two-entry fixture can be built anywhere.
 */
package com.qualara.analyticframework.api.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.xml.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;

/**
 * Test the components class
 * 
 *
 */
public class TestComponents {
	
	private static final String ID1="dsf";
	private static final String COMPONENT_ID1="dsdf";
	private static final String MODULE_ID1="df-sd";
	private static final String ID2="dssdf";
	/**
	 * Same text as ID2, so the id and the component id coincide for the second component.
	 */
	private static final String COMPONENT_ID2="dssdf";
	private static final String MODULE_ID2="df-sdd";
	
	/**
	 * Create a test Components
	 * 
	 * @return a Components for test
	 */
	public static Components createComponents() {
		// Each anonymous subclass sets the inherited id, componentId and moduleId fields in its
		// instance initializer block.
		return new Components(new StreamComponent(){{
			id = ID1;
			componentId = COMPONENT_ID1;
			moduleId = MODULE_ID1;
		}}, new StreamComponent(){{
			id = ID2;
			componentId = COMPONENT_ID2;
			moduleId = MODULE_ID2;
		}});
	}
	
	/**
	 * Basic tests for the components class
	 */
	@Test
	@SuppressWarnings("unlikely-arg-type")
	public void testBasics() {
		final Components components = createComponents();
		//Test Equals:
		{
			assertSame(components, components);
			assertTrue(components.equals(components));
			// A second build from the same constants must be equal and hash the same, while null
			// and a String must not be equal.
			Components c2 = createComponents();
			assertTrue(components.equals(c2));
			assertTrue(components.hashCode() == c2.hashCode());
			assertFalse(components.equals(null));
			assertFalse(components.equals("a"));
		}

		
		assertSame(2,components.size());
		assertNotNull(components.get(0));
		assertNotNull(components.get(1));
		assertNotNull(components.get(0).componentId);
		assertNotNull(components.get(0).moduleId);
		assertNotNull(components.get(0).id);
		assertNotNull(components.get(1).componentId);
		assertNotNull(components.get(1).moduleId);
		assertNotNull(components.get(1).id);
		
		assertTrue(components.contains(ID1));
		assertTrue(components.contains(ID2));
		
		// Removes by the object that get(ID1) returns, leaving one component; the next removal
		// uses the id string instead.
		components.remove(components.get(ID1));
		assertSame(1,components.size());
		assertTrue(components.contains(ID2));
		assertFalse(components.contains(ID1));
		
		components.remove(ID2); // remove by id
		assertSame(0,components.size());
		assertFalse(components.contains(ID2));
		assertFalse(components.contains(ID1));
		
		// After both removals the collection is empty and still accepts a new component, so size
		// goes from 0 to 1.
		components.add(new StreamComponent(){{
			id = ID1;
			componentId = COMPONENT_ID1;
			moduleId = MODULE_ID1;
		}});
		assertSame(1,components.size());
		assertTrue(components.contains(ID1));
		
	}

	@Test
	public void testGetById() {
		Components components = createComponents();
		final StreamComponent component1 = components.get(ID1);
		assertNotNull(component1);
		// Lookup by id must return the component whose three fields match the constants it was
		// built with.
		assertTrue(component1.id.equals(ID1));
		assertEquals(component1.id, ID1);
		
		assertEquals(COMPONENT_ID1, component1.componentId);
		assertTrue(component1.componentId.equals(COMPONENT_ID1));
		
		assertEquals(MODULE_ID1, component1.moduleId);
		assertTrue(component1.moduleId.equals(MODULE_ID1));
		
		final StreamComponent component2 = components.get(ID2);
		assertNotNull(component2);
		assertTrue(component2.id.equals(ID2));
		assertEquals(component2.id, ID2);
		
		assertEquals(COMPONENT_ID2, component2.componentId);
		assertTrue(component2.componentId.equals(COMPONENT_ID2));
		
		assertEquals(MODULE_ID2, component2.moduleId);
		assertTrue(component2.moduleId.equals(MODULE_ID2));
		
		// Add a further component
		components.add(new StreamComponent(){{
			id = "NEW";
			componentId = "012342";
			moduleId = "e3w4";
		}});
		// Adding a third component must not replace the earlier ones: get still returns the very
		// same instances for ID1 and ID2.
		assertNotNull(components.get("NEW"));
		//should be the same objects
		assertSame(component1, components.get(ID1));
		assertEquals(component1, components.get(ID1));
		assertNotNull(components.get(ID1));
		assertSame(component2, components.get(ID2));
		assertEquals(component2, components.get(ID2));
		assertNotNull(components.get(ID2));
	}
	
	
	/**
	 * Components has an iterator
	 */
	@Test
	public void testIterator() {
		Components components = createComponents();
		components.add(new StreamComponent(){{
			id = "NEW";
			componentId = "012342";
			moduleId = "e3w4";
		}});		
		// The iterator must visit all three components in the same order as index access,
		// returning the same instances.
		Iterator<StreamComponent> iterator = components.iterator();
		ArrayList<StreamComponent> streamComponents = new ArrayList<StreamComponent>();
		while(iterator.hasNext()) {
			streamComponents.add(iterator.next());
		}
		assertSame(components.size(), streamComponents.size());
		for (int i=0; i<streamComponents.size(); ++i) {
			assertEquals(components.get(i), streamComponents.get(i));
			assertSame(components.get(i), streamComponents.get(i));
		}
	}
	
	/**
	 * Test XML round trip
	 */
	@Test
	public void testXMLRoundTrip() {
		Components components = createComponents();
		String xmlOutput;
		try {
			// The collection is written to an XML string, parsed into a cursor and read into an
			// empty Components, and the result must equal the original; any exception fails the
			// test.
			xmlOutput = components.toXmlString();
			XmlCursor cursor = XmlUtils.createCursor(xmlOutput);
			Components componentsOther = new Components();
			componentsOther.read(cursor);
			assertEquals(components,componentsOther);
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("exception test failure",0==1);
		}
	}
}
