// Stands in for the platform's io utilities (outside code): an object that knows where it is stored.
package com.qualara.utilities.io;

public interface LocationAware {

    String getLocation();
}
