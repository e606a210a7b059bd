package com.ibm.spss.aedata.util;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.ui.swing.PropertyControlContext;
import com.pasw.framework.ui.swing.spi.PropertyControl;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Custom control class that provides some basic functionality. This can be specified as the control class when
 * controls are added to the property dialog. Developers can add and include pretty much anything they wish into the
 * panel.
 * 
 * The default swing user interface resource provider is used to set the resource bundle properties. This allows the
 * UIHelper class to load resources.
 * 
 * @param <UIPeerType>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public abstract class DefaultPropertyControl<UIPeerType extends DefaultUIPeer<?>>
        extends DefaultUIControl<UIPeerType> implements PropertyControl
{
	private String propertyName = null;
	private Properties properties = null;
	/**
	 * Set in initControl; fireContorlValueChanged dereferences it, so a value change must not be
	 * fired before initialization.
	 */
	private PropertyControlContext context;
	
	public void initControl(String name, Properties properties, PropertyControlContext peerContext)
	{
		// Comes first so that initUIComponents can already load resources through the UIHelper
		// methods.
		initSwingResourceProvider(peerContext.getExtensionObjectUI().getSwingResourceProvider());
		this.propertyName = name;
		this.properties = properties;
		this.context = peerContext;

		// Components are built and then added, with propertyName, properties and context already
		// available to both steps.
		initUIComponents();
		addUIComponents();
	}

	/**
	 * Initialize all of the UI swing components that you need to be added to the
	 * main panel.
	 */
	abstract protected void initUIComponents();
	
	/**
	 * Add all of the UI components to the main panel
	 */
	abstract protected void addUIComponents();
	

	/**
	 * Created at construction, before initControl, so subclasses can add to it in addUIComponents.
	 * getUIComponent always returns this same instance.
	 */
	private DefaultPanel mainPanel = new DefaultPanel("");
	
	public DefaultPanel getMainPanel()
	{
		return mainPanel;
	}
	
	/**
	 * Convenience method to add a component to the main panel.
	 * 
	 * @param component the component to add
	 * @param gridx the zero based x coordinate
	 * @param gridy the zero based y coordinate
	 * @param gridWidth the grid width
	 * @param gridHeight the grid height
	 * @param weightx 
	 * @param weighty
	 * @param fill
	 * @param anchor
	 * @param insets
	 */
	public void addComponent(JComponent component, int gridx, int gridy, int gridWidth, int gridHeight, double weightx,
            double weighty, int fill, int anchor, Insets insets)
	{
		getMainPanel().addComponent(component, gridx, gridy, gridWidth, gridHeight, weightx, weighty, fill, anchor, insets);
	}
	
	/**
	 * Convenience method to add a component to the main panel. Uses default
	 * insets.
	 * 
	 * @param component the component to add
	 * @param gridx the zero based x coordinate
	 * @param gridy the zero based y coordinate
	 * @param gridWidth the grid width
	 * @param gridHeight the grid height
	 */
	public void addComponent(JComponent component, int gridx, int gridy, int gridWidth, int gridHeight, double weightx,
            double weighty, int fill, int anchor)
	{
		// Same as the full overload but with UIUtilities.DEFAULT_INSETS.
		getMainPanel().addComponent(component, gridx, gridy, gridWidth, gridHeight, weightx, weighty, fill, anchor, UIUtilities.DEFAULT_INSETS);
	}

    /** in sub class, before fireContorlValueChanged is called, the old value should be set. */
    private Object oldValue;
    protected Object getOldControlValue() {
        return oldValue;
    }
    protected void setOldControlValue(Object value) {
        this.oldValue = value;
    }
	public void dataModelUpdated(DataModel dataModel)
	{}

	public void disposeControl()
	{}

	public JComponent getUIComponent()
	{
		return getMainPanel();
	}

	/**
	 * Starts false and only records the flag; the panel's own enabled state is not changed.
	 */
	private boolean enabled = false;

	public boolean isControlEnabled()
	{
		return enabled;
	}

	public void setControlEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Inform application about the value change if value was really changed.
	 * 
	 * @param value new value
	 */
	public void fireContorlValueChanged(Object value) {
        // Reference comparison: a new object equal to the old value still notifies, and the same
        // instance does not. The old value is not updated here, so subclasses set it themselves.
        if(value != getOldControlValue())
            context.notifyControlValueChanged(propertyName); // inform the Application
	}

	/**
	 * Returns the enclosing window for this control's component.
	 * @return The enclosing window, or null if the component is not enclosed by
	 *         a window.
	 */
	public Container getTopLevelAncestor()
	{
		// Null until the main panel has been placed in a window.
		return getMainPanel().getTopLevelAncestor();
	}

}
