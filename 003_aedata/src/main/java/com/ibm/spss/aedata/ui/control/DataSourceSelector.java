/*
 * Lets the user name an analytic-server data source in three ways: by typing it, by picking it
 * from a dialog, or by opening the server's admin page for it in a browser. The picker connects on
 * a worker task and keeps only the sources whose access set allows the current AccessMode. It then
 * shows a SelectDataSourcePanel, which loads each source's description and owners on more worker
 * tasks and filters its table by keyword and owner patterns. These tasks share the remoteClient
 * field: the connect and refresh tasks set it, the load tasks read it, and it is cleared once the
 * dialog closes. setDataSourceAccess must be called before the picker is used. Value changes reach
 * listeners through fireContorlValueChanged, which drops repeats of the last fired value.
 */
package com.ibm.spss.aedata.ui.control;

import com.ibm.spss.aedata.helper.ASConnectionHelper;
import com.ibm.spss.aedata.helper.AnalyticServerAPIHelper;
import com.ibm.spss.aedata.ui.peer.AEDataUIPeer;
import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DefaultPanel;
import com.ibm.spss.aedata.util.DefaultPropertyControl;
import com.ibm.spss.aedata.util.HelpListener;
import com.ibm.spss.aedata.util.OptionDialog;
import com.ibm.spss.aedata.util.OptionPanel;
import com.ibm.spss.aedata.util.SimpleTable;
import com.ibm.spss.aedata.util.StringUtils;
import com.ibm.spss.aedata.util.Task;
import com.ibm.spss.aedata.util.UIUtilities;
import com.pasw.framework.common.core.Structure;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.remote.RemoteClient;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

/*****************************************
 * Data source selector
 ****************************************/
@Copyright("\r\n"
        +"\r\n"
		+"Licensed Materials - Property of Example Corp\r\n"
		+"\r\n"
		+"Example Products: Modeler Common\r\n"
		+"\r\n"
		+"\u00A9 Copyright Example Corp. 2011, 2013\r\n"
		+"\r\n"
		+"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
		+"Schedule Contract with Example Corp.\r\n"
		+"\r\n")
public class DataSourceSelector extends DefaultPropertyControl<AEDataUIPeer>{	

	//Model
	private static final String CONTEXT = "DataSourceSelector.";		

	private static final String TEXT_FILED_KEY = CONTEXT + "textField";
	private static final String SELECTOR_KEY = CONTEXT + "selector";
	private static final String SELECTOR_DIALOG_KEY = SELECTOR_KEY + ".dialog";
	private static final String LAUNCH_EDITOR_KEY = CONTEXT + "launchEditor";
			
	/**
	 * Returns the text field's current text, which can differ from the last fired value until the
	 * field loses focus.
	 */
	public Object getControlValue() {
		return dataSourceTextField.getText();
	}	
	
	/**
	 * The cast means a non-String argument throws ClassCastException. The field is updated before
	 * the change is fired, so listeners that read getControlValue see the new name.
	 */
	public void setControlValue(Object dataSourceName) {
		dataSourceTextField.setText((String)dataSourceName);
		fireContorlValueChanged(dataSourceName);
	}
	
	@Override
	public void fireContorlValueChanged(Object dataSourceName) {
		// Forwards to the base class only when the new value differs from the last fired one, with
		// a null old value counted as the empty string, and then records the new value. Example:
		// old null and new "" fires nothing; old "a" and new "b" fires once, and a second "b" is
		// dropped.
		String oldValue = (String)getOldControlValue();
		if (!StringUtils.getNonNullString(oldValue).equals(dataSourceName)){
			super.fireContorlValueChanged(dataSourceName);
			setOldControlValue(dataSourceName);
		}
	}
	
	/**
	 * Each constant stands for the lower-case access string of the same name, which
	 * getAccessiableDataSourceNames looks for in the server's access sets.
	 */
	public static enum AccessMode{overwrite, append, read};	
	/**
	 * Has no default, so it must be set before the selector's task finishes, because a switch over
	 * a null enum throws NullPointerException.
	 */
	private AccessMode dataSourceAccess;
	
	public void setDataSourceAccess(AccessMode dataSourceAccess){
		this.dataSourceAccess = dataSourceAccess;
	}
	
	public AccessMode getDataSourceAccess(){
		return dataSourceAccess;
	}
	

	//Controller	
	private JLabel dataSourceLabel = null;
	private JTextComponent dataSourceTextField = null;
	private AbstractButton selectorButton = null;
	private AbstractButton launchEditorButton = null;	
	
	/**
	 * Connection shared by the selector task, the panel's load tasks and its refresh task. It is
	 * written on worker threads, read by the load tasks, and set back to null after each
	 * disconnect.
	 */
	private RemoteClient remoteClient = null;
		
	/**
	 * Keeps the names whose access set contains the string for the current mode, in the key order
	 * of the given map, and skips names whose set is null. Example: mode append with {"a"=[read,
	 * append], "b"=[read]} gives ["a"].
	 */
	private List<String> getAccessiableDataSourceNames(Map<String, Set<String>> dsNameAndAccessMap){
		List<String> dsNames = new ArrayList<String>();				
		String access = null;
		switch (getDataSourceAccess()){
			case overwrite:
				access = "overwrite";
				break;
			case append:
				access = "append";
				break;
			case read:
				access = "read";
				break;		
		}				
		for (String dsName : dsNameAndAccessMap.keySet()){
			Set<String> accesses = dsNameAndAccessMap.get(dsName);
			if (accesses != null && accesses.contains(access)){
				dsNames.add(dsName);
			}
		}				
		return dsNames;	
	}

	@Override
	protected void initUIComponents() {
		dataSourceTextField = createTextEditor(TEXT_FILED_KEY);
		// Typed text only reaches listeners when the field loses focus; if nothing changed, the
		// check in fireContorlValueChanged drops the event.
		dataSourceTextField.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent event) {
			}

			@Override
			public void focusLost(FocusEvent event) {
				fireContorlValueChanged(dataSourceTextField.getText());
			}			
		});
		
		dataSourceLabel = createShortLabel(TEXT_FILED_KEY, dataSourceTextField);		
		selectorButton = createButton(SELECTOR_KEY);
		selectorButton.addActionListener(new ActionListener(){		
			@Override
			public void actionPerformed(ActionEvent event) {
				try{
					// The descriptor is read on the event thread before any task starts, so a
					// failure here goes to the catch below and no connection is attempted.
					final Structure asConn = getUIPeer().getAnalyticServerConnDescriptor();					
					getUIPeer().runWorkerTask(new Task(){
						private OptionDialog selectDataSourceDialog;
						private Map<String, Set<String>> dsNameAndAccessMap = null;
						@Override
						public void run() {							
							// Runs on a worker thread; anything it throws is picked up in finished
							// through getException rather than reaching the catch below.
							remoteClient = AnalyticServerAPIHelper.connect(asConn);			
							dsNameAndAccessMap = 
								AnalyticServerAPIHelper.getDataSourceAccess(remoteClient);
						}					
						@Override
						public void finished(){							
							// On error only a message is shown; the dialog opens only after both
							// the connection and the access map have arrived.
							Exception e = getException();
							if (e != null)
							{
								showErrorMessage(
										getTopLevelAncestor(), 
										"Errors.AnalyticServerExceptionThrows", 
										e.getLocalizedMessage());																							
							}
							else{
								// The panel starts its description and owner loads in its
								// constructor, so they run while the dialog is up and use the
								// remoteClient set in run.
								List<String> dsNames = getAccessiableDataSourceNames(dsNameAndAccessMap);																		
								selectDataSourceDialog =
									createOptionDialog(getTopLevelAncestor(), 
											new SelectDataSourcePanel(dsNames), 
											SELECTOR_DIALOG_KEY, true, true);
								selectDataSourceDialog.setHelpListener(new HelpListener(){
									@Override
									public void invokeHelp(){										
										UIUtilities.requestDisplayHelp(
												getUIPeer().getUISession(), 
												"[com.ibm.spss.modeler.help/clementine]idh_ae_source_select");												
									}		
								});	
								// The dialog gets a fixed 500 by 450 size and is centered on its
								// parent before it is shown.
								selectDataSourceDialog.setSize(500,450);	
								selectDataSourceDialog.bringToParentCenter();
								
								selectDataSourceDialog.setVisible(true);
								
								// Once the dialog closes, the connection is closed on a
								// high-priority worker and the shared field is cleared. The load
								// tasks' realTimeCheck returns false from then on.
								getUIPeer().runHigPriorityWorkerTask(new Task(){
										@Override
										public void run() {
											AnalyticServerAPIHelper.disconnect(remoteClient);
											remoteClient = null;																					
										}	
									});
									
								// The disconnect is only queued, so reading the result does not
								// wait for it. Only OK changes the value, and because
								// getSelectedDataSource falls back to the current value, OK with
								// no row selected leaves the value as it was.
								if (selectDataSourceDialog.returnOK()){
									SelectDataSourcePanel panel = 
										(SelectDataSourcePanel)selectDataSourceDialog.getSubPanel();									
									setControlValue(panel.getSelectedDataSource());
								}
							}								
						}	
					});
				}
				catch(Exception e){
					// Catches failures to read the descriptor or submit the task; failures inside
					// the task are reported in finished instead.
					UIUtilities.showErrorMessage(getTopLevelAncestor(), e.getLocalizedMessage(), getLabel("Error"));															
				}
			}			
		});
		
		
		launchEditorButton = createButton(LAUNCH_EDITOR_KEY);
		launchEditorButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try
				{
					Structure asConn = getUIPeer().getAnalyticServerConnDescriptor();
					String secureConnect = ASConnectionHelper.getSecureConnect(asConn);
					final String server = ASConnectionHelper.getServerURL(asConn);
					String port = ASConnectionHelper.getServerPort(asConn);
					String contextRoot = ASConnectionHelper.getContextRoot(asConn);
					String consumer = ASConnectionHelper.getConsumer(asConn);
					final String dataSource = (String)getControlValue();
					
					String uriString = null;
					// The scheme is https only when secureConnect equals "true" ignoring case, and
					// http otherwise.
					if (secureConnect.equalsIgnoreCase("true"))
					{
						uriString = "https://";
					}
					else
					{
						uriString = "http://";
					}		

					uriString += server + ":" + port;
					if (!contextRoot.startsWith("/"))
					{
						uriString += "/";
					}
				
					uriString += contextRoot;
					if (!uriString.endsWith("/"))
					{
						uriString += "/";
					}
					
					uriString += "admin/" + consumer;
					// An empty value is sent as the literal text null.
					if (dataSource.length() == 0)
					{
						uriString += "?datasource=null";
					}
					else
					{
						// URLEncoder turns a space into '+', which is swapped for %20 so the query
						// keeps a space; "my data" becomes "my%20data".
						uriString += "?datasource=" + URLEncoder.encode(dataSource, "UTF-8").replace("+", "%20");
					}
					
					try 
					{
						URI uri = URI.create(uriString);
						Desktop desktop = Desktop.getDesktop();
						// If browsing is not supported, nothing opens and no message appears; an
						// IOException from browse is dropped silently.
						if(desktop.isSupported(Desktop.Action.BROWSE))
						{
						    desktop.browse(uri);
						}
					} catch (IOException e1) {
					}
				}
				catch(Exception e1)
				{
					// Handles everything else, for example a null connection setting, a URI that
					// URI.create rejects, or a desktop without Desktop support, by showing its
					// message.
					UIUtilities.showErrorMessage(getTopLevelAncestor(), e1.getLocalizedMessage(), getLabel("error"));
				}
			}
			
		});		
	}

	@Override
	protected void addUIComponents() {		
		// Row 0 holds the label, the field and the selector. The field's 6.0 weight against the
		// label's 1.0 gives it most of the extra width, and the launch button sits under the field
		// in row 1, column 1.
		addComponent(dataSourceLabel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
		addComponent(dataSourceTextField, 0, 1, 1, 1, 6.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
		addComponent(selectorButton, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER);
		addComponent(launchEditorButton, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
	}	
	
	/**
	 * Content of the picker dialog. It is its own document listener on the keyword and owner
	 * fields, so every edit refilters the table.
	 */
	private class SelectDataSourcePanel extends OptionPanel implements DocumentListener{
		private static final String CONTEXT = SELECTOR_DIALOG_KEY + ".";
		private static final String SHOW_OWNER_KEY = CONTEXT + "showOwner";
		private static final String DESCRIPTION_KEY = CONTEXT + "description";
		private static final String FILTER_BY_KEY = CONTEXT + "filterBy";
		private static final String KEY_WORD_KEY = CONTEXT + "keyword";
		private static final String OWNER_KEY = CONTEXT + "owner";	
		private static final String REFRESH_KEY = CONTEXT + "refresh";	
					
		private List<String> dsNames;
		/**
		 * Starts loading right away. The maps the tasks write are instance field initializers, and
		 * Java runs those before this constructor body.
		 */
		public SelectDataSourcePanel(List<String> dsNames){
			this.dsNames = dsNames;
			startLoadTasks();
		}
		
		/**
		 * Creates two tasks per name, one for the description and one for the owners. Each is put
		 * into its map before it is submitted so stopLoadingTasks can reach it, and each removes
		 * itself in run once its server call returns, then caches the result.
		 */
		private void startLoadTasks(){
			for (final String dsName : dsNames){				
				Task descriptionTask = new Task(){
					private DataSourceInfo dataSourceInfo = null;
					@Override
					public boolean realTimeCheck(){
						return remoteClient != null;					
					}
					
					@Override
					public void run(){	
						dataSourceInfo = 
							AnalyticServerAPIHelper.getDataSourceInfo(
									remoteClient, dsName);
						descriptionTasks.remove(dsName);
						dsNameDescriptionMap.put(dsName, dataSourceInfo.getDsDescription());
					}					
					
					@Override
					public void finished(){
						// Schedules a repaint only when info came back and the table is on screen,
						// posting refreshTableUI to the event thread with invokeLater.
						if (dataSourceInfo != null){ 
							if (dataSourcesTable.isShowing()){
								SwingUtilities.invokeLater(
										new Runnable(){
											@Override
											public void run(){
												refreshTableUI();
											}	
										}
								);
							}
						}
					}
				};
				
				Task ownerTask = new Task(){
					private Collection<String> owners = null;
					
					@Override
					public boolean realTimeCheck(){
						return remoteClient != null;					
					}
					
					@Override
					public void run(){
						owners = AnalyticServerAPIHelper.getDataSourceOwners(
								remoteClient, dsName);		
						ownerTasks.remove(dsName);
						dsNameOwnersMap.put(dsName, owners);				
					}
					@Override
					public void finished(){
						// Unlike the description task, this one repaints without checking whether
						// the table is showing.
						if (owners != null){
							SwingUtilities.invokeLater(
									new Runnable(){
										@Override
										public void run(){
											refreshTableUI();
										}	
									}
									);
						}
					}
				};
				
				descriptionTasks.put(dsName,descriptionTask);
				ownerTasks.put(dsName,ownerTask);				
				getUIPeer().runWorkerTask(descriptionTask);
				getUIPeer().runWorkerTask(ownerTask);
				
			}
		}
		
		/**
		 * Hands each task still registered in either map to removeTask and then empties both maps;
		 * tasks that have already removed themselves are not reached.
		 */
		private void stopLoadingTasks(){
			for (Task task : descriptionTasks.values()){
				getUIPeer().removeTask(task);
			}
			for (Task task : ownerTasks.values()){
				getUIPeer().removeTask(task);
			}
			descriptionTasks.clear();
			ownerTasks.clear();
		}
		
				
		//Model
		private Map<String, String> dsNameDescriptionMap = Collections.synchronizedMap(new HashMap<String, String>());
		/**
		 * Caches that worker threads fill and the event thread reads, hence synchronized; a
		 * missing key means that detail is still loading.
		 */
		private Map<String, Collection<String>> dsNameOwnersMap = Collections.synchronizedMap(new HashMap<String, Collection<String>>());	
		/**
		 * Unfinished tasks by data source name. These are concurrent maps because workers remove
		 * entries while the event thread may iterate them in stopLoadingTasks.
		 */
		private Map<String, Task> descriptionTasks = new ConcurrentHashMap<String, Task>();
		private Map<String, Task> ownerTasks = new ConcurrentHashMap<String, Task>();		
		
		/**
		 * Rows currently shown. The table model, the selection listener and getSelectedDataSource
		 * all index into this list, so the table must be refreshed after each change to it.
		 */
		private List<String> dsFilteredNames = new ArrayList<String>();
		
		//Controller
		private JCheckBox showOwnerCheckBox;
		private SimpleTable dataSourcesTable;
		private JScrollPane dataSourcesScrollPane;
		
		private JLabel descriptionLabel;
		private JTextComponent descriptionTextEditor;
		private JScrollPane descriptionScrollPane;		
		
		private JLabel keywordLabel;
		private JTextComponent keywordTextEditor;		
		
		private DefaultPanel filterByPanel;
		private JLabel ownerLabel;
		private JTextComponent ownerTextEditor;
		
		private JButton refreshButton;
		
		
		/**
		 * Keeps the selection by name across refiltering. Example: "sales" at row 3 moves to row 1
		 * after filtering, so row 1 is selected; if it is filtered out, the selection is cleared.
		 * updateUI then redraws the table from the model.
		 */
		private void refreshTableUI(){
			int selectedRow = dataSourcesTable.getSelectedRow();
			// Read before filterDataSources clears the list, because the old row index only holds
			// for the old contents.
			String selected = selectedRow == -1 ? null : dsFilteredNames.get(selectedRow);
			String owner = ownerTextEditor.getText();
			String keyword = keywordTextEditor.getText();			
			filterDataSources(keyword, owner);
			int newRow = dsFilteredNames.indexOf(selected);
			if (newRow == -1){
				dataSourcesTable.clearSelection();
			}
			else {
				dataSourcesTable.getSelectionModel().setSelectionInterval(newRow, newRow);
			}
			dataSourcesTable.updateUI();
		}
		
		/**
		 * Pattern.matches requires the whole string to match; a pattern that is not a valid regex
		 * throws PatternSyntaxException.
		 */
		private boolean match(String str, String pattern){
			return Pattern.matches(pattern, str);			
		}
		
		/**
		 * True when any element matches; an empty collection gives false.
		 */
		private boolean match(Collection<String> strs, String pattern){
			for (String str : strs){
				if (match(str, pattern)){				
					return true;
				}
			}
			return false;
		}
			
		// Data sources whose details are still loading are kept in the list
		private void filterDataSources(String keyword, String owner){	
			// There are four cases. With no filter, every name is kept. A keyword alone tests the
			// name or description. An owner alone tests each owner. Both together need the name or
			// description to match the keyword and an owner to match the owner pattern.
			dsFilteredNames.clear();
			if (keyword.length() == 0 && owner.length() == 0){
				dsFilteredNames.addAll(dsNames);					
			}
			else if (owner.length() == 0){
				String pattern = StringUtils.transferSqlPattern(keyword);
				for (String dsName : dsNames){	
					if (!dsNameDescriptionMap.containsKey(dsName) ||
							match(dsName, pattern) ||
							match(dsNameDescriptionMap.get(dsName), pattern)){
						dsFilteredNames.add(dsName);
					}					
				}						
			}			
			else if (keyword.length() == 0){
				String pattern = StringUtils.transferSqlPattern(owner);
				for (String dsName : dsNames){	
					if (!dsNameOwnersMap.containsKey(dsName) ||
							match(dsNameOwnersMap.get(dsName), pattern)){
						dsFilteredNames.add(dsName);
					}					
				}			
			}	
			else {
				for (String dsName : dsNames){			
					String keyWordPattern = StringUtils.transferSqlPattern(keyword);
					String ownerPattern = StringUtils.transferSqlPattern(owner);
					// && binds tighter than ||, so a name missing either detail is kept outright;
					// otherwise both the keyword test and the owner test must pass.
					if (!dsNameDescriptionMap.containsKey(dsName) || 
							!dsNameOwnersMap.containsKey(dsName) ||
							(match(dsName, keyWordPattern) || 
							match(dsNameDescriptionMap.get(dsName), keyWordPattern)) && 
							match(dsNameOwnersMap.get(dsName), ownerPattern)){
						dsFilteredNames.add(dsName);
					}					
				}			
			}
		}	
		
		/**
		 * With no row selected, the current control value is returned. The row index
		 * refers to dsFilteredNames, the same list the table model shows.
		 */
		public String getSelectedDataSource(){
			int row = dataSourcesTable.getSelectedRow();
			if (row == -1){
				return (String)DataSourceSelector.this.getControlValue();
			}
			return dsFilteredNames.get(dataSourcesTable.getSelectedRow());			
		}
		
		/**
		 * One renderer instance paints every String cell of the table, so any state it sets
		 * carries over from cell to cell.
		 */
		private class InnerTableCellRender extends DefaultTableCellRenderer{
			private ImageIcon dataSourceTypeIcon = null;
			private String loadingString = null;
			public InnerTableCellRender(){
				dataSourceTypeIcon = createIcon(InnerTableModel.TABLE_DATA_SOURCE_NAME_KEY);
				loadingString = getLabel(InnerTableModel.TABLE_CELL_LOADING_KEY);
			}
			@Override
			public Component getTableCellRendererComponent(
	                JTable table, Object value, boolean isSelected,
	                boolean hasFocus, int row, int column){
				// Column 0 gets the data source icon, and the other columns clear it, because
				// otherwise they would keep the icon from the reused component. A null value means
				// the detail has not loaded yet, so the loading label is shown instead.
				if (column == 0){
					setIcon(dataSourceTypeIcon);					
				}
				else {
					if (value == null){
						value = loadingString;
						setIcon(null);
					}
					else {
						setIcon(null);
					}
				}
				// DefaultTableCellRenderer shows a value through toString, so the owner collection
				// appears in its collection text form.
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				
			}
		}		
		
		
		/**
		 * Holds no data of its own; each call reads dsFilteredNames and the caches live, so a
		 * refresh only needs a repaint. showOwner is fixed per instance, so the checkbox builds a
		 * new model to change the columns.
		 */
		private class InnerTableModel extends AbstractTableModel{
			private boolean showOwner = false;
			
			private static final String TABLE_CONTEXT = CONTEXT + "table.";
			private static final String TABLE_DATA_SOURCE_NAME_KEY = TABLE_CONTEXT + "dataSource";
			private static final String TABLE_CELL_LOADING_KEY = TABLE_CONTEXT + "loading";			
			private static final String TALBE_DESCRIPTION_KEY = TABLE_CONTEXT + "description";
			private static final String TABLE_OWNER_KEY = TABLE_CONTEXT + "owner";
			
			private static final int DATA_SOURCE_NAME_COLUMN = 0;
			private static final int DESCRIPTION_COLUMN = 1;
			private static final int OWNER_COLUMN = 2;
			
			public InnerTableModel(boolean showOwner){
				this.showOwner = showOwner;
			}
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Every column reports String so the renderer registered for String handles all
				// cells, including the owner column, whose values are collections.
				return String.class;
			}

			@Override
			public String getColumnName(int column) {
				String name = null;
				switch(column){
					case DATA_SOURCE_NAME_COLUMN:
						name = getLabel(TABLE_DATA_SOURCE_NAME_KEY);
						break;
					case DESCRIPTION_COLUMN:
						name = getLabel(TALBE_DESCRIPTION_KEY);
						break;
					case OWNER_COLUMN:
						name = getLabel(TABLE_OWNER_KEY);
						break;
				}
				return name;
			}

			@Override
			public int getColumnCount() {				
				// The owner column, index 2, exists only when showOwner is set.
				if (showOwner){
					return 3;
				}
				return 2;
			}

			@Override
			public int getRowCount() {
				if (dsFilteredNames == null){
					return 0;
				}
				return dsFilteredNames.size();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Object value = null;
				// rowIndex must lie within dsFilteredNames, which the table guarantees as long as
				// it is refreshed after the list changes.
				String dsName = dsFilteredNames.get(rowIndex);
				switch(columnIndex){
					case DATA_SOURCE_NAME_COLUMN:
						value = dsName;
						break;
					case DESCRIPTION_COLUMN:
						value = dsNameDescriptionMap.get(dsName);
						break;
					case OWNER_COLUMN:
						value = dsNameOwnersMap.get(dsName);
						break;													
				}								
				return value;
			}		
		}
		
		@Override
		protected void initUIComponents() {
			showOwnerCheckBox = createCheckBox(SHOW_OWNER_KEY); 
			showOwnerCheckBox.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The row is saved first because setModel treats the swap as a structure
					// change and clears the selection; it is restored afterwards.
					int i = dataSourcesTable.getSelectedRow();
					dataSourcesTable.setModel(new InnerTableModel(showOwnerCheckBox.isSelected()));
					dataSourcesTable.getSelectionModel().setSelectionInterval(i, i);
				}				
			});					
			dataSourcesTable =
				createTable(new InnerTableModel(showOwnerCheckBox.isSelected()));
			dataSourcesTable.setDefaultRenderer(String.class, new InnerTableCellRender());				
			// Single selection, so getSelectedRow always names the one chosen source.
			dataSourcesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dataSourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Shows the cached description of the selected row, or clears the box when
					// nothing is selected.
					int i = dataSourcesTable.getSelectedRow();
					if (i == -1){
						descriptionTextEditor.setText("");
					}
					else {
						descriptionTextEditor.setText(dsNameDescriptionMap.get(dsFilteredNames.get(i)));						
					}
				}							
			});			
			dataSourcesTable.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
					super.mouseClicked(e);				
					// A double left click applies the selected row's name as the control value
					// directly and hides the dialog, without going through the dialog's OK result.
					if (e.getButton() == MouseEvent.BUTTON1){
						if (e.getClickCount() == 2){
							int row = dataSourcesTable.getSelectedRow();
							String dataSourceName=
								(String) dataSourcesTable.getModel().getValueAt(row, InnerTableModel.DATA_SOURCE_NAME_COLUMN);							
							setControlValue(dataSourceName);
							getDialog().setVisible(false);
						}
					}					
				}
			});			
			dataSourcesScrollPane = new JScrollPane(dataSourcesTable);
			
			descriptionTextEditor = createTextEditor(DESCRIPTION_KEY,40,3);
			// Read only; only the selection listener fills it.
			descriptionTextEditor.setEditable(false);
			descriptionScrollPane = createScrollPane(descriptionTextEditor);
			descriptionLabel = createLabel(DESCRIPTION_KEY, descriptionTextEditor);
						
			filterByPanel = createTitledPanel(FILTER_BY_KEY);						
			keywordTextEditor = createTextEditor(KEY_WORD_KEY);
			// Inserts, removals and attribute changes in either field all call refreshTableUI, so
			// filtering follows each keystroke.
			keywordTextEditor.getDocument().addDocumentListener(this);
			keywordLabel = createShortLabel(KEY_WORD_KEY, keywordTextEditor);			
			ownerTextEditor = createTextEditor(OWNER_KEY);
			ownerTextEditor.getDocument().addDocumentListener(this);
			ownerLabel = createShortLabel(OWNER_KEY, ownerTextEditor);
			refreshButton = createButton(REFRESH_KEY);
			refreshButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {	
					// Pending loads are stopped first, and the button stays disabled so a second
					// refresh cannot start while this one runs.
					stopLoadingTasks();
					refreshButton.setEnabled(false);					
					try{								
						final Structure asConn = getUIPeer().getAnalyticServerConnDescriptor();						
						getUIPeer().runWorkerTask(new Task(){	
							private Map<String, Set<String>> dsNameAndAccessMap = null;
							@Override
							public void run() {		
								// The old connection is closed on the worker before a new one is
								// made and stored in the shared field, which the restarted load
								// tasks then use.
								AnalyticServerAPIHelper.disconnect(remoteClient);
								remoteClient = AnalyticServerAPIHelper.connect(asConn);				
								dsNameAndAccessMap = 
									AnalyticServerAPIHelper.getDataSourceAccess(remoteClient);
							}					
							@Override
							public void finished() {
								Exception e = this.getException();
								if (e != null){
									showErrorMessage(
											getTopLevelAncestor(), 
											"Errors.AnalyticServerExceptionThrows", 
											e.getLocalizedMessage());														
								}								
								else {
									// dsNames is replaced here. Clearing the caches, restarting
									// the loads, refiltering and re-enabling the button are posted
									// together to the event thread with invokeLater.
									dsNames = getAccessiableDataSourceNames(dsNameAndAccessMap);
									SwingUtilities.invokeLater(new Runnable(){
										@Override
										public void run(){	
											dsNameDescriptionMap.clear();
											dsNameOwnersMap.clear();
											startLoadTasks();
											refreshTableUI();
											refreshButton.setEnabled(true);
										}
									});									
								}								
							}							
						});
					}
					catch(Exception e1){
						// Reached when reading the descriptor or submitting the task throws; the
						// button is not re-enabled on this path.
						UIUtilities.showErrorMessage(getTopLevelAncestor(), 
								e1.getLocalizedMessage(), getLabel("Error"));
					}
					
					
				}				
			});
			super.initUIComponents();
		}
		
		@Override
		protected void addUIComponents(){			
			// Stacks the checkbox, table, description label, description box and filter panel in
			// column 0. The vertical weights 3.0 and 1.0 give the table three quarters of the
			// extra height and the description box one quarter.
			int row = 0;
			addComponent(showOwnerCheckBox, row, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
			row++;
			addComponent(dataSourcesScrollPane, row, 0, 1, 1, 1.0, 3.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);			
			row++;
			addComponent(descriptionLabel, row, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);			
			row++;
			addComponent(descriptionScrollPane, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);			
			row++;
			addComponent(filterByPanel, row, 0, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
			int panelRow = 0;
			// Inside the filter panel, the keyword sits in row 0, and the owner sits in row 1 with
			// the refresh button to its right.
			filterByPanel.addComponent(keywordLabel, panelRow, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
			filterByPanel.addComponent(keywordTextEditor, panelRow, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
			panelRow++;
			filterByPanel.addComponent(ownerLabel, panelRow, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER);      
			filterByPanel.addComponent(ownerTextEditor, panelRow, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER); 
			filterByPanel.addComponent(refreshButton, panelRow, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER);
			super.addUIComponents();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// All three document callbacks refilter, so any change to either field's text updates
			// the table at once.
			refreshTableUI();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			refreshTableUI();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			refreshTableUI();
		}		
	}
}
