package com.qualara.esri.shapefile.filesystem;

import com.qualara.esri.shapefile.filesystem.exception.FileSystemException;
import com.qualara.utilities.path.Path;

import java.io.InputStream;
import java.util.List;

/**
 * The FileSystemProvider interface defines the basic file system provider operations.  Implementations of the
 * interface will provide an abstraction between filesystem implementations and the code which uses filesystems.
 */

public interface FileSystemProvider {

    FileSystemProvider getProvider();

    /**
     * Returns an FsInputStream, so the caller can seek and query position and end. offset and
     * length select the range read.
     */
    FsInputStream readFile(Path path, long offset, long length) throws FileSystemException;

    FsInputStream readFile(Path path) throws FileSystemException;

    List<Path> readFolder(Path folder);

    /**
     * Overloads that take an InputStream write it out themselves. Overloads that return an
     * FsOutputStream leave writing and closing to the caller.
     */
    void createFile(InputStream is, Path file, boolean force) throws FileSystemException;

    FsOutputStream createFile(Path path, boolean mkdir, long len) throws FileSystemException;

    void createFile(InputStream inputStream, Path file, boolean mkdir, long len) throws FileSystemException;

    FsOutputStream createFile(Path file, boolean createParentFolders) throws FileSystemException;

    void appendToFile(InputStream inputStream, Path file) throws FileSystemException;

    FsOutputStream appendToFile(Path file) throws FileSystemException;

    void createFolder(Path folder, boolean createParentFolders) throws FileSystemException;

    boolean move(Path source, Path destination, boolean force) throws FileSystemException;

    void copy(Path source, Path destination, boolean force) throws FileSystemException;

    List<Path> delete(Path path) throws FileSystemException;

    FileSystemMeta getMetaData(Path file) throws FileSystemException;

    /**
     * Check if the file or folder exists
     */
    boolean exists(Path path);

    /**
     * Get the name of this FileSystemProvider.
     */
    String getName();

    boolean rename(Path file, String newName, boolean ovewrite) throws FileSystemException;

    /**
     * mode is a short, so the permission bits must fit in 16 bits.
     */
    boolean setPermission(Path file, short mode) throws FileSystemException;

}
