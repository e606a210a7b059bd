// Stands in for the analytic engine (outside code): the stemdp:match stream component, which gives each point event its nearest location.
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

/**
 * Of its two inputs, the events hold pointOccData's coordinate fields, the geo data layoutData's.
 * Adds to each event the location field of the geo record whose coordinates lie nearest
 * (Euclidean distance, coordinate fields paired in order).
 */
public class NearestLocationComponent implements Component {

    static boolean isEvents(Parameters params, DataModel dm) {
        for (String c : DataDirector.strings(JoinByLocationDirector.struct(params, "pointOccData"),
                "coordinateFields")) {
            if (dm.getFields().getField(c) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        boolean firstIsEvents = isEvents(parameters, data.get(0).getDataModel());
        final RecordChannel events = data.get(firstIsEvents ? 0 : 1);
        RecordChannel geo = data.get(firstIsEvents ? 1 : 0);
        Parameters layout = JoinByLocationDirector.struct(parameters, "layoutData");
        final int[] eventXY = positions(events.getDataModel(), DataDirector.strings(
                JoinByLocationDirector.struct(parameters, "pointOccData"), "coordinateFields"));
        int[] geoXY = positions(geo.getDataModel(), DataDirector.strings(layout, "coordinateFields"));
        Field location = geo.getDataModel().getFields().getField(DataDirector.string(layout, "locationField"));
        int locationPos = geo.getDataModel().getFields().getFieldPos(location.getName());
        final List<double[]> points = new ArrayList<double[]>();
        final List<DataVal> locations = new ArrayList<DataVal>();
        if (!noDataMode) {
            for (RecordIterator it = geo.getRecordIterator(); it.hasNext();) {
                Record r = it.next();
                points.add(coordinates(r, geoXY));
                locations.add(r.getField(locationPos));
            }
        }
        Fields.Builder fields = new Fields.Builder();
        for (Field f : events.getDataModel().getFields()) {
            fields.addField(f);
        }
        fields.addField(location);
        final DataModel model = new DataModel.Builder(events.getDataModel()).setFields(fields.build()).build();
        RecordChannel out = new RecordChannel() {
            @Override
            public String getName() {
                return events.getName();
            }

            @Override
            public DataModel getDataModel() {
                return model;
            }

            @Override
            public RecordIterator getRecordIterator() {
                final RecordIterator in = events.getRecordIterator();
                return new RecordIterator() {
                    @Override
                    public boolean hasNext() {
                        return in.hasNext();
                    }

                    @Override
                    public Record next() {
                        final Record r = in.next();
                        double[] p = coordinates(r, eventXY);
                        int nearest = -1;
                        double best = Double.POSITIVE_INFINITY;
                        for (int i = 0; i < points.size(); i++) {
                            double d = 0;
                            for (int k = 0; k < p.length; k++) {
                                d += (p[k] - points.get(i)[k]) * (p[k] - points.get(i)[k]);
                            }
                            if (d < best) {
                                best = d;
                                nearest = i;
                            }
                        }
                        final DataVal loc = nearest < 0 ? null : locations.get(nearest);
                        return new Record() {
                            @Override
                            public DataVal getField(int pos) {
                                return pos < r.getNumFields() ? r.getField(pos) : loc;
                            }

                            @Override
                            public int getNumFields() {
                                return r.getNumFields() + 1;
                            }
                        };
                    }

                    @Override
                    public float getProgress() {
                        return in.getProgress();
                    }
                };
            }
        };
        return new ExecutionOutput(id, Collections.singletonList(out), null);
    }

    private static int[] positions(DataModel dm, List<String> names) {
        int[] pos = new int[names.size()];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = dm.getFields().getFieldPos(names.get(i));
        }
        return pos;
    }

    private static double[] coordinates(Record r, int[] pos) {
        double[] p = new double[pos.length];
        for (int i = 0; i < pos.length; i++) {
            p[i] = DataDirector.number(r.getField(pos[i]));
        }
        return p;
    }
}
