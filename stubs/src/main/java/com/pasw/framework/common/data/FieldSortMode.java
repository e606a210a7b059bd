// Stand-in for the desktop client's extension API (com.pasw): field sort mode.
package com.pasw.framework.common.data;

public enum FieldSortMode {
    natural, alphabetic
}
