package com.ibm.spss.aedata.util;

/*
 * Wrapper around a property control. The advantage of using this class is that it maintains a reference 
 * to the UIPeer (that creates this control) for communicating with the Extension Object
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Vendor 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class DefaultUIControl<UIPeerType extends DefaultUIPeer<?>> extends UIHelper

{
    /**
     * Stays null until setUIPeer is called; controls never given a peer return null from
     * getUIPeer.
     */
    private UIPeerType uiPeer = null;
    
    /**
     * Set the UIPeer that is responsible for creating this control.
     * 
     * NOTE: should only be called if custom controls or managed panels are used.
     * 
     * @param uiPeer
     */
    public void setUIPeer(DefaultUIPeer<?> uiPeer) {
        // Unchecked cast with no runtime check. A peer of the wrong subtype only fails where
        // getUIPeer's result is used.
        this.uiPeer = (UIPeerType) uiPeer;
    }
    
    public UIPeerType getUIPeer() {
        return uiPeer;
    }
    
}
