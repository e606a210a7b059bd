// Stands in for the analytic engine (outside code): the map component of a non-equi join, joining each record of its first input with every record of its second.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/** The fields of the first input then those of the second; records in the order of both inputs. */
public class CrossComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        final RecordChannel large = data.get(0);
        final RecordChannel small = data.get(1);
        Fields.Builder fields = new Fields.Builder();
        for (Field f : large.getDataModel().getFields()) {
            fields.addField(f);
        }
        for (Field f : small.getDataModel().getFields()) {
            fields.addField(f);
        }
        final DataModel model = new DataModel.Builder().setFields(fields.build()).build();
        final List<Record> smallRecords = new ArrayList<Record>();
        if (!noDataMode) {
            for (RecordIterator it = small.getRecordIterator(); it.hasNext();) {
                smallRecords.add(it.next());
            }
        }
        RecordChannel out = new RecordChannel() {
            @Override
            public String getName() {
                return large.getName();
            }

            @Override
            public DataModel getDataModel() {
                return model;
            }

            @Override
            public RecordIterator getRecordIterator() {
                final RecordIterator left = large.getRecordIterator();
                return new RecordIterator() {
                    private Record current;
                    private int next = smallRecords.size();

                    @Override
                    public boolean hasNext() {
                        return !smallRecords.isEmpty() && (next < smallRecords.size() || left.hasNext());
                    }

                    @Override
                    public Record next() {
                        if (next == smallRecords.size()) {
                            current = left.next();
                            next = 0;
                        }
                        final Record l = current;
                        final Record r = smallRecords.get(next++);
                        return new Record() {
                            @Override
                            public DataVal getField(int pos) {
                                return pos < l.getNumFields() ? l.getField(pos) : r.getField(pos - l.getNumFields());
                            }

                            @Override
                            public int getNumFields() {
                                return l.getNumFields() + r.getNumFields();
                            }
                        };
                    }

                    @Override
                    public float getProgress() {
                        return left.getProgress();
                    }
                };
            }
        };
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }
}
