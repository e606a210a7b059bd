// Stands in for the analytic-components library's time-series score helpers (outside code): the
// output variables of a score, the codes of a series' fields among them, and time positions.
// A score writes each target's results as new series of its metric named label + round + "-" +
// metric (e.g. "$TS-sales", "$TSLCI-sales"); round is empty for the first score of the data and
// 2, 3, ... when scored data is scored again.
package com.qualara.ac.tsc.score.base;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.acmetadata.Variable;
import com.qualara.ac.acmetadata.encoder.CategoricalEncoder;
import com.qualara.ac.acmetadata.encoder.Encoder;
import com.qualara.ac.acmetadata.encoder.ListEncoder;
import com.qualara.ac.actimeseries.meta.TSDPOutput;
import com.qualara.ac.tsc.score.settings.TSScoreSettings;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.StringVal;

public class ScoreUtils {

    private static final Pattern SCORED = Pattern.compile(
            "\\$TS(LCITWO|UCITWO|LCI|UCI|Residual|Variance)?(\\d*)-.*");

    /** The codes, among the output variables, of the values that codes stand for in varList. */
    public static int[] createOutputFieldIndex(VarList varList, VarList outputVarList, int[] dimMetricFieldIndex,
            int[] dimMetricValue) {
        int[] codes = dimMetricValue.clone();
        for (int i : dimMetricFieldIndex) {
            DataVal value = varList.getVar(i).getEncoder().decode(dimMetricValue[i]);
            codes[i] = (int) outputVarList.getVar(i).getEncoder().encodeConst(value);
        }
        return codes;
    }

    /** The code, among the output metric's values, of the labelled series of that metric. */
    public static int getNewMetricEncodedValue(VarList varList, VarList outputVarList, int metricIndex, int metricCode,
            String label, String suffix) {
        Variable out = outputVarList.getVar(metricIndex);
        String name = label + getNumberStr(out) + "-" + varList.getVar(metricIndex).getEncoder().decode(metricCode)
                + (suffix == null ? "" : suffix);
        return (int) out.getEncoder().encodeConst(new StringVal(name));
    }

    /** The round of the latest score among the metric's values: empty for the first. */
    public static String getNumberStr(Variable metric) {
        int round = lastRound(metric);
        return round <= 1 ? "" : String.valueOf(round);
    }

    private static int lastRound(Variable metric) {
        int round = 0;
        if (metric.getEncoder() instanceof CategoricalEncoder) {
            CategoricalEncoder enc = (CategoricalEncoder) metric.getEncoder();
            for (int c = 0; c < enc.getCategoryCount(); c++) {
                Matcher m = SCORED.matcher(enc.decode(c).toString());
                if (m.matches()) {
                    round = Math.max(round, m.group(2).isEmpty() ? 1 : Integer.parseInt(m.group(2)));
                }
            }
        }
        return round;
    }

    /**
     * The variables of the score's output: those of the input data (with the categories of the
     * model's data where it knows the field), the metric with the names of the new series, and the
     * value list long enough for the forecasts.
     */
    public static VarList createOutputVarList(TSScoreSettings settings, VarList modelBuiltVarList,
            VarList inputVarList) {
        List<Variable> vars = new ArrayList<Variable>();
        for (int i = 0; i < inputVarList.size(); i++) {
            Variable v = inputVarList.getVar(i);
            Variable built = modelBuiltVarList.getVar(v.getName());
            Variable base = built != null && !(built.getEncoder() instanceof ListEncoder) ? built : v;
            Encoder enc = base.getEncoder();
            if (v.getName().equals(settings.getValueField())) {
                int span = settings.isForecast() || settings.isForecastInterval() ? settings.getForecastSpan() : 0;
                enc = new ListEncoder(
                        Math.max(settings.getNumOfTimePoints(), settings.getLastTargetValidPos()) + span);
            } else if (v.getName().equals(settings.getMetricField())) {
                enc = metricEncoder(settings, base);
            }
            vars.add(new Variable(v.getName(), v.getStorage(), base.getMeasure(), base.getRole(), enc));
        }
        return new VarList(vars);
    }

    private static Encoder metricEncoder(TSScoreSettings settings, Variable metric) {
        List<DataVal> values = new ArrayList<DataVal>();
        if (metric.getEncoder() instanceof CategoricalEncoder) {
            CategoricalEncoder enc = (CategoricalEncoder) metric.getEncoder();
            for (int c = 0; c < enc.getCategoryCount(); c++) {
                values.add(enc.decode(c));
            }
        }
        List<String> labels = new ArrayList<String>();
        if (settings.isFit() || settings.isForecast()) {
            labels.add("$TS");
        }
        if (settings.isFitInterval() || settings.isForecastInterval()) {
            if (!"ACCURATE".equals(settings.getIntervalType())) {
                labels.add("$TSLCI");
                labels.add("$TSUCI");
            }
            if ("ACCURATE".equals(settings.getIntervalType()) || "BOTH".equals(settings.getIntervalType())) {
                labels.add("$TSLCITWO");
                labels.add("$TSUCITWO");
            }
        }
        if (settings.isFit() && settings.isFitResidual()) {
            labels.add("$TSResidual");
        }
        if (settings.isOutputVolatility()) {
            labels.add("$TSVariance");
        }
        int round = lastRound(metric) + 1;
        for (String label : labels) {
            for (String m : settings.getMetricValueList()) {
                values.add(new StringVal(label + (round <= 1 ? "" : String.valueOf(round)) + "-" + m));
            }
        }
        return new CategoricalEncoder(values);
    }

    /** The time of that position of the prepared series, past their end at their interval. */
    public static double getTimefromIndex(TSDPOutput tsdp, int index) {
        double[] t = tsdp.getTimeVariable();
        if (t == null || t.length == 0) {
            return index;
        }
        if (index < t.length) {
            return t[index];
        }
        return t[t.length - 1] + (index - t.length + 1) * step(t, null);
    }

    /** The position, among the current series' points, of the first point the model was built on. */
    public static int getStartPointRelativeIndex(TSDPOutput initial, TSDPOutput current) {
        return position(initial, current, true);
    }

    /** The position, among the current series' points, of the last point the model was built on. */
    public static int getRelativeIndex(TSDPOutput initial, TSDPOutput current) {
        return position(initial, current, false);
    }

    private static int position(TSDPOutput initial, TSDPOutput current, boolean first) {
        double[] init = initial.getTimeVariable();
        double[] cur = current.getTimeVariable();
        if (init == null || init.length == 0 || cur == null || cur.length == 0) {
            return first ? 0 : (init == null ? 0 : init.length) - 1;
        }
        double time = first ? init[0] : init[init.length - 1];
        return (int) Math.round((time - cur[0]) / step(cur, init));
    }

    private static double step(double[] t, double[] other) {
        if (t.length > 1) {
            return t[1] - t[0];
        }
        return other != null && other.length > 1 ? other[1] - other[0] : 1;
    }
}
