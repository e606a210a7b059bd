package com.qualara.esri.shapefile.filesystem;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Output stream over a file of a FileSystemProvider; the caller writes and closes it.
 */
public class FsOutputStream extends FilterOutputStream {

    public FsOutputStream(OutputStream out) {
        super(out);
    }
}
