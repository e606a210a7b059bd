// Stands in for the platform's container utilities (outside code): the name and metadata of an entry.
package com.qualara.utilities.container;

public class Entry {

    private final String name;
    private final ContainerMetaData metaData;

    public Entry(String name, ContainerMetaData metaData) {
        this.name = name;
        this.metaData = metaData;
    }

    public String getName() {
        return name;
    }

    public ContainerMetaData getMetaData() {
        return metaData;
    }
}
