package com.ibm.spss.aedata.util;

import com.pasw.framework.ui.swing.ItemMover;
import com.pasw.ui.swing.common.drag_drop.DragDropAdapter;
import com.pasw.ui.swing.common.drag_drop.DropEvent;
import com.pasw.ui.swing.common.drag_drop.IDropListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 * ItemMoverDropListener [Represent a DropListener Object, used for the drag drop object]
 */
public abstract class ItemMoverDropListener  implements IDropListener
{
	/**
	 * @return the target ItemMover
	 */
	public abstract ItemMover getTarget();
	
	/**
	 * @return All possible operation ids that the target can support
	 */
	public abstract List<String>  getOperationIds();
	
	/**
	 * Indicates whether the target accepts a data object being dragged.
	 *
	 * @param adapter  the drag source adapter object, use to compare to target to confirm drop ok 
	 * @return true if the target accepts
	 *
	 */
	public boolean canDrop(DragDropAdapter adapter)
	{
		// The adapter must be an ItemMoverDragAdapter, otherwise this cast throws.
		ItemMoverDragAdapter itemMoverDragAdapter = (ItemMoverDragAdapter)adapter;
		ItemMover targetItemMover =  getTarget();
	  
		// canDrop runs on every drag-over call. The result is therefore computed only when the
		// target differs from the cached one.
		if ( !itemMoverDragAdapter.isCached( targetItemMover ))
		{
			List<String>  operationIds = getOperationIds();
			String canTransferOperationId = null;
			ItemMover source = itemMoverDragAdapter.getSource();
			// The first operation id, in list order, whose data the target accepts is chosen. If
			// none is accepted, null is cached.
			for ( String operationId : operationIds )
			{
				List<Object> data = source.getTransferData( operationId, false );
				if ( targetItemMover.canTransfer( data ))
				{
					canTransferOperationId = operationId;
					break;
				}
			}
			itemMoverDragAdapter.cache( targetItemMover, canTransferOperationId );
		}
		return( null != itemMoverDragAdapter.getCachedOperationId(targetItemMover));
	}

	/**
	 * Determines if screen point falls within this drop target.
	 *
	 * @param screenPoint 
	 * @return true if point is contained in component
	 */
	public boolean contains(Point screenPoint)
	{
		Component component = getTarget().getComponent();
		// getBounds is relative to the parent, so only its location is moved to screen
		// coordinates. The parent must not be null.
		Rectangle screenBounds = component.getBounds();
		java.awt.Point screenLocation = screenBounds.getLocation();

		// Translate component location from parent to screen coordinates

		SwingUtilities.convertPointToScreen(screenLocation,
		component.getParent());
		screenBounds.setLocation(screenLocation);
	  
		return screenBounds.contains(screenPoint);
	}

	/**
	 * This method is called when a drag operation, of which this drop target 
	 * is the current target, is within this drop target's drag area. 
	 * <p>
	 * @param screenPoint the coordinates of the event in screen space
	 * @param adapter  the drag source adapter object, used to know what's drops over me
	 * @return the default cursor if the target component is enabled, contains the point
	 *	and accepts the dragged data, null otherwise.
	 */
	public Cursor dragItemOver( Point screenPoint, DragDropAdapter adapter)
	{
		Component component = getTarget().getComponent();
		if( component.isEnabled() && contains(screenPoint) && canDrop(adapter))
		{
			// Returning null signals that a drop here is refused.
			return Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR);
		}
		return null;
	}

	/**
	* Transfer the dragged data from the source item mover to the target.
	*
	*/
	public void itemDropped(DropEvent e)
	{
		// Only process drags coming from an item mover
		DragDropAdapter adapter = e.getDragSourceAdapter();
		if ( adapter instanceof ItemMoverDragAdapter )
		{
			ItemMoverDragAdapter itemMoverDragAdapter = (ItemMoverDragAdapter)adapter;
			ItemMover source = itemMoverDragAdapter.getSource();
			ItemMover target = getTarget();
			
			// Drag target must not be the source and make sure source must be showing, 
			// and confirm that is dropped onto the target
			if ((getTarget() != source && source != null && target != null) 
				&& source.getComponent().isShowing() && target.getComponent().isShowing() 
				&& contains( e.getDropLocation()) && canDrop(itemMoverDragAdapter ))
			{
				// Data is fetched with true here, whereas canDrop probes with false.
				target.transferData( source.getTransferData( itemMoverDragAdapter.getCachedOperationId(target), true ));
				target.getComponent().requestFocusInWindow();
				// The cache is cleared after a transfer completes, and again when the next drag is armed.
				itemMoverDragAdapter.clearCache();
			}
		}
	}
}
