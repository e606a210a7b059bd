// Stand-in for the desktop client's extension API (com.pasw): key of an extended value.
package com.pasw.framework.common;

public interface ExtendedValue {
}
