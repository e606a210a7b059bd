// Stands in for the analytic-components library's StatXML writer of a time-series model (outside
// code): the target, the method, its estimates and its fit statistics.
package com.qualara.ac.tsc.output;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.ac.tsc.forecast.TSFModel.OutputStats;

public class StatXMLExporter {

    private final OutputStats stats;

    public StatXMLExporter(OutputStats stats) {
        this.stats = stats;
    }

    public void export(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartDocument("UTF-8", "1.0");
        w.writeStartElement("StatXML");
        w.writeStartElement("TimeSeriesModel");
        w.writeAttribute("target", stats.getTarget());
        w.writeAttribute("method", stats.getMethod());
        for (Map.Entry<String, double[]> e : stats.getEstimates().entrySet()) {
            w.writeStartElement("Estimate");
            w.writeAttribute("name", e.getKey());
            for (double v : e.getValue()) {
                w.writeEmptyElement("Value");
                w.writeAttribute("value", Double.toString(v));
            }
            w.writeEndElement();
        }
        for (Map.Entry<String, Double> e : stats.getFitStatistics().entrySet()) {
            w.writeEmptyElement("FitStatistic");
            w.writeAttribute("name", e.getKey());
            w.writeAttribute("value", Double.toString(e.getValue()));
        }
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndDocument();
        w.flush();
    }
}
