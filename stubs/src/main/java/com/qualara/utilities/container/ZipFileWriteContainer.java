// Stands in for the platform's container utilities (outside code): a container written as a zip
// file at a given path, in the analytic framework's zip layout (metadata inside the zip).
package com.qualara.utilities.container;

import java.io.File;
import java.io.OutputStream;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer;

public class ZipFileWriteContainer {

    private final File file;
    private final ZipWriteContainer zip;

    public ZipFileWriteContainer(String name, File file, ContainerMetaData metaData) {
        this.file = file;
        this.zip = new ZipWriteContainer(name, file, new MetaData(metaData));
    }

    public void open() {
        zip.open();
    }

    /** A stream for the entry's content; closing it ends the entry. */
    public OutputStream createContainerEntry(Entry entry) {
        return zip.createEntry(new ContainerEntry(entry.getName(), new MetaData(entry.getMetaData())));
    }

    public void close() {
        zip.close();
    }

    public ZipFileReadContainer asReadable() {
        return new ZipFileReadContainer(file);
    }
}
