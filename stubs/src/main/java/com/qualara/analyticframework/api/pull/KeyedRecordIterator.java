// Stands in for the analytic framework API (outside code): a record sequence whose records carry a key.
package com.qualara.analyticframework.api.pull;

public interface KeyedRecordIterator extends RecordIterator {

    @Override
    KeyedRecord next();
}
