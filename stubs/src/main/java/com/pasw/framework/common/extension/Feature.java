// Stand-in for the desktop client's extension API (com.pasw): a node as its peers see it.
package com.pasw.framework.common.extension;

import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.extension.interaction.Interactor;
import com.pasw.framework.common.extension.spi.ExtensionObjectPeer;
import com.pasw.framework.common.extension.spi.InteractorListener;
import com.pasw.framework.common.session.Session;

public interface Feature extends ExtensionObject {
    Session getSession();
    ExtensionObjectPeer getExtensionObjectPeer();
    Interactor newInteractor(String moduleId, InteractorListener listener);
    void reset();
    DataModel getDataModel();
}
