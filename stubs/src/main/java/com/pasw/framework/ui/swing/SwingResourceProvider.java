// Stand-in for the desktop client's extension API (com.pasw): resources of a node dialog.
package com.pasw.framework.ui.swing;

import com.pasw.framework.common.data.MeasurementType;
import com.pasw.framework.common.data.StorageType;

import java.awt.Image;
import java.net.URL;

import javax.swing.KeyStroke;

public interface SwingResourceProvider {
    String getString(String key);
    String getLabel(String keyBase);
    String getDescription(String keyBase);
    String getTooltip(String keyBase);
    Integer getAccessKey(String keyBase);
    KeyStroke getShortcut(String keyBase);
    URL getImageURL(String keyBase);
    URL getLargeImageURL(String keyBase);
    Image getFieldIcon(MeasurementType measurement, StorageType storage);
    /** The dialog's session, a com.pasw.framework.ui.common.UISession. */
    Object getUISession();
}
