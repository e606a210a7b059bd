/*
 * Exercises the extension's Swing dialogs and drag and drop through UIUtilities. Dialogs are shown
 * with show and driven with click and onEdt, and each test waits for the dialog to close before
 * reading returnOK. The drag test puts two lists in a frame, registers each as an item mover, and
 * feeds synthetic mouse events to move items between them.
 */
package com.ibm.spss.aedata.util;

import static com.ibm.spss.aedata.util.SwingTestSupport.click;
import static com.ibm.spss.aedata.util.SwingTestSupport.onEdt;
import static com.ibm.spss.aedata.util.SwingTestSupport.showing;
import static com.ibm.spss.aedata.util.SwingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pasw.core.ui.BundleResourceProvider;
import com.pasw.framework.ui.swing.ItemMover;
import com.pasw.framework.ui.swing.SwingResourceProvider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The extension's Swing kit: option, input and wizard dialogs and dragging between item movers. */
public class DialogsTest {
	/**
	 * Dialog titles and labels come from this bundle, so keys such as
	 * DataSourceSelector.selector.dialog resolve to the texts asserted below.
	 */
	private final SwingResourceProvider resources = new BundleResourceProvider("com.ibm.spss.aedata.aedata", null);

	/**
	 * setVisible is queued on the event thread so the test thread does not wait on the dialog.
	 * showing then waits until a dialog of that class is shown.
	 */
	private static void show(final JDialog dialog) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});
		showing(dialog.getClass());
	}

	/**
	 * Polls until the dialog is no longer showing, so returnOK is read only after the button's
	 * handler has closed it.
	 */
	private static void waitClosed(final JDialog dialog) throws Exception {
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void optionAndInputDialogs() throws Exception {
		final OptionDialog option = UIUtilities.createOptionDialog(resources, null, new OptionPanel(), true, true, "DataSourceSelector.selector.dialog");
		final boolean[] help = new boolean[1];
		// The listener sets a flag so the test can see that the Help click reached it.
		option.setHelpListener(() -> help[0] = true);
		show(option);
		assertEquals("Select Data Source", option.getTitle());
		click(option, "Help");
		assertTrue(help[0]);
		click(option, "OK");
		waitClosed(option);
		assertTrue(option.returnOK());

		// OK is enabled only for non-empty text, and the text is trimmed, so "  churn " becomes
		// churn.
		final InputTextDialog input = UIUtilities.createInputTextDialog(resources, null, "AEExecutor.project_name",
				text -> text.length() > 0, text -> text.trim(), true, false, "execute");
		show(input);
		// The text starts empty, so OK is disabled.
		assertFalse(input.isOKEnabled());
		onEdt(() -> input.setText("  churn "));
		assertTrue(input.isOKEnabled());
		click(input, "OK");
		waitClosed(input);
		assertTrue(input.returnOK());
		final String[] text = new String[1];
		onEdt(() -> text[0] = input.getText()); // after the focus-lost rewrite on the event thread
		assertEquals("churn", text[0]);
	}

	static class Step extends WizardPanel {
		/**
		 * Counts stepStarted calls so the test can tell how often each step was entered.
		 */
		int started;

		@Override
		public void stepStarted() {
			started++;
		}
	}

	@Test
	public void wizardGoesNextBackAndOK() throws Exception {
		final Step first = new Step();
		final Step second = new Step();
		final WizardDialog wizard = UIUtilities.createWizardDialog(resources, null, Arrays.asList("import.LABEL", "export.LABEL"),
				Arrays.<WizardPanel>asList(first, second));
		// Setting step 0 before showing starts the first step once.
		onEdt(() -> wizard.setStep(0));
		show(wizard);
		click(wizard, "Next >");
		assertEquals(1, wizard.getStep());
		assertEquals(1, second.started);
		assertEquals("Analytic Server Export", wizard.getTitle());
		onEdt(() -> wizard.next()); // already on the last step
		assertEquals(1, wizard.getStep());
		onEdt(() -> wizard.back());
		assertEquals(0, wizard.getStep());
		// The first step was started twice: once by setStep(0) and again by back.
		assertEquals(2, first.started);
		click(wizard, "Next >");
		click(wizard, "OK");
		waitClosed(wizard);
		assertTrue(wizard.returnOK());
	}

	/**
	 * A list-backed mover. getTransferData copies the selection and removes it from the list only
	 * when commit is true, canTransfer refuses an empty selection, and transferData appends the
	 * items.
	 */
	private static ItemMover mover(final JList<String> list) {
		return new ItemMover() {
			public JComponent getComponent() {
				return list;
			}

			public List<Object> getTransferData(String operationId, boolean commit) {
				List<Object> data = new ArrayList<Object>(list.getSelectedValuesList());
				if (commit) {
					for (Object item : data) {
						((DefaultListModel<String>) list.getModel()).removeElement(item);
					}
				}
				return data;
			}

			public boolean canTransfer(List<Object> data) {
				return !data.isEmpty();
			}

			public void transferData(List<Object> data) {
				for (Object item : data) {
					((DefaultListModel<String>) list.getModel()).addElement((String) item);
				}
			}
		};
	}

	@Test
	public void dragsAnItemBetweenItemMovers() throws Exception {
		final DefaultListModel<String> from = new DefaultListModel<String>();
		from.addElement("age");
		from.addElement("income");
		final JList<String> source = new JList<String>(from);
		final JList<String> target = new JList<String>(new DefaultListModel<String>());
		final JFrame frame = new JFrame();
		onEdt(() -> {
			JPanel panel = new JPanel();
			target.setPreferredSize(new Dimension(100, 60));
			panel.add(source);
			panel.add(target);
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		waitFor(() -> target.isShowing());
		List<String> operations = Arrays.asList("move");
		// Both lists act as drag source and drop target for the single move operation.
		UIUtilities.addItemMoverDragAdapterAndDropListener(mover(source), operations);
		UIUtilities.addItemMoverDragAdapterAndDropListener(mover(target), operations);
		onEdt(() -> {
			Point offset = target.getLocationOnScreen();
			Point origin = source.getLocationOnScreen();
			// The drop point is in source coordinates: the target's screen position minus the
			// source's, plus 10 to land inside the target. For a source at screen x 100 and a
			// target at 210, x is 120, which is 10 pixels into the target.
			int x = offset.x - origin.x + 10;
			int y = offset.y - origin.y + 10;
			source.setSelectedIndex(0);
			// The press at (5, 5) lies on the selected first row. A short drag, then a drag onto
			// the target and a release there, carry that row over.
			source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 15, 8, 0, false, MouseEvent.BUTTON1));
			source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 0, false, MouseEvent.BUTTON1));
			source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		// The committed move removed age from the source and appended it to the target.
		assertEquals(Arrays.asList("income"), Arrays.asList(from.toArray()));
		assertEquals("age", target.getModel().getElementAt(0));
		// a middle-button drag of nothing is refused; the next drag, straight onto the target, is not
		onEdt(() -> {
			Point offset = target.getLocationOnScreen();
			Point origin = source.getLocationOnScreen();
			source.clearSelection();
			// The left press at (5, 5) selects the first row, which is now income, so that drag
			// carries income.
			for (int button : new int[] { MouseEvent.BUTTON2, MouseEvent.BUTTON1 }) {
				int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON2_DOWN_MASK;
				source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, mask, 5, 5, 1, false, button));
				source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0, mask, offset.x - origin.x + 10, offset.y - origin.y + 10, 0, false, button));
				source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, offset.x - origin.x + 10, offset.y - origin.y + 10, 1, false, button));
			}
		});
		assertEquals(Arrays.asList("age", "income"), Arrays.asList(((DefaultListModel<String>) target.getModel()).toArray()));
		// Disposing the frame on the event thread releases its window.
		onEdt(() -> frame.dispose());
	}
}
