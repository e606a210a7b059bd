// Stand-in for the desktop client's extension API (com.pasw): the client session: attributes, help and file chooser requests.
package com.pasw.core.session;

import com.pasw.core.application.callback.FileSystemChooserRequest;
import com.pasw.core.application.callback.FileSystemChooserResponse;
import com.pasw.core.application.callback.GetAttributeCallbackRequest;
import com.pasw.core.application.callback.GetAttributeCallbackResponse;
import com.pasw.framework.common.application.Application;
import com.pasw.framework.common.session.Session;
import com.pasw.framework.common.session.SessionCallbackRequest;
import com.pasw.framework.ui.common.UISession;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.FrameworkSwingSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SessionImpl implements Session, UISession {
    /** Attribute names peers ask for carry this prefix. */
    public static final String SESSION_PREFIX = "session.";

    private final Application application;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<String> helpRequests = new ArrayList<String>();

    public SessionImpl(Application application) {
        this.application = application;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** The help links asked for so far; this client has no help viewer. */
    public List<String> getHelpRequests() {
        return helpRequests;
    }

    public Application getApplication() {
        return application;
    }

    public boolean handleCallback(SessionCallbackRequest request, Object response) {
        switch (request.getCallbackType()) {
        case get_attribute:
            return getAttribute(((GetAttributeCallbackRequest) request).getAttributeName(), (GetAttributeCallbackResponse) response);
        case invoke_native_help:
            helpRequests.add(String.valueOf(request.getRequest()));
            return true;
        case file_system_chooser:
            return chooseFile((FileSystemChooserRequest) request, (FileSystemChooserResponse) response);
        default:
            return false;
        }
    }

    private boolean getAttribute(String name, GetAttributeCallbackResponse response) {
        String key = name.startsWith(SESSION_PREFIX) ? name.substring(SESSION_PREFIX.length()) : null;
        if (key == null || !attributes.containsKey(key)) {
            response.setErrorMessage("No session attribute " + name);
            return false;
        }
        response.setAttribute(attributes.get(key));
        return true;
    }

    /** Only local files: this client has no server file system. */
    private boolean chooseFile(FileSystemChooserRequest request, FileSystemChooserResponse response) {
        if (request.isServerChooser()) {
            return false;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(request.getTitle());
        chooser.setApproveButtonText(request.getApproveButtonText());
        List<String[]> filters = request.getFileFilters();
        for (String[] filter : filters) {
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(filter[0], filter[1].replaceFirst("^\\*?\\.", "")));
        }
        if (request.getDefaultFilterIndex() >= 0 && request.getDefaultFilterIndex() < filters.size()) {
            chooser.setFileFilter(chooser.getChoosableFileFilters()[request.getDefaultFilterIndex() + 1]);
        }
        if (request.getFileName() != null) {
            chooser.setSelectedFile(new File(request.getFileName()));
        }
        int result = request.isOpenChooser() ? chooser.showOpenDialog(request.getParent()) : chooser.showSaveDialog(request.getParent());
        if (result != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        response.setSelectedPath(chooser.getSelectedFile().getPath());
        return true;
    }

    /** This client shows no help of its own for node dialogs. */
    public Object getFrameworkUISupport() {
        return new FrameworkSwingSupport() {
            public boolean helpRequested(ExtensionObjectSwingUI ui) {
                return false;
            }
        };
    }
}
