// Stands in for the platform's format utilities (outside code): an object that reads itself from a T.
package com.qualara.utilities.format;

public interface FormatReader<T> {

    void read(T in);
}
