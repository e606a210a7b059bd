// Stand-in for the desktop client's extension API (com.pasw): the client's own property controls: a text field, a text area or a choice of values.
package com.pasw.core.ui;

import com.pasw.framework.common.core.CFEnum;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.ui.swing.PropertyControlContext;
import com.pasw.framework.ui.swing.spi.PropertyControl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** Kinds: "text", "textarea" or "enum:value1,value2,...". */
public class StandardControl implements PropertyControl {
    private final String kind;
    private final JPanel panel = new JPanel(new BorderLayout(6, 0));
    private JTextComponent text;
    private JComboBox<EnumValue> choice;
    private boolean enabled = true;

    public StandardControl(String kind) {
        this.kind = kind;
    }

    public void initControl(final String propertyName, Properties properties, final PropertyControlContext context) {
        panel.add(new JLabel(context.getExtensionObjectUI().getSwingResourceProvider().getLabel(propertyName)), BorderLayout.WEST);
        if (kind.startsWith("enum:")) {
            choice = new JComboBox<EnumValue>();
            for (String value : kind.substring("enum:".length()).split(",")) {
                choice.addItem(new EnumValue(value));
            }
            choice.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    context.notifyControlValueChanged(propertyName);
                }
            });
            panel.add(choice, BorderLayout.CENTER);
            return;
        }
        text = "textarea".equals(kind) ? new JTextArea(6, 30) : new JTextField(20);
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                context.notifyControlValueChanged(propertyName);
            }
        });
        panel.add("textarea".equals(kind) ? new JScrollPane(text) : text, BorderLayout.CENTER);
    }

    /** A CFEnum for a choice, else the text. */
    public Object getControlValue() {
        return choice != null ? choice.getSelectedItem() : text.getText();
    }

    public void setControlValue(Object value) {
        if (choice == null) {
            text.setText(value == null ? "" : value.toString());
            return;
        }
        String label = value instanceof CFEnum ? ((CFEnum) value).getLabel() : String.valueOf(value);
        for (int i = 0; i < choice.getItemCount(); i++) {
            if (choice.getItemAt(i).getLabel().equals(label)) {
                choice.setSelectedIndex(i);
            }
        }
    }

    public void dataModelUpdated(DataModel dataModel) {
    }

    public void disposeControl() {
    }

    public JComponent getUIComponent() {
        return panel;
    }

    public boolean isControlEnabled() {
        return enabled;
    }

    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
        (choice != null ? choice : text).setEnabled(enabled);
    }
}
