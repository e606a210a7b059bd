// Stands in for the analytic-components library (outside code): the data model of a time-series
// score's output from its variables.
package com.qualara.ac.tsc.score.output;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.acmetadata.VarListHelper;
import com.qualara.datamodel.DataModel;

public class OutDataModelHelper {

    private DataModel dataModel;

    /** The data model of the output variables; their encoders already give the value list's length. */
    public void buildOutputDataModel(String valueField, boolean dataEncoded, VarList varList) {
        dataModel = VarListHelper.createDataModel(varList);
    }

    public DataModel getOutputDataModel() {
        return dataModel;
    }
}
