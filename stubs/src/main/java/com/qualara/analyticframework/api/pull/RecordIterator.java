// Stands in for the analytic framework API (outside code): a one-pass sequence of records.
package com.qualara.analyticframework.api.pull;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.datarecord.Record;

public interface RecordIterator extends Traversable<Record> {

    /** The share of the records read so far, from 0 to 1. */
    float getProgress();
}
