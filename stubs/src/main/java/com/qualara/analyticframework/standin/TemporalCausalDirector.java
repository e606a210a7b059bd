// Stands in for the analytic engine (outside code): the tcm:* directors, lagged regressions between the series of a prepared time-series table.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.spark.sql.Row;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;

/**
 * tcm fits, for each series of the prepared table (see {@link TimeSeriesDirector}) as target, the
 * regression target[t] = intercept + slope * predictor[t - lag] on the series and lag (1 to
 * maxLag.value, default 1) of the best R squared, and gives them as the StatXML container "model"
 * (one Model element per target). score forecasts forecastSpan steps of every target by its model,
 * all series stepping together; ar does so with each series' own lag-1 regression fitted from the
 * data. od gives the StatXML container "outliers": the time points whose residual lies outside the
 * threshold (default 0.95) band of the model. summary gives the StatXML container "summary": the
 * models of the value (default 10) best R squared.
 */
public class TemporalCausalDirector extends DataDirector {

    public TemporalCausalDirector(String directorId) {
        super("tcm", directorId);
    }

    /** A fitted regression: target, predictor (positions in the table), lag, intercept, slope, sd, R squared. */
    private static final class Fit {
        int target;
        int predictor;
        int lag;
        double intercept;
        double slope;
        double sd;
        double r2 = Double.NEGATIVE_INFINITY;
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        String id = getDescriptor().getDirectorId();
        Parameters params = work.getParameters();
        if (id.equals("summary")) {
            List<Element> models = models(work);
            models.sort((a, b) -> Double.compare(Double.parseDouble(b.getAttribute("r2")),
                    Double.parseDouble(a.getAttribute("r2"))));
            int top = (int) real(params, "value", 10);
            return statXml(work, "summary", models.subList(0, Math.min(top, models.size())));
        }
        List<Row> rows = TimeSeriesDirector.rows(work);
        List<String> keys = new ArrayList<String>();
        List<double[]> series = new ArrayList<double[]>();
        for (Row row : rows) {
            keys.add(TimeSeriesDirector.key(row));
            series.add(TimeSeriesDirector.values(row));
        }
        List<Fit> fits = new ArrayList<Fit>();
        if (id.equals("tcm") || id.equals("ar")) {
            int maxLag = id.equals("ar") ? 1 : maxLag(params);
            for (int target = 0; target < series.size(); target++) {
                Fit best = new Fit();
                for (int predictor = 0; predictor < series.size(); predictor++) {
                    for (int lag = 1; lag <= maxLag; lag++) {
                        if (id.equals("tcm") || predictor == target) {
                            Fit f = fit(series, target, predictor, lag);
                            best = f.r2 > best.r2 ? f : best;
                        }
                    }
                }
                fits.add(best);
            }
        } else {
            for (Element m : models(work)) {
                Fit f = new Fit();
                f.target = keys.indexOf(m.getAttribute("target"));
                f.predictor = keys.indexOf(m.getAttribute("predictor"));
                f.lag = Integer.parseInt(m.getAttribute("lag"));
                f.intercept = Double.parseDouble(m.getAttribute("intercept"));
                f.slope = Double.parseDouble(m.getAttribute("slope"));
                f.sd = Double.parseDouble(m.getAttribute("sd"));
                if (f.target >= 0 && f.predictor >= 0) {
                    fits.add(f);
                }
            }
        }
        if (id.equals("tcm")) {
            List<Map<String, String>> models = new ArrayList<Map<String, String>>();
            for (Fit f : fits) {
                models.add(GenericDirector.map("target", keys.get(f.target), "predictor", keys.get(f.predictor),
                        "lag", Integer.toString(f.lag), "intercept", Double.toString(f.intercept),
                        "slope", Double.toString(f.slope), "sd", Double.toString(f.sd), "r2", Double.toString(f.r2)));
            }
            return statXml(work, "model", models);
        }
        if (id.equals("od")) {
            double z = new NormalDistribution().inverseCumulativeProbability(0.5 + real(params, "threshold", 0.95) / 2);
            List<Map<String, String>> outliers = new ArrayList<Map<String, String>>();
            for (Fit f : fits) {
                double[] y = series.get(f.target);
                double[] x = series.get(f.predictor);
                for (int t = f.lag; t < y.length; t++) {
                    double residual = y[t] - f.intercept - f.slope * x[t - f.lag];
                    if (Math.abs(residual) > z * f.sd) {
                        outliers.add(GenericDirector.map("series", keys.get(f.target), "time", Integer.toString(t),
                                "value", Double.toString(y[t]), "residual", Double.toString(residual)));
                    }
                }
            }
            return statXml(work, "outliers", outliers);
        }
        return new DirectorExecutionResults(TimeSeriesDirector.forecastFrame(work, forecast(series, fits,
                TimeSeriesDirector.forecastSpan(params), real(params, "confidenceLevel", 0.95))));
    }

    private static int maxLag(Parameters params) {
        Parameter maxLag = params == null ? null : params.getParameter("maxLag");
        if (maxLag == null) {
            return 1;
        }
        return integer(new Parameters(((StructParamValue) maxLag.getValue()).getParameters()), "value", 1);
    }

    /** The least-squares fit of series target on series predictor lag steps before, over the points both have. */
    private static Fit fit(List<double[]> series, int target, int predictor, int lag) {
        double[] y = series.get(target);
        double[] x = series.get(predictor);
        double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0, syy = 0;
        for (int t = lag; t < y.length; t++) {
            if (!Double.isNaN(y[t]) && !Double.isNaN(x[t - lag])) {
                n++;
                sx += x[t - lag];
                sy += y[t];
                sxx += x[t - lag] * x[t - lag];
                sxy += x[t - lag] * y[t];
                syy += y[t] * y[t];
            }
        }
        Fit f = new Fit();
        f.target = target;
        f.predictor = predictor;
        f.lag = lag;
        double vx = n * sxx - sx * sx;
        double vy = n * syy - sy * sy;
        f.slope = vx == 0 ? 0 : (n * sxy - sx * sy) / vx;
        f.intercept = n == 0 ? 0 : (sy - f.slope * sx) / n;
        f.r2 = vx == 0 || vy == 0 ? 0 : (n * sxy - sx * sy) * (n * sxy - sx * sy) / (vx * vy);
        double sse = Math.max(0, (vy / n) * (1 - f.r2));
        f.sd = n > 2 ? Math.sqrt(sse / (n - 2)) : 0;
        return f;
    }

    /**
     * Per series its forecasts, lower and upper bounds for horizon steps; a series that is no target
     * keeps its last value, with NaN bounds.
     */
    private static List<double[][]> forecast(List<double[]> series, List<Fit> fits, int horizon, double confidence) {
        double z = new NormalDistribution().inverseCumulativeProbability(0.5 + confidence / 2);
        List<double[]> extended = new ArrayList<double[]>();
        for (double[] s : series) {
            extended.add(Arrays.copyOf(s, s.length + horizon));
        }
        List<double[][]> out = new ArrayList<double[][]>();
        for (double[] s : series) {
            double[][] o = new double[3][horizon];
            Arrays.fill(o[1], Double.NaN);
            Arrays.fill(o[2], Double.NaN);
            out.add(o);
        }
        for (int h = 0; h < horizon; h++) {
            for (int i = 0; i < series.size(); i++) {
                int t = series.get(i).length + h;
                extended.get(i)[t] = t > 0 ? extended.get(i)[t - 1] : Double.NaN;
            }
            for (Fit f : fits) {
                int t = series.get(f.target).length + h;
                double[] x = extended.get(f.predictor);
                double value = f.intercept + f.slope * x[t - f.lag];
                extended.get(f.target)[t] = value;
                out.get(f.target)[1][h] = value - z * f.sd * Math.sqrt(h + 1);
                out.get(f.target)[2][h] = value + z * f.sd * Math.sqrt(h + 1);
            }
            for (int i = 0; i < series.size(); i++) {
                out.get(i)[0][h] = extended.get(i)[series.get(i).length + h];
            }
        }
        return out;
    }

    /** The Model elements of the StatXML container of the tcm model among the input containers. */
    private static List<Element> models(DirectorWork work) {
        List<Element> models = new ArrayList<Element>();
        for (String[] entry : StandIn.entries(work.getInputContainers(), GenericDirector.STAT_MIME_TYPE)) {
            NodeList nodes = StandIn.parse(entry[1]).getElementsByTagName("Model");
            for (int i = 0; i < nodes.getLength(); i++) {
                models.add((Element) nodes.item(i));
            }
        }
        if (models.isEmpty()) {
            throw new IllegalArgumentException("No input container holds the temporal causal model");
        }
        return models;
    }

    /** A StatXML container of one element per item, named by the container (model: Model). */
    private DirectorExecutionResults statXml(DirectorWork work, String name, List<?> items) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("StatXML");
            w.writeAttribute("module", "tcm");
            w.writeAttribute("component", getDescriptor().getDirectorId());
            String element = name.equals("outliers") ? "Outlier" : "Model";
            for (Object item : items) {
                w.writeEmptyElement(element);
                if (item instanceof Element) {
                    Element e = (Element) item;
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        w.writeAttribute(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
                    }
                } else {
                    for (Map.Entry<?, ?> a : ((Map<?, ?>) item).entrySet()) {
                        w.writeAttribute(a.getKey().toString(), a.getValue().toString());
                    }
                }
            }
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return new DirectorExecutionResults(new ContainersResult("containers", Collections.singletonList(
                GenericDirector.container(work.getContextPath().asString(), name, GenericDirector.STAT_MIME_TYPE,
                        "StatXML.xml", out.toString()))));
    }
}
