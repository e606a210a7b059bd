// Stands in for the analytic framework API (outside code): a record with the key it is grouped by.
package com.qualara.analyticframework.api.pull;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

public class KeyedRecord implements Record {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final Record record;

    public KeyedRecord(String key, Record record) {
        this.key = key;
        this.record = record;
    }

    public String getKey() {
        return key;
    }

    @Override
    public DataVal getField(int pos) {
        return record.getField(pos);
    }

    @Override
    public int getNumFields() {
        return record.getNumFields();
    }
}
