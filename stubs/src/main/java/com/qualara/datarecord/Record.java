// Stands in for the platform's data records (outside code): one record of field values.
package com.qualara.datarecord;

import java.io.Serializable;

public interface Record extends Serializable {

    DataVal getField(int pos);

    int getNumFields();
}
