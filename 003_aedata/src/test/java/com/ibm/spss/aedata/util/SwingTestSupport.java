/*
 * Static helpers let a test thread locate Swing components, press buttons and wait for windows to
 * appear. onEdt runs code on the event dispatch thread and blocks until it is done, and click
 * builds on it. waitFor polls a condition until it holds or a fixed deadline fails the test.
 * showing uses waitFor to return a visible window of a given type.
 */
package com.ibm.spss.aedata.util;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finding and driving Swing components from a test thread. */
public class SwingTestSupport {
	/**
	 * invokeAndWait blocks until the runnable returns and rethrows its failure wrapped in
	 * InvocationTargetException. It must not be called from the event thread itself.
	 */
	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds after the call. The condition is checked every 50 ms, and
		// once time runs out the assertion fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The first component of the type under the container, depth first, or null. */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			// A non-null text requires matching children to be AbstractButtons, since the cast to
			// compare the label would otherwise throw. With null text the first component of the
			// type wins.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(Container container, String buttonText) throws Exception {
		// The search runs on the calling thread. Only doClick is sent to the event thread, and
		// onEdt waits until it returns.
		final AbstractButton button = find(container, AbstractButton.class, buttonText);
		onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Waits for a showing window of the type. */
	public static <T extends Window> T showing(final Class<T> type) throws Exception {
		// A one-element array lets the anonymous callable hand the window back, because it can
		// only capture final locals. The loop keeps the last matching window, not the first.
		final Object[] found = new Object[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					if (type.isInstance(window) && window.isShowing()) {
						found[0] = window;
					}
				}
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}
}
