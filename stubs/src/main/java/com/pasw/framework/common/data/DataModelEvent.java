// Stand-in for the desktop client's extension API (com.pasw): data model change event.
package com.pasw.framework.common.data;

import java.util.EventObject;

public class DataModelEvent extends EventObject {
    public DataModelEvent(DataModel source) {
        super(source);
    }
}
