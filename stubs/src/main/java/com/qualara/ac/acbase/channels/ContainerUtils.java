// Stands in for the analytic-components library's container helpers (outside code).
package com.qualara.ac.acbase.channels;

import java.util.Collections;

import com.qualara.utilities.container.ContainerMetaData;
import com.qualara.utilities.mimetype.MimeType;

public class ContainerUtils {

    /** The metadata of a container of that mime type. */
    public static ContainerMetaData createMetaData(MimeType mimeType) {
        return new ContainerMetaData(Collections.singletonMap("mime-type", mimeType.getMimeType()));
    }
}
