// Stands in for the analytic framework API (outside code): an entry read from a container.
package com.qualara.analyticframework.api.container;

import java.io.InputStream;

public abstract class ContainerReadEntry extends ContainerEntry {

    public ContainerReadEntry(String name, MetaData metaData) {
        super(name, metaData);
    }

    /** A new stream over the entry's content. */
    public abstract InputStream getData();
}
