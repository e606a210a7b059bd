// Stands in for the analytic engine (outside code): the directors of the sampling modules countAndSample, complexSampling and mrsampling.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

import com.ibm.spss.dataframe.DataFrameResult;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;

/**
 * Gives the sampled rows of the input data frame, chosen with randomSeed (default 0).
 * countAndSample: at most samplingCount rows, drawn with the share samplingCount of the record
 * count in the input data model. complexSampling: the rows are grouped by the stratification's key
 * fields; of each group whose key a stratum names, its samplingCount rows or its samplingRatio share
 * are drawn, other groups are kept whole. mrsampling: the samplingRatio share (the rest when discard
 * is set), at most maximumSample rows.
 */
public class SamplingDirector extends GenericDirector {

    public SamplingDirector(String moduleId) {
        super(moduleId, "director");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters p = work.getParameters();
        DataFrame df = ((DataFrameResult) dataOf(work)).df();
        Number seedValue = number(p.getParameter("randomSeed"));
        long seed = seedValue == null ? 0 : seedValue.longValue();
        String module = getDescriptor().getModuleId();
        DataFrame out;
        if (module.equals("countAndSample")) {
            Number count = number(p.getParameter("samplingCount"));
            double total = work.getInputDataModel().getRecordCounts().getUnweightedCounts();
            out = count == null || count.doubleValue() >= total ? df
                    : df.sample(false, count.doubleValue() / total, seed).limit(count.intValue());
        } else if (module.equals("complexSampling")) {
            Parameter s = p.getParameter("stratification");
            out = stratified(df, s == null ? null : (StructParamValue) s.getValue(), new Random(seed));
        } else {
            Number ratio = number(p.getParameter("samplingRatio"));
            double r = ratio == null ? 1 : ratio.doubleValue();
            DataFrame[] parts = df.randomSplit(new double[] { r, 1 - r }, seed);
            Parameter discard = p.getParameter("discard");
            out = discard != null && ((BoolParamValue) discard.getValue()).getValue() ? parts[1] : parts[0];
            Number max = number(p.getParameter("maximumSample"));
            out = max == null ? out : out.limit(max.intValue());
        }
        return new DirectorExecutionResults(new DataFrameResult(out));
    }

    private static DataFrame stratified(DataFrame df, StructParamValue stratification, Random random) {
        List<Integer> keys = new ArrayList<Integer>();
        Map<List<String>, StructParamValue> strata = new HashMap<List<String>, StructParamValue>();
        if (stratification != null) {
            for (ParamValue v : ((ListParamValue) stratification.getParameter("keyFields").getValue()).getValues()) {
                keys.add(df.schema().fieldIndex(text(v)));
            }
            Parameter list = stratification.getParameter("strata");
            for (ParamValue v : list == null ? Collections.<ParamValue>emptyList()
                    : ((ListParamValue) list.getValue()).getValues()) {
                StructParamValue stratum = (StructParamValue) v;
                List<String> key = new ArrayList<String>();
                for (ParamValue k : ((ListParamValue) stratum.getParameter("key").getValue()).getValues()) {
                    key.add(text(k));
                }
                strata.put(key, stratum);
            }
        }
        List<Row> rows = df.collectAsList();
        Map<List<String>, List<Integer>> groups = new LinkedHashMap<List<String>, List<Integer>>();
        for (int i = 0; i < rows.size(); i++) {
            List<String> key = new ArrayList<String>();
            for (int k : keys) {
                key.add(String.valueOf(rows.get(i).get(k)));
            }
            groups.computeIfAbsent(key, x -> new ArrayList<Integer>()).add(i);
        }
        Set<Integer> chosen = new TreeSet<Integer>();
        for (Map.Entry<List<String>, List<Integer>> group : groups.entrySet()) {
            List<Integer> members = group.getValue();
            StructParamValue stratum = strata.get(group.getKey());
            Number count = stratum == null ? null : number(stratum.getParameter("samplingCount"));
            Number ratio = stratum == null ? null : number(stratum.getParameter("samplingRatio"));
            int take = count != null ? count.intValue()
                    : ratio != null ? (int) Math.round(ratio.doubleValue() * members.size()) : members.size();
            Collections.shuffle(members, random);
            chosen.addAll(members.subList(0, Math.min(take, members.size())));
        }
        List<Row> out = new ArrayList<Row>();
        for (int i : chosen) {
            out.add(rows.get(i));
        }
        return df.sqlContext().createDataFrame(out, df.schema());
    }

    /** The number a parameter holds, or null. */
    static Number number(Parameter p) {
        ParamValue v = p == null ? null : p.getValue();
        return v instanceof IntParamValue ? (Number) ((IntParamValue) v).getValue()
                : v instanceof RealParamValue ? (Number) ((RealParamValue) v).getValue() : null;
    }

    private static String text(ParamValue v) {
        return v instanceof StringParamValue ? ((StringParamValue) v).getValue() : String.valueOf(number(new Parameter("", v)));
    }
}
