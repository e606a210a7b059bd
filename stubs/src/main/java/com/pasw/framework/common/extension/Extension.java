// Stand-in for the desktop client's extension API (com.pasw): a loaded extension.
package com.pasw.framework.common.extension;

public interface Extension {
}
