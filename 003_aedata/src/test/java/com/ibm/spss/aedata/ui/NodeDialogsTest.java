/*
 * Opens the import, export and execute node dialogs against the example catalog and drives their
 * controls on the Swing event thread. Each test creates a node, sets its properties and opens its
 * dialog with open. It then clicks buttons, using waitFor to poll where the data source table
 * fills or filters in the background. Finally it checks which values reach the node's properties
 * on OK.
 */
package com.ibm.spss.aedata.ui;

import static com.ibm.spss.aedata.util.SwingTestSupport.click;
import static com.ibm.spss.aedata.util.SwingTestSupport.find;
import static com.ibm.spss.aedata.util.SwingTestSupport.onEdt;
import static com.ibm.spss.aedata.util.SwingTestSupport.showing;
import static com.ibm.spss.aedata.util.SwingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.spss.aedata.ui.control.DataSourceSelector;
import com.ibm.spss.aedata.ui.control.DataSourceSelector.AccessMode;
import com.ibm.spss.aedata.util.DefaultUIPeer;
import com.ibm.spss.aedata.util.OptionDialog;
import com.pasw.core.datamodel.DataModelImpl;
import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.core.ui.ClientLauncher;
import com.pasw.core.ui.NodeDialog;
import com.pasw.framework.ui.swing.SwingUIEvent;
import com.pasw.framework.ui.swing.SwingUIEventType;
import com.qualara.ae.client.Catalog;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The import, export and execute dialogs in the client stand-in, against the example catalog. */
public class NodeDialogsTest {
	private ClientLauncher client;

	@Before
	public void setUp() throws Exception {
		// The catalog and connection files are read from paths relative to the working directory,
		// so the tests run from the project root.
		System.setProperty(Catalog.CATALOG_PROPERTY, "003_aedata/example/catalog.xml");
		client = new ClientLauncher("com/ibm/spss/aedata/extension.properties");
		Properties connection = new Properties();
		FileInputStream in = new FileInputStream("003_aedata/example/connection.properties");
		connection.load(in);
		in.close();
		client.getSession().setAttribute("ASConnection", connection);
	}

	/**
	 * Creates and shows the dialog on the event thread. The one-element array carries the dialog
	 * out of the Runnable, which relies on onEdt having run the task before it returns.
	 */
	private NodeDialog open(final FeatureImpl feature) throws Exception {
		final NodeDialog[] dialog = new NodeDialog[1];
		onEdt(new Runnable() {
			public void run() {
				try {
					dialog[0] = client.newDialog(feature);
				} catch (ReflectiveOperationException e) {
					// The checked reflection failure is rethrown unchecked because run cannot
					// declare it.
					throw new IllegalStateException(e);
				}
				dialog[0].setVisible(true);
			}
		});
		return dialog[0];
	}

	@Test
	public void importSelectsFiltersRefreshesAndStores() throws Exception {
		final FeatureImpl feature = client.newNode("import");
		feature.setProperty("AEImporter.data_source_name", "customers");
		NodeDialog dialog = open(feature);
		final DataSourceSelector selector = (DataSourceSelector) dialog.getPropertyControl("AEImporter.data_source_name");
		assertEquals("customers", selector.getControlValue());

		click(dialog, "Select...");
		OptionDialog select = showing(OptionDialog.class);
		final JTable table = find(select, JTable.class, null);
		// The table fills after the dialog opens, so the test polls instead of reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 2; // the sources alice may read
			}
		});
		final JTextField keyword = find(select, JTextField.class, null);
		onEdt(new Runnable() {
			public void run() {
				// The keyword web% leaves one row, and the row selected after filtering is what OK
				// returns.
				keyword.setText("web%");
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
		});
		assertEquals(1, table.getRowCount());
		click(select, "OK");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "web logs".equals(selector.getControlValue());
			}
		});

		// Refresh loads the data model for the selected source and caches its name. The node's
		// data source property keeps its old value until OK.
		click(dialog, "Refresh");
		assertEquals("web logs", feature.getProperty("data_source_name_cache"));
		assertEquals("customers", feature.getProperty("AEImporter.data_source_name"));
		assertEquals("web logs", selector.getControlValue());

		click(dialog, "OK");
		assertEquals("web logs", feature.getProperty("AEImporter.data_source_name"));
		// OK also disposes the dialog.
		assertTrue(!dialog.isDisplayable());
	}

	@Test
	public void theSelectedSourceStaysSelectedWhenTheFilterMovesItsRow() throws Exception {
		FeatureImpl feature = client.newNode("import");
		feature.setProperty("AEImporter.data_source_name", "customers");
		NodeDialog dialog = open(feature);
		final DataSourceSelector selector = (DataSourceSelector) dialog.getPropertyControl("AEImporter.data_source_name");
		click(dialog, "Select...");
		OptionDialog select = showing(OptionDialog.class);
		final JTable table = find(select, JTable.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 2;
			}
		});
		// Before filtering, web logs sits in row 1. The filter moves it to row 0, and the
		// selection must follow it by value.
		assertEquals("web logs", table.getValueAt(1, 0));
		final JTextField keyword = find(select, JTextField.class, null);
		onEdt(new Runnable() {
			public void run() {
				table.getSelectionModel().setSelectionInterval(1, 1);
				keyword.setText("web%");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 1;
			}
		});
		click(select, "OK");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "web logs".equals(selector.getControlValue());
			}
		});
		click(dialog, "Cancel");
	}

	@Test
	public void exportAccessFollowsTheMode() throws Exception {
		FeatureImpl feature = client.newNode("export");
		final NodeDialog dialog = open(feature);
		DataSourceSelector selector = (DataSourceSelector) dialog.getPropertyControl("AEExporter.data_source_name");
		onEdt(new Runnable() {
			public void run() {
				// Choosing the append export mode switches the selector's access mode to append.
				dialog.setControlValue("AEExporter.export_mode", "append");
			}
		});
		assertEquals(AccessMode.append, selector.getDataSourceAccess());
		click(dialog, "Cancel");
	}

	@Test
	public void executeDialogHandlesItsEvents() throws Exception {
		FeatureImpl feature = client.newNode("execute");
		final NodeDialog dialog = open(feature);
		DefaultUIPeer<?> peer = (DefaultUIPeer<?>) dialog.getUIPeer();
		DataModelImpl input = new DataModelImpl();
		// One event of each type is sent; inputDataModelChanged carries the new data model and the
		// others carry a property name.
		for (SwingUIEventType type : SwingUIEventType.values()) {
			dialog.sendEvent(new SwingUIEvent(type, type == SwingUIEventType.inputDataModelChanged ? input : "AEExecutor.project_name"));
		}
		// The peer keeps the data model it was sent.
		assertSame(input, peer.getDataModel());
		click(dialog, "Help");
		peer.handleAction("preview", null, feature.getProperties());
		// the selected tab has no help topic, and the client handles no other action
		assertTrue(client.getSession().getHelpRequests().isEmpty());
		onEdt(new Runnable() {
			public void run() {
				dialog.setControlValue("AEExecutor.project_name", "churn");
			}
		});
		click(dialog, "OK");
		// OK writes the edited control value into the node property.
		assertEquals("churn", feature.getProperty("AEExecutor.project_name"));
	}
}
