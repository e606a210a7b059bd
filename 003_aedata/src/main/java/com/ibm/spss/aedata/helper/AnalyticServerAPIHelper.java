/*
 * Opens and uses sessions with an analytic server through a remote client API. connect turns an
 * AE_Connection structure into the Properties keys that ASConnectionHelper.getASCredential reads,
 * creates a RemoteClient, logs in and returns it; the caller then passes that client to the data
 * source queries and finally to disconnect. Each query fetches the client's DataSourceApi and
 * hands the call straight on, letting ApiException propagate. One static field carries the session
 * context from each successful login into the next connect call and is shared by every caller in
 * the process.
 */
package com.ibm.spss.aedata.helper;

import com.ibm.spss.aedata.util.Copyright;
import com.pasw.framework.common.core.Structure;
import com.qualara.ae.client.DataSourceApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PrincipalKind;
import com.qualara.ae.client.remote.ApiContext;
import com.qualara.ae.client.remote.RemoteClient;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of IBM\r\n\r\n"+
 "IBM SPSS Products: Modeler Common\r\n\r\n"+
 "© Copyright IBM Corp. 2011, 2013\r\n\r\n"+
 "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"+
 "Schedule Contract with IBM Corp.\r\n\r\n")
public class AnalyticServerAPIHelper
{
    public static final String ANALYTIC_SERVER_EXCEPTION_THROWS_ERROR = "Errors.AnalyticServerExceptionThrows";


    /**
     * Holds the context string returned by the most recent successful login; it starts null and,
     * once set, is sent as the "context" property on every later connect from any caller.
     */
    private static String g_connection_context = null;

    public static RemoteClient connect(Structure asConnDescriptor)
            throws ApiException
    {
        Properties connProperties = new Properties();
       
        // These keys match the ones getASCredential reads, so a Properties set produced here maps
        // back to the same structure fields.
        connProperties.setProperty("secure.connection",
                ASConnectionHelper.getSecureConnect(asConnDescriptor));
        connProperties.setProperty("server",
                ASConnectionHelper.getServerURL(asConnDescriptor));
        connProperties.setProperty("port",
                ASConnectionHelper.getServerPort(asConnDescriptor));
        connProperties.setProperty("root.context",
                ASConnectionHelper.getContextRoot(asConnDescriptor));
        connProperties.setProperty("consumer",
                ASConnectionHelper.getConsumer(asConnDescriptor));

        String useKerberosAuth = ASConnectionHelper.getUseKerberosAuth(asConnDescriptor);
        // Kerberos mode is used only for a flag equal to "true" ignoring case, as in
        // isCredentialComplete. In that mode the user name and password are not sent at all, and
        // each Kerberos setting is added only when non-empty, so an empty value leaves its key
        // absent.
        if(useKerberosAuth != null && useKerberosAuth.equalsIgnoreCase("true"))
        {
            connProperties.setProperty("use-kerberos-auth", useKerberosAuth);

            String as_kerberos_krb5_conf_val = ASConnectionHelper.getKrb5ConfigFile(asConnDescriptor);
            if (as_kerberos_krb5_conf_val != null && as_kerberos_krb5_conf_val.length() > 0 )
                connProperties.setProperty("kerberos-krb5-conf", as_kerberos_krb5_conf_val);

            String as_kerberos_jaas_conf_val = ASConnectionHelper.getJaasConfigFile(asConnDescriptor);
            if (as_kerberos_jaas_conf_val != null && as_kerberos_jaas_conf_val.length() > 0 )
                connProperties.setProperty("kerberos-jaas-conf", as_kerberos_jaas_conf_val);

            String as_kerberos_krb5_spn_val = ASConnectionHelper.getKrb5ServicePrincipalName(asConnDescriptor);
            if (as_kerberos_krb5_spn_val != null && as_kerberos_krb5_spn_val.length() > 0 )
                connProperties.setProperty("kerberos-krb5-spn", as_kerberos_krb5_spn_val);

            String as_enable_kerberos_debug_val= ASConnectionHelper.getKerberosDebugSelection(asConnDescriptor);
            if (as_enable_kerberos_debug_val != null && as_enable_kerberos_debug_val.length() > 0 )
                connProperties.setProperty("enable-kerberos-debug", as_enable_kerberos_debug_val);
        }
        else 
        {
            // Password mode sends both user name and password without checking whether they are
            // empty.
            connProperties.setProperty("user.name",
                    ASConnectionHelper.getUserName(asConnDescriptor));
            connProperties.setProperty("password",
                    ASConnectionHelper.getPassword(asConnDescriptor));
        }

        if ( g_connection_context != null )
            connProperties.setProperty("context", g_connection_context);

        // connect to analytic server
        RemoteClient remoteClient = new RemoteClient(new ApiContext(connProperties, Locale.getDefault()));
        // login must run before getContext; if it throws ApiException the method exits and
        // g_connection_context keeps its previous value.
        remoteClient.login();
        g_connection_context = remoteClient.getContext();
       
        return remoteClient;
    }

    public static void disconnect(RemoteClient remoteClient)
    {
        // Ends the session opened by connect; the saved g_connection_context is left as it is.
        remoteClient.logout();
    }

    public static Map<String, Set<String>> getDataSourceAccess(
            RemoteClient remoteClient) throws ApiException
    {
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();

        // Returns the API's map from each data source to its set of access modes, unchanged.
        return dataSourceApi.getDataSourceAndAccessModesList();
    }

    public static Map<String, String> getAllDataSources(RemoteClient remoteClient) throws ApiException
    {
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();

        // Passes null as the API's single argument and returns its map unchanged.
        return dataSourceApi.getDataSourceList(null);
    }

    public static Map<String, String> getDataSourceByOwner(
            RemoteClient remoteClient, String userName) throws ApiException
    {
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();
        
        // Owners are matched only as user principals through PrincipalKind.USER.
        return dataSourceApi.getDataSourceByOwner(userName,
                PrincipalKind.USER);
    }

    public static DataSourceInfo getDataSourceInfo(RemoteClient remoteClient,
            String dsName) throws ApiException
    {   
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();
        
        // Delegates straight to the API for the named data source; dsName is not checked here.
        return dataSourceApi.getDataSourceAttributes(dsName);
    }

    public static Collection<String> getDataSourceOwners(
            RemoteClient remoteClient, String dsName) throws ApiException
    {
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();

        // As in getDataSourceByOwner, only the USER principal kind is requested.
        return dataSourceApi.getDataSourceOwners(dsName, PrincipalKind.USER);
    }

    public static String getDataModelString(RemoteClient remoteClient,
            String dsName) throws ApiException
    {
        DataSourceApi dataSourceApi = remoteClient.getDataSourceApi();

        // The data model comes back as the XML string the API produces.
        return dataSourceApi.getDataModelXml(dsName);
    }
}
