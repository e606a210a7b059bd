package com.qualara.esri.shapefile.parser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInputStream that also reads the little-endian values of shape and DBF files; the plain
 * DataInputStream reads are big-endian.
 */
public class PortableDataInputStream extends DataInputStream {

    public PortableDataInputStream(InputStream in) {
        super(in);
    }

    public int readSwappedInt() throws IOException {
        return Integer.reverseBytes(readInt());
    }

    public double readSwappedDouble() throws IOException {
        return Double.longBitsToDouble(Long.reverseBytes(readLong()));
    }

    public int readSwappedUnsignedShort() throws IOException {
        return Short.reverseBytes(readShort()) & 0xFFFF;
    }
}
