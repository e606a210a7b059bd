/*
 * Supplies the French text for licensing, sign-in, subscription, offline-use and product-update
 * messages as key/value pairs that the standard ResourceBundle machinery looks up by key. Lookups
 * go through getContents, which returns the static contents table. ListResourceBundle reads that
 * table on the first lookup and answers later lookups from its own map. The two static helpers
 * need no bundle instance. One gives the classpath folder that holds images. The other gives the
 * base bundle name, which a caller can pass to ResourceBundle.getBundle so that a French locale
 * resolves to this class.
 */
package com.ibm.spss.common.licensing.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle matches the _fr suffix against a locale whose language is fr. For the
 * base name, that lookup finds this class and makes the bundle for the bare base name its parent.
 * A key missing from contents here is then searched for in the parent, and only a key missing from
 * the whole chain makes getString or getObject throw MissingResourceException.
 */
public class LicensingResBundle_fr extends ListResourceBundle {
	/**
	 * The path is slash-separated and relative to the classpath root, which is the form
	 * ClassLoader.getResource takes as-is. Class.getResource would instead resolve a name without
	 * a leading slash against the calling class's package. The trailing slash lets a caller append
	 * a bare file name directly: the folder plus a name f gives
	 * com/ibm/spss/common/licensing/resources/images/f, with no extra separator needed.
	 */
	private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";
	/**
	 * The method is static and does not depend on the locale or on any bundle instance, so a
	 * caller can get the image folder without loading the bundle first.
	 */
	public static String getImageFolder() {
		// This is the constant itself, so adding a leading slash to an appended name would produce
		// a doubled separator in the path.
		return IMAGES_DIR;
	}
	
	/**
	 * Returns the base name without a locale suffix. If this name is passed to
	 * ResourceBundle.getBundle with a French locale, this class is selected; with a locale that
	 * has no matching class, getBundle falls back to the default-locale candidates and then to the
	 * base bundle. Unlike the image folder, the name is dotted like a class name rather than
	 * slash-separated.
	 */
	public static String getDefaultResourceBundleName() {
		// The literal has to match this class's package plus the class name without its _fr
		// suffix. If the package or the class is renamed without changing this string, getBundle
		// no longer reaches this class or its parent.
		return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
	}

	/**
	 * Each row pairs a String key with its value. Most values are Strings, but the IDK_ rows hold
	 * int literals that autobox to Integer, so getString on those keys throws ClassCastException;
	 * read them with getObject and cast. Text with {0} or {1} follows MessageFormat rules: write a
	 * literal apostrophe as two, because a single one opens a quoted run, and a repeated {0}
	 * inserts the same argument twice. Text with %s, %d or %1$.2f follows String.format rules,
	 * where apostrophes stay as typed; %1$.2f renders 1.5 as 1.50, or as 1,50 under a French
	 * locale.
	 */
	static Object[][] contents = {
        {
            "IDS_SIGN_IN_DIALOG_TITLE",
            "Se connecter"
        },
        {
            "IDS_SIGN_OUT_DIALOG_TITLE",
            "Se d\u00E9connecter"
        },
        {
            "IDS_SIGN_OUT_DIALOG",
            "Voulez-vous vraiment vous d\u00E9connecter de votre compte <br><b>{0}</b> ?<br><br>Votre compte sera retir\u00E9 de ce p\u00E9riph\u00E9rique et <br>vous pourrez vous connecter depuis un autre p\u00E9riph\u00E9rique."
        },
        {
            "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE",
            "D\u00E9connexion"
        },
        {
            "IDS_SIGN_OUT_PROGRESS_DIALOG",
            "D\u00E9connexion de votre compte <b>{0}</b> sur {1} ; veuillez patienter..."
        },
        {
            "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE",
            "Erreur de d\u00E9connexion"
        },
        {
            "IDS_SUBSCRIPTION_DEACTIVATION_ERROR",
            "Nous ne pouvons pas vous d\u00E9connecter de votre compte <b>{0}</b> pour le moment. <br>Pour d\u00E9sactiver ce p\u00E9riph\u00E9rique, consultez la page <a href=\"https://myibm.ibm.com/\">Produits et services IBM</a>."
        },
        {
            "IDS_TRIAL_EXPIRED_TITLE",
            "P\u00E9riode d'essai expir\u00E9e"
        },
        {
            "IDS_TRIAL_EXPIRED_CONTENT",
            "Votre p\u00E9riode d''\u00E9valuation de {0} a expir\u00E9. Acc\u00E9dez \u00E0 <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> pour souscrire un abonnement mensuel."
        },
        {
            "IDS_NO_IBM_ID_TITLE",
            "Aucun ID IBM n'a \u00E9t\u00E9 trouv\u00E9"
        },
        {
            "IDS_NO_IBM_ID",
            "Votre ID IBM n''a pas pu \u00EAtre valid\u00E9."
        },
        {
            "IDS_TIME_MISMATCH_TITLE",
            "Avertissement d'utilisation hors ligne"
        },
        {
            "IDS_TIME_MISMATCH",
            "Votre ordinateur local ne semble pas \u00EAtre correct.  Ceci peut affecter votre capacit\u00E9 \u00E0 travailler <br>hors ligne. Corrigez votre date/heure pour garantir que l'utilisation hors ligne puisse continuer \u00E0 fonctionner."
        },
        {
            "IDS_NO_SUBSCRIPTION_TITLE",
            "Aucun abonnement n'a \u00E9t\u00E9 trouv\u00E9"
        },
        {
            "IDS_NO_SUBSCRIPTION",
            "Votre IBMid n''est pas autoris\u00E9 pour {0}. Acc\u00E9dez \u00E0 <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> pour acheter un abonnement mensuel."
        },
        {
            "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE",
            "Erreur \u00E0 l'activation"
        },
        {
            "IDS_SUBSCRIPTION_ACTIVATION_ERROR",
            "Vous avez d\u00E9j\u00E0 activ\u00E9 {0} sur un poste. Consultez la page <br><a href=\"https://myibm.ibm.com/\">Produits et services IBM</a> pour d\u00E9sactiver le poste, puis r\u00E9essayez."
        },
        {
            "IDS_SUBSCRIPTION_DEACTIVATED_ERROR",
            "Votre abonnement a \u00E9t\u00E9 d\u00E9sactiv\u00E9 sur cette machine. Red\u00E9marrez l'application pour vous connecter."
        },
        {
            "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE",
            "Activation refus\u00E9e"
        },
        {
            "IDS_SUBSCRIPTION_ACTIVATION_DENIED",
            "D\u00E9sol\u00E9, vous avez d\u00E9j\u00E0 utilis\u00E9 une version d''\u00E9valuation, {0}, sur cette machine. Pour <br>utiliser {0}, vous devez acqu\u00E9rir une copie. Visitez le site <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> pour examiner les options d''acquisition."
        },
        {
            "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE",
            "P\u00E9riode d'essai expir\u00E9e"
        },
        {
            "IDS_SUBSCRIPTION_TRIAL_EXPIRED",
            "Votre p\u00E9riode d''\u00E9valuation de {0} a expir\u00E9. Connectez-vous \u00E0 votre <br><a href=\"https://myibm.ibm.com/\">compte IBM</a> pour afficher vos options et acheter un plan d''abonnement."
        },
        {
            "IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS",
            "Votre p\u00E9riode d'\u00E9valuation de {0} a expir\u00E9. Connectez-vous \u00E0 votre <br><a href=\"https://myibm.ibm.com/\">compte IBM</a> pour afficher vos options et acheter un plan d'abonnement. \"+" +
            "\"<br><br>Visitez notre page <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Tarification</a> pour acheter SPSS Statistics, y compris les modules compl\u00E9mentaires<br>en option.<br><br>Les \u00E9tudiants et les enseignants peuvent visiter le <a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">site de tarification d\u00E9di\u00E9 \u00E0 l'enseignement</a>."
        },
        {
            "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE",
            "Votre abonnement est arriv\u00E9 \u00E0 expiration"
        },
        {
            "IDS_SUBSCRIPTION_PAID_EXPIRED",
            "Votre {0} est arriv\u00E9 \u00E0 expiration. Visitez <br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a> pour racheter un abonnement."
        },
        {
            "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE",
            "Expiration de l'utilisation hors ligne"
        },
        {
            "IDS_SIGN_IN_ERROR_DIALOG_TITLE",
            "Erreur d'ouverture de session"
        },
        {
            "IDS_SIGN_IN_ERROR",
            "{0} requiert un acc\u00E8s \u00E0 Internet pour valider la licence d''utilisation du produit.<br>Vous devez vous connecter \u00E0 Internet et red\u00E9marrer {0}.<br><br>"
        },
        {
            "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE",
            "Erreur d'ouverture de session"
        },
        {
            "IDS_NO_INTERNET_ACCESS",
            "La v\u00E9rification de la licence a \u00E9chou\u00E9. V\u00E9rifiez que vous disposez d''un acc\u00E8s Internet et cliquez sur R\u00E9essayer.<br><br>Si vous disposez d\u00E9j\u00E0 d''un acc\u00E8s Internet, vous pouvez avoir besoin de mettre SPSS License Server sur liste autoris\u00E9e \u00E0 partir de <br>votre pare-feu d''entreprise. Reportez-vous \u00E0 la documentation du pare-feu ou contactez votre administrateur syst\u00E8me &nbsp;&nbsp;<br>et ajoutez l''adresse URL suivante \u00E0 la liste autoris\u00E9e : {0}. Pour les autres cas, <br>reportez-vous \u00E0 ce <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>lien</a> pour plus d''informations."
        },
        {
            "IDS_OFFLINE_EXPIRED",
            "{0} requiert une connexion \u00E0 Internet pour authentifier votre utilisation.<br> V\u00E9rifiez que vous disposez d''un acc\u00E8s \u00E0 Internet et r\u00E9essayez.<br><br>Si vous disposez d\u00E9j\u00E0 d''un acc\u00E8s Internet, reportez-vous \u00E0 la documentation de votre pare-feu pour <br>savoir comment mettre une application sur liste autoris\u00E9e. Sinon, contactez votre <br>administrateur et communiquez-lui l''URL suivante :<br> {1}.<br><br>"
        },
        {
            "IDS_NO_OFFLINE_FOR_TRIAL",
            "La version d''\u00E9valuation d''{0} requiert un acc\u00E8s \u00E0 Internet.<br>Connectez-vous et r\u00E9essayez.<br><br>"
        },
        {
            "IDS_OFFLINE_EXPIRING",
            "Votre utilisation hors ligne va arriver \u00E0 expiration dans {0} jours. Vous devrez vous connecter \u00E0 <br>Internet et red\u00E9marrer l''application pour pouvoir continuer \u00E0 utiliser le produit.<br><br>"
        },
        {
            "IDS_GETINPUTSTREAM_FAILED",
            "Aucune connexion \u00E0 Internet : urlConnect.getInputStream() a \u00E9chou\u00E9 : CODE = %d"
        },
        {
            "IDS_GETINPUTSTREAM_MSG",
            "Aucune connexion \u00E0 Internet : Contenu ErrorStream : "
        },
        {
            "IDS_GETCONTENT_FAILED",
            "Aucune connexion \u00E0 Internet : urlConnect.getContent() a \u00E9chou\u00E9"
        },
        {
            "IDS_UPDATE_DIALOG_TITLE",
            "Mettre \u00E0 jour"
        },
        {
            "IDS_UPDATE_SET_DIRECTORY_TITLE",
            "D\u00E9finir le r\u00E9pertoire"
        },
        {
            "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY",
            68
        },
        {
            "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE",
            "Annuler le t\u00E9l\u00E9chargement"
        },
        {
            "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD",
            "Voulez-vous vraiment annuler votre t\u00E9l\u00E9chargement ?"
        },
        {
            "IDS_LABEL_WHATS_NEW",
            "Nouveaut\u00E9s :"
        },
        {
            "IDS_LABEL_SHOW_UPDATE_DETAILS",
            "Afficher les d\u00E9tails de la mise \u00E0 jour"
        },
        {
            "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY",
            83
        },
        {
            "IDS_LABEL_DOWNLOAD_LOCATION",
            "Emplacement de t\u00E9l\u00E9chargement :"
        },
        {
            "IDS_LABEL_APPLICATION_UP_TO_DATE",
            "%s est compl\u00E8tement \u00E0 jour."
        },
        {
            "IDS_STATUS_UPDATE_AVAILABLE",
            "Une mise \u00E0 jour est disponible."
        },
        {
            "IDS_STATUS_DOWNLOAD_COMPLETE",
            "<html>Le t\u00E9l\u00E9chargement est termin\u00E9. Si vous d\u00E9cidez de proc\u00E9der \u00E0 l'installation du produit maintenant, l'application va se fermer.<br><br>Si vous d\u00E9cidez de ne pas installer la mise \u00E0 jour maintenant, vous pourrez revenir \u00E0 l'emplacement de <br>t\u00E9l\u00E9chargement que vous avez s\u00E9lectionn\u00E9 et lancer le programme d'installation \u00E0 n'importe quel moment.<br><br>Emplacement de t\u00E9l\u00E9chargement : %s<br></html>"
        },
        {
            "IDS_STATUS_DOWNLOAD_STATUS",
            "Vitesse de t\u00E9l\u00E9chargement : %1$.2f %2$s ; temps restant : %3$s"
        },
        {
            "IDS_UPDATE_STATUS_MANDATORY",
            "Requis"
        },
        {
            "IDS_UPDATE_STATUS_OPTIONAL",
            "Recommand\u00E9"
        },
        {
            "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY",
            "G\u00E9n\u00E9ration %1s "
        },
        {
            "IDS_LABEL_BUILD_STATUS",
            "G\u00E9n\u00E9ration %1s (mise \u00E0 jour %2s)"
        },
        {
            "IDS_LICENSE_MANAGER_ERROR_TITLE",
            "Erreur li\u00E9e \u00E0 licence du serveur"
        },
        {
            "IDS_VERY_LONG_TIME_ESTIMATE",
            "%1$d jours"
        },
        {
            "IDS_COMMUNICATION_ERROR_DIALOG_TITLE",
            "Erreur de communication"
        },
        {
            "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD",
            "Aucune r\u00E9ponse re\u00E7u du serveur de t\u00E9l\u00E9chargement.\nVoulez-vous r\u00E9essayer ?"
        },
        {
            "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND",
            "Mo/s"
        },
        {
            "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND",
            "ko/s"
        },
        {
            "IDS_EXIT_DIALOG_OPTION",
            "Quitter"
        },
        {
            "IDS_CONTINUE_DIALOG_OPTION",
            "Poursuivre"
        },
        {
            "IDS_CANCEL_DIALOG_OPTION",
            "Annuler"
        },
        {
            "IDK_CANCEL_DIALOG_OPTION_KEY",
            76
        },
        {
            "IDS_CLOSE_DIALOG_OPTION",
            "Fermer"
        },
        {
            "IDS_DOWNLOAD_DIALOG_OPTION",
            "T\u00E9l\u00E9charger"
        },
        {
            "IDK_DOWNLOAD_DIALOG_OPTION_KEY",
            84
        },
        {
            "IDS_NOT_NOW_DIALOG_OPTION",
            "Pas maintenant"
        },
        {
            "IDK_NOT_NOW_DIALOG_OPTION_KEY",
            78
        },
        {
            "IDS_INSTALL_DIALOG_OPTION",
            "Installer"
        },
        {
            "IDK_INSTALL_DIALOG_OPTION_KEY",
            73
        },
        {
            "IDS_BROWSE_DIALOG_OPTION",
            "Parcourir..."
        },
        {
            "IDK_BROWSE_DIALOG_OPTION_KEY",
            80
        },
        {
            "IDS_RETRY_DIALOG_OPTION",
            "R\u00E9essayer"
        },
        {
            "IDS_SWITCH_USER_DIALOG_OPTION",
            "Changer d'ID"
        },
        {
            "IDS_YES_DIALOG_OPTION",
            "Oui"
        },
        {
            "IDS_NO_DIALOG_OPTION",
            "Non"
        },
        {
            "IDS_TRACE_RECEIVED_JSON",
            "R\u00E9ception de contenu JSON du serveur de licences : %s"
        },
        {
            "IDS_TRACE_SENDING_JSON",
            "Envoi de contenu JSON au serveur de licences : %s"
        },
        {
            "IDS_TRACE_RECEIVED_CONTENT",
            "Les \u00E9l\u00E9ments suivants ont \u00E9t\u00E9 re\u00E7us du serveur de licences : Type MIME : \"%1s\", Contenu : \"%2s\""
        },
        {
            "IDS_TRACE_START_USER_AUTHENTICATION",
            "Authentification d'utilisateur en cours"
        },
        {
            "IDS_TRACE_USER_NOT_AUTENTICATED",
            "Utilisateur non authentifi\u00E9"
        },
        {
            "IDS_TRACE_START_GET_LICENSE_STATUS",
            "V\u00E9rification de la licence"
        },
        {
            "IDS_TRACE_START_SEND_ACTIVATION_REQUEST",
            "Traitement de la demande de licence \"%s\""
        },
        {
            "IDS_TRACE_START_GET_EXPIRY_DATE",
            "V\u00E9rification de la date d'expiration de la fonction \"%s\"."
        },
        {
            "IDS_TRACE_START_CHECK_PRODUCT_UPDATE",
            "Recherche des mises \u00E0 jour pour \"%1s\" ; version en cours = %2s."
        },
        {
            "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE",
            "R\u00E9ponse inattendue re\u00E7ue du serveur de licences : \"%s\"."
        },
        {
            "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED",
            "La r\u00E9ponse re\u00E7ue de serveur de licences a \u00E9t\u00E9 ignor\u00E9e car elle contient un ID de transaction incorrect."
        },
        {
            "IDS_WARNING_API_VERSION_MISMATCH",
            "Non concordance de version d'API du serveur de licences. Version attendue : \"%1s\" Version re\u00E7ue : \"%2s\"."
        },
        {
            "IDS_ERROR_LICENSE_SERVER_TIMEOUT",
            "Aucune r\u00E9ponse re\u00E7ue du serveur de licences lors de la tentative de %s"
        },
        {
            "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE",
            "la v\u00E9rification du statut de la licence d'une fonction."
        },
        {
            "IDS_LICENSE_SERVER_ACTION_ACTIVATE",
            "activer l'abonnement."
        },
        {
            "IDS_LICENSE_SERVER_ACTION_DEACTIVATE",
            "d\u00E9sactiver l'abonnement."
        },
        {
            "IDS_LICENSE_SERVER_ACTION_REACTIVATE",
            "r\u00E9activer l'abonnement."
        },
        {
            "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE",
            "v\u00E9rifier si une mise \u00E0 jour est disponible pour le produit."
        },
        {
            "IDS_ERROR_DOWNLOAD_NOT_STARTED",
            "Echec du t\u00E9l\u00E9chargement. URL = \"%s\""
        },
        {
            "IDS_ERROR_NO_INSTALLER_HANDLER",
            "Impossible d'installer la mise \u00E0 jour du produit car aucun gestionnaire de d\u00E9sinstallation n'a \u00E9t\u00E9 enregistr\u00E9."
        },
        {
            "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED",
            "Echec de la validation du certificat du serveur de licences : %s"
        },
        {
            "IDS_ERROR_CERTIFICATE_INVALID",
            "La r\u00E9ponse re\u00E7ue de serveur de licences a \u00E9t\u00E9 ignor\u00E9e car le certificat du serveur n'est pas valide"
        },
        {
            "IDS_ERROR_CLEARING_REGISTRY_FAILED",
            "Echec du nettoyage du registre. %s"
        },
        {
            "IDS_ERROR_DOWNLOAD_LOCATION_INVALID",
            "Le dossier s\u00E9lectionn\u00E9 n'existe pas ou n'est pas accessible en \u00E9criture.  S\u00E9lectionnez un nouvel emplacement de dossier."
        },
        {
            "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED",
            "%s ne peut pas se connecter au serveur de mises \u00E0 jour.\nLe serveur est peut-\u00EAtre occup\u00E9 ou un probl\u00E8me li\u00E9 \u00E0 votre connexion Internet est survenu.\nV\u00E9rifiez que vous \u00EAtes connect\u00E9 \u00E0 Internet et r\u00E9essayez."
        },
        {
            "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE",
            "Impossible d'ouvrir le navigateur syst\u00E8me. V\u00E9rifiez qy'un navigateur web par d\u00E9faut est configur\u00E9 sur votre syst\u00E8me."
        },
        {
            "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE",
            "Le serveur de programme d'\u00E9coute des connexions num\u00E9riques n'a pas d\u00E9marr\u00E9 correctement. Une erreur s'est produite."
        },
        {
            "IDS_DIGITAL_LOGIN_OTHER_ISSUE",
            "Une erreur s'est produite. Consultez le fichier journal pour plus de d\u00E9tails."
        },
        {
            "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION",
            "Le jeton a expir\u00E9. Red\u00E9marrez l'application et r\u00E9essayez."
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE",
            "Progression de la connexion \u00E0 IBM SPSS Statistics"
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE",
            "Progression de la connexion \u00E0 IBM SPSS Modeler"
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE",
            "En attente de la r\u00E9ponse du navigateur..."
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED",
            "R\u00E9ponse du navigateur re\u00E7ue"
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING",
            "Activation en cours..."
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING",
            "Authentification en cours..."
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN",
            "Obtention d'un jeton d'acc\u00E8s"
        },
        {
            "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS",
            "D\u00E9marrage d'IBM SPSS Statistics"
        }
    };

	/**
	 * ListResourceBundle calls this once per bundle instance, on the first key lookup, and copies
	 * every row into its own HashMap. Rows go in from first to last, so a key listed twice keeps
	 * the later value. A null key or value makes that load throw NullPointerException, and a
	 * non-String key makes it throw ClassCastException. Edits to the array after that first lookup
	 * are not seen by an instance that has already loaded.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself rather than a copy, so any change a caller makes
		// to it affects every bundle instance that loads its contents afterwards.
		return contents;
	}
}
