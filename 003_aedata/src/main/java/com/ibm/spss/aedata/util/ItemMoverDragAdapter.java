/*
 * A drag adapter for dragging from an ItemMover. It hands the source mover itself to the drag
 * framework as transfer data and paints a drag image from the selected rows of a tree or list. It
 * also holds a one-entry cache pairing a drop target with the operation id that target accepts.
 * The drop listener's canDrop fills the cache on first hover over a target and reads it
 * afterwards. mousePressed empties it at every press, so each drag works out acceptance anew.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.ItemMover;
import com.pasw.ui.swing.common.drag_drop.ComponentDragAdapter;
import com.pasw.ui.swing.common.drag_drop.DragPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * ItemMoverDragAdapter [Represent a DragAdapter Object carrying the source ItemMover]
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class ItemMoverDragAdapter extends ComponentDragAdapter
{
	private ItemMover sourceItemMover;

	public ItemMoverDragAdapter( ItemMover source, DragPane dragPane )
	{
		super(dragPane, "Item Mover"); 
		this.sourceItemMover = source;
	}
	
	/**
	 * Get source item mover
	 */
	public ItemMover getSource()
	{
		return this.sourceItemMover;
	}

	protected void acquireTransferData()
	{  
		// The transfer data is the mover object itself; the drop side fetches the real items from
		// it through getTransferData.
		mTransferData = sourceItemMover;
	}
	
	@Override
	protected BufferedImage getDragImage(Component component)
	{
		// Both branches render each selected row with the component's own cell renderer and stack
		// the results vertically into one image.
		if ( component instanceof JTree)
		{
			JTree tree = (JTree) component;
			int[] rows = tree.getSelectionRows();
			int n = 0;
			// With no selection, both loops run zero times and a blank 2 by 2 image results.
			if (rows == null)
			{
				rows = new int[1];
			}
			else
			{
				n = rows.length;
			}
			// Sorting puts the rows in top-to-bottom order, so they stack as they appear on
			// screen.
			Arrays.sort(rows);
			int width = 0;
			int height = 0;
			Component[] cells = new Component[rows.length];
			Dimension[] sizes = new Dimension[rows.length];
			for (int i = 0; i < n; ++i) {
				int row = rows[i];
				TreePath path = tree.getPathForRow(row);
				// The tree's nodes must be DefaultMutableTreeNode instances, or this cast fails.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				// Rendered as selected and without focus, so the image shows the selection
				// highlight.
				cells[i] = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, true, tree.isExpanded(path), node.isLeaf(), row, false);
				sizes[i] = cells[i].getPreferredSize();
				// The image is as wide as the widest row and as tall as all rows together; rows of
				// 80x16 and 120x18 give 120x34.
				width = Math.max(width, sizes[i].width);
				height += sizes[i].height;
			}
			// BufferedImage rejects a zero width or height, so both are kept at least 2.
			width = Math.max(width, 2);
			height = Math.max(height, 2);
			BufferedImage dnd = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = dnd.getGraphics();
			for (int i = 0; i< n; ++i) {
				cells[i].setSize(sizes[i]);
				cells[i].paint(g);
				// Shifting the origin down by each row's height places the next row directly below
				// it.
				g.translate(0, sizes[i].height);
			}
			g.dispose();
			return dnd;
	    }
		else if ( component instanceof JList)
		{
			JList list = (JList) component;
			// getSelectedIndices returns indices in increasing order, so no sort is needed here.
			int[] rows = list.getSelectedIndices();
			int n = 0;
			if (rows == null)
			{
				rows = new int[1];
			}
			else
			{
				n = rows.length;
			}
			int width = 0;
			int height = 0;
			Component[] cells = new Component[rows.length];
			Dimension[] sizes = new Dimension[rows.length];
			for (int i = 0; i < n; ++i) {
				int row = rows[i];
				ListCellRenderer cellRenderer = list.getCellRenderer();
				cells[i] = cellRenderer.getListCellRendererComponent(list, list.getModel().getElementAt(row), row, true, false);
				sizes[i] = cells[i].getPreferredSize();
				width = Math.max(width, sizes[i].width);
				height += sizes[i].height;
			}
			width = Math.max(width, 2);
			height = Math.max(height, 2);
			BufferedImage dnd = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = dnd.getGraphics();
			for (int i = 0; i< n; ++i) {
				cells[i].setSize(sizes[i]);
				cells[i].paint(g);
				g.translate(0, sizes[i].height);
			}
			g.dispose();
			return dnd;			
		}
		else
		{
			return super.getDragImage( component );
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {

		// Only a press that is unconsumed and made with button 1 or 2 arms a drag. Any other press
		// disarms it. Each press starts afresh, so a refused or cancelled drag leaves no cached
		// answer for the next one.
		mDndArmedEvent = null;
		clearCache();
	    if (!e.isConsumed() &&
	       (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON2)) {
	      mDndArmedEvent = e;
	      
	      return;
	      }
	    } 
	
	/**
	 * Create cache to improve drag performance
	 */
	private ItemMover cachedTargetItemMover = null;
	private String cachedOperationId = null;
	/**
	 * Compares by identity. While the cache is empty, a null target also counts as cached.
	 */
	public boolean isCached( ItemMover target )
	{
		return this.cachedTargetItemMover == target;
	}
	/**
	 * Returns the id stored with the last cached target whatever the argument, so check isCached
	 * first. Null means that target accepted no operation.
	 */
	public String getCachedOperationId( ItemMover Target )
	{
		return this.cachedOperationId;
	}
	public void clearCache()
	{
		this.cachedTargetItemMover = null;
		this.cachedOperationId = null;
	}
	/**
	 * Storing a null operation id still marks the target as checked, so a refused target is not
	 * re-evaluated on each drag-over.
	 */
	public void cache( ItemMover target, String operationId )
	{
		this.cachedTargetItemMover = target;
		this.cachedOperationId = operationId;
	}
}
