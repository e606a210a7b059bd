/*
 * Drives an import node against a catalog file that is written for each test. It checks the
 * data-model operations the node's peer returns, the caching of those operations by data source
 * name, failure on a bad password, and the connection the peer stores before execution. setUp
 * writes the catalog and puts matching connection properties in the session before the node is
 * created, and writeCatalog lets a test change the fields afterwards.
 */
package com.ibm.spss.aedata.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.spss.aedata.helper.ASConnectionHelper;
import com.pasw.core.datamodel.AddFieldImpl;
import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.core.ui.ClientLauncher;
import com.pasw.framework.common.core.Structure;
import com.pasw.framework.common.data.Field;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.common.data.format.NumberFieldFormat;
import com.pasw.framework.common.extension.ExtensionObjectEventType;
import com.pasw.framework.common.extension.data.DataModelOperation;
import com.pasw.framework.common.extension.spi.PaswDataModelException;
import com.qualara.ae.client.Catalog;
import com.qualara.ae.client.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import node's output data model and the pre-execution connection update, on the stand-in client and server. */
public class ImportPeerTest {
	/**
	 * Values are parsed in each field's storage, so income's '0' becomes the real 0.0 that the
	 * label lookup below uses.
	 */
	private static final String FIELDS = "<field name='age' storage='integer' measure='continuous'><valueLabel value='99' label='n/a'/></field>"
			+ "<field name='income' label='Income' storage='real' measure='continuous'><numberFormat decimalPlaces='2'/>"
			+ "<valueLabel value='0' label='none'/><missingValue value='-1'/></field>"
			+ "<field name='sex' storage='string' measure='flag' role='target'><valueLabel value='F' label='female'/><valueLabel value='M' label='male'/></field>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File catalog;
	private Properties connection;
	private FeatureImpl feature;

	@Before
	public void setUp() throws Exception {
		catalog = tmp.newFile("catalog.xml");
		writeCatalog(FIELDS);
		// Catalog reads the file named by this property, so the property must be set before any
		// lookup.
		System.setProperty(Catalog.CATALOG_PROPERTY, catalog.getPath());
		connection = new Properties();
		connection.setProperty("server", "127.0.0.1");
		connection.setProperty("port", "9080");
		connection.setProperty("consumer", "desktop");
		connection.setProperty("user.name", "alice");
		connection.setProperty("password", "secret");
		ClientLauncher client = new ClientLauncher("com/ibm/spss/aedata/extension.properties");
		// The session connection matches the catalog's server, port, user and password; changing
		// the password breaks authentication.
		client.getSession().setAttribute("ASConnection", connection);
		feature = client.newNode("import");
		feature.setProperty("AEImporter.data_source_name", "customers");
	}

	/**
	 * Only the dataModel content varies. The customers source, its owner and its read and append
	 * access stay fixed.
	 */
	private void writeCatalog(String fields) throws Exception {
		Writer out = new OutputStreamWriter(new FileOutputStream(catalog), "UTF-8");
		out.write("<catalog server='127.0.0.1' port='9080'><user name='alice' password='secret'/>"
				+ "<dataSource name='customers' description='Customer records'><owner>alice</owner>"
				+ "<access user='alice' modes='read,append'/><dataModel>" + fields + "</dataModel></dataSource></catalog>");
		out.close();
	}

	private List<DataModelOperation> operations() throws PaswDataModelException {
		ImportPeer peer = (ImportPeer) feature.getExtensionObjectPeer();
		return peer.getDataModelOperations(null, feature.getProperties());
	}

	/**
	 * Each operation is expected to add a field; any other kind fails the cast.
	 */
	private static Field field(DataModelOperation operation) {
		return ((AddFieldImpl) operation).getField();
	}

	@Test
	public void oneAddFieldPerFieldCachedUntilReset() throws Exception {
		List<DataModelOperation> ops = operations();
		assertEquals(3, ops.size());
		assertEquals("age", ((AddFieldImpl) ops.get(0)).getFieldName());
		assertEquals(StorageType.integer, field(ops.get(0)).getFieldStorage());
		// a continuous field with value labels and no missing values loses its labels; others keep them
		assertTrue(!field(ops.get(0)).getValueLabelKeys().hasNext());
		assertEquals("none", field(ops.get(1)).getValueLabel(0.0));
		assertEquals(2, ((NumberFieldFormat) field(ops.get(1)).getFieldFormat()).getDecimals());
		// F and M keep their order, so index 1 is M.
		assertEquals("M", field(ops.get(2)).getValidValueDescriptor().getValues().get(1));
		// A successful load records the data source name, and that recorded name is what keeps the
		// operations cached.
		assertEquals("customers", feature.getProperty("data_source_name_cache"));

		writeCatalog("<field name='id' storage='integer'/>");
		// The catalog now holds one field, but the cached three operations are still returned.
		assertEquals(3, operations().size());
		// reset drops the cache, so the next call rereads the catalog.
		feature.reset();
		ops = operations();
		assertEquals(1, ops.size());
		assertEquals("id", ((AddFieldImpl) ops.get(0)).getFieldName());
	}

	@Test
	public void badPasswordGivesDataModelException() {
		connection.setProperty("password", "wrong");
		try {
			operations();
			fail();
		} catch (PaswDataModelException e) {
			// The catalog's ApiException is kept as the cause of the data-model exception.
			assertTrue(e.getCause() instanceof ApiException);
		}
		// A failed load leaves the cache unset.
		assertNull(feature.getProperty("data_source_name_cache"));
	}

	@Test
	public void preExecutionStoresChangedConnection() {
		AEDataPeer peer = (AEDataPeer) feature.getExtensionObjectPeer();
		Object empty = feature.getProperty("AEImporter.connection");
		// An event whose source is another peer instance leaves the stored connection untouched.
		feature.fireEvent(ExtensionObjectEventType.serverPreExecution, new ImportPeer());
		assertSame(empty, feature.getProperty("AEImporter.connection"));

		feature.fireEvent(ExtensionObjectEventType.serverPreExecution, peer);
		// With the node's own peer as source, the session connection is stored as a Structure.
		Structure stored = (Structure) feature.getProperty("AEImporter.connection");
		assertEquals("127.0.0.1", ASConnectionHelper.getServerURL(stored));
		assertEquals("alice@127.0.0.1:9080 [desktop]", ASConnectionHelper.getASConnectionString(stored));
		// clearSecurityInfo blanks the password in the structure it returns.
		assertEquals("", ASConnectionHelper.getPassword(ASConnectionHelper.clearSecurityInfo(stored)));
	}
}
