// Stands in for the analytic framework's director API (outside code): drives one analytic job; the engine stand-in provides them.
package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;

public interface Director {

    DirectorDescriptor getDescriptor();

    /**
     * The plan to run next for work, given the results of the plan run last (null before the
     * first); null when no plan is left.
     */
    ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults);

    /** The results of work once no plan is left, given the results of the plan run last (or null). */
    DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults);
}
