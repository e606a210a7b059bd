// Stand-in for the analytic server's client library (com.qualara.ae.client): the server's contents, read from a catalog file.
package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The catalog file the replacement server answers from. Its path is the system property
 * {@value #CATALOG_PROPERTY}. Format:
 * <pre>
 * &lt;catalog server="127.0.0.1" port="9080"&gt;          (both optional: when given, logins must name them)
 *   &lt;user name="alice" password="secret"/&gt;
 *   &lt;dataSource name="customers" description="Customer records"&gt;
 *     &lt;owner&gt;alice&lt;/owner&gt;
 *     &lt;access user="alice" modes="read,overwrite,append"/&gt;
 *     &lt;dataModel&gt;...&lt;/dataModel&gt;               (the data-model XML the server hands out)
 *   &lt;/dataSource&gt;
 * &lt;/catalog&gt;
 * </pre>
 */
public class Catalog {
    public static final String CATALOG_PROPERTY = "qualara.ae.catalog";

    public static class DataSource {
        public final String name;
        public final String description;
        public final List<String> owners = new ArrayList<String>();
        public final Map<String, Set<String>> accessModes = new HashMap<String, Set<String>>();
        public String dataModelXml;

        DataSource(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    private final String server;
    private final String port;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, DataSource> dataSources = new LinkedHashMap<String, DataSource>();

    private Catalog(Element root) throws Exception {
        server = root.getAttribute("server");
        port = root.getAttribute("port");
        for (Element user : children(root, "user")) {
            passwords.put(user.getAttribute("name"), user.getAttribute("password"));
        }
        for (Element ds : children(root, "dataSource")) {
            DataSource dataSource = new DataSource(ds.getAttribute("name"), ds.getAttribute("description"));
            for (Element owner : children(ds, "owner")) {
                dataSource.owners.add(owner.getTextContent().trim());
            }
            for (Element access : children(ds, "access")) {
                dataSource.accessModes.put(access.getAttribute("user"), new HashSet<String>(Arrays.asList(access.getAttribute("modes").split("\\s*,\\s*"))));
            }
            for (Element model : children(ds, "dataModel")) {
                dataSource.dataModelXml = toXml(model);
            }
            dataSources.put(dataSource.name, dataSource);
        }
    }

    /** Reads the catalog named by the system property. */
    public static Catalog load() {
        String path = System.getProperty(CATALOG_PROPERTY);
        if (path == null) {
            throw new ApiException("No server catalog: set the system property " + CATALOG_PROPERTY);
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return new Catalog(factory.newDocumentBuilder().parse(new File(path)).getDocumentElement());
        } catch (Exception e) {
            throw new ApiException("Cannot read the server catalog " + path + ": " + e.getMessage(), e);
        }
    }

    /** True when the catalog serves the given server and port (a catalog naming none serves any). */
    public boolean serves(String server, String port) {
        return (this.server.length() == 0 || this.server.equals(server)) && (this.port.length() == 0 || this.port.equals(port));
    }

    public boolean checkPassword(String user, String password) {
        return passwords.containsKey(user) && passwords.get(user).equals(password);
    }

    public Map<String, DataSource> getDataSources() {
        return dataSources;
    }

    public DataSource getDataSource(String name) {
        DataSource dataSource = dataSources.get(name);
        if (dataSource == null) {
            throw new ApiException("No data source named " + name);
        }
        return dataSource;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String toXml(Element element) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }
}
