// Stands in for the analytic engine (outside code): the tse:tse director, which describes each prepared series.
package com.qualara.analyticframework.standin;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.fasterxml.jackson.databind.JsonNode;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.Record;

/**
 * Reads the rows of {@link SeriesPreparationDirector} with their TSDPOutput.json container and gives
 * a StatXML container (entry StatXML.xml): the input data model, then per series (its split,
 * dimension and metric values joined by "-") the count of valid values, mean, standard deviation,
 * minimum, maximum and the autocorrelations of lags 1 to maxACFLag (default 3).
 */
public class SeriesExplorationDirector extends DataDirector {

    public SeriesExplorationDirector() {
        super("tse", "tse");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        JsonNode tsdp = jsonEntry(work, "TSDPOutput");
        List<JsonNode> keys = new java.util.ArrayList<JsonNode>();
        tsdp.get("splitFields").forEach(keys::add);
        tsdp.get("dimensionFields").forEach(keys::add);
        keys.add(tsdp.get("metricField"));
        int values = pos(work, tsdp.get("valueField").asText());
        int maxLag = integer(work.getParameters(), "maxACFLag", 3);
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("StatXML");
            w.writeAttribute("module", "tse");
            w.writeAttribute("component", "tse");
            work.getInputDataModel().write(w);
            for (Record r : records(work)) {
                StringBuilder name = new StringBuilder();
                for (JsonNode k : keys) {
                    name.append(name.length() == 0 ? "" : "-").append(r.getField(pos(work, k.asText())).getUnderlyingValue());
                }
                List<DataVal> elements = ((ListVal) r.getField(values)).getElements();
                double[] y = new double[elements.size()];
                for (int i = 0; i < y.length; i++) {
                    y[i] = elements.get(i).isNull() ? Double.NaN : number(elements.get(i));
                }
                double[] valid = Arrays.stream(y).filter(v -> !Double.isNaN(v)).toArray();
                double mean = Arrays.stream(valid).average().orElse(Double.NaN);
                double ss = Arrays.stream(valid).map(v -> (v - mean) * (v - mean)).sum();
                w.writeStartElement("Series");
                w.writeAttribute("name", name.toString());
                w.writeAttribute("count", Integer.toString(valid.length));
                w.writeAttribute("mean", Double.toString(mean));
                w.writeAttribute("stdDev", Double.toString(valid.length > 1 ? Math.sqrt(ss / (valid.length - 1)) : 0));
                w.writeAttribute("min", Double.toString(Arrays.stream(valid).min().orElse(Double.NaN)));
                w.writeAttribute("max", Double.toString(Arrays.stream(valid).max().orElse(Double.NaN)));
                for (int lag = 1; lag <= maxLag && lag < y.length; lag++) {
                    double c = 0;
                    for (int t = lag; t < y.length; t++) {
                        if (!Double.isNaN(y[t]) && !Double.isNaN(y[t - lag])) {
                            c += (y[t] - mean) * (y[t - lag] - mean);
                        }
                    }
                    w.writeEmptyElement("ACF");
                    w.writeAttribute("lag", Integer.toString(lag));
                    w.writeAttribute("value", Double.toString(ss == 0 ? 0 : c / ss));
                }
                w.writeEndElement();
            }
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return new DirectorExecutionResults(new ContainersResult("containers", Arrays.asList(GenericDirector.container(
                work.getContextPath().asString(), "statistics", GenericDirector.STAT_MIME_TYPE, "StatXML.xml",
                out.toString()))));
    }
}
