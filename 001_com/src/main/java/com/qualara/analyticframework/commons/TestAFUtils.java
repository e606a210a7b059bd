/*
 * Declares a JUnit 4 test class for AFUtils whose constructor, test methods and private helpers
 * all throw java.lang.Error as soon as they are entered. Because JUnit 4 makes a fresh instance
 * for every test method, each test is reported as an error from the constructor, and no
 * conversion, filtering, mapping or container bundling is run.
 */
package com.qualara.analyticframework.commons;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.container.ReadableContainer;

import java.util.List;

import org.junit.Test;

/**
 * Tests for the {@link AFUtils} class.
 */
public class TestAFUtils {

	public TestAFUtils() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.utilities cannot be resolved\n\tThe method withFilter(Traversable<T>, Function1<T,Boolean>) from the type TraversableOperations refers to the missing type Function1\n\tFunction1 cannot be resolved to a type\n\tThe method apply(String) of type new Function1<String,Boolean>(){} must override or implement a supertype method\n\tThe method withMap(Traversable<T>, Function1<T,U>) from the type TraversableOperations refers to the missing type Function1\n\tFunction1 cannot be resolved to a type\n\tThe method apply(String) of type new Function1<String,Integer>(){} must override or implement a supertype method\n\tThe method getProgress() of type new ContainerIterator(){} must override or implement a supertype method\n");
	}

	@Test
	public void testToTraversableIterableOfT() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testToTraversableIteratorOfT() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void assertTraversableOfStringList(Traversable<String> traversable) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private List<String> createStringList() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testToTraversableT() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testToIterator() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testAddTraversableToCollection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testTraversableFilterAndMap() {
		throw new Error("Unresolved compilation problems: \n\tThe method withFilter(Traversable<T>, Function1<T,Boolean>) from the type TraversableOperations refers to the missing type Function1\n\tFunction1 cannot be resolved to a type\n\tThe method apply(String) of type new Function1<String,Boolean>(){} must override or implement a supertype method\n\tThe method withMap(Traversable<T>, Function1<T,U>) from the type TraversableOperations refers to the missing type Function1\n\tFunction1 cannot be resolved to a type\n\tThe method apply(String) of type new Function1<String,Integer>(){} must override or implement a supertype method\n");
	}
	
	@Test
	public void testBundleContainerChannels() {
		throw new Error("Unresolved compilation problem: \n\tThe method getProgress() of type new ContainerIterator(){} must override or implement a supertype method\n");
	}
	
	/**
	 * Declared final, id may be captured by an anonymous or local class in this method; as written
	 * the body throws Error for every argument, null included.
	 */
	private ReadableContainer makeMock(final String id) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
