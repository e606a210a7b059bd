/*
 * Exception type for file-system operations, built on LocException. Its eight constructors take a
 * LocMsg or a LocMsgId, optionally with message text and/or a cause, and forward them unchanged to
 * the superclass. getError exposes the stored message id under another name.
 */
package com.qualara.esri.shapefile.filesystem.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

public class FileSystemException extends LocException {

    public FileSystemException(LocMsg locInfo) {
        super(locInfo);
    }

    public FileSystemException(LocMsgId locMsgId) {
        super(locMsgId);
    }

    public FileSystemException(LocMsgId locMsgId, Throwable t) {
        super(locMsgId, t);
    }

    public FileSystemException(LocMsg locInfo, Throwable t) {
        super(locInfo, t);
    }

    public FileSystemException(LocMsgId locMsgId, String message) {
        super(locMsgId, message);
    }

    public FileSystemException(LocMsg locInfo, String message) {
        super(locInfo, message);
    }

    public FileSystemException(LocMsgId locMsgId, String message, Throwable t) {
        super(locMsgId, message, t);
    }

    public FileSystemException(LocMsg locInfo, String message, Throwable t) {
        super(locInfo, message, t);
    }

    /**
     * Just returns getLocMsg(), whose result must be usable as a LocMsgId here.
     */
    public LocMsgId getError() {
        return getLocMsg();
    }
}
