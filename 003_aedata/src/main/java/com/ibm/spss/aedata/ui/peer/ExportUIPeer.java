/*
 * Keeps the export dialog's data source selector in step with the chosen export mode. initSwingUI
 * creates the selector with overwrite access, and each change to the export-mode control switches
 * the access to overwrite or append.
 */
package com.ibm.spss.aedata.ui.peer;

import com.ibm.spss.aedata.peer.AEDataPeer;
import com.ibm.spss.aedata.ui.control.DataSourceSelector;
import com.ibm.spss.aedata.util.Copyright;
import com.pasw.framework.common.core.CFEnum;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUIContext;

/**
 * UI Peer for export extension object.
 */
@Copyright
public class ExportUIPeer extends AEDataUIPeer {

	private DataSourceSelector dataSourceSelector;

	@Override
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext peerContext) {
		super.initSwingUI(extensionObjectSwingUI, properties, peerContext);
		this.dataSourceSelector = (DataSourceSelector) initDefaultPropertyControl(getPeer().getDataSourcePropertyName());
		// Overwrite access applies until the first export-mode change arrives.
		this.dataSourceSelector.setDataSourceAccess(DataSourceSelector.AccessMode.overwrite);
	}

	@Override
	public void onControlValueChanged(String propertyName) {
		if (propertyName.equals(getPeer().getExportModePropertyName())) {
			CFEnum exportMode = (CFEnum) getControlValue(propertyName);
			// Any label other than "overwrite" selects append access.
			if (AEDataPeer.EXPORT_MODE_OVERWRITE.equals(exportMode.getLabel())) {
				this.dataSourceSelector.setDataSourceAccess(DataSourceSelector.AccessMode.overwrite);
			} else {
				this.dataSourceSelector.setDataSourceAccess(DataSourceSelector.AccessMode.append);
			}
		}
		super.onControlValueChanged(propertyName);
	}

}
