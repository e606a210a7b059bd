// Stands in for the analytic framework's zip containers (outside code): a container read from the bytes of a zip.
package com.qualara.analyticframework.api.container.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.utilities.io.IOUtils;

/** Holds the zip's bytes, so it can be serialized; the entries are unpacked on first use. */
public class ZipInputStreamReadContainer implements ReadableContainer, Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] raw;
    private transient Map<String, byte[]> entries;

    /** Reads the stream to its end and closes it. */
    public ZipInputStreamReadContainer(InputStream in) {
        this.raw = IOUtils.toRawBytes(in);
    }

    private synchronized Map<String, byte[]> entries() {
        if (entries == null) {
            Map<String, byte[]> read = new LinkedHashMap<String, byte[]>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(raw))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    read.put(e.getName(), readEntry(zip));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            entries = read;
        }
        return entries;
    }

    private static byte[] readEntry(ZipInputStream zip) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        IOUtils.copyStream(zip, out, 8192, false);
        return out.toByteArray();
    }

    @Override
    public void open() {
        entries();
    }

    @Override
    public void close() {
        // the bytes stay, so the container can be opened again
    }

    @Override
    public InputStream asInputStream() {
        return new ByteArrayInputStream(raw);
    }

    @Override
    public Set<String> getEntriesSet() {
        Set<String> names = new LinkedHashSet<String>();
        for (String name : entries().keySet()) {
            if (!name.startsWith(ZipLayout.META_DIR)) {
                names.add(name);
            }
        }
        return Collections.unmodifiableSet(names);
    }

    @Override
    public ContainerReadEntry getEntry(String name) {
        final byte[] content = name.startsWith(ZipLayout.META_DIR) ? null : entries().get(name);
        if (content == null) {
            return null;
        }
        byte[] meta = entries().get(ZipLayout.entryMetaDataName(name));
        return new ContainerReadEntry(name, meta == null ? new MetaData() : ZipLayout.toMetaData(meta)) {
            @Override
            public InputStream getData() {
                return new ByteArrayInputStream(content);
            }
        };
    }

    @Override
    public ContainerReadEntry getEntryByMimeType(String mimeType) {
        for (String name : getEntriesSet()) {
            ContainerReadEntry entry = getEntry(name);
            if (mimeType.equals(entry.getMetaData().getAttribute("mime-type"))) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public MetaData getMetaData() {
        byte[] meta = entries().get(ZipLayout.CONTAINER_METADATA);
        return meta == null ? new MetaData() : ZipLayout.toMetaData(meta);
    }

    /** The name the container was written under; its "name" attribute when it has one. */
    @Override
    public String getName() {
        String name = getMetaData().getAttribute("name");
        byte[] stored = entries().get(ZipLayout.CONTAINER_NAME);
        return name != null || stored == null ? name : new String(stored, StandardCharsets.UTF_8);
    }
}
