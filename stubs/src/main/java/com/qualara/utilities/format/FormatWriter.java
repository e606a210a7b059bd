// Stands in for the platform's format utilities (outside code): an object that writes itself to a T.
package com.qualara.utilities.format;

public interface FormatWriter<T> {

    void write(T out);
}
