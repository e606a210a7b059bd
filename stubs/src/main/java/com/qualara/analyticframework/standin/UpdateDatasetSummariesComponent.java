// Stands in for the analytic engine (outside code): the updateDatasetSummaries:updateDatasetSummaries stream component.
package com.qualara.analyticframework.standin;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import com.qualara.analyticframework.api.ExecutionOutput;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.dataSummaries.DatasetSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummary;
import com.qualara.utilities.mimetype.MimeType;

/**
 * Writes into the data model of its data the field summaries of the data models in its input
 * containers: for every field when IfUpdateAllSummaries is on, else only for fields that have none.
 * The records pass through.
 */
public class UpdateDatasetSummariesComponent implements Component {

    @Override
    public ExecutionOutput run(String id, Parameters parameters, List<RecordChannel> data, ContainerChannel containers,
            boolean noDataMode) {
        if (data.isEmpty()) {
            throw new IllegalArgumentException("The component " + id + " has no input data");
        }
        RecordChannel in = data.get(0);
        DataModel dm = in.getDataModel();
        boolean all = StandIn.bool(parameters, "IfUpdateAllSummaries");
        FieldSummaries.Builder summaries = new FieldSummaries.Builder();
        for (Field f : dm.getFields()) {
            FieldSummary summary = summary(dm, f.getName());
            if (summary == null || all) {
                for (String[] entry : StandIn.entries(containers,
                        MimeType.APPLICATION_VND_SPSS_DATAMODEL_XML.getMimeType())) {
                    DataModel given = new DataModel();
                    given.fromXMLString(entry[1]);
                    FieldSummary s = summary(given, f.getName());
                    summary = s != null ? s : summary;
                }
            }
            if (summary != null) {
                summaries.addFieldSummary(summary);
            }
        }
        DataModel out = new DataModel.Builder(dm)
                .setDataSummaries(new DatasetSummaries.Builder().setFieldSummaries(summaries.build()).build()).build();
        return new ExecutionOutput(id,
                Collections.singletonList(StandIn.mapped(in, out, noDataMode, Function.identity())), null);
    }

    private static FieldSummary summary(DataModel dm, String name) {
        DatasetSummaries s = dm.getDataSummaries();
        return s == null || s.getFieldSummaries() == null ? null : s.getFieldSummaries().getFieldSummary(name);
    }
}
