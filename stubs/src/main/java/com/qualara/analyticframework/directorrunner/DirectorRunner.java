// Stands in for the analytic framework's runner (outside code): runs directors on a thread pool; the directors come from the component provider.
package com.qualara.analyticframework.directorrunner;

import java.util.concurrent.ExecutorService;

import com.qualara.analyticframework.api.ComponentProvider;

public class DirectorRunner {

    protected final ExecutorService executor;
    protected final ComponentProvider componentProvider;

    public DirectorRunner(ExecutorService executor, ComponentProvider componentProvider) {
        this.executor = executor;
        this.componentProvider = componentProvider;
    }

    public PluginProvider getPluginProvider() {
        return componentProvider::getDirector;
    }

    public void shutDown() {
        executor.shutdown();
    }
}
