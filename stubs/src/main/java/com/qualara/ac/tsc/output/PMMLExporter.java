// Stands in for the analytic-components library's PMML writer of a time-series model (outside
// code). The model's estimates go into Extension elements (name, space-separated numbers), from
// which readStats reads them back for the model loaders.
package com.qualara.ac.tsc.output;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.analyticframework.api.ApplicationInfo;
import com.qualara.ac.tsc.forecast.TSFModel.OutputStats;

public class PMMLExporter {

    private final OutputStats stats;
    private final ApplicationInfo appInfo;

    public PMMLExporter(OutputStats stats, ApplicationInfo appInfo) {
        this.stats = stats;
        this.appInfo = appInfo;
    }

    public void export(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartDocument("UTF-8", "1.0");
        w.writeStartElement("PMML");
        w.writeDefaultNamespace("http://www.dmg.org/PMML-4_2");
        w.writeAttribute("version", "4.2");
        w.writeStartElement("Header");
        w.writeAttribute("copyright", appInfo.getCopyrightNotice());
        w.writeEmptyElement("Application");
        w.writeAttribute("name", appInfo.getName());
        w.writeAttribute("version", appInfo.getVersion());
        w.writeEndElement();
        w.writeStartElement("DataDictionary");
        w.writeAttribute("numberOfFields", "1");
        w.writeEmptyElement("DataField");
        w.writeAttribute("name", stats.getTarget());
        w.writeAttribute("optype", "continuous");
        w.writeAttribute("dataType", "double");
        w.writeEndElement();
        w.writeStartElement("TimeSeriesModel");
        w.writeAttribute("modelName", stats.getTarget());
        w.writeAttribute("functionName", "timeSeries");
        w.writeAttribute("algorithmName", stats.getMethod());
        w.writeStartElement("MiningSchema");
        w.writeEmptyElement("MiningField");
        w.writeAttribute("name", stats.getTarget());
        w.writeAttribute("usageType", "target");
        w.writeEndElement();
        for (Map.Entry<String, double[]> e : stats.getEstimates().entrySet()) {
            w.writeEmptyElement("Extension");
            w.writeAttribute("name", e.getKey());
            w.writeAttribute("value", join(e.getValue()));
        }
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndDocument();
        w.flush();
    }

    private static String join(double[] values) {
        StringBuilder sb = new StringBuilder();
        for (double v : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Double.toString(v));
        }
        return sb.toString();
    }

    /** The target, method and estimates of a model written by export to that file. */
    public static OutputStats readStats(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readStats(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The target, method and estimates of a model written by export. */
    public static OutputStats readStats(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element model = (Element) doc.getElementsByTagNameNS("*", "TimeSeriesModel").item(0);
            OutputStats stats = new OutputStats(model.getAttribute("modelName"), model.getAttribute("algorithmName"));
            NodeList ext = model.getElementsByTagNameNS("*", "Extension");
            for (int i = 0; i < ext.getLength(); i++) {
                Element e = (Element) ext.item(i);
                String text = e.getAttribute("value").trim();
                String[] parts = text.isEmpty() ? new String[0] : text.split(" ");
                double[] values = new double[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    values[j] = Double.parseDouble(parts[j]);
                }
                stats.getEstimates().put(e.getAttribute("name"), values);
            }
            return stats;
        } catch (Exception e) {
            throw new IllegalArgumentException("not a time-series model PMML", e);
        }
    }
}
