// Stand-in for the desktop client's extension API (com.pasw): peer that gives a node's output data model.
package com.pasw.framework.common.extension.spi;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.extension.data.DataModelOperation;

import java.util.List;

public interface OutputDataModelProvider {
    List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) throws PaswDataModelException;
}
