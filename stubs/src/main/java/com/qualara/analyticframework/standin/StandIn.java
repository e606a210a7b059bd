// Stands in for the analytic engine (outside code): what the stand-in components share (containers, PMML documents, parameters).
package com.qualara.analyticframework.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.io.IOUtils;

final class StandIn {

    private StandIn() {
    }

    /** The first entry of each container whose mime-type is mimeType (or that names none), by container name. */
    static List<String[]> entries(ContainerChannel containers, String mimeType) {
        List<String[]> found = new ArrayList<String[]>();
        if (containers == null) {
            return found;
        }
        for (ContainerIterator it = containers.getContainerIterator(); it.hasNext();) {
            ReadableContainer c = it.next();
            c.open();
            try {
                String mime = c.getMetaData().getAttribute("mime-type");
                if ((mime == null || mime.equals(mimeType)) && !c.getEntriesSet().isEmpty()) {
                    byte[] bytes = IOUtils.toRawBytes(c.getEntry(c.getEntriesSet().iterator().next()).getData());
                    found.add(new String[] { c.getName(), new String(bytes, "UTF-8") });
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                c.close();
            }
        }
        return found;
    }

    /** A channel of one new container holding content as its only entry. */
    static ContainerChannel channel(String name, String mimeType, String entry, String content) {
        try {
            String dir = Files.createTempDirectory("standin").toString();
            return new ContainersResult(name, Collections.singletonList(
                    GenericDirector.container(dir, name, mimeType, entry, content))).asContainerChannel();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The records of in made by f, under the data model out (none in no-data mode). */
    static RecordChannel mapped(final RecordChannel in, final DataModel out, final boolean noDataMode,
            final Function<Record, Record> f) {
        return new RecordChannel() {
            @Override
            public String getName() {
                return in.getName();
            }

            @Override
            public DataModel getDataModel() {
                return out;
            }

            @Override
            public RecordIterator getRecordIterator() {
                final RecordIterator records = noDataMode ? null : in.getRecordIterator();
                return new RecordIterator() {
                    @Override
                    public boolean hasNext() {
                        return records != null && records.hasNext();
                    }

                    @Override
                    public Record next() {
                        return f.apply(records.next());
                    }

                    @Override
                    public float getProgress() {
                        return records == null ? 1f : records.getProgress();
                    }
                };
            }
        };
    }

    /** A record of the values. */
    static Record record(final DataVal... values) {
        return new Record() {
            @Override
            public DataVal getField(int pos) {
                return values[pos];
            }

            @Override
            public int getNumFields() {
                return values.length;
            }
        };
    }

    /** A record of the values in the list's order. */
    static Record record(List<DataVal> values) {
        return record(values.toArray(new DataVal[0]));
    }

    static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the XML document", e);
        }
    }

    static String print(Node node) {
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ParamValue value(Parameters parameters, String name) {
        Parameter p = parameters == null ? null : parameters.getParameter(name);
        return p == null ? null : p.getValue();
    }

    static boolean bool(Parameters parameters, String name) {
        ParamValue v = value(parameters, name);
        return v instanceof BoolParamValue && ((BoolParamValue) v).getValue();
    }

    static Double real(Parameters parameters, String name) {
        ParamValue v = value(parameters, name);
        return v instanceof RealParamValue ? ((RealParamValue) v).getValue() : null;
    }

    /** The strings of a list value (empty when it is none). */
    static List<String> strings(ParamValue list) {
        List<String> names = new ArrayList<String>();
        if (list instanceof ListParamValue) {
            for (ParamValue v : ((ListParamValue) list).getValues()) {
                names.add(((StringParamValue) v).getValue());
            }
        }
        return names;
    }
}
