/*
 * Process-wide single thread scope through which HttpController.send exposes its remote client to
 * request code, such as Get.apply, running on the same thread.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.utilities.thread.ThreadScope;

/**
 * Thread scope holding the current {@link EsriRemoteClient}.
 */
public class EsriClientScope extends ThreadScope<EsriRemoteClient> {

    private static final EsriClientScope THIS = new EsriClientScope();

    /**
     * Private, so get() always returns the one instance.
     */
    private EsriClientScope() { }

    public static EsriClientScope get() {
        return THIS;
    }

}
