// Stands in for the analytic framework API (outside code): a container of named entries with its metadata.
package com.qualara.analyticframework.api.container;

import java.io.InputStream;
import java.util.Set;

public interface ReadableContainer {

    void open();

    void close();

    /** The whole container as it is stored. */
    InputStream asInputStream();

    Set<String> getEntriesSet();

    /** The entry called name, or null. */
    ContainerReadEntry getEntry(String name);

    /** The first entry whose "mime-type" attribute is mimeType, or null. */
    ContainerReadEntry getEntryByMimeType(String mimeType);

    MetaData getMetaData();

    String getName();
}
