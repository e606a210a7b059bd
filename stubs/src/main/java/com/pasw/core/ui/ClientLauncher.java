// Stand-in for the desktop client's extension API (com.pasw): the client: loads an extension and opens a node's dialog.
package com.pasw.core.ui;

import com.pasw.core.ApplicationImpl;
import com.pasw.core.extension.feature.FeatureDescriptor;
import com.pasw.core.extension.feature.FeatureImpl;
import com.pasw.core.extension.manager.ExtensionDescriptor;
import com.pasw.core.property.descriptor.DefaultStructure;
import com.pasw.core.property.descriptor.DefaultStructureDefinition;
import com.pasw.core.session.SessionImpl;
import com.pasw.framework.common.extension.ExtensionObjectEventType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * The extension spec is a class path properties resource (for main: the system property
 * client.extension): extension.peer (extension peer class), extension.bundle (resource
 * bundle), and per node N: N.peer, N.uipeer, N.controls (property names), N.actions (action
 * buttons), N.structures (structure property names without a control); per property P: P.control
 * (a control class, or text, textarea, enum:v1,v2) and P.default.
 */
public class ClientLauncher {
    private final Properties spec = new Properties();
    private final SessionImpl session;
    private final ExtensionDescriptor extension;
    private final BundleResourceProvider resources;

    public ClientLauncher(String specResource) throws Exception {
        InputStream in = specResource == null ? null : ClientLauncher.class.getClassLoader().getResourceAsStream(specResource);
        if (in == null) {
            throw new IllegalArgumentException("No extension spec " + specResource);
        }
        spec.load(in);
        in.close();
        ApplicationImpl application = new ApplicationImpl();
        session = new SessionImpl(application);
        extension = new ExtensionDescriptor(spec.getProperty("extension.peer"), application);
        resources = new BundleResourceProvider(spec.getProperty("extension.bundle"), session);
    }

    public SessionImpl getSession() {
        return session;
    }

    /** A new node of the given type with its properties' defaults; a structure property starts as a structure holding no value. */
    public FeatureImpl newNode(String node) throws ReflectiveOperationException {
        FeatureImpl feature = new FeatureImpl(new FeatureDescriptor(extension, node, spec.getProperty(node + ".peer")), session);
        for (String name : spec.getProperty(node + ".controls").split(",")) {
            if (spec.getProperty(name + ".default") != null) {
                feature.setProperty(name, spec.getProperty(name + ".default"));
            }
        }
        for (String name : propertyNames(node + ".structures")) {
            feature.setProperty(name, new DefaultStructure(new DefaultStructureDefinition(name), new Object[0]));
        }
        return feature;
    }

    private String[] propertyNames(String key) {
        String names = spec.getProperty(key, "");
        return names.length() == 0 ? new String[0] : names.split(",");
    }

    public NodeDialog newDialog(FeatureImpl feature) throws ReflectiveOperationException {
        return new NodeDialog(feature, spec, resources);
    }

    /**
     * Arguments: node type (import, export or execute) and optionally a properties file with the
     * session's server connection (server, port, root.context, consumer, user.name, password, ...).
     * When the dialog is closed with OK the node hears serverPreExecution, as before the client runs
     * the stream that holds it. Prints the node's properties when the dialog closes.
     */
    public static void main(String[] args) throws Exception {
        ClientLauncher client = new ClientLauncher(System.getProperty("client.extension"));
        if (args.length > 1) {
            Properties connection = new Properties();
            InputStream in = new FileInputStream(args[1]);
            connection.load(in);
            in.close();
            client.getSession().setAttribute("ASConnection", connection);
        }
        final FeatureImpl feature = client.newNode(args.length > 0 ? args[0] : "import");
        final NodeDialog dialog = client.newDialog(feature);
        final CountDownLatch closed = new CountDownLatch(1);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                closed.countDown();
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(true);
            }
        });
        closed.await();
        String node = feature.getFeatureDescriptor().getId();
        if (dialog.isClosedWithOk()) {
            feature.fireEvent(ExtensionObjectEventType.serverPreExecution, feature.getExtensionObjectPeer());
        }
        for (String key : new String[] {node + ".controls", node + ".structures"}) {
            for (String name : client.propertyNames(key)) {
                System.out.println(name + " = " + feature.getProperty(name));
            }
        }
        System.exit(0);
    }
}
