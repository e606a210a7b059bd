// Stand-in for the desktop client's extension API (com.pasw): a node's dialog: one tab of property controls, the node's action buttons, OK/Cancel/Apply/Help.
package com.pasw.core.ui;

import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.framework.common.core.CFEnum;
import com.pasw.framework.common.extension.ExtensionObject;
import com.pasw.framework.ui.common.UICallbackRequest;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.PropertyControlContext;
import com.pasw.framework.ui.swing.SwingResourceProvider;
import com.pasw.framework.ui.swing.SwingUIEvent;
import com.pasw.framework.ui.swing.SwingUIEventType;
import com.pasw.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.pasw.framework.ui.swing.spi.ManagedPanel;
import com.pasw.framework.ui.swing.spi.ManagedUIElement;
import com.pasw.framework.ui.swing.spi.PropertyControl;
import com.pasw.ui.swing.control.DefaultControlPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Built from the node's entries of the extension spec (see ClientLauncher): the controls are made
 * and given the stored property values before the UI peer starts, as the client does.
 */
public class NodeDialog extends JDialog implements ExtensionObjectSwingUI {
    private final FeatureImpl feature;
    private final SwingResourceProvider resources;
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<String, PropertyControl> controls = new LinkedHashMap<String, PropertyControl>();
    private ExtensionObjectSwingUIPeer uiPeer;
    private boolean closedWithOk;

    public NodeDialog(final FeatureImpl feature, Properties spec, SwingResourceProvider resources) throws ReflectiveOperationException {
        super((java.awt.Frame) null, resources.getLabel(feature.getFeatureDescriptor().getId()), false);
        this.feature = feature;
        this.resources = resources;
        String node = feature.getFeatureDescriptor().getId();
        DefaultControlPanel panel = new DefaultControlPanel(node);
        int row = 0;
        for (String name : spec.getProperty(node + ".controls").split(",")) {
            String kind = spec.getProperty(name + ".control");
            PropertyControl control = kind.indexOf('.') > 0 ? (PropertyControl) Class.forName(kind).newInstance() : new StandardControl(kind);
            control.initControl(name, feature.getProperties(), context);
            control.setControlValue(feature.getProperty(name));
            controls.put(name, control);
            panel.addComponent(control.getUIComponent(), row++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(4, 4, 4, 4));
        }
        panel.addComponent(new JPanel(), row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        tabs.addTab(resources.getLabel(node + ".tab"), panel);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String actions = spec.getProperty(node + ".actions", "");
        for (final String action : actions.length() == 0 ? new String[0] : actions.split(",")) {
            buttons.add(button("Node." + action, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uiPeer.handleAction(action, null, feature.getProperties());
                }
            }));
        }
        buttons.add(button("Dialog.okButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                closedWithOk = true;
                close();
            }
        }));
        buttons.add(button("Dialog.cancelButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }));
        buttons.add(button("Node.applyButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        }));
        buttons.add(button("Dialog.helpButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                uiPeer.handleAction("helpButton", null, feature.getProperties());
            }
        }));
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        uiPeer = (ExtensionObjectSwingUIPeer) Class.forName(spec.getProperty(node + ".uipeer")).newInstance();
        uiPeer.initSwingUI(this, feature.getProperties(), null);
        pack();
    }

    private final PropertyControlContext context = new PropertyControlContext() {
        public ExtensionObjectSwingUI getExtensionObjectUI() {
            return NodeDialog.this;
        }

        public void notifyControlValueChanged(String propertyName) {
            sendEvent(new SwingUIEvent(SwingUIEventType.controlValueChanged, propertyName));
        }
    };

    private JButton button(String keyBase, ActionListener listener) {
        JButton button = new JButton(resources.getLabel(keyBase));
        button.addActionListener(listener);
        return button;
    }

    /** Sends a dialog event to the UI peer; events before the peer has started are dropped. */
    public void sendEvent(SwingUIEvent event) {
        if (uiPeer != null) {
            uiPeer.onSwingUIEvent(event);
        }
    }

    /** Stores the controls' values in the node (a choice as its value name) and sends the apply event. */
    public void apply() {
        for (Map.Entry<String, PropertyControl> entry : controls.entrySet()) {
            Object value = entry.getValue().getControlValue();
            feature.setProperty(entry.getKey(), value instanceof CFEnum ? ((CFEnum) value).getLabel() : value);
        }
        sendEvent(new SwingUIEvent(SwingUIEventType.apply, null));
    }

    private void close() {
        uiPeer.disposeSwingUI();
        for (PropertyControl control : controls.values()) {
            control.disposeControl();
        }
        dispose();
    }

    public boolean isClosedWithOk() {
        return closedWithOk;
    }

    public ExtensionObjectSwingUIPeer getUIPeer() {
        return uiPeer;
    }

    public ExtensionObject getExtensionObject() {
        return feature;
    }

    public SwingResourceProvider getSwingResourceProvider() {
        return resources;
    }

    public JTabbedPane getJTabbedPane() {
        return tabs;
    }

    public UICallbackRequest newUICallbackRequest(String actionName, String parameter) {
        return new UICallbackRequest(actionName, parameter);
    }

    /** The client has no actions of its own for these nodes. */
    public Object invokeUICallback(UICallbackRequest request) {
        return null;
    }

    public PropertyControl getPropertyControl(String propertyName) {
        return controls.get(propertyName);
    }

    /** These nodes have no managed panels. */
    public ManagedPanel getManagedPanel(String panelId) {
        return null;
    }

    public ManagedUIElement getManagedUIElement(String elementId) {
        return null;
    }

    public Object getControlValue(String propertyName) {
        return controls.get(propertyName).getControlValue();
    }

    public void setControlValue(String propertyName, Object value) {
        controls.get(propertyName).setControlValue(value);
    }
}
