// Stand-in for the desktop client's extension API (com.pasw): request channel to a server module.
package com.pasw.framework.common.extension.interaction;

import com.pasw.core.property.DefaultProperties;

public interface Interactor {
    void initInteractor() throws Exception;
    byte[] request(String requestName, DefaultProperties properties, byte[] data) throws Exception;
    String getModuleID();
    void disposeInteractor() throws Exception;
}
