// Stand-in for the desktop client's extension API (com.pasw): data model listener.
package com.pasw.framework.common.data;

public interface DataModelListener {
    void dataModelChanged(DataModelEvent event);
}
