// Stand-in for the desktop client's extension API (com.pasw): an extension's dialog resources from its resource bundle.
package com.pasw.core.ui;

import com.pasw.framework.common.data.MeasurementType;
import com.pasw.framework.common.data.StorageType;
import com.pasw.framework.ui.swing.SwingResourceProvider;

import java.awt.Image;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * A key base K has its label under K.LABEL, and likewise K.DESCRIPTION, K.TOOLTIP, K.ACCESS_KEY (a
 * letter), K.SHORTCUT (a KeyStroke text) and K.IMAGE / K.LARGE_IMAGE (class path resources).
 */
public class BundleResourceProvider implements SwingResourceProvider {
    private final ResourceBundle bundle;
    private final Object uiSession;

    public BundleResourceProvider(String bundleName, Object uiSession) {
        this.bundle = ResourceBundle.getBundle(bundleName);
        this.uiSession = uiSession;
    }

    public String getString(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    public String getLabel(String keyBase) {
        return getString(keyBase + ".LABEL");
    }

    public String getDescription(String keyBase) {
        return getString(keyBase + ".DESCRIPTION");
    }

    public String getTooltip(String keyBase) {
        return getString(keyBase + ".TOOLTIP");
    }

    public Integer getAccessKey(String keyBase) {
        String key = getString(keyBase + ".ACCESS_KEY");
        return key == null || key.length() == 0 ? null : Integer.valueOf(Character.toUpperCase(key.charAt(0)));
    }

    public KeyStroke getShortcut(String keyBase) {
        String shortcut = getString(keyBase + ".SHORTCUT");
        return shortcut == null ? null : KeyStroke.getKeyStroke(shortcut);
    }

    public URL getImageURL(String keyBase) {
        return resource(getString(keyBase + ".IMAGE"));
    }

    public URL getLargeImageURL(String keyBase) {
        return resource(getString(keyBase + ".LARGE_IMAGE"));
    }

    private static URL resource(String path) {
        return path == null ? null : BundleResourceProvider.class.getClassLoader().getResource(path);
    }

    /** This client draws no field icons. */
    public Image getFieldIcon(MeasurementType measurement, StorageType storage) {
        return null;
    }

    public Object getUISession() {
        return uiSession;
    }
}
