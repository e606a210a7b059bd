// Stand-in for the desktop client's extension API (com.pasw): a change to an output data model.
package com.pasw.framework.common.extension.data;

public interface DataModelOperation {
}
