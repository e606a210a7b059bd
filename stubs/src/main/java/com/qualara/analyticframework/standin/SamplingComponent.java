// Stands in for the analytic engine (outside code): the samplingComponent stream components samplingModel and sequentialSampling.
package com.qualara.analyticframework.standin;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/**
 * Keeps of its input records: every samplingStep-th one from the first, else each with the chance
 * samplingRatio (drawn with randomSeed), else all; discard keeps the others instead; samplingSize
 * caps the count kept.
 */
public class SamplingComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        final RecordChannel in = data.get(0);
        final Number step = SamplingDirector.number(parameters.getParameter("samplingStep"));
        final Number ratio = SamplingDirector.number(parameters.getParameter("samplingRatio"));
        final Number size = SamplingDirector.number(parameters.getParameter("samplingSize"));
        Number seed = SamplingDirector.number(parameters.getParameter("randomSeed"));
        final Random random = new Random(seed == null ? 0 : seed.longValue());
        Parameter discard = parameters.getParameter("discard");
        final boolean keepOthers = discard != null && ((BoolParamValue) discard.getValue()).getValue();
        RecordChannel out = new RecordChannel() {
            @Override
            public String getName() {
                return in.getName();
            }

            @Override
            public DataModel getDataModel() {
                return in.getDataModel();
            }

            @Override
            public RecordIterator getRecordIterator() {
                final RecordIterator records = noDataMode ? null : in.getRecordIterator();
                return new RecordIterator() {
                    private long read;
                    private long kept;
                    private Record next;

                    @Override
                    public boolean hasNext() {
                        while (next == null && records != null && records.hasNext()
                                && (size == null || kept < size.longValue())) {
                            Record r = records.next();
                            boolean chosen = step != null ? read % step.longValue() == 0
                                    : ratio == null || random.nextDouble() < ratio.doubleValue();
                            read++;
                            if (chosen != keepOthers) {
                                next = r;
                                kept++;
                            }
                        }
                        return next != null;
                    }

                    @Override
                    public Record next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        Record r = next;
                        next = null;
                        return r;
                    }

                    @Override
                    public float getProgress() {
                        return records == null ? 1f : records.getProgress();
                    }
                };
            }
        };
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }
}
