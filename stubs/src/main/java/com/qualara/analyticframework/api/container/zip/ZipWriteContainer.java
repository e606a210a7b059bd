// Stands in for the analytic framework's zip containers (outside code): a container written as a zip file.
package com.qualara.analyticframework.api.container.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;

/**
 * Writes the zip file called name in the folder path. Entries are written one after the other:
 * each entry's stream is closed before the next entry is created. close() adds the metadata.
 */
public class ZipWriteContainer {

    private final String name;
    private final File file;
    private final MetaData metaData;
    private final Map<String, MetaData> entryMetaData = new LinkedHashMap<String, MetaData>();
    private ZipOutputStream zip;

    public ZipWriteContainer(String name, String path, MetaData metaData) {
        this(name, new File(path, name), metaData);
    }

    /** Writes the container called name into that file. */
    public ZipWriteContainer(String name, File file, MetaData metaData) {
        this.name = name;
        this.file = file;
        this.metaData = metaData;
    }

    public void open() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            zip = new ZipOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A stream for the entry's content; closing it ends the entry. */
    public OutputStream createEntry(ContainerEntry entry) {
        try {
            zip.putNextEntry(new ZipEntry(entry.getName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        entryMetaData.put(entry.getName(), entry.getMetaData());
        return new FilterOutputStream(zip) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                zip.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                zip.closeEntry();
            }
        };
    }

    public void close() {
        try {
            write(ZipLayout.CONTAINER_METADATA, ZipLayout.toBytes(metaData));
            write(ZipLayout.CONTAINER_NAME, name.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, MetaData> e : entryMetaData.entrySet()) {
                write(ZipLayout.entryMetaDataName(e.getKey()), ZipLayout.toBytes(e.getValue()));
            }
            zip.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String entryName, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(content);
        zip.closeEntry();
    }

    /** The written container, read back from its file. */
    public ReadableContainer asReadable() {
        try {
            return new ZipInputStreamReadContainer(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }
}
