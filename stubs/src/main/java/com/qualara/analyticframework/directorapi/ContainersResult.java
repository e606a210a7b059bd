// Stands in for the analytic framework's director API (outside code): containers a director run gives.
package com.qualara.analyticframework.directorapi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;

public class ContainersResult extends DirectorExecutionResults.Result {

    private final List<ReadableContainer> containers;

    public ContainersResult(String location, List<? extends ReadableContainer> containers) {
        super(location, ResultType.CONTAINER);
        this.containers = new ArrayList<ReadableContainer>(containers);
    }

    /** A channel, named by the location, whose every pass goes over the containers. */
    @Override
    public ContainerChannel asContainerChannel() {
        return new ContainerChannel() {
            @Override
            public String getName() {
                return location;
            }

            @Override
            public ContainerIterator getContainerIterator() {
                final Iterator<ReadableContainer> it = containers.iterator();
                return new ContainerIterator() {
                    private int read;

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public ReadableContainer next() {
                        read++;
                        return it.next();
                    }

                    @Override
                    public float getProgress() {
                        return containers.isEmpty() ? 1f : (float) read / containers.size();
                    }
                };
            }
        };
    }

    @Override
    public RecordChannel asRecordChannel() {
        throw new UnsupportedOperationException("A containers result holds no records");
    }

    @Override
    public InputStream asInputStream() {
        throw new UnsupportedOperationException("A containers result is read through its container channel");
    }

    @Override
    public void close() {
        for (ReadableContainer c : containers) {
            c.close();
        }
    }
}
