// Stands in for the analytic framework API (outside code): a record channel a component adds beside its main output.
package com.qualara.analyticframework.api.pull;

public interface CustomRecordChannel extends RecordChannel {
}
