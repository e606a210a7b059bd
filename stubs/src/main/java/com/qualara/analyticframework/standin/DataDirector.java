// Stands in for the analytic engine (outside code): what the spatio-temporal directors share (reading the input records, the parameters, JSON containers).
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.io.IOUtils;

/** A director that computes its results at once from the input records, issuing no plan. */
abstract class DataDirector implements Director {

    static final String JSON_MIME_TYPE = "application/json";
    static final ObjectMapper JSON = new ObjectMapper();

    private final DirectorDescriptor descriptor;

    DataDirector(String moduleId, String directorId) {
        this.descriptor = new DirectorDescriptor(moduleId, directorId);
    }

    @Override
    public DirectorDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        return null;
    }

    /** The first data result among results. */
    static Result dataResult(DirectorExecutionResults results) {
        if (results != null) {
            for (Result r : results) {
                if (r.getType() == Result.ResultType.DATA) {
                    return r;
                }
            }
        }
        throw new IllegalArgumentException("The director has no input data");
    }

    /** The records of the first data result, in order. */
    static List<Record> records(DirectorWork work) {
        List<Record> records = new ArrayList<Record>();
        for (RecordIterator it = dataResult(work.getData()).asRecordChannel().getRecordIterator(); it.hasNext();) {
            records.add(it.next());
        }
        return records;
    }

    /** The position of a field in the input data model; a field not there fails the run. */
    static int pos(DirectorWork work, String name) {
        DataModel dm = work.getInputDataModel();
        if (name == null || dm.getFields().getField(name) == null) {
            throw new IllegalArgumentException("The field " + name + " is not in the input data");
        }
        return dm.getFields().getFieldPos(name);
    }

    static double number(DataVal v) {
        return ((Number) v.getUnderlyingValue()).doubleValue();
    }

    static String string(Parameters params, String name) {
        return GenericDirector.string(params, name);
    }

    static List<String> strings(Parameters params, String name) {
        List<String> l = GenericDirector.strings(params, name);
        return l == null ? new ArrayList<String>() : l;
    }

    static double real(Parameters params, String name, double otherwise) {
        Parameter p = params == null ? null : params.getParameter(name);
        if (p != null && p.getValue() instanceof RealParamValue) {
            return ((RealParamValue) p.getValue()).getValue();
        }
        return p != null && p.getValue() instanceof IntParamValue ? ((IntParamValue) p.getValue()).getValue() : otherwise;
    }

    static int integer(Parameters params, String name, int otherwise) {
        Parameter p = params == null ? null : params.getParameter(name);
        return p != null && p.getValue() instanceof IntParamValue ? (int) ((IntParamValue) p.getValue()).getValue()
                : otherwise;
    }

    /** A container named name holding value as the JSON entry name.json. */
    static ReadableContainer jsonContainer(DirectorWork work, String name, Object value) {
        try {
            return GenericDirector.container(work.getContextPath().asString(), name, JSON_MIME_TYPE, name + ".json",
                    JSON.writerWithDefaultPrettyPrinter().writeValueAsString(value));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON entry name.json of the input container that holds it. */
    static JsonNode jsonEntry(DirectorWork work, String name) {
        ContainerChannel containers = work.getInputContainers();
        if (containers != null) {
            for (ContainerIterator it = containers.getContainerIterator(); it.hasNext();) {
                ReadableContainer c = it.next();
                c.open();
                try {
                    if (c.getEntriesSet().contains(name + ".json")) {
                        return JSON.readTree(IOUtils.toRawBytes(c.getEntry(name + ".json").getData()));
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                } finally {
                    c.close();
                }
            }
        }
        throw new IllegalArgumentException("No input container holds " + name + ".json");
    }
}
