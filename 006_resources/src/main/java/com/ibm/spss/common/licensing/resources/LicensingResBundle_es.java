/*
 * Supplies Spanish display and log text for the licensing backend through Java's ResourceBundle
 * mechanism, as a fixed table of key/value pairs. When ResourceBundle.getBundle is given the base
 * name returned by getDefaultResourceBundleName and a Spanish locale, it resolves to this class by
 * its _es suffix. It then calls getContents to build its lookup, and keys missing here fall
 * through to parent bundles. Most values are strings that carry HTML fragments and either
 * MessageFormat or String.format placeholders, while a few are Integer character codes. Two static
 * helpers also expose the images resource folder and the base bundle name, and neither depends on
 * the active locale.
 */
package com.ibm.spss.common.licensing.resources;

import java.util.ListResourceBundle;

/**
 * The Spanish resource bundle for strings required by java components of the licensing backend.
 */
public class LicensingResBundle_es extends ListResourceBundle {
	
    /**
     * Each row pairs a String key with its value, as ListResourceBundle requires, and values must
     * be non-null. Rows using {0} or {1} are MessageFormat patterns, where '' yields one
     * apostrophe, so the href=''...'' link in IDS_NO_INTERNET_ACCESS comes out single-quoted. Rows
     * using %s, %d or %1$.2f are String.format patterns, and %1$.2f prints a speed of 1.456 as
     * 1.46 in a dot-decimal locale. IDK_ rows hold Integer codes, Integer.valueOf('M') being 77,
     * so getString on them throws ClassCastException and only getObject works. Keys must match the
     * base bundle's spelling exactly, or lookup falls through to the parent.
     */
    static Object[][] contents = { { "IDS_SIGN_IN_DIALOG_TITLE", "Iniciar sesión" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SIGN_OUT_DIALOG_TITLE", "Cerrar sesión" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SIGN_OUT_DIALOG", "¿Está seguro de que desea cerrar sesión de su cuenta <br><b>{0}</b>?" + //$NON-NLS-1$ //$NON-NLS-2$
                             "<br><br>Su cuenta se eliminará de este dispositivo y <br>puede iniciar sesión desde otro dispositivo." }, //$NON-NLS-1$
    { "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "Cerrando sesión" }, //$NON-NLS-1$ //$NON-NLS-2$  
    { "IDS_SIGN_OUT_PROGRESS_DIALOG", "Cerrando sesión de su cuenta <b>{0}</b> desde {1}, por favor, espere..." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "Error de cierre de sesión" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR", "Actualmente, no podemos cerrar sesión de su cuenta <b>{0}</b>. " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "<br>Para desactivar este dispositivo, visite "+ //$NON-NLS-1$ //$NON-NLS-2$
                                             "<a href=\"https://myibm.ibm.com/\">Productos y servicios IBM</a>." }, //$NON-NLS-1$
    { "IDS_TRIAL_EXPIRED_TITLE", "Prueba caducada" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_TRIAL_EXPIRED_CONTENT", "Esta prueba de {0} ha caducado. Por favor, vaya a " + //$NON-NLS-1$ //$NON-NLS-2$
                                   "<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para comprar una suscripción mensual." }, //$NON-NLS-1$
    { "IDS_NO_IBM_ID_TITLE", "Sin ID de IBM" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_NO_IBM_ID", "No hemos podido validar su ID de IBM." }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_TIME_MISMATCH_TITLE", "Aviso de uso fuera de línea" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_TIME_MISMATCH", "Parece que su equipo local no está bien.  Esto podría afectar su capacidad para <br>trabajar fuera de línea. Corrija la fecha/hora para garantizar que el uso fuera de línea sigue funcionando." }, //$NON-NLS-1$
    { "IDS_NO_SUBSCRIPTION_TITLE", "Sin suscripción" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_NO_SUBSCRIPTION", "El IBMid no está autorizado para {0}. Vaya a<br>" + //$NON-NLS-1$ //$NON-NLS-2$ 
                             "<a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para adquirir una suscripción mensual." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "Error de activación" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SUBSCRIPTION_ACTIVATION_ERROR", "Ya tiene activado {0} en una máquina. Vaya a " + //$NON-NLS-1$ //$NON-NLS-2$
                                           "<br><a href=\"https://myibm.ibm.com/\">IBM Product and Services</a> para desactivar la máquina y vuelva a intentarlo." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_DEACTIVATED_ERROR", "Su suscripción se ha desactivado en esta máquina, reinicie la aplicación para iniciar sesión." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "Activación denegada" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SUBSCRIPTION_ACTIVATION_DENIED", "Lo lamentamos, ya ha utilizado una prueba de {0} en esta máquina. Para <br>" + //$NON-NLS-1$ //$NON-NLS-2$ 
                "utilizar {0}, tendrá que adquirir una copia. Visite el <br>" + //$NON-NLS-1$
                "<a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para revisar opciones de compra." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "Prueba caducada" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SUBSCRIPTION_TRIAL_EXPIRED", "Su prueba de {0} ha caducado. Inicie la sesión en su <br>" + //$NON-NLS-1$ //$NON-NLS-2$   
                                        "<a href=\"https://myibm.ibm.com/\">cuenta de IBM</a> para ver las opciones y adquirir un plan de suscripción." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", "Su prueba de {0} ha caducado. Inicie sesión en su <br>" + //$NON-NLS-1$ //$NON-NLS-2$
                "<a href=\"https://myibm.ibm.com/\">cuenta de IBM</a> para ver sus opciones y adquirir un plan de suscripción. " +//$NON-NLS-1$
                "\"+\"<br><br>Visite nuestra página <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Precios</a> para comprar SPSS Statistics, incluidos los<br>"+//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "complementos opcionales.<br><br>Estudiantes y profesores pueden visitar el "+//$NON-NLS-1$
                "<a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">sitio de precios para estudiantes y profesores</a>." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "Suscripción caducada" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SUBSCRIPTION_PAID_EXPIRED", "El {0} ha caducado. Visite<br>" + //$NON-NLS-1$ //$NON-NLS-2$
                                       "<a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a>" + //$NON-NLS-1$
                                       " para volver a comprar una suscripción." }, //$NON-NLS-1$
    { "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "El uso fuera de línea está caducando" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SIGN_IN_ERROR_DIALOG_TITLE", "Error de inicio de sesión" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_SIGN_IN_ERROR", "{0} requiere acceso a Internet para validar la licencia de producto.<br>" +//$NON-NLS-1$ //$NON-NLS-2$
                                                "Conéctese a Internet y reinicie {0}.<br><br>" },//$NON-NLS-1$
    { "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "Error de inicio de sesión" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_NO_INTERNET_ACCESS", "La verificación de la licencia ha fallado. Asegúrese de que tiene acceso a Internet y pulse Reintentar." +  //$NON-NLS-1$ //$NON-NLS-2$
                            "<br><br>Si ya tiene acceso a Internet, quizás sea necesario incluir el servidor de licencias " +//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            "SPSS en una lista blanca del <br>cortafuegos corporativo. Consulte la documentación del cortafuegos o póngase en contacto con " + //$NON-NLS-1$
                            "el administrador del sistema &nbsp;&nbsp;<br>y añada el URL siguiente a la lista blanca: {0}."+//$NON-NLS-1$
                            " Para otros casos, <br>consulte este <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>enlace</a> para más información."},//$NON-NLS-1$
    { "IDS_OFFLINE_EXPIRED", "{0} requiere acceso a Internet para autenticar el uso." +  //$NON-NLS-1$ //$NON-NLS-2$
            "<br> Asegúrese de que tiene acceso a Internet y vuélvalo a intentar." +//$NON-NLS-1$
            "<br><br>Si ya tiene acceso a Internet, consulte la documentación de cortafuegos para ver " + //$NON-NLS-1$ //$NON-NLS-2$
            "<br>instrucciones sobre cómo añadir una aplicación a la lista blanca. O bien consulte al " + //$NON-NLS-1$ //$NON-NLS-2$
            "administrador<br> del sistema (y comuníquele el URL siguiente: " +//$NON-NLS-1$ //$NON-NLS-2$
            "<br> {1}).<br><br>" }, //$NON-NLS-1$
    { "IDS_NO_OFFLINE_FOR_TRIAL", "La prueba de {0} requiere acceso a Internet.<br>" + //$NON-NLS-1$ //$NON-NLS-2$
                                  "Conéctese y vuelva a intentarlo.<br><br>" }, //$NON-NLS-1$
    { "IDS_OFFLINE_EXPIRING", "Su uso fuera de línea caducará dentro de {0} días. Tendrá que conectarse a <br>" + //$NON-NLS-1$ //$NON-NLS-2$
                    "Internet y reiniciar la aplicación para garantizar un uso continuado.<br><br>" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_GETINPUTSTREAM_FAILED", "No hay conexión a internet: urlConnect.getInputStream() ha fallado : CODE = %d" }, //$NON-NLS-1$
    { "IDS_GETINPUTSTREAM_MSG", "No hay conexión a Internet: ErrorStream Contents: " }, //$NON-NLS-1$
    { "IDS_GETCONTENT_FAILED", "No hay conexión a internet: urlConnect.getContent() ha fallado" }, //$NON-NLS-1$
    { "IDS_UPDATE_DIALOG_TITLE", "Actualizar" }, //$NON-NLS-1$
    { "IDS_UPDATE_SET_DIRECTORY_TITLE", "Establecer directorio" }, //$NON-NLS-1$
    { "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", Integer.valueOf('M') }, //$NON-NLS-1$
    { "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "Cancelar descarga" }, //$NON-NLS-1$
    { "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "\u00bfEst\u00e1 seguro de que desea cancelar la descarga?" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_LABEL_WHATS_NEW", "Novedades:" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_LABEL_SHOW_UPDATE_DETAILS", "Mostrar detalles de actualización" },   //$NON-NLS-1$
    { "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", Integer.valueOf('M') }, //$NON-NLS-1$
    { "IDS_LABEL_DOWNLOAD_LOCATION", "Ubicación de descarga" }, //$NON-NLS-1$
    { "IDS_LABEL_APPLICATION_UP_TO_DATE", "%s está totalmente actualizada." }, //$NON-NLS-1$
    { "IDS_STATUS_UPDATE_AVAILABLE", "Hay una actualización disponible." }, //$NON-NLS-1$
    { "IDS_STATUS_DOWNLOAD_COMPLETE", "<html>La descarga se ha completado. Si elige instalar ahora, la aplicación se cerrará.<br><br>" + //$NON-NLS-1$ //$NON-NLS-2$
        "Si no desea instalar la actualización ahora, puede volver a la ubicación de la<br>" + //$NON-NLS-1$
        "descarga que ha seleccionado lanzar la instalación cuando lo desee.<br><br>" + //$NON-NLS-1$
        "Ubicación de descarga: %s<br></html>" }, //$NON-NLS-1$
    { "IDS_STATUS_DOWNLOAD_STATUS", "Velocidad de descarga: %1$.2f %2$s, Tiempo restante: %3$s" }, //$NON-NLS-1$
    { "IDS_UPDATE_STATUS_MANDATORY", "Obligatoria" }, //$NON-NLS-1$
    { "IDS_UPDATE_STATUS_OPTIONAL", "Recomendada" }, //$NON-NLS-1$
    { "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "Compilación %1s " }, //$NON-NLS-1$
    { "IDS_LABEL_BUILD_STATUS", "Compilación %1s (actualización %2s)" }, //$NON-NLS-1$
    { "IDS_LICENSE_MANAGER_ERROR_TITLE", "Error del servidor de licencias" }, //$NON-NLS-1$
	{ "IDS_VERY_LONG_TIME_ESTIMATE", "%1$d días" }, //$NON-NLS-1$
    { "IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "Error de comunicaciones" }, //$NON-NLS-1$
    { "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "No se ha recibido ninguna respuesta del servidor de descargas.\n¿Desea intentarlo de nuevo?" }, //$NON-NLS-1$
	{ "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/s" }, //$NON-NLS-1$
	{ "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "KB/s" }, //$NON-NLS-1$
    { "IDS_EXIT_DIALOG_OPTION", "Salir" }, //$NON-NLS-1$
    { "IDS_CONTINUE_DIALOG_OPTION", "Continuar" }, //$NON-NLS-1$
    { "IDS_CANCEL_DIALOG_OPTION", "Cancelar" }, //$NON-NLS-1$
    { "IDK_CANCEL_DIALOG_OPTION_KEY", Integer.valueOf('Z') }, //$NON-NLS-1$
    { "IDS_CLOSE_DIALOG_OPTION", "Cerrar" }, //$NON-NLS-1$
    { "IDS_DOWNLOAD_DIALOG_OPTION", "Descargar" }, //$NON-NLS-1$
    { "IDK_DOWNLOAD_DIALOG_OPTION_KEY", Integer.valueOf('S') }, //$NON-NLS-1$
    { "IDS_NOT_NOW_DIALOG_OPTION", "Ahora no" }, //$NON-NLS-1$
    { "IDK_NOT_NOW_DIALOG_OPTION_KEY", Integer.valueOf('Z') }, //$NON-NLS-1$
    { "IDS_INSTALL_DIALOG_OPTION", "Instalar" }, //$NON-NLS-1$
    { "IDK_INSTALL_DIALOG_OPTION_KEY", Integer.valueOf('I') }, //$NON-NLS-1$   
    { "IDS_BROWSE_DIALOG_OPTION", "Examinar..." }, //$NON-NLS-1$
    { "IDK_BROWSE_DIALOG_OPTION_KEY", Integer.valueOf('E') }, //$NON-NLS-1$
    { "IDS_RETRY_DIALOG_OPTION", "Reintentar" }, //$NON-NLS-1$
    { "IDS_SWITCH_USER_DIALOG_OPTION", "Conmutar ID" }, //$NON-NLS-1$
    { "IDS_YES_DIALOG_OPTION", "Sí" }, //$NON-NLS-1$ 
    { "IDS_NO_DIALOG_OPTION", "No" }, //$NON-NLS-1$
    { "IDS_TRACE_RECEIVED_JSON", "Se ha recibido contenido JSON del servidor de licencias: %s" }, //$NON-NLS-1$
    { "IDS_TRACE_SENDING_JSON", "Enviando contenido JSON al servidor de licencias: %s" }, //$NON-NLS-1$
    { "IDS_TRACE_RECEIVED_CONTENT", "Se ha recibido lo siguiente del servidor de licencias. Tipo MIME: \"%1s\", Contenido: \"%2s\"" }, //$NON-NLS-1$
    { "IDS_TRACE_START_USER_AUTHENTICATION", "Realizando autenticación de usuario" }, //$NON-NLS-1$
    { "IDS_TRACE_USER_NOT_AUTENTICATED", "El usuario no se ha autenticado" }, //$NON-NLS-1$
    { "IDS_TRACE_START_GET_LICENSE_STATUS", "Realizando la comprobación de licencia" }, //$NON-NLS-1$
    { "IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "Realizando solicitud de licencia \"%s\"" }, //$NON-NLS-1$
    { "IDS_TRACE_START_GET_EXPIRY_DATE", "Comprobando la fecha de caducidad de la característica \"%s\"." }, //$NON-NLS-1$
    { "IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "Comprobando las actualizaciones del producto para \"%1s\", versión actual = %2s." }, //$NON-NLS-1$
    { "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE", "Se ha recibido una respuesta inesperada del servidor de licencias: \"%s\"." }, //$NON-NLS-1$
    { "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "La respuesta del servidor de licencias no se ha tenido en cuenta ya que contiene un ID de transacción no válido." }, //$NON-NLS-1$
    { "IDS_WARNING_API_VERSION_MISMATCH", "Discordancia de versión de API del servidor de licencias." + //$NON-NLS-1$
    		
    		" Versión esperada: \"%1s\"" + //$NON-NLS-1$
    		
    		" Versión recibida: \"%2s\"." }, //$NON-NLS-1$
    { "IDS_ERROR_LICENSE_SERVER_TIMEOUT", "No se ha recibido ninguna respuesta del servidor de licencias al intentar conectarse a %s" }, //$NON-NLS-1$
    { "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "comprobar el estado de licencia de una característica." }, //$NON-NLS-1$
    { "IDS_LICENSE_SERVER_ACTION_ACTIVATE", "activar la suscripción" }, //$NON-NLS-1$
    { "IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "desactivar la suscripción" }, //$NON-NLS-1$
    { "IDS_LICENSE_SERVER_ACTION_REACTIVATE", "reactivar la suscripción" }, //$NON-NLS-1$
    { "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "comprobar si hay una actualización de producto disponible." }, //$NON-NLS-1$
    { "IDS_ERROR_DOWNLOAD_NOT_STARTED", "No se ha podido descargar, URL = \"%s\"" }, //$NON-NLS-1$
    { "IDS_ERROR_NO_INSTALLER_HANDLER", "No se puede instalar la actualización del producto porque no se ha registrado ningún manejador de la instalación." }, //$NON-NLS-1$
    { "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "No se ha podido validar el certificado del servidor de licencias: %s" }, //$NON-NLS-1$
    { "IDS_ERROR_CERTIFICATE_INVALID", "La respuesta del servidor de licencias no se ha tenido en cuenta porque el certificado del servidor no es válido" }, //$NON-NLS-1$
    { "IDS_ERROR_CLEARING_REGISTRY_FAILED", "No se ha podido borrar el registro. %s" }, //$NON-NLS-1$
    { "IDS_ERROR_DOWNLOAD_LOCATION_INVALID", "La carpeta seleccionada no existe o no se puede grabar en ella.  Seleccione una nueva ubicación de carpeta." }, //$NON-NLS-1$    
    { "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", "%s no puede conectarse con el servidor de actualización.\nPuede que el servidor esté ocupado o puede que haya un problema en su conexión a Internet.\nAsegúrese de que está conectado a Internet e inténtelo de nuevo." }, //$NON-NLS-1$
    { "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE", "No se puede abrir el navegador del sistema; asegúrese de tener un navegador web predeterminado disponible en su sistema."}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE", "El servidor de escucha del inicio de sesión digital no se ha iniciado correctamente. Algo ha fallado."}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_OTHER_ISSUE","Algo ha fallado. Consulte el archivo de registro para obtener más información."}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION", "El token ha caducado. Reinicie la aplicación e inténtelo de nuevo."}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE", "Progreso de inicio de sesión de IBM SPSS Statistics"}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE", "Progreso del inicio de sesión en IBM SPSS Modeler"}, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE", "Esperando la respuesta del navegador..." }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED", "Respuesta del navegador recibida" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING", "Activando..." }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING", "Autenticando..." }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN", "Obtener token de acceso" }, //$NON-NLS-1$ //$NON-NLS-2$
    { "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS", "Iniciando IBM SPSS Statistics" } //$NON-NLS-1$ //$NON-NLS-2$
    }; 


    /**
     * The value uses slashes, has no leading slash and ends with a slash, so a file name can be
     * appended directly. For example, IMAGES_DIR + "logo.png" gives
     * "com/ibm/spss/common/licensing/resources/images/logo.png". Slashes rather than dots give the
     * form that class-path resource lookups such as ClassLoader.getResource expect, where a path
     * without a leading slash is read from the class-path root. Dropping the trailing slash would
     * glue the file name onto "images" and produce a path that does not exist.
     */
    private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";   // a relative path string including directory delimiters.
    /**
     * The method is static, so callers can reach the folder without loading or holding a bundle
     * instance. Read through this class, it returns the same constant whatever locale is active.
     * Image paths therefore do not vary with the Spanish translation the way the string rows in
     * contents do. The constant is final and a String, so no caller can change the value this
     * method hands out.
     */
    public static String getImageFolder() {
		return IMAGES_DIR;
	} // returns a relative path string for the images, including directory delimiters.
    
        
    /**
     * This is a static accessor for the base name from which ResourceBundle.getBundle derives the
     * locale-specific class names, this one included. Because it is static, it can be called
     * before any bundle has been loaded, which is when a caller needs the name in order to ask for
     * one.
     */
    public static String getDefaultResourceBundleName()
    {
    	// The name carries no locale suffix because getBundle appends one itself. With a Spanish
    	// locale, getBundle tries "...LicensingResBundle_es", which is this class, and chains the
    	// base bundle as its parent for keys not listed here. The name uses dots, unlike the image
    	// folder's slashes, because getBundle takes a fully qualified class-style name. If this
    	// string and the package stop matching, no candidate class is found, and getBundle throws
    	// MissingResourceException.
    	return "com.ibm.spss.common.licensing.resources.LicensingResBundle";//$NON-NLS-1$
	} // returns the dot-separated base name of the default resource bundle, for use in getBundle
  

    /**
     * ListResourceBundle calls this when it first needs a key and builds its lookup table from the
     * returned rows, so the row shape described on contents is enforced at that point rather than
     * at class load. The method returns the shared static array itself, not a copy. Any change
     * that code in this package makes to contents is therefore visible to the next caller of
     * getContents.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }
    
}
