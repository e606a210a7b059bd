// Stands in for the platform's container utilities (outside code): a zip container file to read.
package com.qualara.utilities.container;

import java.io.File;

public class ZipFileReadContainer {

    private final File file;

    public ZipFileReadContainer(File file) {
        this.file = file;
    }

    public String getFileLocation() {
        return file.getPath();
    }
}
