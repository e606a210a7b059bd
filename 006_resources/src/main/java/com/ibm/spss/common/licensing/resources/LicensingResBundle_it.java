/*
 * Supplies Italian text for licensing, sign-in, subscription, update-download and tracing
 * messages, keyed by identifiers that stay the same across locales. The static table contents
 * holds key/value rows; getContents hands that same array to ListResourceBundle, which reads it on
 * the first lookup and then answers getString or getObject calls by key. Most values are String
 * patterns, but the IDK_ keys hold Integer key codes taken from KeyEvent. Two static helpers
 * return the image folder path and the base bundle name; neither reads the table or depends on the
 * locale.
 */
package com.ibm.spss.common.licensing.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * The _it suffix is what makes ResourceBundle.getBundle pick this class when it is given the base
 * name and an Italian locale. Keys that are absent here are looked up in the parent bundle of that
 * chain. Renaming the class or moving its package breaks the match without any error, and lookups
 * then resolve elsewhere in the chain.
 */
public class LicensingResBundle_it extends ListResourceBundle 
{
    /**
     * ListResourceBundle calls this when the first key is requested and copies the rows into its
     * own lookup map. Edits made to contents after that first lookup are therefore not seen by
     * that bundle instance. In each row the first element is the String key and the second is the
     * value; a null key or value makes the load throw NullPointerException.
     */
    @Override
	public Object[][] getContents() 
    { 
    	// Returns the shared static array itself rather than a copy, so a caller holding it could
    	// change what later bundle instances of this class load. The IDK_ values are autoboxed
    	// Integer key codes, not strings. They must be read with getObject, because getString
    	// casts the value to String and throws ClassCastException for these keys.
    	return contents;
    }
    
	/**
	 * Each entry uses its own placeholder syntax, and the caller must apply the matching
	 * formatter. Entries with {0} or {1} follow MessageFormat rules: an index may repeat, as in
	 * the activation-denied text where {0} appears twice, and a doubled apostrophe prints as one,
	 * so l''account shows as l'account. Entries with %s, %d or %1$.2f follow Formatter rules. For
	 * example, the download-status text given 1.234, MB/s and 3 min shows the speed as 1.23 or
	 * 1,23, depending on the formatter's locale. The %1$d day estimate needs an integer argument
	 * and throws on a double. In the build labels, %1s and %2s are minimum widths, not argument
	 * positions.
	 */
	static Object[][] contents = {
				// LOCALIZE THIS

	// Common -------------------------------------------------------------------------------------------------------------
	{ "IDS_SIGN_IN_DIALOG_TITLE", "Accedi" },
	{ "IDS_SIGN_OUT_DIALOG_TITLE", "Disconnetti" },
	{ "IDS_SIGN_OUT_DIALOG", "Disconnettere l''account <br><b>{0}</b>?<br><br>L''account verrà rimosso da questo dispositivo ed <br>è possibile accedere da un altro dispositivo." },
	{ "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "Disconnessione" },
	{ "IDS_SIGN_OUT_PROGRESS_DIALOG", "Disconnessione dell''account <b>{0}</b> da {1}, attendere..." },
	{ "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "Errore di disconnessione" },
	{ "IDS_SUBSCRIPTION_DEACTIVATION_ERROR", "Attualmente non è possibile disconnettere l''account <b>{0}</b>. <br>Per disattivare questo dispositivo, visitare <a href=\"https://myibm.ibm.com/\">IBM Product and Services</a>." },
	{ "IDS_TRIAL_EXPIRED_TITLE", "Prova scaduta" },
	{ "IDS_TRIAL_EXPIRED_CONTENT", "Questa prova di {0} è scaduta. Andare a <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> per acquistare una sottoscrizione mensile." },
	{ "IDS_NO_IBM_ID_TITLE", "Nessun ID IBM" },
	{ "IDS_NO_IBM_ID", "Impossibile convalidare l''ID IBM." },
	{ "IDS_TIME_MISMATCH_TITLE", "Avvertenza per utilizzo offline" },
	{ "IDS_TIME_MISMATCH", "Il computer locale sembra non essere corretto.  Ciò può influire sulla possibilità di <br>lavorare offline. Correggere la data/ora per garantire che l'utilizzo offline continui a funzionare." },
	{ "IDS_NO_SUBSCRIPTION_TITLE", "Nessuna sottoscrizione" },
	{ "IDS_NO_SUBSCRIPTION", "L''ID IBM non è autorizzato per {0}. Vai all''<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> per acquistare un abbonamento mensile." },

	// Subscriptions ------------------------------------------------------------------------------------------------------
	{ "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "Errore di attivazione" },
	{ "IDS_SUBSCRIPTION_ACTIVATION_ERROR", "È già stato attivato {0} su una macchina. Andare a <br><a href=\"https://myibm.ibm.com/\">IBM Product and Services</a> per disattivare la macchina e riprovare." },
	{ "IDS_SUBSCRIPTION_DEACTIVATED_ERROR", "La sottoscrizione è stata disattivata su questa macchina, riavviare l'applicazione per accedere." },
	{ "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "Attivazione negata" },
	{ "IDS_SUBSCRIPTION_ACTIVATION_DENIED", "Spiacenti, è già stata utilizzata una prova {0} su questa macchina. Per <br>utilizzare {0}, è necessario acquistare una copia. Visitare <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> per esaminare le opzioni di acquisto." },
	{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "Prova scaduta" },
	{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED", "La prova di {0} è scaduta. Accedere <br><a href=\"https://myibm.ibm.com/\">all''account IBM</a> per visualizzare le opzioni e acquistare un piano di sottoscrizione." },
	{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", "La prova di {0} è scaduta. Accedi al tuo <br>account <a href=\"https://myibm.ibm.com/\">IBM</a> per visualizzare le opzioni disponibili e acquistare un piano di abbonamento. \"+\"<br><br>Visita la nostra pagina <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Prezzi</a> per acquistare SPSS Statistics, inclusi gli eventuali <br>componenti aggiuntivi facoltativi.<br><br>Studenti e facoltà possono visitare il <a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">sito del prezzi per studenti e facoltà</a>." },
	{ "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "Abbonamento scaduto" },
	{ "IDS_SUBSCRIPTION_PAID_EXPIRED", "Il tuo {0} è scaduto. Visita l''<br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a> per riacquistare un abbonamento." },
	{ "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "Scadenza utilizzo offline" },
	
	// Error messages -----------------------------------------------------------------------------------------------------
	{ "IDS_SIGN_IN_ERROR_DIALOG_TITLE", "Errore di accesso" },
	{ "IDS_SIGN_IN_ERROR", "{0} richiede l''accesso a internet per convalidare la licenza del prodotto.<br>Connettersi a internet e riavviare {0}.<br><br>"},
	{ "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "Errore di accesso" },
	{ "IDS_NO_INTERNET_ACCESS", "Verifica licenza non riuscita. Assicurarsi di disporre dell''accesso a Internet e fare clic su Riprova.<br><br>Se l''accesso a Internet è disponibile, è possibile che SPSS License Server debba essere inserito nella allowlist dal <br>firewall aziendale. Fare riferimento alla documentazione del firewall o contattare l''amministratore di sistema &nbsp;&nbsp;<br>e aggiungere il seguente URL alla allowlist: {0}. Per altri casi, <br>fare riferimento a questo <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>link</a> per maggiori informazioni." },
	{ "IDS_OFFLINE_EXPIRED", "{0} richiede l''accesso internet per autenticare l''utilizzo.<br> Assicurarsi di disporre dell''accesso a internet e riprovare.<br><br>Se si dispone dell''accesso a internet, consultare la documentazione del firewall per<br>istruzioni su come inserire un''applicazione nella allowlist. In alternativa, consultare l''amministratore<br>di sistema (e comunicare il seguente URL:<br> {1}).<br><br>"},
	{ "IDS_NO_OFFLINE_FOR_TRIAL", "La versione di prova di {0} richiede l''accesso a internet.<br>Connettersi e riprovare.<br><br>" },
	{ "IDS_OFFLINE_EXPIRING", "Il periodo di utilizzo offline scadrà tra {0} giorni. Occorrerà connettersi a <br>internet e ravviare l''applicazione per continuare l''uso.<br><br>" },
	
	// download messages --------------------------------------------------------------------------------------------------
	{ "IDS_GETINPUTSTREAM_FAILED", "Nessuna connessione a internet: urlConnect.getInputStream() non riuscito: CODICE = %d" },
	{ "IDS_GETINPUTSTREAM_MSG", "Nessuna connessione a internet: Contenuto flusso di errore: " },
	{ "IDS_GETCONTENT_FAILED", "Nessuna connessione a internet: urlConnect.getContent() non riuscito" },
	
	// UpdateSetDirDialog
	{ "IDS_UPDATE_DIALOG_TITLE", "Aggiorna" },
	{ "IDS_UPDATE_SET_DIRECTORY_TITLE", "Imposta directory" },
	{ "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", KeyEvent.VK_G },
	{ "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "Annulla scaricamento" },
	{ "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "Annullare lo scaricamento?" },

	// UpdatePromptDialog
	{ "IDS_LABEL_WHATS_NEW", "Novità:" },
	{ "IDS_LABEL_SHOW_UPDATE_DETAILS", "Mostra dettagli aggiornamento" },
	{ "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", KeyEvent.VK_G },
	{ "IDS_LABEL_DOWNLOAD_LOCATION", "Ubicazione di scaricamento:" },
	{ "IDS_LABEL_APPLICATION_UP_TO_DATE", "%s è completamente aggiornato." },

	// UpdateStatusBar
	{ "IDS_STATUS_UPDATE_AVAILABLE", "È disponibile un aggiornamento." },
	{ "IDS_STATUS_DOWNLOAD_COMPLETE", "<html>Lo scaricamento è completo. Se si sceglie di installare ora l'applicazione si chiuderà.<br><br>Se non si desidera installare l'aggiornamento ora, è possibile tornare all'ubicazione di<br>scaricamento selezionata per avviare il programma di installazione in qualsiasi momento.<br><br>Ubicazione di scaricamento: %s<br></html>" },
	{ "IDS_STATUS_DOWNLOAD_STATUS", "Velocità di scaricamento: %1$.2f %2$s, Tempo residuo: %3$s" },

	// UpdateBuildLabel
	{ "IDS_UPDATE_STATUS_MANDATORY", "Obbligatorio" },
	{ "IDS_UPDATE_STATUS_OPTIONAL", "Consigliato" },
	{ "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "Build %1s " },
	{ "IDS_LABEL_BUILD_STATUS", "Build %1s (aggiornamento %2s)" },
	{ "IDS_LICENSE_MANAGER_ERROR_TITLE", "Errore server delle licenze" },
	
	// UpdateDownloadStatusPanel
	{ "IDS_VERY_LONG_TIME_ESTIMATE", "%1$d giorni" },
	{ "IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "Errore di comunicazione" },
	{ "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "Nessuna risposta ricevuta dal server di download.\nRiprovare?" },
	{ "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/s" },
	{ "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "KB/s" },

	// Dialog options -----------------------------------------------------------------------------------------------------
	{ "IDS_EXIT_DIALOG_OPTION", "Esci" },
	{ "IDS_CONTINUE_DIALOG_OPTION", "Continua" },
	{ "IDS_CANCEL_DIALOG_OPTION", "Annulla" },
	{ "IDK_CANCEL_DIALOG_OPTION_KEY", KeyEvent.VK_B },
	{ "IDS_CLOSE_DIALOG_OPTION", "Chiusura" },
	{ "IDS_DOWNLOAD_DIALOG_OPTION", "Scarica" },
	{ "IDK_DOWNLOAD_DIALOG_OPTION_KEY", KeyEvent.VK_L },
	{ "IDS_NOT_NOW_DIALOG_OPTION", "Non ora" },
	{ "IDK_NOT_NOW_DIALOG_OPTION_KEY", KeyEvent.VK_A },
	{ "IDS_INSTALL_DIALOG_OPTION", "Installa" },
	{ "IDK_INSTALL_DIALOG_OPTION_KEY", KeyEvent.VK_O },
	{ "IDS_BROWSE_DIALOG_OPTION", "Sfoglia..." },
	{ "IDK_BROWSE_DIALOG_OPTION_KEY", KeyEvent.VK_Z },
	{ "IDS_RETRY_DIALOG_OPTION", "Riprova" },
	{ "IDS_SWITCH_USER_DIALOG_OPTION", "Cambia ID" },
	{ "IDS_YES_DIALOG_OPTION", "Sì" },
	{ "IDS_NO_DIALOG_OPTION", "No" },

	// Tracing ------------------------------------------------------------------------------------------------------------
	{ "IDS_TRACE_RECEIVED_JSON", "Ricevuto contenuto JSON dal server delle licenze: %s" },
	{ "IDS_TRACE_SENDING_JSON", "Invio di contenuto JSON al server delle licenze: %s"},
	{ "IDS_TRACE_RECEIVED_CONTENT", "Ricevuto quanto segue dal server delle licenze. Tipo mime: \"%1s\", Contenuto: \"%2s\""},
	{ "IDS_TRACE_START_USER_AUTHENTICATION", "Esecuzione autenticazione utente" },
	{ "IDS_TRACE_USER_NOT_AUTENTICATED", "L'utente non è stato autenticato"},
	{ "IDS_TRACE_START_GET_LICENSE_STATUS", "Esecuzione controllo licenza" },
	{ "IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "Esecuzione richiesta licenza \"%s\"" },
	{ "IDS_TRACE_START_GET_EXPIRY_DATE", "Controllo della data di scadenza della funzione \"%s\"." },
	{ "IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "Controllo degli aggiornamenti prodotto per \"%1s\", versione corrente = %2s." },

	// License server responses -------------------------------------------------------------------------------------------
	{ "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE", "Risposta non prevista ricevuta dal server delle licenze: \"%s\"."},
	{ "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "La risposta dal server delle licenze è stata ignorata poiché contiene un ID transazione non valido."},
	{ "IDS_WARNING_API_VERSION_MISMATCH", "Mancata corrispondenza della versione API server delle licenze. Versione prevista: \"%1s\" Versione ricevuta: \"%2s\"." },
	{ "IDS_ERROR_LICENSE_SERVER_TIMEOUT", "Nessuna risposta ricevuta dal server delle licenze durante il tentativo di %s" },
	{ "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "Controllare lo stato della licenza di una funzione." },
	{ "IDS_LICENSE_SERVER_ACTION_ACTIVATE", "attivare la sottoscrizione." },
	{ "IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "disattivare la sottoscrizione." },
	{ "IDS_LICENSE_SERVER_ACTION_REACTIVATE", "riattivare la sottoscrizione." },
	{ "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "Controllare se è disponibile un aggiornamento prodotto." },
	{ "IDS_ERROR_DOWNLOAD_NOT_STARTED", "Impossibile scaricare, URL = \"%s\"" },
	{ "IDS_ERROR_NO_INSTALLER_HANDLER", "Impossibile installare l'aggiornamento prodotto poiché non è stato registrato alcun gestore installazione." },
	{ "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "Impossibile convalidare il certificato del server di licenze: %s" },
	{ "IDS_ERROR_CERTIFICATE_INVALID", "La risposta dal server delle licenze è stata ignorata poiché il certificato server non è valido" },
	{ "IDS_ERROR_CLEARING_REGISTRY_FAILED", "Cancellazione registro non riuscita. %s" },
	{ "IDS_ERROR_DOWNLOAD_LOCATION_INVALID", "La cartella selezionata non esiste o non è scrivibile.  Selezionare un'altra ubicazione cartella." },
	{ "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", "%s non può connettersi al server di aggiornamento. \nIl server potrebbe essere occupato o potrebbe esserci un problema con la connessione a internet. \nVerificare di essere connessi a internet e riprovare." },

	// Digital Login ------------------------------------------------------------------------------------------------------
	{ "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE", "Impossibile aprire il browser di sistema. Assicurarsi di avere un browser web predefinito disponibile sul sistema." },
	{ "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE", "Il server listener degli accessi digitali non è stato avviato correttamente. Si è verificato un errore." },
	{ "IDS_DIGITAL_LOGIN_OTHER_ISSUE", "Si è verificato un errore. Per ulteriori dettagli, controllare il file di log." },
	{ "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION", "Il token è scaduto. Riavviare l'applicazione e riprovare." },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE", "Stato di avanzamento dell'accesso a IBM SPSS Statistics" },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE", "Avanzamento della procedura di accesso a IBM SPSS Modeler" },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE", "In attesa della risposta del browser..." },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED", "Risposta del browser ricevuta" },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING", "Attivazione in corso..." },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING", "Autenticazione in corso..." },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN", "Acquisizione del token di accesso" },
	{ "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS", "Avvio di IBM SPSS Statistics" },
};

	/**
	 * Classpath-style path that uses forward slashes and ends in a slash. Because of the trailing
	 * slash, a bare file name can be appended directly to form a resource path that a class loader
	 * resolves.
	 */
	private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";
    
    /**
     * Static, so it can be called without first loading a bundle. It returns the same folder
     * whatever locale is in use, because it consults only this constant.
     */
    public static String getImageFolder()
    {
    	// Nothing here is locale-specific, so images are shared by every translation that uses
    	// this folder.
    	return IMAGES_DIR;
    }
	    
    /**
     * Static like getImageFolder, so code that holds only this class can obtain the family name to
     * pass to ResourceBundle.getBundle. The returned string has to stay in step with this class's
     * package and simple name without the _it suffix, or getBundle will not select this class.
     */
    public static String getDefaultResourceBundleName()
    {
    	// The name has no locale suffix because getBundle adds one, such as _it, from the
    	// requested locale. The class with exactly this name is the root of the fallback chain
    	// used when no suffixed class matches.
    	return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
    }
}
