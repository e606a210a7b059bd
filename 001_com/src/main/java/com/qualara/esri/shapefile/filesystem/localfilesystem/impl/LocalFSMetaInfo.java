/*
 * Supplies FileSystemMeta for a local path by building a new java.io.File from the stored path
 * string on every call, so each answer reflects the disk at that moment and nothing is cached.
 * Missing entries are handled differently per method: lastModified and size yield 0 through
 * java.io.File, getFolderSize yields 0, and isDir throws FileSystemException.
 */
package com.qualara.esri.shapefile.filesystem.localfilesystem.impl;

import com.qualara.esri.i18n.Messages;
import com.qualara.esri.shapefile.filesystem.FileSystemMeta;
import com.qualara.esri.shapefile.filesystem.exception.FileSystemException;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocalFSMetaInfo implements FileSystemMeta {
    private Path path = null;

    public LocalFSMetaInfo(Path path) {
        this.path = path;
    }

    @Override
    public long getLastModified() {
        File f = new File(path.asString());
        return f.lastModified();
    }

    @Override
    public String getName() {
        File f = new File(path.asString());
        return f.getName();
    }

    @Override
    public long getSize() {
        File f = new File(path.asString());
        // Directories report 0 here; the total size of their contents comes from getFolderSize.
        if (f.isDirectory()) {
            return 0;
        } else {
            return f.length();
        }
    }

    @Override
    public long getFolderSize() {
        File f = new File(path.asString());
        return getFolderSize(f);
    }

    /**
     * Recursively sums file lengths. listFiles gives null for a non-directory, a missing path or
     * an I/O error, and that case counts as 0. Example: a folder with files of 10 and 20 bytes
     * plus a subfolder holding 5 bytes yields 35.
     */
    private long getFolderSize(File f) {
        long folderSize = 0;
        File[] fileList = f.listFiles();
        if (fileList == null)  {
            return folderSize;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                folderSize += getFolderSize(file);
            } else {
                folderSize += file.length();
            }
        }
        return folderSize;
    }

    public boolean isDir() {
        File f = new File(path.asString());
        if (!f.exists())   {
            throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, path.asString());
        }
        return f.isDirectory();
    }

    /*
     * Not yet implemented.
     */
    public Map<String, String> getAttributes() {
        return new HashMap<String, String>();
    }


    public Path getCanonicalPath() {

        File f = new File(path.asString());

        try {
            String canonical = f.getCanonicalPath();
            return new Path(canonical).asAbsolute();

        } catch (IOException e) {
            throw new FileSystemException(Messages.UNKNOWN_ERROR, e);
        }
    }
}
