// Stands in for the analytic framework's runner (outside code): hears the messages of a director run.
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.Message;

public interface DirectorExecutionListener {

    void onMessage(String moduleId, String entityId, Message message);
}
