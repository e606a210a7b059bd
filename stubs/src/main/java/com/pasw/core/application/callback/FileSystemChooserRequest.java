// Stand-in for the desktop client's extension API (com.pasw): request for the client's file chooser.
package com.pasw.core.application.callback;

import com.pasw.framework.common.session.SessionCallbackRequest;
import com.pasw.framework.common.session.SessionCallbackType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class FileSystemChooserRequest implements SessionCallbackRequest {
    private final Component parent;
    private final String title;
    private boolean serverChooser;
    private boolean openChooser;
    private String approveButtonText;
    private final List<String[]> fileFilters = new ArrayList<String[]>();
    private int defaultFilterIndex;
    private String fileName;

    public FileSystemChooserRequest(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    public SessionCallbackType getCallbackType() {
        return SessionCallbackType.file_system_chooser;
    }

    public Object getRequest() {
        return title;
    }

    public Component getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isServerChooser() {
        return serverChooser;
    }

    public void setServerChooser(boolean serverChooser) {
        this.serverChooser = serverChooser;
    }

    public boolean isOpenChooser() {
        return openChooser;
    }

    public void setOpenChooser(boolean openChooser) {
        this.openChooser = openChooser;
    }

    public String getApproveButtonText() {
        return approveButtonText;
    }

    public void setApproveButtonText(String approveButtonText) {
        this.approveButtonText = approveButtonText;
    }

    /** Filters as {description, suffix} pairs in the order added. */
    public List<String[]> getFileFilters() {
        return fileFilters;
    }

    public void addFileFilter(String description, String suffix) {
        fileFilters.add(new String[] { description, suffix });
    }

    public int getDefaultFilterIndex() {
        return defaultFilterIndex;
    }

    public void setDefaultFilterIndex(int defaultFilterIndex) {
        this.defaultFilterIndex = defaultFilterIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
