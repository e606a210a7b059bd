// Stands in for the analytic framework's director API (outside code): drives one analytic job; the engine stand-in provides them.
package com.qualara.analyticframework.directorapi;

public interface Director {

    DirectorDescriptor getDescriptor();
}
