/*
 * Read-only metadata of one file-system entry: timestamps, sizes, name, directory flag, canonical
 * path and attributes.
 */
package com.qualara.esri.shapefile.filesystem;

import com.qualara.utilities.path.Path;

import java.util.Map;

public interface FileSystemMeta {
    long getLastModified();

    long getSize();

    long getFolderSize();

    String getName();

    boolean isDir();

    Path getCanonicalPath();

    Map<String, String> getAttributes();

}
