// Stands in for the analytic framework API (outside code): named records with their data model.
package com.qualara.analyticframework.api.pull;

import com.qualara.datamodel.DataModel;

public interface RecordChannel {

    String getName();

    DataModel getDataModel();

    /** A pass over the records. */
    RecordIterator getRecordIterator();
}
