// Stand-in for the desktop client's extension API (com.pasw): kinds of session requests.
package com.pasw.framework.common.session;

public enum SessionCallbackType {
    get_attribute, file_system_chooser, invoke_native_help
}
