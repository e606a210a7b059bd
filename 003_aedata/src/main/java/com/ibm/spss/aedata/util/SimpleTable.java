package com.ibm.spss.aedata.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A minimal tweak of display and behavior for keyboard use.
 * Specifically, this uses a custom table cell renderer for Boolean objects that changes the focus
 * appearance, ends editing when focus is lost and lets the editor take focus on keystrokes.
 *
 */
@Copyright()
public class SimpleTable extends JTable {
	
	public SimpleTable(final TableModel model){
		super(model);
		this.init();
	}

	
//	===================================================================
//	Private sections
//	===================================================================

//	handles any class-hosted customizations
	private void init() {
		// Replaces the default Boolean renderer so checkbox cells show a focus border like other
		// cells do.
		setDefaultRenderer(Boolean.class, new FocusableCheckboxRenderer());
		// Ends any active cell edit when focus leaves the table instead of leaving the editor
		// open.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// A key typed in a cell moves focus into the editor component.
		setSurrendersFocusOnKeystroke(true);
	}

	/*
	 * Inner class that implements a basic focus-sensitive appearance for table cells' checkboxes
	 */
	private class FocusableCheckboxRenderer extends JCheckBox implements TableCellRenderer {

		private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		
		public FocusableCheckboxRenderer(){
			super();
			// JCheckBox does not paint its border by default, so without this the focus highlight
			// would never show.
			this.setBorderPainted(true);
			this.setHorizontalAlignment(JCheckBox.CENTER);
			this.setVerticalAlignment(JCheckBox.CENTER);
		}
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, 
				final boolean hasFocus, final int row, final int column) {
			if(isSelected) {
			  setForeground(table.getSelectionForeground());
			  setBackground(table.getSelectionBackground());
			} else {
			  setForeground(table.getForeground());
			  setBackground(table.getBackground());
			}
			// A null value renders unchecked. Any value that is not a Boolean throws
			// ClassCastException.
			setSelected((value != null && ((Boolean)value).booleanValue()));

			// if the cell has the focus, paint it with the focus color; otherwise, 
			//   paint with the no-focus (empty) color
			setBorder((hasFocus) ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : noFocusBorder);
			// One shared component paints every Boolean cell, so colours, state and border are all
			// reset on each call.
			return this;
		}
	}
}
