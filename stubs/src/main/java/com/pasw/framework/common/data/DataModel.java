// Stand-in for the desktop client's extension API (com.pasw): data model (fields of a stream).
package com.pasw.framework.common.data;

import java.util.Iterator;

public interface DataModel {
    Iterator<Field> fieldIterator(FieldSortMode sortMode, FieldSortDirection direction, boolean includeHidden);
}
