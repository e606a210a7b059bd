// Stand-in for the desktop client's extension API (com.pasw): field sort direction.
package com.pasw.framework.common.data;

public enum FieldSortDirection {
    ascending, descending
}
