/*
 * InputStream that adds random access, so implementations must support seek, report the current
 * and end positions, and implement bulk read and close themselves.
 */
package com.qualara.esri.shapefile.filesystem;

import java.io.IOException;
import java.io.InputStream;

public abstract class FsInputStream extends InputStream {

    public abstract void seek(long offset) throws IOException;

    public abstract long getPos() throws IOException;

    public abstract long getEndPos() throws IOException;

    @Override
    public abstract int read(byte[] buffer, int off, int len) throws IOException;

    @Override
    public abstract void close() throws IOException;

}
