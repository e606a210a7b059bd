/*
 * Defines one fixed "AE_Connection" structure layout of twelve string attributes that describe an
 * analytic server connection, and builds, reads, checks and compares structures of that layout.
 * getASCredential maps a Properties set onto the layout through createASConnDescriptor, and the
 * per-attribute getters read the values back by attribute name. The isXxx and isIdenticalXxx
 * methods combine those getters into completeness and equality checks. All state is static: the
 * shared descriptor, filled once by the static block, and the shared empty instance
 * nonNullEmptyDescriptor, which isValid recognises by reference and which is created last so the
 * descriptor already holds every attribute when it is built.
 */
package com.ibm.spss.aedata.helper;

import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.StringUtils;
import com.pasw.core.property.descriptor.DefaultStructure;
import com.pasw.core.property.descriptor.DefaultStructureDefinition;
import com.pasw.core.property.descriptor.EncryptedStringProperty;
import com.pasw.core.property.descriptor.StringProperty;
import com.pasw.framework.common.core.Structure;

import java.util.Properties;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of IBM\r\n\r\n"
        + "IBM SPSS Products: Modeler Common\r\n\r\n"
        + "© Copyright IBM Corp. 2011, 2012\r\n\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with IBM Corp.\r\n\r\n")
public class ASConnectionHelper
{

    // descriptor with fixed number attributes
    private static DefaultStructureDefinition ANALYTIC_SERVER_CONN_DESCRIPTOR = new DefaultStructureDefinition(
            "AE_Connection");

    // fixed attribute name
    private static final String attributeSecureConnect = "secure_connect";
    /**
     * These attribute names differ from the Properties keys that getASCredential reads, e.g.
     * server_url is filled from "server" and context_root from "root.context", so a rename on
     * either side must be matched on the other.
     */
    private static final String attributeServerURL = "server_url";
    private static final String attributeServerPort = "server_port";
    private static final String attributeContextRoot = "context_root";
    private static final String attributeConsumer = "consumer";

    private static final String attributeUserName = "user_name";
    private static final String attributePassword = "password";
    
    /**
     * The Kerberos attribute names are spelled exactly like the Properties keys used by
     * getASCredential and by AnalyticServerAPIHelper.connect.
     */
    private static final String attributeUseKerberosAuth 	= "use-kerberos-auth";
	private static final String attributeKerberosKrb5Conf 	= "kerberos-krb5-conf";
	private static final String attributeKerberosJaasConf 	= "kerberos-jaas-conf";
	private static final String attributeKerberosKrb5Spn	= "kerberos-krb5-spn";
	private static final String attributeKerberosDebugEnable = "enable-kerberos-debug";

    static {
        // Attributes are added in the order that the value array in createASConnDescriptor relies
        // on: secure connect, URL, port, context root, consumer, user, password, then the five
        // Kerberos entries. Inserting or moving one here without changing that array shifts every
        // later value into the wrong attribute.
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(
                attributeSecureConnect));
        ANALYTIC_SERVER_CONN_DESCRIPTOR
                .addAttribute(new StringProperty(attributeServerURL));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(
                attributeServerPort));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(
                attributeContextRoot));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(
                attributeConsumer));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(
                attributeUserName));
        // Only the password is declared as an EncryptedStringProperty; every other attribute is a
        // plain StringProperty.
        ANALYTIC_SERVER_CONN_DESCRIPTOR
                .addAttribute(new EncryptedStringProperty(attributePassword));
        
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(attributeUseKerberosAuth));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(attributeKerberosKrb5Conf));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(attributeKerberosJaasConf));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(attributeKerberosKrb5Spn));
        ANALYTIC_SERVER_CONN_DESCRIPTOR.addAttribute(new StringProperty(attributeKerberosDebugEnable));
    }

    /**
     * Builds a structure on the shared descriptor from twelve strings given in the same order in
     * which the attributes were added; each argument, null included, is first passed through
     * StringUtils.getNonNullString.
     */
    private static Structure createASConnDescriptor(String secureConnect,
            String url, String port, String contextRoot, String consumer,
            String user, String password,
            String use_kerberos_auth, String krb5_conf, String jaas_conf, String krb5_spn, String krb5_debug)
    {
        String secureConnect_ = StringUtils.getNonNullString(secureConnect);
        String url_ = StringUtils.getNonNullString(url);
        String port_ = StringUtils.getNonNullString(port);
        String conextRoot_ = StringUtils.getNonNullString(contextRoot);
        String consumer_ = StringUtils.getNonNullString(consumer);
        String user_ = StringUtils.getNonNullString(user);
        String password_ = StringUtils.getNonNullString(password);
        
        String useKerberosAuth_ = StringUtils.getNonNullString(use_kerberos_auth);
        String krb5Conf_        = StringUtils.getNonNullString(krb5_conf);
        String jaasConf_        = StringUtils.getNonNullString(jaas_conf);
        String krb5Spn_         = StringUtils.getNonNullString(krb5_spn);
        String krb5DbgEnable_   = StringUtils.getNonNullString(krb5_debug);

        // Array position, not attribute name, decides where each value lands, so index 6 must stay
        // the password to reach the encrypted attribute.
        return new DefaultStructure(ANALYTIC_SERVER_CONN_DESCRIPTOR,
                new Object[] { secureConnect_, url_, port_, conextRoot_,
                        consumer_, user_, password_, useKerberosAuth_, krb5Conf_, jaasConf_, krb5Spn_, krb5DbgEnable_ });
    }

    // get Structure from analytic server connection properties
    public static Structure getASCredential(Properties connectProperties)
    {

        // Properties.getProperty returns null for an absent key, so a missing entry reaches
        // createASConnDescriptor as null; a null connectProperties throws NullPointerException
        // here.
        String secureConnect = connectProperties.getProperty("secure.connection");
        String server = connectProperties.getProperty("server");
        String port = connectProperties.getProperty("port");
        String context = connectProperties.getProperty("root.context");
        String consumer = connectProperties.getProperty("consumer");
        String user = connectProperties.getProperty("user.name");
        String password = connectProperties.getProperty("password");
        
        String useKerberosAuth	= connectProperties.getProperty("use-kerberos-auth");
        String krb5Conf         = connectProperties.getProperty("kerberos-krb5-conf");
        String jaasConf         = connectProperties.getProperty("kerberos-jaas-conf");
        String krb5Spn          = connectProperties.getProperty("kerberos-krb5-spn");
        String krb5DbgEnable    = connectProperties.getProperty("enable-kerberos-debug");

        return createASConnDescriptor(secureConnect,
                server, port, context, consumer, user, password,
                useKerberosAuth, krb5Conf, jaasConf, krb5Spn, krb5DbgEnable);
    }

    /**
     * Each getter below reads one attribute by name, casts it to String (a ClassCastException
     * follows if the structure holds another type there) and passes it through
     * StringUtils.getNonNullString.
     */
    public static String getSecureConnect(Structure asConnDescriptor)
    {
        String secureConnect = (String) asConnDescriptor
                .getAttributeValue(attributeSecureConnect);

        return StringUtils.getNonNullString(secureConnect);
    }

    public static String getServerURL(Structure asConnDescriptor)
    {
        String server = (String) asConnDescriptor
                .getAttributeValue(attributeServerURL);

        return StringUtils.getNonNullString(server);
    }

    public static String getServerPort(Structure asConnDescriptor)
    {
        String port = (String) asConnDescriptor
                .getAttributeValue(attributeServerPort);

        return StringUtils.getNonNullString(port);
    }

    public static String getContextRoot(Structure asConnDescriptor)
    {
        String contextRoot = (String) asConnDescriptor
                .getAttributeValue(attributeContextRoot);

        return StringUtils.getNonNullString(contextRoot);
    }

    public static String getConsumer(Structure asConnDescriptor)
    {
        String consumer = (String) asConnDescriptor
                .getAttributeValue(attributeConsumer);

        return StringUtils.getNonNullString(consumer);
    }

    public static String getUserName(Structure asConnDescriptor)
    {
        String user = (String) asConnDescriptor
                .getAttributeValue(attributeUserName);

        return StringUtils.getNonNullString(user);
    }

    public static String getPassword(Structure asConnDescriptor)
    {
        String password = (String) asConnDescriptor
                .getAttributeValue(attributePassword);

        return StringUtils.getNonNullString(password);
    }
    
    public static String getUseKerberosAuth(Structure asConnDescriptor)
    {
    	String kerberosAuth = (String) asConnDescriptor.getAttributeValue(attributeUseKerberosAuth);	
    	return StringUtils.getNonNullString(kerberosAuth);
    }

    public static String getKrb5ConfigFile(Structure asConnDescriptor) 
    {
    	String krb5ConfigFile = (String) asConnDescriptor.getAttributeValue(attributeKerberosKrb5Conf);
    	return StringUtils.getNonNullString(krb5ConfigFile);
    }
    
    public static String getKrb5ServicePrincipalName(Structure asConnDescriptor) 
    {
    	String krb5ServicePrincipalName = (String) asConnDescriptor.getAttributeValue(attributeKerberosKrb5Spn);
    	return StringUtils.getNonNullString(krb5ServicePrincipalName);
    }
    
    public static String getJaasConfigFile(Structure asConnDescriptor) 
    {
    	String krb5JaasConfigFile = (String) asConnDescriptor.getAttributeValue(attributeKerberosJaasConf);
    	return StringUtils.getNonNullString(krb5JaasConfigFile);
    }
    
    public static String getKerberosDebugSelection(Structure asConnDescriptor)
    {
    	String krb5DebugSelection = (String) asConnDescriptor.getAttributeValue(attributeKerberosDebugEnable);
    	return StringUtils.getNonNullString(krb5DebugSelection);
    }

    /**
     * The address counts as complete when the server URL is non-empty, the port parses as a
     * positive int and the consumer is non-empty; the context root is not required. For example
     * port "9080" passes, "0" and "-1" fail the comparison, and "" or "80a" fail through the
     * caught NumberFormatException.
     */
    public static boolean isURLComplete(Structure connection)
    {
        try {
            if (getServerURL(connection).length() > 0
                    && Integer.parseInt(getServerPort(connection)) > 0
                    && getConsumer(connection).length() > 0)
                return true;
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // check if credential part of connection is valid
    public static boolean isCredentialComplete(Structure connection)
    {
    	// Kerberos is chosen only when the flag equals "true" ignoring case, e.g. "TRUE"; any
    	// other value, such as "yes" or "", falls back to the user name and password check.
    	String useKerberosAuth = getUseKerberosAuth(connection);
    	if( useKerberosAuth == null || !useKerberosAuth.equalsIgnoreCase("true"))
    	{
    		if (getUserName(connection).length() > 0
                    && getPassword(connection).length() > 0)
                return true;
            return false;
    	}
    	else
    	{
    		// The Kerberos branch needs the krb5 config file and the service principal name; the
    		// JAAS config file and the debug flag are not checked.
    		if( getKrb5ConfigFile(connection).length() > 0 && getKrb5ServicePrincipalName(connection).length() > 0 )
    			return true;
    		return false;
    	}
    }

    /**
     * Looser than isValid: besides a complete address it needs only a user name, so a connection
     * without a password or Kerberos settings still passes, and there is no check against
     * nonNullEmptyDescriptor.
     */
    public static boolean isValidWeak(Structure connection)
    {
        if (isURLComplete(connection)) {
            // a connection is valid if its username is provided
            if (getUserName(connection).length() > 0)
                return true;
        }
        return false;
    }

    public static boolean isValid(Structure connection)
    {
        // This is a reference comparison, so it rejects the shared empty instance itself (as
        // returned by clearSecurityInfo for null) but not another structure that merely holds the
        // same values.
        if (connection == nonNullEmptyDescriptor)
            return false;

        if (isURLComplete(connection)) {
            // a connection is valid if having complete credential info
            if (isCredentialComplete(connection))
                return true;
        }
        return false;
    }

    /**
     * Two connections match when the secure-connect flag, server URL, port, consumer and user name
     * are equal as case-sensitive strings. Context root, password and the Kerberos fields are
     * ignored, so "Host" and "host" count as different servers while different context roots do
     * not.
     */
    public static boolean isIdenticalWeak(Structure connection1,
            Structure connection2)
    {
        if (getSecureConnect(connection1).equals(getSecureConnect(connection2)) &&
        		getServerURL(connection1).equals(getServerURL(connection2))
                && getServerPort(connection1).equals(getServerPort(connection2))
                && getConsumer(connection1).equals(getConsumer(connection2))
                && getUserName(connection1).equals(getUserName(connection2)))
            return true;
        return false;
    }

    public static boolean isIdentical(Structure connection1, Structure connection2)
    {
        // Adds the password to the weak comparison; the context root and the Kerberos fields still
        // play no part.
        if (isIdenticalWeak(connection1, connection2)
                && getPassword(connection1).equals(getPassword(connection2)))
            return true;
        return false;
    }

    /**
     * The connection as one line of text, e.g. "user@server:9080/ctx [consumer]"; empty for no or an
     * empty connection.
     */
    public static String getASConnectionString(Structure connection)
    {
        // For example user "bob", server "host", port "9080", root "ctx" and consumer "c" give
        // "bob@host:9080/ctx [c]"; with an empty user the "bob@" part is dropped.
        if (connection == null || getServerURL(connection).length() == 0)
            return "";
        String user = getUserName(connection).length() > 0 ? getUserName(connection) + "@" : "";
        String contextRoot = getContextRoot(connection);
        // A context root without a leading slash gets one, so "ctx" and "/ctx" print the same, and
        // an empty root adds nothing. The port is appended as is, even when empty.
        if (contextRoot.length() > 0 && !contextRoot.startsWith("/"))
            contextRoot = "/" + contextRoot;
        return user + getServerURL(connection) + ":" + getServerPort(connection) + contextRoot
                + " [" + getConsumer(connection) + "]";
    }

    /**
     * A copy of the connection without its password.
     */
    public static Structure clearSecurityInfo(Structure connection)
    {
        // A null connection yields the shared nonNullEmptyDescriptor instance rather than a new
        // structure, and isValid then rejects that instance by reference.
        if (connection == null)
            return nonNullEmptyDescriptor;
        // Every field except the password is copied, Kerberos settings included; the password slot
        // gets null and is handled by createASConnDescriptor like any other null argument.
        return createASConnDescriptor(getSecureConnect(connection), getServerURL(connection),
                getServerPort(connection), getContextRoot(connection), getConsumer(connection),
                getUserName(connection), null, getUseKerberosAuth(connection),
                getKrb5ConfigFile(connection), getJaasConfigFile(connection),
                getKrb5ServicePrincipalName(connection), getKerberosDebugSelection(connection));
    }

    // empty but not null connectionDescriptor, this should never be null.
    public static final Structure nonNullEmptyDescriptor = createASConnDescriptor(
            null, null, null, null, null, null, null, null, null, null, null, null);

}
