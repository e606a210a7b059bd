package com.ibm.spss.aedata.ui.peer;

import com.ibm.spss.aedata.ui.control.DataSourceSelector;
import com.ibm.spss.aedata.util.Copyright;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUIContext;

import javax.swing.JTabbedPane;

/**
 * UI Peer for import extension object.
 */
@Copyright
public class ImportUIPeer extends AEDataUIPeer {

	private DataSourceSelector dataSourceSelector;

	@Override
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext peerContext) {
		super.initSwingUI(extensionObjectSwingUI, properties, peerContext);
		this.dataSourceSelector = (DataSourceSelector) initDefaultPropertyControl(getPeer().getDataSourcePropertyName());
		this.dataSourceSelector.setDataSourceAccess(DataSourceSelector.AccessMode.read);
	}

	@Override
	public void handleAction(String actionName,String parameter, Properties properties) {
		//Slight hack for forcing to refresh both metadata and data preview
        if (actionName.equals("refresh")) {
            // Both values are captured before the property is overwritten, because the control may
            // hold a choice not yet stored.
            Object dataSourceControlValue = getControlValue(getPeer().getDataSourcePropertyName());
            Object dataSourcePropertyValue = getProperty(getPeer().getDataSourcePropertyName());

            //reset the feature and reload the data model for the data source chosen in the control
            getFeature().reset();
            // The control's choice is stored temporarily, so the reset feature loads the model for
            // the selected source.
            setProperty(getPeer().getDataSourcePropertyName(),dataSourceControlValue);

            getFeature().getDataModel();

            //switch to the next tab and back so the current tab is redrawn
            JTabbedPane jTabbedPane = getUI().getJTabbedPane();
            int selectedIndex = jTabbedPane.getSelectedIndex();
            int tabCount = jTabbedPane.getTabCount();
            // The index wraps round, for example selected 2 of 3 tabs gives 0. With one tab it
            // stays the same, and zero tabs would divide by zero.
            int nextIndex = (selectedIndex + 1) % tabCount; // select next or first
            jTabbedPane.setSelectedIndex(nextIndex);
            jTabbedPane.setSelectedIndex(selectedIndex);

            //restore the property and the control value
            setProperty(getPeer().getDataSourcePropertyName(),dataSourcePropertyValue);
            setControlValue(getPeer().getDataSourcePropertyName(), dataSourceControlValue);

        } else {
            super.handleAction(actionName,parameter, properties);
        }
    }
}
