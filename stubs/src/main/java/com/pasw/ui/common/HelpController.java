// Stand-in for the desktop client's extension API (com.pasw): component that shows its own help.
package com.pasw.ui.common;

public interface HelpController {
    void helpRequested(Object component);
}
