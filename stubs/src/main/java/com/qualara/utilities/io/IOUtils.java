// Stands in for the platform's io utilities (outside code): stream helpers the callers use.
package com.qualara.utilities.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] toRawBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out, 8192, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String stringify(InputStream in) {
        return new String(toRawBytes(in), StandardCharsets.UTF_8);
    }

    public static InputStream stringToInputStream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Closes c, ignoring null and any failure. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // quiet by contract
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out, int bufferSize, boolean close) throws IOException {
        try {
            byte[] buffer = new byte[bufferSize];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            if (close) {
                close(in);
                close(out);
            }
        }
    }
}
