// Stands in for the analytic framework's zip containers (outside code): where a zip container keeps its metadata.
package com.qualara.analyticframework.api.container.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.qualara.analyticframework.api.container.MetaData;

/** The container's own attributes, its name and each entry's attributes travel as entries under META-INF/. */
final class ZipLayout {

    static final String META_DIR = "META-INF/";
    static final String CONTAINER_METADATA = META_DIR + "container.metadata";
    static final String CONTAINER_NAME = META_DIR + "container.name";
    static final String ENTRY_METADATA_PREFIX = META_DIR + "entries/";

    private ZipLayout() {
    }

    static String entryMetaDataName(String entryName) {
        return ENTRY_METADATA_PREFIX + entryName;
    }

    static byte[] toBytes(MetaData metaData) {
        Properties p = new Properties();
        if (metaData != null) {
            p.putAll(metaData.asMap());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static MetaData toMetaData(byte[] bytes) {
        Properties p = new Properties();
        try {
            p.load(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : new TreeMap<String, String>((Map) p).entrySet()) {
            attributes.put(e.getKey(), e.getValue());
        }
        return new MetaData(attributes);
    }
}
