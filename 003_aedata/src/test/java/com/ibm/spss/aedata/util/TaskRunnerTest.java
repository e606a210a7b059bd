/*
 * Drives the UI peer's worker queue with tasks that record their name when run and then block on a
 * shared latch. The first task therefore holds the worker while the others are queued, moved,
 * removed or dropped. Releasing the latch lets the queue drain, and the recorded run order is
 * compared with the expected priority order.
 */
package com.ibm.spss.aedata.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The dialog peers' worker queue: one task at a time, by priority. */
public class TaskRunnerTest {
	/**
	 * Synchronized because tasks append from the worker thread, while the test thread reads the
	 * list after the wait.
	 */
	private final List<String> order = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every task blocks on this latch inside run until the test counts it down, which keeps the
	 * first task occupying the worker.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	private Task task(final String name, final boolean pass, final CountDownLatch done) {
		return new Task() {
			// The flag passed here decides whether the task may run: the task built with false
			// never appears in the recorded order.
			@Override
			public boolean realTimeCheck() {
				return pass;
			}

			@Override
			public void run() {
				order.add(name);
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void finished() {
				done.countDown();
			}
		};
	}

	@Test
	public void queuedTasksRunByPriorityThroughTheUIPeer() throws Exception {
		// The latch waits for four finishes, matching the four names expected in the order.
		CountDownLatch done = new CountDownLatch(4);
		DefaultUIPeer<DefaultPeer<?>> peer = new DefaultUIPeer<DefaultPeer<?>>();
		peer.runWorkerTask(task("running", true, done));
		peer.runWorkerTask(task("normal", true, done));
		Task removed = task("removed", true, done);
		peer.runWorkerTask(removed);
		peer.runWorkerTask(task("dropped", false, done));
		Task moved = task("moved", true, done);
		peer.runLowPriorityWorkTask(moved);
		peer.runHigPriorityWorkerTask(task("high", true, done));
		peer.transferTaskToHighPriority(moved);
		assertTrue(peer.removeTask(removed));
		release.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// running had already started before the others were queued. moved was submitted at low
		// priority, but after the transfer it comes before high, and normal comes last. The task
		// whose check returned false never ran.
		assertEquals(java.util.Arrays.asList("running", "moved", "high", "normal"), order);
		// The removed task is no longer in the queue, so removing it a second time returns false.
		assertFalse(peer.removeTask(removed));
	}
}
