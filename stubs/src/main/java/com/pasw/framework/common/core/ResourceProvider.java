// Stand-in for the desktop client's extension API (com.pasw): string resources of a module.
package com.pasw.framework.common.core;

public interface ResourceProvider {
    String getString(String key);
}
