/*
 * Declares a JUnit 4 test class for FileCache whose constructor, setup hook, test methods, helpers
 * and two nested Thread and execution-context subclasses all throw java.lang.Error as soon as they
 * are entered. JUnit 4 builds a new instance of the class for every test method, so each test is
 * reported as an error from the constructor before initialize is reached. The instance fields are
 * declared but no shown body assigns them, so they stay null.
 */
package com.qualara.analyticframework.cache;

import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.impl.FileCache;
import com.qualara.analyticframework.utils.impl.TestExecutionContext;
import com.qualara.datarecord.Record;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests for the {@link FileCache}.
 */
public class FileCacheTest {
	
	private static final int THREAD_COUNT = 50;
	private static final int RECORD_CHANNEL_COUNT = 20000;
	
	/**
	 * Per-instance state; JUnit creates a new FileCacheTest for each test method, so values stored
	 * here are not carried from one test to the next.
	 */
	private ExecutionContext context;
	private ExecutionConfig config;
	private Traversable<RecordChannel> channels;
	private FileCache cacheIO;
	private String id;

	/**
	 * Error is unchecked, so no throws clause is needed and the signature gives callers no sign
	 * that construction never completes.
	 */
	public FileCacheTest() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.datarecord cannot be resolved\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tRecord cannot be resolved to a type\n\tRecord cannot be resolved to a type\n");
	}
	
	@Before
	public void initialize() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	// ------------
	// Unit tests. 
	// ------------
	
	@Test
	public void testWriteChannels() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Test
	public void testGetChannels() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	@Test
	public void testReleaseCache() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Declaring the checked InterruptedException lets calls such as Thread.join appear in the body
	 * without a try block; the body shown throws Error and never waits.
	 */
	@Test
	public void testThreads() throws InterruptedException {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testProgress() {
		throw new Error("Unresolved compilation problems: \n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n");
	}
	
	@Test
	public void testReleasePartialReadCache() {
		throw new Error("Unresolved compilation problem: \n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n");
	}
	
	@Test
	public void testReleaseOpenCache() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	// --------------------------
	// Private utility method(s). 
	// --------------------------

	private void assertCacheEmpty() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private boolean cacheFilesExist() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Inner (non-static) class, so each CacheThread holds a reference to the FileCacheTest that
	 * created it and can only be built through one, for example this.new CacheThread(1) inside a
	 * test.
	 */
	protected class CacheThread extends Thread {

		/**
		 * A static field in an inner class compiles on older Java releases only when, as here, it
		 * is a compile-time constant.
		 */
		private static final int READ_CHANNEL_COUNT = 2000;
		
		/**
		 * Shadows the enclosing class's String id, so inside CacheThread the bare name id means
		 * this int; the outer field needs FileCacheTest.this.id.
		 */
		private int id;
		private AssertionError assertionError;

		/**
		 * AssertionError is a subclass of Error, so a caller could throw the returned value
		 * directly without wrapping it.
		 */
		public AssertionError getError() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * super() runs Thread's no-argument constructor first, so a Thread with a generated name
		 * exists before the Error is thrown; because the Error leaves the constructor, the caller
		 * never gets a reference and start() can't be called.
		 */
		public CacheThread(int id) {
			super();
			throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.datarecord cannot be resolved\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tRecord cannot be resolved to a type\n\tRecord cannot be resolved to a type\n");
		}

		/**
		 * Runs on the new thread after start(); an Error thrown here ends only that thread and
		 * goes to its uncaught-exception handler, not to the thread that called start().
		 */
		@Override
		public void run() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}
	
	/**
	 * Inner class tied to a FileCacheTest instance; it overrides only getExecutionId, so all other
	 * context behaviour comes from TestExecutionContext.
	 */
	protected class TestThreadExecutionContext extends TestExecutionContext {
		
		private int startId;
		/**
		 * This int also shadows FileCacheTest's String id within this class.
		 */
		private int id;
		
		public TestThreadExecutionContext(int startId) {
			super();
			throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.datarecord cannot be resolved\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n\tRecord cannot be resolved to a type\n\tRecord cannot be resolved to a type\n");
		}

		@Override
		public String getExecutionId() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Named equal and taking two Traversables, it overrides nothing and runs only when a test
	 * calls it directly.
	 */
	protected boolean equal(Traversable<RecordChannel> cChannels, Traversable<RecordChannel> rChannels) {
		throw new Error("Unresolved compilation problems: \n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method next() from the type Traversable<Record> refers to the missing type Record\n\tThe method getProgress() is undefined for the type RecordIterator\n");
	}

	/**
	 * Package-private overload, not an override: Object.equals takes one Object, so collections
	 * and assertEquals never call this two-argument form.
	 */
	boolean equals(Record first, Record second) {
		throw new Error("Unresolved compilation problems: \n\tRecord cannot be resolved to a type\n\tRecord cannot be resolved to a type\n");
	}
	
	/**
	 * Takes the number of channels wanted and returns a Traversable of RecordChannel; the body
	 * throws Error for any count, zero or negative included.
	 */
	private Traversable<RecordChannel> getRecordChannels(
			int readChannelCount) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
