// Stand-in for the desktop client's extension API (com.pasw): custom control of a node property.
package com.pasw.framework.ui.swing.spi;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.ui.swing.PropertyControlContext;

import javax.swing.JComponent;

public interface PropertyControl {
    void initControl(String propertyName, Properties properties, PropertyControlContext context);
    Object getControlValue();
    void setControlValue(Object value);
    void dataModelUpdated(DataModel dataModel);
    void disposeControl();
    JComponent getUIComponent();
    boolean isControlEnabled();
    void setControlEnabled(boolean enabled);
}
