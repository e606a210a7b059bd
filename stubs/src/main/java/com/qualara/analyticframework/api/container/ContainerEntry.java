// Stands in for the analytic framework API (outside code): the name and attributes of an entry to write into a container.
package com.qualara.analyticframework.api.container;

public class ContainerEntry {

    private final String name;
    private final MetaData metaData;

    public ContainerEntry(String name, MetaData metaData) {
        this.name = name;
        this.metaData = metaData;
    }

    public String getName() {
        return name;
    }

    public MetaData getMetaData() {
        return metaData;
    }
}
