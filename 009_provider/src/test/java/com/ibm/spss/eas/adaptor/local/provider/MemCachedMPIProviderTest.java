/*
 * Tests MemCachedMPIProvider over a data model of one integer, one real and one string field. Row
 * r reads as (r, r + 0.5, "row" + r). The tests check two iterators over one initialization, a
 * cancelled initialization followed by a retry, and two providers sharing one handle.
 */
package com.ibm.spss.eas.adaptor.local.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ibm.spss.eas.adaptor.common.ASAdaptorException;
import com.ibm.spss.eas.adaptor.data.spi.DataIterator;

import org.junit.Test;

public class MemCachedMPIProviderTest {

	/**
	 * The field order fixes each row's layout as a long, a double and then a length-prefixed
	 * string.
	 */
	private static final String DATA_MODEL = "<dataModel><field name=\"id\" storage=\"integer\"/>"
			+ "<field name=\"score\" storage=\"real\"/><field name=\"label\" storage=\"string\"/></dataModel>";

	/** The native stand-in's data object behind handle n has n rows, spread over several buffers here. */
	@Test
	public void twoIteratorsReadTheSameRowsOfOneInitialization() throws Exception {
		// Handle 40 gives 40 rows, numbered 0 to 39.
		MemCachedMPIProvider provider = new MemCachedMPIProvider("ds", DATA_MODEL, 40);
		provider.initialize();
		DataIterator first = provider.newIterator();
		// Both iterators are made before either is read, so each must start at row 0 on its own.
		DataIterator second = provider.newIterator();
		for (int r = 0; r < 40; r++) {
			assertArrayEquals(new Object[] {(long) r, r + 0.5, "row" + r}, first.next());
		}
		assertFalse(first.hasNext());
		for (int r = 0; r < 40; r++) {
			assertArrayEquals(new Object[] {(long) r, r + 0.5, "row" + r}, second.next());
		}
		assertFalse(second.hasNext());
		assertEquals(40, provider.getRecordCount());
		provider.dispose();
	}

	@Test
	public void aCancelledInitializationHandsOutNoIteratorUntilInitializedAgain() throws Exception {
		MemCachedMPIProvider provider = new MemCachedMPIProvider("ds", DATA_MODEL, 41);
		// The cancel comes before initialize and takes effect on that call only; the second
		// initialize below succeeds.
		provider.cancelInit();
		provider.initialize();
		try {
			provider.newIterator();
			fail("iterator over a cancelled initialization");
		} catch (ASAdaptorException expected) {
		}
		provider.initialize();
		assertEquals(41, provider.getRecordCount());
		// With 41 rows the last one has index 40, so it reads (40, 40.5, "row40").
		assertArrayEquals(new Object[] {40L, 40.5, "row40"}, last(provider.newIterator()));
		provider.dispose();
	}

	@Test
	public void aSecondProviderOnAFilledHandleReadsOnlyItsOwnFill() throws Exception {
		// Both providers use handle 7. The second must see 7 rows, not the 14 of both fills
		// together.
		MemCachedMPIProvider first = new MemCachedMPIProvider("ds", DATA_MODEL, 7);
		first.initialize();
		MemCachedMPIProvider second = new MemCachedMPIProvider("ds", DATA_MODEL, 7);
		second.initialize();
		int rows = 0;
		// next() sits in the loop's update part, so each row is read and counted once.
		for (DataIterator iterator = second.newIterator(); iterator.hasNext(); iterator.next()) {
			rows++;
		}
		assertEquals(7, rows);
		second.dispose();
		first.dispose();
	}

	/**
	 * Returns the last row read, or null if the iterator has no rows.
	 */
	private static Object[] last(DataIterator iterator) {
		Object[] row = null;
		while (iterator.hasNext()) {
			row = iterator.next();
		}
		return row;
	}
}
