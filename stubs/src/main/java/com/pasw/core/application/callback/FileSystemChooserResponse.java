// Stand-in for the desktop client's extension API (com.pasw): answer of the client's file chooser.
package com.pasw.core.application.callback;

public class FileSystemChooserResponse {
    private String selectedPath;

    public String getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }
}
