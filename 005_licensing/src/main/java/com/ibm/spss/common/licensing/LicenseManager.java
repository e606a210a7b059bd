package com.ibm.spss.common.licensing;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.spss.common.licensing.LicenseInfo.LicenseStatus;
import com.ibm.spss.common.licensing.ProductUpdateInfo.PlatformType;
import com.ibm.spss.common.licensing.ProductUpdateInfo.UpdateStatus;
import com.ibm.spss.common.licensing.event.LicenseManagerActivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerAuthenticationEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerCheckLicenseEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerDeactivateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerEvent.LicenseManagerResponseEventType;
import com.ibm.spss.common.licensing.event.LicenseManagerEventListener;
import com.ibm.spss.common.licensing.event.LicenseManagerProductUpdateEvent;
import com.ibm.spss.common.licensing.event.LicenseManagerReactivateEvent;
import com.ibm.spss.common.licensing.logging.LicenseLogger;
import com.ibm.spss.common.licensing.logging.NullLogger;
import com.ibm.spss.common.licensing.resources.LicensingResUtil;
import com.ibm.spss.common.licensing.ui.dialogs.IBMIdLoginDialog;
import com.ibm.spss.common.licensing.ui.panels.ProductUpdatePanel;
import com.ibm.spss.common.licensing.util.CertificateHelper;
import com.ibm.spss.common.licensing.util.OSInfo;
import com.ibm.spss.common.licensing.util.PassEncrypt;
import com.qualara.uitools.help.BrowserLaunch;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.LoadURLParams;
import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.codec.binary.Base64;

/**
 * Each instance holds one embedded browser, the listener set and the product's Preferences root.
 * The server URLs, logger, machine JSON and transaction random generator are static, so the most
 * recent constructor call decides which server every instance posts to. Callers construct it,
 * register listeners, then run one of the license-check entry points. shutdown disposes the
 * browser, after which the methods that post requests throw until initBrowser runs again.
 */
public class LicenseManager {
	/**
	 * The LicenseManager and the licensing server communicate via JSON objects.
	 * These are the attributes that may be present in those JSON objects.
	 */
	public static final String LIC_API_VERSION_ID = "apiVersion"; // Identifies which version of this API is being used
	/**
	 * Sent as apiVersion in every request and also parsed with Integer.parseInt to build each
	 * CertificateHelper, so it must stay a decimal integer. A reply carrying a different
	 * apiVersion is still processed after a warning.
	 */
	public static final String LIC_API_VERSION = "1"; // Identifies which version of this API is being used
	public static final String LIC_REQUEST_TYPE = "requestType"; // Identifies what request is being performed
	public static final String LIC_RESPONSE_TYPE = "responseType"; // Identifies the response from the server
	/**
	 * Each request gets a fresh value from generateTransactionID. The server echoes it and the
	 * worker threads compare it with their own, but a mismatch is only logged and the reply is
	 * used anyway.
	 */
	public static final String LIC_TRANSACTION_ID = "transactionID";
	public static final String LIC_FEATURES = "features"; // Identifies the features being queried
	private static final String LIC_FEATURE = "feature"; // Identifies the feature being queried
	private static final String LIC_LICENSES = "licenses"; // List of licenses in the response
	private static final String LIC_LICENSED = "licensed"; // Is this feature licensed
	/**
	 * Read per license entry as a Long and exposed through getLicensedDaysLeft, which reports -1
	 * when it is absent.
	 */
	private static final String LIC_EXPIRY_DAYS_LEFT = "expiryDays";
	/**
	 * Per-license expiry, parsed by convertServerJSONDateToJavaDate; an unparseable value becomes
	 * a null expiry date.
	 */
	private static final String LIC_EXPIRY_DATE = "expirationDate";
	/**
	 * Top-level date up to which offline use is allowed; getOfflineDaysRemaining counts whole days
	 * from now to this date.
	 */
	private static final String LIC_OFFLINE_EXPIRY_DATE = "nextActivationCheck";
	/**
	 * Arrives as text and becomes a Boolean that is true only for the word true in any letter
	 * case; a missing field reads as false.
	 */
	private static final String LIC_IS_TRIAL_LICENSE = "trialLicense"; 
	/**
	 * Server time stored with each reply; readCredentialsInfoFromRegistry parses it into
	 * CredentialsInfo.
	 */
	private static final String LIC_CURRENT_TIME = "currentTime"; 
	/**
	 * Copied from the stored reply into outgoing requests so the server can tie them to the
	 * signed-in user.
	 */
	private static final String LIC_IBM_LOGIN_ID = "ibmLoginId"; // Identifies a user
	private static final String LIC_IBM_UNIQUE_ID = "ibmUniqueId"; // Uniquely identifies a user
	private static final String LIC_PART_NUMBER = "partNo"; // Identifies a part
	/**
	 * Shares the key os with LIC_OS: this one names the platform in update requests and replies,
	 * while the other sits inside the machineInfo object.
	 */
	private static final String LIC_OPERATING_SYSTEM = "os"; // What is the operating system
	private static final String LIC_LANGUAGE = "language"; // What is the language
	private static final String LIC_CURRENT_PRODUCT_VERSION = "currentBuildVersion"; // What version of the product is currently installed
	/**
	 * The same key also holds each license entry's status inside licenses, which
	 * convertToLicenseStatus maps, and the status of each update history item.
	 */
	private static final String LIC_UPDATE_STATUS = "status"; // Does a product upgrade exist (is mandatory/optional)
	private static final String LIC_NEW_BUILD_VERSION = "newBuildVersion"; // What is the new version
	private static final String LIC_FULL_BUILD_URL = "fullBuildURL"; // What is the URL to the full version
	/**
	 * Read with toString, so the server may send the size as a number or as text. It must be
	 * present whenever an update is offered, since toString is called on it unconditionally.
	 */
	private static final String LIC_FULL_BUILD_SIZE = "fullBuildSizeMiBi"; // What is the size (in MiB) of the full version
	private static final String LIC_PATCH_BUILD_URL = "patchBuildURL"; // What is the URL to the update patch
	/**
	 * Read only when patchBuildURL is present, and then it must be present too, since toString is
	 * called on it.
	 */
	private static final String LIC_PATCH_BUILD_SIZE = "patchBuildSizeMiBi"; // What is the size (in MiB) of the update patch
	/**
	 * Array that must be present in optional and mandatory update replies; each element becomes an
	 * UpdateHistoryItem.
	 */
	private static final String LIC_HISTORY = "history"; // List of update history items
	private static final String LIC_HISTORY_VERSION = "buildVersion"; // Identifies the version described by this element in the history object
	private static final String LIC_HISTORY_DESCRIPTION = "description"; // description of the changes in this particular version
	/**
	 * Both processReceivedJSONMsg and hasValidCertificate compare it with the literal text
	 * <certificate> before validating it with CertificateHelper.
	 */
	private static final String LIC_CERTIFICATE = "certificate"; // Contains a signed certificate
	/**
	 * Sent by RegisterClientIDsThread as an array whose positions follow the ClientIDEnum
	 * ordinals.
	 */
	private static final String LIC_MACHINEIDS = "ids"; // Contains an array of Client IDs that is denoted by ClientIDEnum
	/**
	 * Filled from the static machineObject built by determineClientIDs; checkLicenseStatus leaves
	 * it out of check requests.
	 */
	public static final String LIC_MACHINEINFO = "machineInfo"; // Contains a JSONobjects that is about the client machine
	/**
	 * Keys of the machineInfo object built by determineClientIDs: short computer name, host name,
	 * OS with bit width, os.name and the native machine ID.
	 */
	private static final String LIC_COMPUTERNAME = "computerName"; // Contains the client machines computer name
	private static final String LIC_HOSTNAME = "hostName"; // Contains the client machines name
	private static final String LIC_OS = "os"; // Contains the client machines operating system
	private static final String LIC_OSNAME = "osName"; // Contains the client machines manufacturers OS name
	private static final String LIC_MACHINEID = "machineID"; // Contains a unique identifying code for the client machine
	private static final String LIC_STATUSID = "statusId";
	private static final String LIC_STATUSMSG = "statusMsg";
	/**
	 * Read from replies that lack apiVersion, so the server's error text can be logged.
	 */
	private static final String LIC_MESSAGE = "message";

	/**
	 * The license server supports several request types.
	 * These are the strings the server uses to identify the request types.
	 */
	public static final String LIC_RESPONSETYPE_ACTIVATE = "activate";
	/**
	 * Replies of type reactivate are routed to the same handler as activate, so listeners receive
	 * them through userActivated. debugSaveMachineIDInfo has no branch in processReceivedJSONMsg,
	 * so its reply ends in the unexpected-response log.
	 */
	private static final String LIC_RESPONSETYPE_AUTHENTICATE = "authenticate";
	private static final String LIC_RESPONSETYPE_DEACTIVATE = "deactivate";
	public static final String LIC_RESPONSETYPE_CHECKLICENSE = "checkUserLicense";
	private static final String LIC_RESPONSETYPE_CHECKUPDATES = "checkForUpdates";
	private static final String LIC_RESPONSETYPE_MACHINEIDINFO = "debugSaveMachineIDInfo";
	private static final String LIC_RESPONSETYPE_REACTIVATE = "reactivate";

	/**
	 * The license server supports several license statuses.
	 * These are the strings the server uses to identify the status of a specific license.
	 */
	private static final String LIC_STATUS_LICENSED = "licensed"; 
	/**
	 * convertToLicenseStatus maps each of these to the LicenseStatus of the same meaning; any
	 * other text becomes UNKNOWN.
	 */
	private static final String LIC_STATUS_LICENSE_DELETED = "licenseDeleted"; 
	private static final String LIC_STATUS_LICENSE_SUSPENDED = "licenseSuspended"; 
	private static final String LIC_STATUS_NOT_LICENSED = "notLicensed"; 
	private static final String LIC_STATUS_ACTIVATED = "activated"; 
	private static final String LIC_STATUS_DEACTIVATED = "deactivated"; 
	private static final String LIC_STATUS_ACTIVATED_ON_OTHER_MACHINE = "activatedOnOtherMachine"; 
	private static final String LIC_STATUS_ACTIVATION_ERROR = "activationError"; 
	private static final String LIC_STATUS_ACTIVATION_DENIED = "activationDenied"; 

	/**
	 * Passed as the extra-headers argument of LoadURLParams with every POST; the trailing newline
	 * ends the header line.
	 */
	public static final String MIMETYPE_JSON = "Content-Type: application/json\n";

	// The default time out or how long to wait on the server for a reply.
	private static final long LICENSE_SERVER_RESPONSE_TIMEOUT = 30000;

	/**
	 * Set by the constructor from the environment. All three stay empty until an instance is
	 * built, and getLicenseServerURL returns the empty string until then.
	 */
	private static String licenseBaseURL = "";
	/**
	 * Authenticated endpoint, used for activate requests. Because it is a prefix of
	 * licenseServerUnauthURL, the startsWith filter in onDataReceived admits replies from both
	 * endpoints.
	 */
	private static String licenseServerURL = "";
	/**
	 * Endpoint for reactivate, deactivate, license-check, update and machine-ID requests.
	 */
	private static String licenseServerUnauthURL = "";
	/**
	 * Used unless ENV_SPSS_DEV_LICENSE_SERVER selects the development base or supplies an https
	 * base of its own.
	 */
	private static String licenseProductionBaseURL = "https://license-server.example";
	private static String licenseDevBaseURL = "https://dev-license-server.example";

	// Setting this to Yes will point to the development LicenseServer.
	// If this is set to an https:// URL, its value will be used instead.
	private static final String ENV_SPSS_DEV_LICENSE_SERVER = "SPSS_USE_DEV_LICENSE_SERVER";

	// Preferences node and key names
	private static final String USER_JSON_OBJECT = "json_object";
	/**
	 * Node holding the stored server reply plus the user identity and IUI written after sign-in.
	 * clearLicenseFromRegistry removes the whole node, identity included.
	 */
	private static final String USER_CREDENTIALS = "credentials";
	private static final String USER_IDENTITY = "userIdentity";
	private static final String USER_IUI = "userIUI";
	/**
	 * A separate node holds the encrypted last-seen time, so clearing credentials leaves the
	 * timestamp in place.
	 */
	private static final String USER_CREDENTIALS_TIME = "severity";
	private static final String USER_COMPUTER_CURRENT_TIME = "level1";

	private static final String ENV_SPSS_FORCE_AUTHENTICATION = "SPSS_FORCE_AUTHENTICATION";

	private JSONObject mLastJSONObject = null;

	/**
	 * One browser per instance. It sends every POST, is handed to the login dialog and to
	 * DownloadManager, and its network delegate receives the replies.
	 */
	private Browser browser;
	/**
	 * Created lazily in generateTransactionID with a nanoTime seed and shared by all instances.
	 */
	private static Random rGenerator = null;
	/**
	 * A set, so registering a listener twice has no extra effect; notification order is
	 * unspecified.
	 */
	private HashSet<LicenseManagerEventListener> licenseManagerResponseListeners;
	/**
	 * Indexed by ClientIDEnum ordinal; filled by determineClientIDs and read by
	 * RegisterClientIDsThread.
	 */
	private String[] clientID = new String[ClientIDEnum.values().length];
	private String clientId_computerName = "";
	private String clientId_hostName = ""; 
	private String clientId_computerHostName = ""; 
	private String clientId_os = "";
	private String clientId_osName = "";
	/**
	 * determineClientIDs treats an empty value as not yet computed. On a platform that is neither
	 * Windows nor Mac, getMachineID returns an empty string, so the lookup repeats on each call
	 * there.
	 */
	private String clientId_machineID = "";
	/**
	 * Static, so the latest determineClientIDs call of any instance sets what every instance sends
	 * as machineInfo.
	 */
	public static JSONObject machineObject = null;
	/**
	 * Holds JSON text that has not parsed yet; it is prefixed to the next JSON chunk from the
	 * server.
	 */
	private String partialJsonParseString = "";
	/**
	 * Static default that discards messages until setLogger installs another logger for all
	 * instances.
	 */
	private static LicenseLogger logger = new NullLogger();
	private String productName;
	/**
	 * Directory holding one copy of the encrypted timestamp file.
	 */
	File tempDir;
	private String productVersion;
	/**
	 * Kept between calls so the next authentication can clear the previous dialog's cache.
	 */
	private IBMIdLoginDialog loginDialog;
	private Preferences productRootPrefs;
	/**
	 * Set by performLicenseCheckAdvanced on each check.
	 */
	private Component parentFrameOrDialog;

	private InstallationHandler installationHandler = null;
	/**
	 * When set, manageProductUpdate replaces the server's full or patch download URL with it.
	 */
	private String alternativeDownloadURL = null;
	
	static int numCalls = 0;

	/**
	 * Root key, access mask and result-array indexes for the Windows registry methods called by
	 * reflection in getWinSerialNumbers. The open call returns an int array with the handle at
	 * NATIVE_HANDLE and a status at ERROR_CODE.
	 */
	public static final int	HKEY_LOCAL_MACHINE = 0x80000002;

	private static final int KEY_READ = 0x20019;

	private static final int NATIVE_HANDLE = 0;

	private static final int ERROR_CODE = 1;

	private static final int ERROR_SUCCESS	= 0;

	private static final int ERROR_FILE_NOT_FOUND = 2;
	
	/**
	 * Time constants
	 */
	private static final long TWO_HOURS_IN_MILLISECONDS = 2 * 60 * 60 * 1000;
	/**
	 * On Mac the path climbs three directory levels above application.home; elsewhere it is
	 * application.home itself. Both forms end with a separator. If application.home is unset,
	 * string concatenation puts the text null at the start of the path.
	 */
	private static final String INSTALL_DEFAULT_PATH = (OSInfo.getOSType() == OSInfo.OSType.MAC)  ? System.getProperty("application.home") +
			System.getProperty("file.separator") + ".." + System.getProperty("file.separator") + 
			".." + System.getProperty("file.separator") + ".." + System.getProperty("file.separator") :
				System.getProperty("application.home") + System.getProperty("file.separator");
	/**
	 * Pattern for the stored timestamps: second precision and no zone, so formatting and parsing
	 * both use the JVM default zone.
	 */
	private String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	static int mOfflineDaysRemaining = 14;
	static boolean isOnlineTemp = false;
	static boolean featureAuthenticationSuccessTEMP = false;
	
	/**
	 * License state values
	 */
	public enum LicenseCheckState {
		/**
		 * Read only by isValidLicenseCheckState, where the first two values count as valid.
		 */
		BASE_VALID_SERVER_REACHABLE,
		VALID_SERVER_UNREACHABLE_OFFLINE_VALID,
		INVALID_SERVER_REACHABLE_AUTHENTICATION_FAILED,
		INVALID_SERVER_UNREACHABLE_MUST_AUTHENTICATE,
		INVALID_SERVER_UNREACHABLE_OFFLINE_EXPIRED
	};
	
	/**
	 * Result of getLicenseOnlineState. isValidOnlineState treats the first two as valid, and
	 * LicenseCheckResults.canRunBase needs one of those.
	 */
	public enum LicenseOnlineState {
		VALID_SERVER_REACHABLE,
		VALID_SERVER_UNREACHABLE_OFFLINE_OK,
		INVALID_SERVER_UNREACHABLE_MUST_AUTHENTICATE,
		INVALID_SERVER_UNREACHABLE_OFFLINE_EXPIRED
	};
	
	public enum AuthenticationAndBaseLicenseState {
		AUTHENTICATION_SUCESS, 
		AUTHENTICATION_FAILURE, 
		SWITCH_ID, 
		RETRY
	};
	
	private LicenseManager() {
	}
	
	/*
	 * Constructor - this is the normal constructor
	 * 
	 * @param tempDir - The directory to store temporary files that describe the state of the current activation
	 * @param productRootPrefs - A valid preferences entry with a unique key that will be used to cache the current state of the user
	 * 							activation.
	 */
	public LicenseManager (File tempDir, Preferences productRootPrefs) {
		// Delegates with jxBrowser logging switched off.
		this(tempDir, productRootPrefs, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param tempDir - The directory to store temporary files that describe the state of the current activation
	 * @param productRootPrefs - A valid preferences entry with a unique key that will be used to cache the current state of the user
	 * 							activation.
	 */
	public LicenseManager (File tempDir, Preferences productRootPrefs, boolean jxBrowserLogging)
	{
		// Product name and version start empty, so dialogs that insert them show nothing there
		// until the setters are called.
		this(tempDir, "", "", productRootPrefs, jxBrowserLogging);
	}
	
	/*
	 * Constructor - used if the production name and version are available.
	 * 
	 * @param tempDir - The directory to store temporary files that describe the state of the current activation
	 * @param productName - The product name shown in dialogs
	 * @param productVersion - The product version
	 * @param productRootPrefs - A valid preferences entry with a unique key that will be used to cache the current state of the user
	 * 							activation.
	 * @param jxBrowserLogging - This flag turns on internal jxBrowser logging so that the interactions between the jxBrowser and license server at the http level
	 * 										can be examined.
	 */
	public LicenseManager (File tempDir, String productName, String productVersion, Preferences productRootPrefs, boolean jxBrowserLogging)
	{
		// tempDir and productRootPrefs must not be null, because their paths are read here for the
		// trace.
		this.getLogger().logTrace("LicenseManager tempdir=" + tempDir.getAbsolutePath());
		this.getLogger().logTrace(" LicenseManager productName=" + productName);
		this.getLogger().logTrace(" LicenseManager productVersion=" + productVersion);
		this.getLogger().logTrace(" LicenseManager productRootPrefs=" + productRootPrefs.absolutePath());
		this.getLogger().logTrace(" LicenseManager jxBrowserLogging=" + jxBrowserLogging);
		
		this.tempDir = tempDir;
		this.productName = productName;
		this.productVersion = productVersion;
		this.productRootPrefs = productRootPrefs;

		// See if the ENV variable to determine if we are running with the DEV license server.
		String devLsEnv = System.getenv(ENV_SPSS_DEV_LICENSE_SERVER);
		licenseBaseURL = licenseProductionBaseURL;
		if (devLsEnv != null) {
			if (devLsEnv.matches("[Yy][Ee][Ss]")) {
				// Yes means use DEV server
				licenseBaseURL = licenseDevBaseURL;
			} else if (devLsEnv.startsWith("https://")) {
				// See if we are passed an https://URL
				licenseBaseURL = devLsEnv;
			}
		}
		
		// Both endpoints hang off the chosen base; these static fields are overwritten by every
		// new instance.
		licenseServerURL = licenseBaseURL + "/licensing";
		licenseServerUnauthURL = licenseBaseURL + "/licensingUnauth";
		this.getLogger().logTrace("LicenseServerURL=" + licenseServerURL);
		licenseManagerResponseListeners = new HashSet<LicenseManagerEventListener>();

		// Creates the browser whose delegate feeds replies into processReceivedJSONMsg; it must
		// exist before any request is posted.
		initBrowser();
		
		IBMIdLoginDialog.enableLogging(jxBrowserLogging);
	}

	private void activateTimeTamperingTimer(TimeTamperingCallback callback) {
		// The callback is stored before the timer starts, because every tick that finds an invalid
		// online state calls it.
		mTimeTamperingCallback = callback;
		initTimer();
	}

	private void deactivateTimeTamperingTimer() {
		// Requires a running timer: mLicValidatorTimer is stopped and dropped, so calling this
		// without an earlier activateTimeTamperingTimer throws NullPointerException.
		mTimeTamperingCallback = null;
		mLicValidatorTimer.stop();
		mLicValidatorTimer = null;
	}

	LicValidatorTimer mLicValidatorTimer;
	TimeTamperingCallback mTimeTamperingCallback;
	
	private void initTimer() {
		mLicValidatorTimer = new LicValidatorTimer();
		mLicValidatorTimer.start();
	}

	/**
	 * Replaces any existing browser and installs a network delegate that sees every response body
	 * the browser receives. Only JSON bodies from the license server are parsed and handed to
	 * processReceivedJSONMsg.
	 */
	private void initBrowser() 
	{
		shutdown();
		browser = new Browser();
		browser.getContext().getNetworkService().setNetworkDelegate( new DefaultNetworkDelegate() {

			@Override
			public boolean onCanSetCookies(String url, List<Cookie> cookieList) {
				return super.onCanSetCookies(url, cookieList);
			}

			@Override
			public void onDataReceived(DataReceivedParams params) {
				// Filters by URL prefix, so download and sign-in traffic through the same browser
				// passes through here untouched.
				if (params.getURL().startsWith(licenseServerURL )) {
					// Non-JSON bodies from the server, such as error pages, are traced only and
					// never dispatched.
					if (!params.getMimeType().equals("application/json")) {
						getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_RECEIVED_CONTENT"), params.getMimeType(), new String(params.getData(), Charset.forName("UTF-8"))));
					} else {
						String jsonString = new String(params.getData(), Charset.forName("UTF-8"));
						JSONObject responseJSONObject = null;
						
						// A body may arrive in several chunks. Example: a first chunk holding
						// {"a": fails to parse and is kept. The next chunk 1} is appended, {"a":1}
						// parses, and the buffer is cleared.
						if (partialJsonParseString.length() > 0) {
							jsonString = partialJsonParseString + jsonString;
						}
						
						try {
							responseJSONObject = (JSONObject) JSONObject.parse(jsonString);
							partialJsonParseString = "";
						} catch (IOException e) {
							// The whole text so far is kept; it is cleared only by a successful
							// parse.
							partialJsonParseString = jsonString;
							getLogger().logWarning(e.getLocalizedMessage());
						}

						if (responseJSONObject != null)  {
							// Runs inside this network callback, so listeners are called on the
							// thread that delivers the data, not on the thread that posted the
							// request.
							processReceivedJSONMsg(responseJSONObject);
						}

						super.onDataReceived(params);
					}
				}
			}
		});
	}

	/**
	 * Handles a JSON response of the license server: checks its API version and its certificate,
	 * and hands it by response type to its handler. A response whose certificate is not valid is ignored.
	 * 
	 * @param responseJSONObject
	 */
	public void processReceivedJSONMsg(JSONObject responseJSONObject) {
		// The trace includes the full reply text.
		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_RECEIVED_JSON"), responseJSONObject.toString()));
		String apiVersion = (String)responseJSONObject.get(LIC_API_VERSION_ID);
		// A reply with no apiVersion is logged as unexpected but still goes on to the certificate
		// check and dispatch.
		if (apiVersion == null) {
			String error = (String)responseJSONObject.get(LIC_MESSAGE);
			getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_UNEXPECTED_SERVER_RESPONSE"), error));
		} else {
			if (LicenseManager.LIC_API_VERSION.compareTo(apiVersion) != 0) {
				getLogger().logWarning(String.format(LicensingResUtil.getString("IDS_WARNING_API_VERSION_MISMATCH"), LIC_API_VERSION_ID, apiVersion));
			}
		}

		String certificate = (String)responseJSONObject.get(LIC_CERTIFICATE);
		if (certificate != null && certificate.compareTo("<certificate>") != 0) {
			CertificateHelper ch;
			try {
				// The version string is parsed for the helper. The catch below fires only if
				// LIC_API_VERSION is not a decimal integer, and like an invalid certificate it
				// drops the reply.
				ch = new CertificateHelper(Integer.parseInt(LicenseManager.LIC_API_VERSION));
				if (!ch.isCertificateValid(responseJSONObject)) {
					getLogger().logError(LicensingResUtil.getString("IDS_ERROR_CERTIFICATE_INVALID"));
					return;
				}
			} catch (NumberFormatException e) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_CERTIFICATE_VALIDATION_FAILED"), e.getLocalizedMessage()));
				return;
			}
		}
			
		// Every reply that gets here must carry responseType, since compareTo is called on it and
		// a missing value throws NullPointerException.
		String responseType = (String)responseJSONObject.get(LIC_RESPONSE_TYPE);

		// Dispatch the response to its handler by response type.
		if (responseType.compareTo(LIC_RESPONSETYPE_AUTHENTICATE) == 0) {
			String ibmLoginId = (String) responseJSONObject.get(LIC_IBM_LOGIN_ID);
			String ibmUniqueId = (String) responseJSONObject.get(LIC_IBM_UNIQUE_ID);
			LicenseManagerAuthenticationEvent licenseEvent = new LicenseManagerAuthenticationEvent(ibmLoginId, ibmUniqueId);
			fireLicenseManagerResponseEvent(licenseEvent);
		} else if (responseType.compareTo(LIC_RESPONSETYPE_CHECKLICENSE) == 0) {
			handleServerCheckLicenseResponse(responseJSONObject);
		} else if (responseType.compareTo(LIC_RESPONSETYPE_ACTIVATE) == 0 || responseType.compareTo(LIC_RESPONSETYPE_REACTIVATE) == 0) {
			handleServerActivateResponse(responseJSONObject);
		} else if (responseType.compareTo(LIC_RESPONSETYPE_CHECKUPDATES) == 0) {
			handleServerCheckProductUpdateResponse(responseJSONObject);
		} else if (responseType.compareTo(LIC_RESPONSETYPE_DEACTIVATE) == 0) {
			handleServerDeactivateResponse(responseJSONObject);
		} else {
			// Reached for any other type, including the machine-ID reply; both branches log the
			// same message with the response type.
			String statusMsg = (String) responseJSONObject.get(LIC_MESSAGE);
			if (statusMsg != null) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_UNEXPECTED_SERVER_RESPONSE"), responseType));
			} else {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_UNEXPECTED_SERVER_RESPONSE"), responseType));
			}
		}
	}

	/**
	 * PRIVATE USE ONLY
	 * Store the JSON object in the registry so that it can be examined for licensing requests.
	 * 
	 * @param jsonObject
	 */
	private void writeJSONObjectToRegistry(JSONObject jsonObject) {
		// Overwrites the single stored reply, so the latest check, activate or reactivate reply
		// replaces the previous one. If serialization fails, nothing is written.
		try {
			String jsonString = jsonObject.serialize();
			Preferences licensingPrefs = productRootPrefs.node(USER_CREDENTIALS);
			licensingPrefs.put(USER_JSON_OBJECT, jsonString);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read the JSON object from the registry; returns it only if it carries a valid certificate.
	 * 
	 * @return the stored JSON object or null
	 */
	public JSONObject getCredentialsJSONFromRegistry() {
		// Reads the stored reply text; the empty default means nothing is stored.
		Preferences licensingPrefs = productRootPrefs.node(USER_CREDENTIALS);
		String jsonString = licensingPrefs.get(USER_JSON_OBJECT, "");
		JSONObject jsonObject = null;
		if (jsonString != null && jsonString.length() > 0) {
			try {
				jsonObject = (JSONObject) JSONObject.parse(jsonString);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A stored reply whose certificate is missing, is the placeholder, or fails validation
		// reads as null. Callers such as hasActivationCredentialsInRegistry then treat it as no
		// credentials.
		return ((jsonObject != null) ? hasValidCertificate(jsonObject) : false) ? jsonObject : null;
	}

	/**
	 * Stricter than the check in processReceivedJSONMsg: here a missing certificate or the
	 * placeholder text yields false, while that method lets such replies through to dispatch.
	 */
	private boolean hasValidCertificate(JSONObject jsonObject) {
		boolean isValid = false;

		String certificate = (String)jsonObject.get(LIC_CERTIFICATE);
		if (certificate != null && certificate.compareTo("<certificate>") != 0) {
			CertificateHelper ch;
			try {
				ch = new CertificateHelper(Integer.parseInt(LicenseManager.LIC_API_VERSION));
				if (ch.isCertificateValid(jsonObject)) {
					isValid = true;
				} else {
					getLogger().logError(LicensingResUtil.getString("IDS_ERROR_CERTIFICATE_INVALID"));
				}
			} catch (NumberFormatException e) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_CERTIFICATE_VALIDATION_FAILED"), e.getLocalizedMessage()));
			}
		}

		return isValid;
	}
	
	/**
	 * Return the server end point for the license server.
	 * 
	 * @return
	 */
	public static String getLicenseServerURL () {
		// Static, so it reports the endpoint chosen by the most recent constructor.
		return licenseServerURL;
	}

	/**
	 * Stops and disposes the browser and nulls it, so a second call does nothing. Afterwards any
	 * request method throws until initBrowser builds a new browser.
	 */
	public void shutdown() {
		if (browser != null) {
			browser.stop();
			browser.dispose();
			browser = null;
		}
	}

	/**
	 * Decides reachability and offline validity. Online, it returns VALID_SERVER_REACHABLE without
	 * looking at stored credentials. Offline, it needs a validly signed stored reply and a
	 * positive offline day count. Example: stored non-trial credentials with 3 days left and no
	 * clock rollback give VALID_SERVER_UNREACHABLE_OFFLINE_OK and, with UI, the expiring warning
	 * for 3 days. A trial counts -1 days offline, so it lands in the expired branch and sees the
	 * trial dialog.
	 */
	public LicenseOnlineState getLicenseOnlineState(boolean allowUI) {
		LicenseOnlineState licenseState = LicenseOnlineState.VALID_SERVER_REACHABLE;
		
		if (!hasInternetConnection()) {
			// Passes false so no second network probe is made. The count is -1 for trials or when
			// nothing is stored.
			int daysRemaining = getOfflineDaysRemaining(false);
			boolean hasActivationCredentialsInRegistry = hasActivationCredentialsInRegistry();
			// Default the option to exit if the no internet access dialog is shown.
			ErrorDlgButtonOption option = ErrorDlgButtonOption.EXIT;

			// Without stored credentials nothing can be checked offline, whatever the day count.
			if (!hasActivationCredentialsInRegistry) {
				// The user needs to authenticate 
				licenseState = LicenseOnlineState.INVALID_SERVER_UNREACHABLE_MUST_AUTHENTICATE;
				
				// If ui is allowed, show the no Internet connection dialog.
				if (allowUI) {
					option = showNoInternetAccessDialog();
				}
			} else if (daysRemaining > 0) { 
				// Credentials have been verified and the offline period is still valid
				// Allow access if the activation is still valid.
				if (wasTimeTamperedWith()) {
					// If the customer has been tampering with the time then the stored license is cleared.
					clearLicenseFromRegistry();
					// Clearing the stored reply means the next call finds no credentials and
					// reports INVALID_SERVER_UNREACHABLE_MUST_AUTHENTICATE.
					licenseState = LicenseOnlineState.INVALID_SERVER_UNREACHABLE_OFFLINE_EXPIRED;
					
					// Show the dialog to indicate the time has been tampered with.
					if (allowUI) {
						option = showTimeTamperedErrorDialog();

					}
				} else {
					licenseState = LicenseOnlineState.VALID_SERVER_UNREACHABLE_OFFLINE_OK;

					// Present a warning if needed if 5 or less days remaining.
					if (daysRemaining <= 5) {
						// The warning appears for 1 to 5 days left. Its single Continue button
						// maps back to EXIT through getErrorDlgButtonOptionFromDialogReturn, which
						// changes nothing here because only RETRY alters the flow.
						if (allowUI) {
							option = showOfflinePeriodExpiringDialog(daysRemaining);
						}
					}
				}
			} else if (daysRemaining <= 0) { 
				// Credentials have been verified and the offline period is expired for licenses or trial is expired
				licenseState = LicenseOnlineState.INVALID_SERVER_UNREACHABLE_OFFLINE_EXPIRED;

				// If ui is allowed, show the no Internet connection dialog.
				if (allowUI) {
					// Read all the credentials where the ibm id, the unique id etc are available.
					CredentialsInfo info = readCredentialsInfoFromRegistry();
	
					// Check for a trial license
					option = (info == null || info.getIsTrialLicense()) ? 
							// Open a dialog indicating the offline trial was used up.
							showNoOfflineForTrialDialog() :
							// Open a dialog indicating the offline period has expired.
							showOfflinePeriodExpiredDialog();
				}
			}

			// Retry re-probes the network and re-runs every check by recursion, with no retry
			// limit; any other choice keeps the state found. Only the dialogs with a Retry button
			// can produce RETRY.
			if (option == ErrorDlgButtonOption.RETRY) {
				licenseState = getLicenseOnlineState(allowUI);
			}
		}

		// Save off the current time if we get here to verify the time has not been tampered with...
		if (isValidOnlineState(licenseState) || licenseState == LicenseOnlineState.INVALID_SERVER_UNREACHABLE_OFFLINE_EXPIRED) {
			// Online, offline-valid and offline-expired results record the current time, moving
			// the stored times forward only; a must-authenticate result records nothing.
			saveCurrentTime(false);
		}

		return licenseState;
	}
	
	/**
	 * The two states in which the product may run.
	 */
	private boolean isValidOnlineState(LicenseOnlineState licenseState) {
		return (licenseState == LicenseOnlineState.VALID_SERVER_REACHABLE ||
				licenseState == LicenseOnlineState.VALID_SERVER_UNREACHABLE_OFFLINE_OK);
	}
	
	private void doFakeFixOnline() {
		Object [] options = {"OK", "Cancel"};
		
		JOptionPane.showOptionDialog(null, "Sam, your internet connection appears to be broken, should I fix it before you retry?", "Watson", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		isOnlineTemp = true;
	}

	/**
	 * Probes the license server's base URL and counts as online only when the response can be
	 * read. A 4xx or 5xx status makes the stream reads throw, so a server answering with an error
	 * page is reported offline, as are timeouts and unknown hosts.
	 */
	private boolean hasInternetConnection() {
		boolean isOnline = false;

		try {
			String string = licenseBaseURL;
			string.replace("https", "http");
	
			HttpURLConnection urlc = (HttpURLConnection)new URL(string).openConnection();
			int timeoutMilliseconds = 3000;
			// With stored credentials the connect timeout doubles to 6 seconds. The credential
			// check itself reads and validates the stored reply.
			if (hasActivationCredentialsInRegistry()) {
				timeoutMilliseconds = 6000;
			}
			urlc.setConnectTimeout(timeoutMilliseconds); 
			// getContent already fetches the response, so an error status usually throws here and
			// lands in the outer catch.
			Object content = urlc.getContent(); 
			InputStream inputStream = null;
			try {
				inputStream = urlc.getInputStream();
				isOnline = true;
			} catch (IOException e) {
				isOnline = false;
				
				if (urlc instanceof HttpURLConnection) {
					HttpURLConnection httpURLConnection = (HttpURLConnection) urlc;
		            int responseCode = httpURLConnection.getResponseCode();
		            // Traces the status code for diagnosis; the error stream is only logged, not
		            // read.
		            getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_GETINPUTSTREAM_FAILED"), responseCode));
		            InputStream inStream;
		            if (responseCode != 200) {
		            	inStream = httpURLConnection.getErrorStream();
		            	getLogger().logTrace(LicensingResUtil.getString("IDS_GETINPUTSTREAM_MSG") + inStream);
		            }
				}
			}

		} catch (Exception e) {
			isOnline = false;
            getLogger().logTrace(LicensingResUtil.getString("IDS_GETCONTENT_FAILED"));
		}

		return isOnline;
	}

	/**
	 * Probes the network first; when online it returns -1 without reading stored data.
	 */
	public int getOfflineDaysRemaining() {
		return getOfflineDaysRemaining(true);
	}
	
	public boolean isTrialLicense() {
		// Defaults to true, so with no valid stored reply callers see a trial.
		boolean isTrial = true;
		
		// Read all the credentials where the ibm id, the unique id etc are available.
		CredentialsInfo information = readCredentialsInfoFromRegistry();
		if (information != null) {
			isTrial = information.getIsTrialLicense();
		}
		
		return isTrial;
	}
	
	public int getLicensedDaysLeft(String featureName) {
		Long days = null;
		// Read all the credentials where the ibm id, the unique id etc are available.
		CredentialsInfo information = readCredentialsInfoFromRegistry();
		if (information != null) {
			LicenseInfo licenseInfo = (LicenseInfo) information.getLicensedFeaturesMap().get(featureName);
			// Looks up the feature in the stored map; the server's expiryDays value is returned as
			// an int.
			if (licenseInfo != null) {
				days = licenseInfo.getExpiryDaysLeft();
			}
		}
		
		// -1 stands for no stored credentials, an unknown feature, or a missing expiryDays value.
		return days != null ? days.intValue() : -1;
	}
	

	/**
	 * Counts the days of offline use left, including today. Example: an offline limit 51 hours
	 * ahead gives 2 whole days after truncation, plus 1, so 3. A limit 20 hours in the past
	 * truncates to 0 and still gives 1. Returns -1 when the internet check is allowed and
	 * succeeds, with no stored credentials, or for a trial.
	 */
	public int getOfflineDaysRemaining(boolean allowInternetCheck) {
		int numDays = -1;

		boolean hasInternetConnection = (allowInternetCheck) ? hasInternetConnection() : false;
		if (!hasInternetConnection) {
			// Read all the credentials where the ibm id, the unique id etc are available.
			CredentialsInfo info = readCredentialsInfoFromRegistry();
			if (info != null && !info.getIsTrialLicense()) {
				Date offlineExpiryDate = info.getOfflineExpiryDate();
				
				// The clock time is compared with the stored offline limit; moving the system
				// clock back raises the count, which wasTimeTamperedWith checks separately.
				Date currentServerTime = getCurrentGMTTime();
				long differenceInDays = getDifferenceDays(currentServerTime, offlineExpiryDate);
				
				// Count the current day as well.
				numDays = (int) differenceInDays + 1;
			}
		}

		return numDays;
	}

	/**
	 * Returns whole days from d1 to d2, truncated toward zero: 47 hours gives 1, and minus 47
	 * hours gives -1. Both dates must be non-null.
	 */
	public static long getDifferenceDays(Date d1, Date d2) {
		long diff = d2.getTime() - d1.getTime();
		return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stores the reply before firing the event, so listeners and the waiting caller that re-read
	 * Preferences see the new license data.
	 */
	private void handleServerCheckLicenseResponse(JSONObject responseJSONObject) {
		// Store the JSON data
		writeJSONObjectToRegistry(responseJSONObject);

		HashMap<String, LicenseInfo> licensedFeaturesMap = createLicensedFeatureMap(responseJSONObject);

		// Collect the data from the JSON object and fire a license manager event
		String ibmLoginId = (String) responseJSONObject.get(LIC_IBM_LOGIN_ID);
		String ibmUniqueId = (String) responseJSONObject.get(LIC_IBM_UNIQUE_ID);
		String transactionID = (String) responseJSONObject.get(LIC_TRANSACTION_ID);
		LicenseManagerCheckLicenseEvent licenseEvent = new LicenseManagerCheckLicenseEvent(licensedFeaturesMap,  ibmLoginId, ibmUniqueId, transactionID);
		fireLicenseManagerResponseEvent(licenseEvent);
	}

	private void handleServerActivateResponse(JSONObject responseJSONObject) {
		// Store the JSON data
		writeJSONObjectToRegistry(responseJSONObject);

		HashMap<String, LicenseInfo> licensedFeaturesMap = createLicensedFeatureMap(responseJSONObject);

		// Collect the data from the JSON object and fire a license manager event
		String ibmLoginId = (String) responseJSONObject.get(LIC_IBM_LOGIN_ID);
		String ibmUniqueId = (String) responseJSONObject.get(LIC_IBM_UNIQUE_ID);
		String transactionID = (String) responseJSONObject.get(LIC_TRANSACTION_ID);
		LicenseManagerActivateEvent licenseEvent = new LicenseManagerActivateEvent(licensedFeaturesMap,  ibmLoginId, ibmUniqueId, transactionID);
		fireLicenseManagerResponseEvent(licenseEvent);
	}

	/**
	 * Nothing is stored for a deactivate reply, and the event carries no feature data.
	 */
	private void handleServerDeactivateResponse(JSONObject responseJSONObject) {
		String ibmLoginId = (String) responseJSONObject.get(LIC_IBM_LOGIN_ID);
		String ibmUniqueId = (String) responseJSONObject.get(LIC_IBM_UNIQUE_ID);
		String transactionID = (String) responseJSONObject.get(LIC_TRANSACTION_ID);
		LicenseManagerDeactivateEvent licenseEvent = new LicenseManagerDeactivateEvent(ibmLoginId, ibmUniqueId, transactionID);
		fireLicenseManagerResponseEvent(licenseEvent);
	}

	private void handleServerReactivateResponse(JSONObject responseJSONObject) {
		// Store the JSON data
		writeJSONObjectToRegistry(responseJSONObject);

		HashMap<String, LicenseInfo> licensedFeaturesMap = createLicensedFeatureMap(responseJSONObject);

		// Collect the data from the JSON object and fire a license manager event
		String ibmLoginId = (String) responseJSONObject.get(LIC_IBM_LOGIN_ID);
		String ibmUniqueId = (String) responseJSONObject.get(LIC_IBM_UNIQUE_ID);
		String transactionID = (String) responseJSONObject.get(LIC_TRANSACTION_ID);
		LicenseManagerReactivateEvent licenseEvent = new LicenseManagerReactivateEvent(licensedFeaturesMap,  ibmLoginId, ibmUniqueId, transactionID);
		fireLicenseManagerResponseEvent(licenseEvent);
	}

	/**
	 * Returns an empty map, not null, when no validly signed reply is stored. The stored reply is
	 * read and validated twice on this path.
	 */
	private HashMap<String, LicenseInfo> readLicensedFeatureMapFromRegistry() {
		CredentialsInfo info = null;

		// Read the currently JSON data from the registry
		JSONObject json = getCredentialsJSONFromRegistry();
		if (json != null) {
			info = readCredentialsInfoFromRegistry();
		}

		return (info != null)? info.getLicensedFeaturesMap() : new HashMap<String, LicenseInfo>();
	}

	/**
	 * Snapshot of one stored server reply. Each read from Preferences builds a new one, so later
	 * replies do not change an existing instance.
	 */
	private class CredentialsInfo {
		HashMap<String, LicenseInfo> mLicensedFeaturesMap;
		String mLoginID = null;
		String mUniqueID = null;
		String mTransactionID;
		Date mOfflineExpiryDate;
		Date mCurrentDate;
		Boolean mIsTrialLicense;

		public CredentialsInfo(String loginId,
				String uniqueId,
				String transactionId,
				Date currentDate,
				Date offlineExpiryDate,
				Boolean isTrialLicense,
				HashMap<String, LicenseInfo> licensedFeaturesMap) {

			mTransactionID = transactionId;
			mUniqueID = uniqueId;
			mLoginID = loginId;
			mLicensedFeaturesMap = licensedFeaturesMap;
			mCurrentDate = currentDate;
			mOfflineExpiryDate = offlineExpiryDate;
			mIsTrialLicense = isTrialLicense;
		}

		public HashMap<String, LicenseInfo> getLicensedFeaturesMap() {
			return mLicensedFeaturesMap;
		}

		public String getLoginID() {
			return mLoginID;
		}

		public String getUniqueID() {
			return mUniqueID;
		}

		public String getTransactionID() {
			return mTransactionID;
		}

		public Date getOfflineExpiryDate() {
			return mOfflineExpiryDate;
		}
		
		public Date getCurrentDate() {
			return mCurrentDate;
		}
		
		public Boolean getIsTrialLicense() {
			return mIsTrialLicense;
		}
	}
	
	/**
	 * Parses the stored reply into a CredentialsInfo, or returns null when none is stored or its
	 * certificate does not validate. Each call re-reads Preferences and re-runs certificate
	 * validation.
	 */
	private CredentialsInfo readCredentialsInfoFromRegistry() {
		CredentialsInfo info = null;

		// Read the currently JSON data from the registry
		JSONObject json = getCredentialsJSONFromRegistry();
		if (json != null) {
			String ibmLoginId = (String) json.get(LIC_IBM_LOGIN_ID);
			String ibmUniqueId = (String) json.get(LIC_IBM_UNIQUE_ID);
			String transactionID = (String) json.get(LIC_TRANSACTION_ID);

			// Unparseable or missing dates come back as null rather than throwing.
			Date serverOfflineExpiryDate = convertServerJSONDateToJavaDate((String) json.get(LIC_OFFLINE_EXPIRY_DATE));
			Date currentDate = convertServerJSONDateToJavaDate((String) json.get(LIC_CURRENT_TIME));
			Boolean isTrialLicense = new Boolean((String) json.get(LIC_IS_TRIAL_LICENSE));
			
			// The stored reply must contain a licenses array, since createLicensedFeatureMap
			// iterates it.
			HashMap<String, LicenseInfo> licensedFeaturesMap = createLicensedFeatureMap(json);

			info = new LicenseManager.CredentialsInfo(ibmLoginId, ibmUniqueId, transactionID, currentDate, serverOfflineExpiryDate, isTrialLicense, licensedFeaturesMap);
		}

		return info;

	}
	
	private void SystemOutServerOfflineExpiryDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		String dateFormatted = formatter.format(date);
	}
	
	/**
	 * Keys each license entry by its feature name; when two entries name the same feature, the
	 * later one wins. A reply without a licenses array throws NullPointerException at the iterator
	 * call.
	 */
	private HashMap<String, LicenseInfo> createLicensedFeatureMap(JSONObject json) {
		HashMap<String, LicenseInfo> licensedFeaturesMap = new HashMap<String, LicenseInfo>();

		JSONArray licenses = (JSONArray)json.get(LIC_LICENSES);
		Iterator iterator = licenses.iterator();
		while (iterator.hasNext()) {
			JSONObject license = (JSONObject) iterator.next();
			String featureName = (String) license.get(LIC_FEATURE);
			Boolean isLicensed = (Boolean) license.get(LIC_LICENSED);
			// A license entry without status makes convertToLicenseStatus throw, since
			// String.compareTo rejects null.
			LicenseInfo.LicenseStatus licenseStatus = convertToLicenseStatus((String)license.get(LIC_UPDATE_STATUS));
			String serverExpiryDate = (String)license.get(LIC_EXPIRY_DATE);
			Long expiryDaysLeft = (Long) license.get(LIC_EXPIRY_DAYS_LEFT);
			Date expiryDate = convertServerJSONDateToJavaDate(serverExpiryDate);
			LicenseInfo licenseInfo = new LicenseInfo(featureName, isLicensed, licenseStatus, expiryDate, expiryDaysLeft);
			
			licensedFeaturesMap.put(featureName, licenseInfo);
		}

		return licensedFeaturesMap;
	}

	/**
	 * Parses ISO-style timestamps with milliseconds and a numeric or Z offset, for example a value
	 * ending in .123+02:00. The ParsePosition overload returns null on a mismatch instead of
	 * throwing, and a null input also gives null.
	 */
	private Date convertServerJSONDateToJavaDate(String serverDate) {
		SimpleDateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Date date = (serverDate != null)? formatterIn.parse(serverDate, new ParsePosition(0)) : null;
		return date;
	}
	
	private Date convertServerJSONDateToJavaDate2(String serverDate) {
		SimpleDateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Date date = (serverDate != null)? formatterIn.parse(serverDate, new ParsePosition(0)) : null;
		return date;
	}

	/**
	 * Builds a ProductUpdateInfo from an update reply and fires it as an event. For OPTIONAL and
	 * MANDATORY, the new version, full build URL and size, and the history array are required; the
	 * patch URL and size are optional as a pair. Any other status yields info with only part
	 * number, platform, language and status.
	 */
	@SuppressWarnings("unchecked")
	private void handleServerCheckProductUpdateResponse(JSONObject responseJSONObject) {
		ProductUpdateInfo updateInfo = null;
		String partNo = (String)responseJSONObject.get(LIC_PART_NUMBER);  
		PlatformType platform = ProductUpdateInfo.convertToPlatformType((String)responseJSONObject.get(LIC_OPERATING_SYSTEM));
		String language = (String)responseJSONObject.get(LIC_LANGUAGE);
		String transactionID = (String) responseJSONObject.get(LIC_TRANSACTION_ID);
		UpdateStatus status = ProductUpdateInfo.convertToUpdateStatus((String) responseJSONObject.get(LIC_UPDATE_STATUS));

		switch(status)
		{
		case OPTIONAL:
		case MANDATORY:
			String newBuildVersion = (String)responseJSONObject.get(LIC_NEW_BUILD_VERSION);
			String fullBuildURL = (String)responseJSONObject.get(LIC_FULL_BUILD_URL);
			String fullBuildSize = responseJSONObject.get(LIC_FULL_BUILD_SIZE).toString();
			String patchBuildURL = null;
			String patchBuildSize = null;
			boolean hasPatchURL = responseJSONObject.get(LIC_PATCH_BUILD_URL) != null;
			if (hasPatchURL) {
				patchBuildURL = (String)responseJSONObject.get(LIC_PATCH_BUILD_URL);
				patchBuildSize = responseJSONObject.get(LIC_PATCH_BUILD_SIZE).toString();
			}
			updateInfo = new ProductUpdateInfo(partNo, platform, language, status, newBuildVersion, fullBuildURL, fullBuildSize, patchBuildURL, patchBuildSize);

			JSONArray history = (JSONArray) responseJSONObject.get(LIC_HISTORY);
			Iterator iterator = history.iterator();
			while (iterator.hasNext()) {
				JSONObject historyJSONObject = (JSONObject) iterator.next();		
				String buildVersion = (String) historyJSONObject.get(LIC_HISTORY_VERSION);
				UpdateStatus historyUpdateStatus = ProductUpdateInfo.convertToUpdateStatus((String) historyJSONObject.get(LIC_UPDATE_STATUS));
				String description = (String) historyJSONObject.get(LIC_HISTORY_DESCRIPTION);

				ProductUpdateInfo.UpdateHistoryItem updateHistoryItem = updateInfo.new UpdateHistoryItem(buildVersion, historyUpdateStatus, description);
				updateInfo.addUpdateHistoryItem(updateHistoryItem);
			}

			// Collect the data from the JSON object and fire a license manager event
			LicenseManagerProductUpdateEvent licenseEvent = new LicenseManagerProductUpdateEvent(transactionID, updateInfo);
			fireLicenseManagerResponseEvent(licenseEvent);
			break;
		// licenseEvent was declared in the case above; switch cases share one scope, so the name
		// is reused here.
		default:
			updateInfo = new ProductUpdateInfo(partNo, platform, language, status);
			// Collect the data from the JSON object and fire a license manager event
			licenseEvent = new LicenseManagerProductUpdateEvent(transactionID, updateInfo);
			fireLicenseManagerResponseEvent(licenseEvent);
		}
	}

	/**
	 * @param the product name or the alias for the product being licensed... NOTE: This is only intended to be used in 
	 * 										error dialogs etc for 3rd parties
	 */
	public void setProductName (String productName) {
		this.productName = productName;
	}

	/**
	 * @param the product version of the product being licensed
	 */
	public void setProductVersion (String productVersion) {
		this.productVersion = productVersion;
	}

	/**
	 * Static: replacing the logger affects every instance and the inner threads.
	 */
	public static void setLogger(LicenseLogger newLogger) {
		logger = newLogger;
	}
	
	public static LicenseLogger getLogger() {
		return logger;
	}

	public void addLicenseManagerEventListener(LicenseManagerEventListener listener) {
		this.licenseManagerResponseListeners.add(listener);
	}

	public void removeLicenseEventResponseListener(LicenseManagerEventListener listener) {
		this.licenseManagerResponseListeners.remove(listener);
	}

	/**
	 * Hands the event to every registered listener, whatever its kind. Each listener filters by
	 * implementing or ignoring the matching method, and worker threads also match by transaction
	 * ID. REACTIVATE events go to userActivated, so they must be activate events at runtime.
	 */
	private void fireLicenseManagerResponseEvent(LicenseManagerEvent licenseResponseEvent) {
		for (LicenseManagerEventListener listener : this.licenseManagerResponseListeners) {
			// Dispatch the licensing event to the appropriate listener method
			switch (licenseResponseEvent.getEventType()) {
			case AUTHENTICATE:
				listener.userAuthenticated((LicenseManagerAuthenticationEvent) licenseResponseEvent);
				break;   
			case ACTIVATE:
				listener.userActivated((LicenseManagerActivateEvent) licenseResponseEvent);
				break;  
			case DEACTIVATE:
				listener.userDeactivated((LicenseManagerDeactivateEvent) licenseResponseEvent);
				break;   
			case CHECK_USER_LICENSE:
				listener.licenseFeatureChecked((LicenseManagerCheckLicenseEvent) licenseResponseEvent);
				break;  
			case PRODUCT_UPDATE:
				listener.productUpdateAvailable((LicenseManagerProductUpdateEvent) licenseResponseEvent);
				break;  
			case REACTIVATE:
				listener.userActivated((LicenseManagerActivateEvent) licenseResponseEvent);
				break;				
			}
		}
	}

	/**
	 * Only one handler is kept; a later call replaces it. The install button in performDownload
	 * reports an error while none is set.
	 */
	public void addInstallationHandler(InstallationHandler handler) {
		this.installationHandler = handler;
	}

	/**
	 * True only when a stored reply parses and its certificate validates; it re-reads Preferences
	 * on every call.
	 */
	public boolean hasActivationCredentialsInRegistry () {
		CredentialsInfo info = readCredentialsInfoFromRegistry();
		return (info == null) ? false : true;
	}
	
	
	/**
	 * Private use only.
	 * @return current timestamp formatted with DATE_FORMAT
	 */
	private String getTimeStamp(){
		Calendar cal = Calendar.getInstance();
		long milis = cal.getTimeInMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		String formattedDate = formatter.format(new Date(milis));

		return formattedDate;
	}
	
	/**
	 * Private Use Only
	 * Saves the encrypted current time in the preferences and in the temp and install directories.
	 */
	private void saveCurrentTime(boolean forceUpdate){
		// First save the GMT time in a pref node.
		String encryptedDate = getEncryptedCurrentTime();
		Date currentGMTDate = getCurrentGMTTime();
		Date savedPrefDate = getSavedTimeInPrefs();
		if ( forceUpdate ||
			 (savedPrefDate == null) || currentGMTDate.after(savedPrefDate)) {
			saveCurrentTimeInPrefs(encryptedDate);
		}

		// Next, write the scrambled GMT time to the temp directory
		Date savedTempDirDate = getSavedTimeInDirectory(tempDir);
		if (forceUpdate ||
			(savedTempDirDate == null) || currentGMTDate.after(savedTempDirDate)) { 
			saveCurrentTimeToTempFile(tempDir, encryptedDate);
		}
		
		// Now, do the same thing for the default install directory.	
		Date savedInstallDirDate = getSavedTimeInDirectory(new File(INSTALL_DEFAULT_PATH));
		if (forceUpdate ||
			(savedInstallDirDate == null) || currentGMTDate.after(savedInstallDirDate)) { 
			saveCurrentTimeToTempFile(new File(INSTALL_DEFAULT_PATH), encryptedDate);
		}
	}
	
	/**
	 * Private use only
	 * @param timestamp
	 */
	private void saveCurrentTimeToTempFile(File directory, String encryptedTimeStamp){
		// Nothing is written for a missing directory or an empty encrypted text.
		if (directory == null || encryptedTimeStamp== null || encryptedTimeStamp.length() <= 0 ) {
			return;
		}

		File tempFile = null;
		try {
			// Creates the file if needed. A non-directory, a failed creation or an unwritable file
			// skips the write, and an IOException deletes the file so no partial value remains.
			tempFile = getTempFile(directory, true);	
			if (tempFile != null && tempFile.canWrite()) {
				writeToFile(tempFile, encryptedTimeStamp);
			}
		} catch (IOException e) {
			deleteFile(tempFile);
			e.printStackTrace();
		}
	}
	
	/**
	 * Private use only
	 * @param directory
	 */
	private void deleteSavedTimeInDirectory(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}

		File tempFile = null;
		try {
			tempFile = getTempFile(directory, false);	
			this.deleteFile(tempFile);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Private use only
	 * @param file
	 */
	private void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		
		file.delete();
	}
	
	/**
	 * Replaces the file's whole content with the text. Write errors are printed, and the streams
	 * are closed either way.
	 */
	private void writeToFile(File file, String timestamp) {
		FileWriter fileWriter = null;
		BufferedWriter contents = null;
		try {
			fileWriter = new FileWriter(file);
			contents = new BufferedWriter(fileWriter);
			contents.write(timestamp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (contents != null) {
					contents.close();
				}
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves the fixed-name timestamp file inside the directory. Returns null when the directory
	 * is missing or not a directory, or when the file is absent and either create is false or
	 * creation fails. An existing file is returned whether or not create is set. Public and
	 * static, so other code can locate the same file.
	 */
	public static File getTempFile(File directory, boolean create) throws IOException{
		File file = null;
		if (directory != null && directory.isDirectory()) {
			String path = directory.getAbsolutePath();
			file = new File(path + File.separatorChar + "4Qresd5.xmf");
			if (!file.exists()) {
				if (create) {
					file = (file.createNewFile()) ? file : null;
				} else {
					file = null;
				}
			} 
		}

		return file;
	}
	
	/**
	 * Private Use Only
	 * @param timestamp
	 */
	private void saveCurrentTimeInPrefs(String encryptedTimeStamp){
		// Overwrites the copy kept in its own node, which survives clearLicenseFromRegistry.
		productRootPrefs.node(USER_CREDENTIALS_TIME).put(USER_COMPUTER_CURRENT_TIME, encryptedTimeStamp);
	}
	
	/**
	 * @description Private Use Only
	 * Uses PassEncrypt encryptString function to encrypt timestamp
	 * @return Encrypted timestamp
	 */
	private String getEncryptedCurrentTime(){
		// Formats the current time with DATE_FORMAT in the default zone, then encrypts it with
		// PassEncrypt. decryptDate reverses both steps, so the two must keep the same pattern.
		Date currentGMTDate = getCurrentGMTTime();
		
		DateFormat formatter = new SimpleDateFormat (DATE_FORMAT);
		String stringDate = formatter.format(currentGMTDate);
		PassEncrypt encrypter  = new PassEncrypt();
		String encryptedDateString = encrypter.encryptString(stringDate,  "");
		return encryptedDateString;
	}
	
	private String getEncryptedTamperedTime(){
		Date currentGMTDate = getTestCurrentDate();
		
		DateFormat formatter = new SimpleDateFormat (DATE_FORMAT);
		String stringDate = formatter.format(currentGMTDate);
		PassEncrypt encrypter  = new PassEncrypt();
		String encryptedDateString = encrypter.encryptString(stringDate,  "");
		return encryptedDateString;
	}
	
	private Date getSavedTimeInPrefs() {
		// An absent key gives an empty string, which decryptDate turns into null.
		return decryptDate(productRootPrefs.node(USER_CREDENTIALS_TIME).get(USER_COMPUTER_CURRENT_TIME, ""));
	}

	/**
	 * Null when the file is absent or unreadable; the whole file content is treated as one
	 * encrypted value.
	 */
	private Date getSavedTimeInDirectory(File directory) {
		Date date = null;
		try {
			File file = getTempFile(directory, false);	
			if (file != null) {
				date = decryptDate(new String(Files.readAllBytes(Paths.get(file.getAbsolutePath()))));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Decrypts with PassEncrypt and parses with DATE_FORMAT; null or empty input and unparseable
	 * text give null.
	 */
	private Date decryptDate(String date) {
		Date decodedDate = null;
		if (date != null && date.length() > 0) {
			PassEncrypt encrypter  = new PassEncrypt();
			byte [] decodedByteDate = encrypter.decryptPrintableString(date.getBytes());
			String stringDate = new String(decodedByteDate);
			
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
			try {
				decodedDate = formatter.parse(stringDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return decodedDate;
	}
	
	/**
	 * @description Private Use Only
	 * @return A fixed test date as Date object
	 */
	private Date getTestCurrentDate(){
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		Date d = null;
		try {
			d = formatter.parse("2017-03-13 7:43:50");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	
	/**
	 * @description Private Use Only
	 * @return true if an attempt to tamper with the time was detected
	 */
	private boolean wasTimeTamperedWith(){
		// Checks the saved times in order (Preferences, temp directory, install directory) and
		// stops at the first sign of tampering. A missing time in Preferences or the temp
		// directory counts as tampering, while a missing install-directory file does not.
		Date date = getSavedTimeInPrefs();
		boolean wasTimeTampered = wasTimeTamperedWith(date);
		if (!wasTimeTampered) {
			date = getSavedTimeInDirectory(tempDir);
			wasTimeTampered = wasTimeTamperedWith(date);
			if (!wasTimeTampered) {
				date = getSavedTimeInDirectory(new File(INSTALL_DEFAULT_PATH));
				wasTimeTampered = (date != null) ? wasTimeTamperedWith(date) : false;
			}
		}

		return wasTimeTampered;
	}

	/**
	 * @description Private Use Only
	 * @param Date
	 * @return true if an attempt to tamper with the time was detected
	 */
	private boolean wasTimeTamperedWith(Date savedDate){
		// Flags tampering when either date is null or the saved time lies more than two hours
		// ahead of the clock. Example: a saved 11:30 with the clock at 10:00 is 90 minutes ahead
		// and passes; a saved 13:00 is three hours ahead and is flagged.
		final int MAX_NUMBER_OF_DAYS = 3;
		
		boolean wasTimeTampered = false;
		Date currentDate = getCurrentGMTTime();

		boolean savedDateIsAfter = (currentDate != null && savedDate != null && currentDate.before(savedDate));
		long differenceInMilliSeconds = (savedDateIsAfter) ? savedDate.getTime() - currentDate.getTime() : -1;
		
		if (currentDate == null || savedDate == null || 
			(savedDateIsAfter && (differenceInMilliSeconds) > TWO_HOURS_IN_MILLISECONDS))	{
			wasTimeTampered = true;
		} else if (!savedDateIsAfter) {
			// Check to see if the difference in seconds > some amount
			long differenceInDays = getDifferenceDays(savedDate, currentDate);
			wasTimeTampered = (differenceInMilliSeconds >= MAX_NUMBER_OF_DAYS * 5);
		}
		
		return wasTimeTampered;
	}
	
	/*
	 * Private Use Only
	 * @return Current GMT as a Date object
	 */
	private Date getCurrentGMTTime(){
		// Calendar.getTime returns the current instant whatever zone the calendar carries, so the
		// result equals the system clock. The zone would only affect calendar field access, which
		// this method does not do.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-07:00"));

		Date currentDate = cal.getTime();

		return currentDate;
	}

	/**
	 * Removes the credentials node with the stored reply, identity and IUI; the timestamp node and
	 * files stay. Preferences.node creates the node if it is absent, so the removal runs in any
	 * case.
	 */
	public void clearLicenseFromRegistry() {
		Preferences licensingPrefs = productRootPrefs.node(USER_CREDENTIALS);
		if (licensingPrefs != null) {
			try {
				licensingPrefs.removeNode();
			} catch (BackingStoreException e) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_CLEARING_REGISTRY_FAILED"), e.getLocalizedMessage()));
			}
		}
	}

	/**
	 * Asks the server to deactivate when a feature map is stored, then clears local credentials
	 * whether or not the server answered, and whatever it answered.
	 */
	public void releaseLicensingActivation() {
		HashMap<String, LicenseInfo> licensedFeatureMap = readLicensedFeatureMapFromRegistry();

		// If there is json in the registry then we can try to clear the activation
		if (licensedFeatureMap != null && licensedFeatureMap.size() != 0) {
			deactivateFeatures();
		}

		// Now we must delete the registry activation credentials.
		clearLicenseFromRegistry();
	}

	public boolean isBaseLicensedCheckWithUI(Component parentFrameOrDialog, String baseFeature) {
		// Base-only check with dialogs; like the other WithUI methods, it ends the process with
		// System.exit(0) when the base cannot run.
		return performBaseLicenseCheckWithUIDetailed(parentFrameOrDialog, baseFeature).canRunBase();
	}

	public LicenseCheckResults performBaseLicenseCheckWithUIDetailed(Component parentFrameOrDialog, String baseFeature) {
		// Passes no option features, so only the base feature is requested.
		return performLicenseCheckAdvanced(parentFrameOrDialog, baseFeature, null, false, true, true);
	}
	
	public boolean isBaseLicensedCheckWithUI(Component parentFrameOrDialog, String baseFeature, List<String> optionFeatures) {
		return performLicenseCheckWithUIDetailed(parentFrameOrDialog, baseFeature, optionFeatures).canRunBase();
	}
	
	public LicenseCheckResults performLicenseCheckWithUIDetailed(Component parentFrameOrDialog,
			String baseFeature, List<String> optionFeatures) {
		return this.performLicenseCheckAdvanced(parentFrameOrDialog, baseFeature, optionFeatures, false, true, true);		
	}
	
	public LicenseCheckResults performLicenseCheckSilent(Component parentFrameOrDialog,
			String baseFeature, List<String> optionFeatures) {
		// Silent variant: no dialogs, no login prompt and no exit. A first run without stored
		// credentials therefore returns a result that cannot run the base.
		return this.performLicenseCheckAdvanced(parentFrameOrDialog, baseFeature, optionFeatures, false, false, false);		
	}
	
	public boolean isBaseLicensedCheckSilent(Component parentFrameOrDialog, String baseFeature, List<String> optionFeatures) {
		return performLicenseCheckSilent(parentFrameOrDialog, baseFeature, optionFeatures).canRunBase();
	}
	
	/**
	 * Runs a full check and packs the outcome into PrivateLicenseCheckResults. Offline-valid reads
	 * the stored reply. Online with no stored credentials shows the login dialog if UI is allowed.
	 * Online with credentials sends a reactivate request and inspects the reply. Other states
	 * leave the base results null, so canRunBase is false. When the base cannot run and
	 * exitOnCheckFailure is set, the process exits; when it can run, all saved times are
	 * force-updated.
	 */
	private LicenseCheckResults performLicenseCheckAdvanced(Component parentFrameOrDialog,
			String baseFeature, List<String> optionFeatures, boolean assumeAuthentication, 
			boolean displayUI, boolean exitOnCheckFailure) {
		
		this.parentFrameOrDialog = parentFrameOrDialog;

		PrivateLicenseCheckResults results = new PrivateLicenseCheckResults();	

		// May show dialogs, retry by recursion, and clear the stored reply when a clock rollback
		// is found.
		LicenseOnlineState licenseOnlineState = getLicenseOnlineState(displayUI);
		results.setLicenseOnlineState(licenseOnlineState);
		
		
		// Read after the online check, because that check may have cleared the credentials.
		boolean hasActivationCredentialsInRegistry = (assumeAuthentication) ? true : hasActivationCredentialsInRegistry();

		if (licenseOnlineState == LicenseOnlineState.VALID_SERVER_UNREACHABLE_OFFLINE_OK) {
			// If we have no Internet and a valid license or trial is still valid then check the state in the registry
			results.setLicenseOnlineState(licenseOnlineState);
			// No authentication is needed offline, so canRunBase depends only on the stored base
			// status.
			results.requiredAuthentication(false);
			LicenseBaseOptionsResults licenseBaseOptionResults = getLicenseBaseOptionsResultsFromRegistry(baseFeature, optionFeatures);
			results.setLicenseBaseOptionsResults(licenseBaseOptionResults);
			
			systemOutOfflineInfo(results, licenseBaseOptionResults);
		} else if (licenseOnlineState == LicenseOnlineState.VALID_SERVER_REACHABLE) {
			// If we can reach the server then we can see if we can authenticate.
			
			// We will need to pass on a bunch of client identifiers to the server..
			determineClientIDs();
			
			// Records whether the login dialog had to run; canRunBase then also requires the
			// sign-in to have succeeded.
			results.requiredAuthentication(!hasActivationCredentialsInRegistry);
			if (!hasActivationCredentialsInRegistry) {		
				// Without UI no login happens, so requiredAuthentication is true while successful
				// authentication stays false.
				if (displayUI) {
					AuthenticateResults authenticateResults = performFirstTimeAuthentication(parentFrameOrDialog, baseFeature, optionFeatures, true);
					results.setSuccessfullAuthentication(authenticateResults.isSuccessfullAuthenticationAndActivation());
					results.setLicenseBaseOptionsResults(authenticateResults.getLicenseBaseOptionsResults());
				}
			} else {
				PrivateLicenseBaseOptionsResults licenseBaseOptionsResults = performFeatureStateCheck(baseFeature, optionFeatures, displayUI);
				// A deactivated license, reported only when UI is allowed, forces a new sign-in
				// whose result replaces the check result.
				if (licenseBaseOptionsResults.isLicenseDeactivated()) {
					AuthenticateResults authenticateResults = performFirstTimeAuthentication(parentFrameOrDialog, baseFeature, optionFeatures, true);
					results.copyAuthenticationResults(authenticateResults);
				} else if (licenseBaseOptionsResults.getErrorDlgButtonOption() == ErrorDlgButtonOption.EXIT ||
						   licenseBaseOptionsResults.getErrorDlgButtonOption() == ErrorDlgButtonOption.CANCEL ) {
					// Occurs then the user quits / exits the application in response to a dialog
					licenseBaseOptionsResults.setBaseValidActivatedLicense(false);					
					// An Exit answer to an error dialog marks the base invalid and clears the
					// stored reply, so the next start asks for sign-in again.
					results.setLicenseBaseOptionsResults(licenseBaseOptionsResults);
					clearLicenseFromRegistry();
				} else {					
					// Covers success, a timeout that fell back to stored data, and errors with no
					// dialog or with a Retry or Switch user answer, all as computed by
					// performFeatureStateCheck.
					results.setLicenseBaseOptionsResults(licenseBaseOptionsResults);
				}
			}
			
			systemOutOnlineInfo(results, results.getLicenseBaseOptionsResults());
		}
			
		// Exit if we cannot run
		if (exitOnCheckFailure && !results.canRunBase()) {
			// Ends the JVM with status 0 even though the check failed.
			System.exit(0);
		}
		
		// If we were able to run the base, save off the current time stamp
		if (results.canRunBase()) {
			// Force-writes the timestamp so all three copies match the current time after a
			// successful run.
			saveCurrentTime(true);
		}
			
		return results;
	}

	private void systemOutPerformLicenseCheckAdvancedInfo(String baseFeature, List<String> optionFeatures,
			boolean assumeAuthentication, boolean displayUI, boolean exitOnCheckFailure) {
		
		if (optionFeatures != null && optionFeatures.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("                           (optionsList):  = [");
			for (String feature : optionFeatures) {
				buffer.append(", " + feature);
			}
			buffer.append("]");
		}
		
	}

	private void systemOutOfflineInfo(PrivateLicenseCheckResults results,
									LicenseBaseOptionsResults licenseBaseOptionResults) {
	}

	private void systemOutOnlineInfo(PrivateLicenseCheckResults results,
									LicenseBaseOptionsResults baseOptions) {
	}

	/**
	 * Builds results from the stored reply without contacting the server. The option map lists
	 * every stored feature other than the base, not the optionFeatures passed in. With nothing
	 * stored, the base is invalid and the map is empty.
	 */
	public LicenseBaseOptionsResults getLicenseBaseOptionsResultsFromRegistry(String baseFeature, List<String> optionFeatures) {
		LicenseBaseOptionsResults licenseBaseOptionsResults = new LicenseBaseOptionsResults();
		CredentialsInfo info = readCredentialsInfoFromRegistry();
		if (info != null && info.getLicensedFeaturesMap() != null) {
			licenseBaseOptionsResults = createLicenseBaseOptionsResults(baseFeature, info.getLicensedFeaturesMap());
		}
		
		return licenseBaseOptionsResults;
	}

	private boolean isValidLicenseCheckState(LicenseCheckState licenseCheckState) {
		boolean length = (licenseCheckState == LicenseCheckState.BASE_VALID_SERVER_REACHABLE ||
				licenseCheckState == LicenseCheckState.VALID_SERVER_UNREACHABLE_OFFLINE_VALID);
		
		return length;
	}
			
	/**
	 * Sends a reactivate request for the base and option features and waits up to 30 seconds for
	 * the reply. Without a reply it judges the stored data as it was. With a reply it reads the
	 * base status from the refreshed store, posting one more request and waiting again if the base
	 * is missing there. DEACTIVATED with dialogs allowed flags a new sign-in; any other error
	 * status marks the base invalid and may show a dialog; otherwise the base is valid.
	 */
	private PrivateLicenseBaseOptionsResults performFeatureStateCheck(String baseFeature, List<String> optionFeatures, boolean allowUserModalDialogs) {
		PrivateLicenseBaseOptionsResults response = new PrivateLicenseBaseOptionsResults();
		AuthenticationAndBaseLicenseState authenticationBaseLicenseState = AuthenticationAndBaseLicenseState.AUTHENTICATION_SUCESS;

		// We need to check all the optional features in order to determine if they are allowed or not.
		List<String> featureNames = addBaseToFeatureList(baseFeature, optionFeatures);

		// The thread posts the request itself. Registering it as a listener before start lets it
		// see the reply event.
		ActivationThread reActivationThread = new ActivationThread(featureNames, LicenseManagerResponseEventType.REACTIVATE);
		addLicenseManagerEventListener(reActivationThread);
		reActivationThread.start();
		// Block for the activation thread to finish or timeout in a reasonable time frame.
		synchronized(reActivationThread) {
			boolean isWaitDone = false;
			while (!isWaitDone) {
				try {
					reActivationThread.wait(LICENSE_SERVER_RESPONSE_TIMEOUT);
					isWaitDone = true;
				} catch(Exception e) {
				}
			}
		}

		// No reply came in time: the thread is released and the store, as it was, decides.
		if (!reActivationThread.isActivationCheckAvailable()) {
			getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_LICENSE_SERVER_TIMEOUT"), LicensingResUtil.getString("IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE")));
			// Ends the thread's 200 ms polling loop; the listener is then removed so later events
			// do not reach it.
			reActivationThread.canTerminate();
			removeLicenseEventResponseListener(reActivationThread);
			// The server did not answer, so fall back to the license state last stored in the registry
			response = createLicenseBaseOptionsResults(baseFeature, readLicensedFeatureMapFromRegistry());
		} else {
			reActivationThread.canTerminate();
			removeLicenseEventResponseListener(reActivationThread);

			// Now that the activation thread is complete, read the base virtual feature state and check the for status.
			LicenseStatus licenseStatus = getLicenseStatus(baseFeature);

			systemOutLicenseStatus(licenseStatus);
			
			// Was the license previously deactivated?
			if (allowUserModalDialogs && licenseStatus == LicenseStatus.DEACTIVATED) {
				response.setLicenseDeactivated(true);
				response.setBaseValidActivatedLicense(false);
			} else if (hasLicenseStatusError(licenseStatus)) {
				response.setBaseValidActivatedLicense(false);
				if (allowUserModalDialogs) {
					// The chosen option is stored for performLicenseCheckAdvanced, which acts on
					// EXIT and CANCEL; RETRY and SWITCH_USER pass through with the base invalid.
					ErrorDlgButtonOption resultOption = showErrorDialogs(licenseStatus);
					if (resultOption == ErrorDlgButtonOption.RETRY) {
						response.setErrorDlgButtonOption(ErrorDlgButtonOption.RETRY);
					} else if (resultOption == ErrorDlgButtonOption.SWITCH_USER) {
						response.setErrorDlgButtonOption(ErrorDlgButtonOption.SWITCH_USER);
					} else if (resultOption == ErrorDlgButtonOption.EXIT) {
						response.setErrorDlgButtonOption(ErrorDlgButtonOption.EXIT);
					}
				}
			} else {
				// Re-reads the store, which the reply handler wrote before notifying; the loop
				// below only traces each entry.
				HashMap<String, LicenseInfo> licenseFeaturesMap = readLicensedFeatureMapFromRegistry();
				// START: TEMP KEEP FOR DEBUGGING PURPOSES
				getLogger().logTrace("------------------------------------------------");
				for (String name : licenseFeaturesMap.keySet()) {
					 LicenseInfo licenseInfo = licenseFeaturesMap.get(name);
					 String featureName = licenseInfo.getFeatureName();
					 boolean isLicensed = licenseInfo.isLicensed();
					 LicenseStatus status  = licenseInfo.getLicenseStatus();
					 getLogger().logTrace(name + " name=" + featureName + " isLicensed=" + isLicensed + " licstatus=" + status);
				}
				// End: TEMP KEEP FOR DEBUGGING PURPOSES
				response = createLicenseBaseOptionsResults(baseFeature, licenseFeaturesMap);
				// The base is set valid because its status already passed hasLicenseStatusError
				// above.
				response.setBaseValidActivatedLicense(true);
			}	
		}
		
		return response;
	}
	
	private void systemOutLicenseStatus(LicenseStatus licenseStatus) {
	}

	/**
	 * Turns a feature map into base and option validity. Example: base x-base with the map
	 * {x-base: ACTIVATED, opt1: NOT_LICENSED, opt2: LICENSED} gives a valid base, opt1 false and
	 * opt2 true. A base missing from the map counts as UNKNOWN and so invalid. The base lookup is
	 * case-sensitive, while the option loop skips the base name ignoring case.
	 */
	private PrivateLicenseBaseOptionsResults createLicenseBaseOptionsResults(String baseFeature,
			HashMap<String, LicenseInfo> licenseFeaturesMap) {
		
		PrivateLicenseBaseOptionsResults response = null;
		
		response = new PrivateLicenseBaseOptionsResults();
		LicenseInfo licenseInfo = getLicenseInfo(baseFeature, licenseFeaturesMap);
		LicenseStatus licenseStatus = (licenseInfo == null) ? LicenseStatus.UNKNOWN : licenseInfo.getLicenseStatus();
		response.setBaseValidActivatedLicense(!hasLicenseStatusError(licenseStatus));
		for (String optionFeature : licenseFeaturesMap.keySet()) {
			if (!optionFeature.equalsIgnoreCase(baseFeature)) {
				boolean isOptionLicensed = false;
				licenseInfo = getLicenseInfo(optionFeature, licenseFeaturesMap);
				licenseStatus = (licenseInfo == null) ? LicenseStatus.UNKNOWN : licenseInfo.getLicenseStatus();
				isOptionLicensed = !hasLicenseStatusError(licenseStatus);
				response.addToOptionFeaturesMap(optionFeature, isOptionLicensed);
			}
		}

		return response;
	}

	/**
	 * UNKNOWN exits without a dialog. Every dialog reached here offers only an Exit button, and a
	 * one-button dialog maps back to EXIT, so the result is EXIT in each case.
	 */
	private ErrorDlgButtonOption showErrorDialogs(LicenseStatus licenseStatus) {
		ErrorDlgButtonOption result = ErrorDlgButtonOption.EXIT;
		switch(licenseStatus) {
		case UNKNOWN:
			result = ErrorDlgButtonOption.EXIT;
			break;
		case NOT_LICENSED:
			result = showNoSubscriptionError();
			break;
		case LICENSE_DELETED:
		case LICENSE_SUSPENDED:
			result = showSubscriptionExpiredError();
			break;
		case DEACTIVATED:
		case ACTIVATED_ON_OTHER_MACHINE:
		case ACTIVATION_ERROR:
			result = showActivationError();
			break;
		case ACTIVATION_DENIED:
			result = showActivationDeniedError();
		default:
			break;
		}	
		
		return result;
	}

	/**
	 * LICENSED and ACTIVATED, and any status not listed here, are not errors; every listed status
	 * is.
	 */
	private boolean hasLicenseStatusError(LicenseStatus licenseStatus) {
		boolean error = false;

		switch (licenseStatus) {
		case UNKNOWN:
		case NOT_LICENSED:
		case LICENSE_DELETED:
		case LICENSE_SUSPENDED:
		case DEACTIVATED:
		case ACTIVATED_ON_OTHER_MACHINE:
		case ACTIVATION_ERROR:
		case ACTIVATION_DENIED:
			error = true;
			break;
		default:
			break;
		}

		return error;
	}
	
	/**
	 * Shows the modal sign-in dialog, which blocks until it is closed. On sign-in, the identity
	 * and IUI are stored, and the result counts as successful only if the dialog reports the base
	 * licensed. An error status shows a dialog: a RETRY or SWITCH_USER answer restarts sign-in by
	 * recursion, while EXIT clears the stored reply. A cancelled sign-in returns the default
	 * unsuccessful result with empty options.
	 */
	private AuthenticateResults performFirstTimeAuthentication(Component parentFrameOrDialog, String baseFeature, List<String> optionFeatures, boolean resetLoginDialog) {
		AuthenticateResults response = new AuthenticateResults();
		
		getLogger().logTrace(LicensingResUtil.getString("IDS_TRACE_START_USER_AUTHENTICATION"));

		// Clears the previous dialog's cache so old sign-in state does not carry over.
		if (resetLoginDialog && loginDialog != null) {
			// There has been a previous attempt of a login but it is no longer valid so we are going to get rid of it.
			loginDialog.clearCache();
		}

		List<String> featureNames = addBaseToFeatureList(baseFeature, optionFeatures);
		// The new dialog shares this manager's browser and is registered as a listener so it
		// receives the server's replies.
		loginDialog = createLoginDialog(parentFrameOrDialog, featureNames);
		loginDialog.setVisible(true);
		boolean success = loginDialog.isAuthenticated();	
		if (success) {
			// Stored in the credentials node, so clearLicenseFromRegistry removes them along with
			// the reply.
			productRootPrefs.node(USER_CREDENTIALS).put(USER_IDENTITY, loginDialog.getIBMId());
			productRootPrefs.node(USER_CREDENTIALS).put(USER_IUI, loginDialog.getIUI());
			
			if (loginDialog.isFeatureLicensed(baseFeature)) {
				response.setSuccessfullAuthenticationAndActivations(true);
				response.setBaseValidLicense(true);
			} else {
				LicenseStatus licenseStatus = loginDialog.getLicenseStatus(baseFeature);
				boolean hasErrorStatus = hasLicenseStatusError(licenseStatus);
				systemOutLicenseStatus(licenseStatus);
				if (hasErrorStatus) {
					ErrorDlgButtonOption resultOption = showErrorDialogs(licenseStatus);
					if (resultOption == ErrorDlgButtonOption.RETRY) {
						// featureNames already holds the base at the front, so the recursive call
						// does not add it again.
						response = performFirstTimeAuthentication(parentFrameOrDialog, baseFeature, featureNames, true);
					} else if (resultOption == ErrorDlgButtonOption.SWITCH_USER) {
						response = performFirstTimeAuthentication(parentFrameOrDialog, baseFeature, featureNames, true);
					} else {
						// EXIT
						clearLicenseFromRegistry();
					}
				} 
			}
			
			// Options are judged from the dialog's status for each name; after a recursive retry
			// they are added to the retried result.
			for (String optionFeature : featureNames) {
				if (!optionFeature.equalsIgnoreCase(baseFeature)) {
					LicenseStatus licenseStatus = loginDialog.getLicenseStatus(optionFeature);
					boolean hasErrorStatus = hasLicenseStatusError(licenseStatus);
					response.addToOptionFeaturesMap(optionFeature, !hasErrorStatus);
				}
			}
		}

		return response;
	}
	
	/**
	 * Puts the base first, changing the caller's list. Examples: null gives [base]; [a, b] becomes
	 * [base, a, b]; a list already starting with the base, in any letter case, is unchanged; a
	 * base found elsewhere in the list gets a second copy at the front. An unmodifiable list
	 * throws on add.
	 */
	private List<String> addBaseToFeatureList(String baseFeature, List<String> optionFeatures) {
		if (optionFeatures == null) {
			optionFeatures = new ArrayList<String>();
		}

		if (optionFeatures.size() == 0 || (optionFeatures.size() > 0 && !optionFeatures.get(0).equalsIgnoreCase(baseFeature))) {
			optionFeatures.add(0, baseFeature);
		}

		return optionFeatures;
	}
	

	/**
	 * The dialog's owner depends on the component type; any component that is neither a Frame nor
	 * a Dialog, including null, gives an ownerless dialog.
	 */
	private IBMIdLoginDialog createLoginDialog(Component parentDialogOrFrame,  List<String> requestFeatures) {
		IBMIdLoginDialog loginDialog;
		
		String title = LicensingResUtil.getString("IDS_SIGN_IN_DIALOG_TITLE");
		
		if(parentDialogOrFrame instanceof Frame)
			loginDialog = new IBMIdLoginDialog((Frame)parentDialogOrFrame, title, browser, requestFeatures);
		else if(parentDialogOrFrame instanceof Dialog)
			loginDialog = new IBMIdLoginDialog((Dialog)parentDialogOrFrame, title, browser, requestFeatures);
		else
			loginDialog = new IBMIdLoginDialog((Frame)null, title, browser, requestFeatures);

		addLicenseManagerEventListener(loginDialog);

		return loginDialog;
	}
	
	/**
	 * Formats bytes as two-digit uppercase hex joined by dashes: {0x0A, 0xFF} becomes 0A-FF. A
	 * null array throws NullPointerException, which determineClientIDs catches.
	 */
	private String addressToString(byte[] bytes) throws NullPointerException {
	   StringBuilder sb = new StringBuilder();
	   for (int count = 0; count < bytes.length; count++) {
	         sb.append(String.format("%02X%s", bytes[count], (count < bytes.length - 1) ? "-" : ""));    
	   }
	   return sb.toString();
	}
	
	/**
	 * Collects host, OS and machine identifiers and builds the static machineObject sent with
	 * activation requests. Host name lookup failures fall back to unknown. Network-interface
	 * failures are recorded as ERR: texts in clientID instead of stopping the method.
	 */
	private void determineClientIDs() 
	{
		if (clientId_machineID.length() == 0)
		{
			/** computer friendly name **/
			clientId_hostName = ""; //NO_I18N
			try { 
				InetAddress ip = null; 
				ip = InetAddress.getLocalHost();
				clientId_hostName = ip.getCanonicalHostName();   
				clientId_computerHostName = ip.getHostName(); 
			} catch(UnknownHostException  ex) 
			{	
				clientId_hostName = "unknown";
			}
			// The computer name is the host name up to its first dot: alpha.beta.gamma gives
			// alpha. A name without a dot, or one starting with a dot, is kept whole.
			clientId_computerName = clientId_hostName;
			int ix = clientId_hostName.indexOf("."); //NO_I18N
			if (ix > 0)
			{
				clientId_computerName = clientId_hostName.substring(0, ix);
			}

			/** One more layer of try catches to figure out if names are bogus still **/
			int num = 0;
			try 
			{
				// If the canonical name was a dotted numeric address, its first part parses as a
				// number. One starting with 10 gives 10, which lies in 1..255, so the plain host
				// name is used instead. A name that is not a number throws here and is ignored.
				num = Integer.parseInt(clientId_computerName);
				if (num <= 255 && num > 0)
				{
					//Looks like we got a bogus name for this network try the computer name
					clientId_hostName = clientId_computerHostName;
					int ix2 = clientId_computerHostName.indexOf("."); //NO_I18N
					if (ix2 > 0)
					{
						clientId_computerName = clientId_computerHostName.substring(0, ix2);
					}
				}
			} catch (Exception ex) 
			{
			}

			// The OSType value followed by 64 or 32.
			clientId_os = OSInfo.getOSType() + ((OSInfo.is64Bit() == true) ? "64" : "32"); //NO_I18N
			clientId_osName = System.getProperty("os.name"); //NO_I18N

			// On Mac this runs ioreg; the same lookup runs again below for the native ID.
			clientId_machineID = getMachineID();

			getLogger().logTrace("computerName: " + clientId_computerName);
			getLogger().logTrace("hostName: " + clientId_hostName);
			getLogger().logTrace("os: " + clientId_os);
			getLogger().logTrace("osName: " + clientId_osName);
			getLogger().logTrace("machineID: " + clientId_machineID);

			/** MAC ID **/
			try {
				InetAddress localhost = InetAddress.getLocalHost();
				String ids  = "Host:" + localhost.getHostName(); //NO_I18N
				ids+= " OS:" + OSInfo.getOSType() + ((OSInfo.is64Bit() == true) ? "64" : "32"); //NO_I18N
				ids+= " OS2:\"" +  System.getProperty("os") + "\""; //NO_I18N
				ids+= " OSName:\"" + System.getProperty("os.name") + "\""; //NO_I18N
				// Recorded before the interface lookup so it survives a later failure.
				clientID[ClientIDEnum.HostId.ordinal()] = ids;
				NetworkInterface ni = NetworkInterface.getByInetAddress(localhost);
				// getHardwareAddress may return null, for example for a loopback interface, and a
				// null interface also throws; both end in the NullPointerException catch.
				byte[] hardwareAddress = ni.getHardwareAddress();
				clientID[ClientIDEnum.MacID.ordinal()] = ni.getName() + ":" + addressToString(hardwareAddress);
			}
			catch (java.net.UnknownHostException e) {e.printStackTrace(); clientID[ClientIDEnum.HostId.ordinal()] = "ERR:HostException"; clientID[ClientIDEnum.MacID.ordinal()] = "ERR:HostException";} //NO_I18N 
			catch (java.net.SocketException e) { e.printStackTrace(); clientID[ClientIDEnum.MacID.ordinal()] = "ERR:SocketException"; } //NO_I18N 
			catch (java.lang.NullPointerException e) { e.printStackTrace(); clientID[ClientIDEnum.MacID.ordinal()] = "ERR:NullPointerException"; }  //NO_I18N 

			/** Native ID **/
			String id = "";
			id = getMachineID();				
			if (id == "")
			{
				id = "None";
			}
			// None marks an empty native ID in the array sent to the server.
			clientID[ClientIDEnum.NativeID.ordinal()] = id;

			for (ClientIDEnum e : ClientIDEnum.values())
			{
				getLogger().logTrace(e.name() + ": " + clientID[e.ordinal()]);
			} 

			// Rebuilt on each run and stored statically, so it is shared by all instances.
			machineObject = new JSONObject();
			machineObject.put(LIC_COMPUTERNAME, clientId_computerName);
			machineObject.put(LIC_HOSTNAME, clientId_hostName);
			machineObject.put(LIC_OS, clientId_os);
			machineObject.put(LIC_OSNAME, clientId_osName);
			machineObject.put(LIC_MACHINEID, clientId_machineID);
		}

	}

	/**
	 * Runs ioreg -l and reads its output byte by byte, dropping every | and space, then loads the
	 * text as properties. A line such as "IOPlatformUUID" = "ABC" becomes the key "IOPlatformUUID"
	 * with the value "ABC", and substring strips the quotes. The result is SN: with the serial,
	 * then UUID: with the UUID. A missing key throws NullPointerException, which the IOException
	 * catch does not handle.
	 */
	private static String getMacSerialNumbers() {
		Process p;
		InputStream is;
		String temp = "";
		try {	
			p = Runtime.getRuntime().exec("ioreg -l"); //NO_I18N
			is = p.getInputStream();
			StringBuilder tv = new StringBuilder();

			String serialNo = "";

			int tword = 0;
			while ((tword = is.read()) != -1) {
				if (((char) tword != '|') && ((char) tword != ' '))
					tv.append((char) tword);
			}

			InputStream ii = new ByteArrayInputStream(tv.toString().getBytes());
			Properties p1 = new Properties();
			p1.load(ii);
			temp="";
			temp = p1.get("\"IOPlatformSerialNumber\"").toString();// Returns the value; //NO_I18N
			getLogger().logTrace("From ioreg, IOPlatformSerialNumber=" + temp);
			temp = temp.substring(1, temp.length() -1 );
			temp = "SN:" + temp; //NO_I18N
		    
			serialNo = p1.get("\"IOPlatformUUID\"").toString();// Returns the value; //NO_I18N
			getLogger().logTrace("From ioreg, IOPlatformUUID=" + serialNo);
			serialNo = serialNo.substring(1, serialNo.length() -1 );
			temp += " UUID:" + serialNo; //NO_I18N
		} catch (IOException e) {
			getLogger().logError("Error getting mac platform serial numbers");
		    temp = "";
		}
		
		return temp;
	}
	
	/**
	 * Reads MachineGuid under SOFTWARE\Microsoft\Cryptography through private static methods of
	 * the Preferences implementation class, found by reflection. When these methods are missing or
	 * the open call reports a non-zero status, an exception ends in the catch and the result is an
	 * empty string. Success returns GUID: followed by the value.
	 */
	private static String getWinSerialNumbers() {
		String id = "";
		try
		{
			// Read the machine GUID from the Windows registry through the private Preferences methods.
			Class prefsClass = Preferences.userRoot().getClass();
			Method ok2 = prefsClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { int.class, byte[].class, int.class }); //NO_I18N
			ok2.setAccessible(true);

			Method ck2 = prefsClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { int.class });
			ck2.setAccessible(true);

			Method qv2 = prefsClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class, byte[].class }); //NO_I18N
			qv2.setAccessible(true);

			int[] handles = (int[]) ok2.invoke(null,  new Object[] { new Integer(HKEY_LOCAL_MACHINE), stringToByteArray("SOFTWARE" + '\\' +  "Microsoft" + '\\' + "Cryptography"), new Integer(KEY_READ) }); //NO_I18N
			// handles[ERROR_CODE] holds the open status; any non-success value throws into the
			// catch below.
			if (handles[ERROR_CODE] != ERROR_SUCCESS)
			{
				if (handles[ERROR_CODE] == ERROR_FILE_NOT_FOUND)
				{
					getLogger().logError("ERROR Not Found error opening key " + "SOFTWARE\\Microsoft\\Cryptography");
					throw new BackingStoreException("Not Found error opening key " + "SOFTWARE\\Microsoft\\Cryptography"); //NO_I18N
				}
				else
				{
					getLogger().logError("Error " + handles[ERROR_CODE] + " opening key " + "SOFTWARE\\Microsoft\\Cryptography"); //NO_I18N
				}
				throw new BackingStoreException("Error " + handles[ERROR_CODE] + " opening key " + "SOFTWARE\\Microsoft\\Cryptography");
			}

			// The query returns the value as bytes ending in a zero terminator, which
			// byteArrayToString drops.
			byte[] pref = (byte[])qv2.invoke(null, new Object[] { new Integer(handles[NATIVE_HANDLE]), stringToByteArray("MachineGuid") }); //NO_I18N

			// The key is closed before the value is converted.
			ck2.invoke(null, new Object[] { new Integer(handles[NATIVE_HANDLE])});
			if (pref != null)
			{
				id = "GUID:" + byteArrayToString(pref);
			}
		} catch (Exception e)
		{
			getLogger().logError("ERROR getting machine guid");
			id = "";
		}
		return id;
	}

	/**
	 * Builds the zero-terminated byte form the registry methods take: MachineGuid, 11 characters,
	 * becomes 12 bytes with a final 0. Each char is cut to its low 8 bits.
	 */
	private static byte[] stringToByteArray(String s)
	{
		byte ret[] = new byte[s.length() + 1];
		for (int i = 0; i < s.length(); i++)
		{
			ret[i] = (byte) s.charAt(i);
		}
		ret[s.length()] = (byte) 0;
		return ret;
	}

	/**
	 * Drops the final byte as the terminator: a 12-byte value yields 11 characters, and an empty
	 * array yields an empty string.
	 */
	private static String byteArrayToString(byte b[])
	{
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < b.length - 1; i++)
		{
			ret.append((char) b[i]);
		}

		return ret.toString();
	}

	/**
	 * Empty on any platform other than Windows and Mac.
	 */
	private String getMachineID()
	{
		String id = "";
		OSInfo.OSType os = OSInfo.getOSType();
		if (os == OSInfo.OSType.WIN)
		{
			id = getWinSerialNumbers();
		}
		else if (os == OSInfo.OSType.MAC)
		{
			id = getMacSerialNumbers();
		}

		return id;
	}

	/**
	 * Sends a license request of the given type for the given features to the license server.
	 * 
	 * @param features
	 * @param requestType
	 * @return the transaction ID that can be compared to the transaction ID in the response event that informs an interested party
	 * 		   that a (re)activiation is completed... 
	 */
	private String checkLicenseStatus(List<String> features, LicenseManagerEvent.LicenseManagerResponseEventType requestType) {
		JSONObject apiRequestPostData = new JSONObject();
		apiRequestPostData.put(LIC_API_VERSION_ID, LIC_API_VERSION);
		getLogger().logTrace("checkLicenseStatus POST to requestType=" + requestType);
		String responseType = "";
		String url = "";
		boolean stripMachineInformation = false;
		String statusMsgId ="";
		switch (requestType) {
		case ACTIVATE:
			responseType = LIC_RESPONSETYPE_ACTIVATE;
			url = licenseServerURL;
			break;   
		case REACTIVATE:
			responseType = LIC_RESPONSETYPE_REACTIVATE;
			url = licenseServerUnauthURL;
			break;
		case DEACTIVATE:
			responseType = LIC_RESPONSETYPE_DEACTIVATE;
			url = licenseServerUnauthURL;
			break;
		case CHECK_USER_LICENSE:
		default:
			responseType = LIC_RESPONSETYPE_CHECKLICENSE;
			url = licenseServerUnauthURL;
			stripMachineInformation = true;
		}

		apiRequestPostData.put(LIC_REQUEST_TYPE, responseType);
		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_SENDING_JSON"), responseType));

		if (!stripMachineInformation) {
			// License check requests do not send machine information.
			apiRequestPostData.put(LIC_MACHINEINFO, machineObject);
		}

		CredentialsInfo info = readCredentialsInfoFromRegistry();
		// features must not be null; its names are copied into the JSON array in order.
		JSONArray featuresArray = new JSONArray(features.size());
		featuresArray.addAll(features);
		
		apiRequestPostData.put(LIC_FEATURES, featuresArray);
		if (info != null) {
			apiRequestPostData.put(LIC_IBM_LOGIN_ID, info.getLoginID());
			apiRequestPostData.put(LIC_IBM_UNIQUE_ID, info.getUniqueID());
		}
		// The ID is returned so the worker thread can match the reply event.
		String transactionID = LicenseManager.generateTransactionID();
		apiRequestPostData.put(LIC_TRANSACTION_ID, transactionID);

		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_SENDING_JSON"), apiRequestPostData.toString()));
		LoadURLParams params = new LoadURLParams(url, apiRequestPostData.toString(), MIMETYPE_JSON);
		browser.loadURL(params);

		return transactionID;
	}
	
	
	/**
	 * Check to see if this application is licensed correctly then you may allow the user to use this product.
	 * 
	 * @return
	 */
	private boolean isLicensed() {
		boolean isFeatureLicensed = true;

		// Check to see if the credentials are valid
		HashMap<String, LicenseInfo> licensedFeatureMap = readLicensedFeatureMapFromRegistry();

		if (licensedFeatureMap.isEmpty()) {
			return false;
		}
		
		for (String featureName : licensedFeatureMap.keySet()) {
			LicenseInfo licenseInfo = getLicenseInfo(featureName, licensedFeatureMap);
			isFeatureLicensed &= (licenseInfo.getLicenseStatus() == LicenseStatus.ACTIVATED || licenseInfo.getLicenseStatus() == LicenseStatus.LICENSED);
		}
		
		return isFeatureLicensed;
	}
	
	/**
	 * Reads the stored status for one feature. A null or empty name gives NOT_LICENSED. A feature
	 * missing from the store triggers a reactivate request, a wait of up to 30 seconds and a fresh
	 * read, and UNKNOWN if the feature is still missing.
	 */
	public LicenseStatus getLicenseStatus(String featureName) {
		if (featureName == null || featureName.length() == 0) {
			return LicenseStatus.NOT_LICENSED;
		}

		HashMap<String, LicenseInfo> licensedFeatureMap = readLicensedFeatureMapFromRegistry();
		LicenseInfo licenseInfo = getLicenseInfo(featureName, licensedFeatureMap);
		if (licenseInfo == null) {
			getLogger().logTrace(LicensingResUtil.getString("IDS_TRACE_START_GET_LICENSE_STATUS"));
			ActivationThread reActivationThread = new ActivationThread(featureName, LicenseManagerResponseEventType.REACTIVATE);
			addLicenseManagerEventListener(reActivationThread);
			reActivationThread.start();
			// Block for the activation thread to finish or timeout in a reasonable time frame.
			synchronized(reActivationThread) {
				boolean isWaitDone = false;
				while (!isWaitDone) {
					try {
						reActivationThread.wait(LICENSE_SERVER_RESPONSE_TIMEOUT);
						isWaitDone = true;
					} catch(Exception e) {
					}
				}
			}

			if (!reActivationThread.isActivationCheckAvailable()) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_LICENSE_SERVER_TIMEOUT"), LicensingResUtil.getString("IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE")));
			}
			reActivationThread.canTerminate();
			removeLicenseEventResponseListener(reActivationThread);

			// Re-read the registry since the response may have refreshed the license information
			licenseInfo = getLicenseInfo(featureName);
			if (licenseInfo == null) {
				return LicenseStatus.UNKNOWN;
			}
		} 

		return licenseInfo.getLicenseStatus();
	}
	
	/**
	 * Sends a deactivate request for the stored base features only, meaning names ending in -base:
	 * a store holding a-base and a-opt sends [a-base]. Returns false when nothing is stored or
	 * there are no base names; otherwise the result depends on whether the thread reports a reply
	 * within its wait.
	 */
	public boolean deactivateFeatures() {
		HashMap<String, LicenseInfo> licensedFeatureMap = readLicensedFeatureMapFromRegistry();
		if (licensedFeatureMap == null || licensedFeatureMap.size() == 0) {
			// No license map exists so deactivate is pointless.
			return false;
		}

		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_START_SEND_ACTIVATION_REQUEST"), LIC_RESPONSETYPE_DEACTIVATE));

		// Build a list of all the base features.
		List<String> baseFeatureNameList = new ArrayList<String>();

		for (String featureName : (Set<String>) licensedFeatureMap.keySet()) {
			// Build the base feature name list.
			if (featureName.endsWith("-base")) {
				baseFeatureNameList.add(featureName);
			}
		}
		
		if (baseFeatureNameList.size() == 0) {
			return false;
		}
		
		ActivationThread reActivationThread = new ActivationThread(baseFeatureNameList, LicenseManagerResponseEventType.DEACTIVATE);
		boolean result = true;
		addLicenseManagerEventListener(reActivationThread);
		reActivationThread.start();
		// Block for the activation thread to finish or timeout in a reasonable time frame.
		synchronized(reActivationThread) {
			boolean isWaitDone = false;
			while (!isWaitDone) {
				try {
					// Waits a thirtieth of the usual timeout: 30000 / 30 = 1000 ms.
					reActivationThread.wait(LICENSE_SERVER_RESPONSE_TIMEOUT / 30);
					isWaitDone = true;
				} catch(Exception e) {
				}
			}
		}

		if (!reActivationThread.isActivationCheckAvailable()) {
			getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_ERROR_LICENSE_SERVER_TIMEOUT"), LicensingResUtil.getString("IDS_LICENSE_SERVER_ACTION_DEACTIVATE")));
			result = false;
		} 
		reActivationThread.canTerminate();
		removeLicenseEventResponseListener(reActivationThread);

		return result;
	}

	/**
	 * Same refresh pattern as getLicenseStatus; returns null when the feature is still absent
	 * after the reply or the timeout.
	 */
	public Date getExpiryDate (String featureName) {
		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_START_GET_LICENSE_STATUS"), featureName));
		HashMap<String, LicenseInfo> licensedFeatureMap = readLicensedFeatureMapFromRegistry();
		LicenseInfo licenseInfo = getLicenseInfo(featureName, licensedFeatureMap);
		if (licenseInfo == null) {
			ActivationThread reActivationThread = new ActivationThread(featureName, LicenseManagerResponseEventType.REACTIVATE);
			addLicenseManagerEventListener(reActivationThread);
			reActivationThread.start();

			// Block for the activation thread to finish.
			synchronized(reActivationThread) {
				boolean isWaitDone = false;
				while (!isWaitDone) {
					try {
						reActivationThread.wait(LICENSE_SERVER_RESPONSE_TIMEOUT);
						isWaitDone = true;
					} catch(Exception e) {
					}
				}
			}

			if (!reActivationThread.isActivationCheckAvailable()) {
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_LICENSE_SERVER_TIMEOUT"), LicensingResUtil.getString("IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE")));
			}

			reActivationThread.canTerminate();
			removeLicenseEventResponseListener(reActivationThread);

			// Re-read the registry since the response may have refreshed the license information
			licenseInfo = getLicenseInfo(featureName);
			if (licenseInfo == null) {
				return null;
			}
		} 

		return licenseInfo.getExpiryDate();
	}
	
	private LicenseInfo getLicenseInfo(String featureName) {
		return getLicenseInfo(featureName, null);
	}

	/**
	 * A null map means the store is read. readLicensedFeatureMapFromRegistry returns an empty map
	 * rather than null, so the result is null only for an unknown feature.
	 */
	private LicenseInfo getLicenseInfo(String featureName, HashMap<String, LicenseInfo> licensedFeatureMap) {
		LicenseInfo licenseInfo = null;

		if (licensedFeatureMap == null) {
			licensedFeatureMap = readLicensedFeatureMapFromRegistry();
		}

		if (licensedFeatureMap != null) {
			licenseInfo = licensedFeatureMap.get(featureName);
		}

		return licenseInfo;
	}
	
	/**
	 * Posts an update check and waits up to 30 seconds. Returns null when no reply arrived, after
	 * an optional message; otherwise returns the reply's info.
	 */
	public ProductUpdateInfo getProductUpdateInfo(String partNumber, PlatformType operatingSystem, String currentVersion, boolean notifyNoUpdate) {
		getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_START_GET_LICENSE_STATUS"), partNumber, currentVersion));
		ProductUpdateInfo updateInfo = null;
		
		String language = Locale.getDefault().getLanguage();
		// Only for Chinese is the country appended: a zh-TW default locale sends zh_TW, while
		// other languages send only the language code, such as de.
		if (language.compareToIgnoreCase("zh") == 0 ) {
			language = language + "_" + Locale.getDefault().getCountry();
		}
		
		// The thread carries the request data; registering it first lets it receive the reply
		// event.
		CheckProductUpdateThread checkProductUpdateThread = new CheckProductUpdateThread(partNumber, operatingSystem, language, currentVersion);
		addLicenseManagerEventListener(checkProductUpdateThread);
		
		checkProductUpdateThread.start();

		// Block for the update thread to finish.
		synchronized(checkProductUpdateThread) {
			boolean isWaitDone = false;
			while (!isWaitDone) {
				try {
					checkProductUpdateThread.wait(LICENSE_SERVER_RESPONSE_TIMEOUT);
					isWaitDone = true;
				} catch(Exception e) {
				}
			}
		}
		
		// The check has come back with no response.
		if (!checkProductUpdateThread.isUpdateAvailable()) {
			if (notifyNoUpdate) {
				JOptionPane.showMessageDialog(null, String.format(LicensingResUtil.getString("IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED"), productName) + '\n',
						  LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LicensingResUtil.getImageResource("warning.png")));
			}
			getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_LICENSE_SERVER_TIMEOUT"), LicensingResUtil.getString("IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE")));
		} else {
			updateInfo = checkProductUpdateThread.getUpdateInfo();
        }
		// Ends the thread's polling loop whether or not a reply arrived.
		checkProductUpdateThread.canTerminate();
		
		return updateInfo;
	}
	
	public void manageProductUpdate(String partNumber, PlatformType operatingSystem, String currentVersion, boolean includeOptionalUpdates, boolean notifyNoUpdate, boolean fullInstallation) {
		// No parent component, so the dialogs are centered on the screen.
		manageProductUpdate(null, partNumber, operatingSystem,  currentVersion, includeOptionalUpdates, notifyNoUpdate,  fullInstallation);
	}
	
	/**
	 * Fetches update info and, for a mandatory update (or an optional one when
	 * includeOptionalUpdates is set), shows a modal dialog offering to download now or later. The
	 * parent must be a Window or null, because it is cast to Window for the dialog owner.
	 */
	public void manageProductUpdate(Component parentDialogOrFrame, String partNumber, PlatformType operatingSystem, String currentVersion, boolean includeOptionalUpdates, boolean notifyNoUpdate, boolean fullInstallation) {
		ProductUpdateInfo updateInfo = getProductUpdateInfo(partNumber, operatingSystem, currentVersion, notifyNoUpdate);

		if (updateInfo != null) {
			// Check for alternative download URL
			if (alternativeDownloadURL != null) {
				// The alternative URL replaces the full build URL for a full installation and the
				// patch URL otherwise.
				if (fullInstallation) {
					updateInfo.setFullBuildURL(alternativeDownloadURL);
				} else {
					updateInfo.setPatchBuildURL(alternativeDownloadURL);
				}
			}
			
			if (updateInfo.getUpdateStatus() == UpdateStatus.MANDATORY ||
				(includeOptionalUpdates && updateInfo.getUpdateStatus() == UpdateStatus.OPTIONAL)) {


				final JDialog notifyDlg = new JDialog((Window) parentDialogOrFrame, LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"));

				JButton downloadButton = new JButton(LicensingResUtil.getString("IDS_DOWNLOAD_DIALOG_OPTION"));
				downloadButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_DOWNLOAD_DIALOG_OPTION_KEY").intValue());
				JButton skipButton = new JButton(LicensingResUtil.getString("IDS_NOT_NOW_DIALOG_OPTION"));
				skipButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_NOT_NOW_DIALOG_OPTION_KEY").intValue());
				Object[] buttonsArray = new Object[] {
						downloadButton,
						skipButton
				};

				/** JOptionPane **/
				final ProductUpdatePanel panel = new ProductUpdatePanel(updateInfo, ProductUpdatePanel.PanelType.NOTIFY);
				// A JOptionPane serves as the dialog's content so the panel and the two custom
				// buttons share its layout; the buttons close the dialog themselves.
				final JOptionPane dlg = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, buttonsArray, buttonsArray[0]);

				downloadButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The download folder must exist and accept a new file. A probe file is
						// created and deleted, and a failure keeps the dialog open after a
						// message.
						final File downloadLocationFile = panel.getDownloadLocation();

						/** Check that we can get the file **/
						if (!downloadLocationFile.exists())
						{
							JOptionPane.showMessageDialog(parentDialogOrFrame, LicensingResUtil.getString("IDS_ERROR_DOWNLOAD_LOCATION_INVALID") + '\n',
									LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LicensingResUtil.getImageResource("warning.png")));
							return;
						}
						// A random name keeps the probe from overwriting an existing file.
						File dummyFile =  new File(downloadLocationFile.getAbsolutePath(), "sample" + Math.random());
						try {
							dummyFile.createNewFile();
							dummyFile.delete();
						} catch (IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(parentDialogOrFrame, LicensingResUtil.getString("IDS_ERROR_DOWNLOAD_LOCATION_INVALID") + '\n',
									LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LicensingResUtil.getImageResource("warning.png")));
							return;
						}

						// The dialog closes before the download starts on its own thread, which
						// releases the modal dialog's event loop.
						notifyDlg.dispose();
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								performDownload(parentDialogOrFrame, updateInfo, downloadLocationFile, fullInstallation);				
							}

						});
						t.start();
					}
				});

				skipButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						notifyDlg.dispose();
					}
				});
				notifyDlg.setComponentOrientation(dlg.getComponentOrientation());
				notifyDlg.setContentPane(dlg);

				notifyDlg.setLocationRelativeTo(parentDialogOrFrame);
				notifyDlg.setModal(true);
				notifyDlg.setResizable(false);
				notifyDlg.pack();
				panel.registerDialog(notifyDlg);
				notifyDlg.setVisible(true);
			} else {
				// Shows the up-to-date note only when asked and when the status is UPTODATE.
				if (notifyNoUpdate && updateInfo.getUpdateStatus() == UpdateStatus.UPTODATE) {
					JOptionPane.showMessageDialog(parentDialogOrFrame,  String.format(LicensingResUtil.getString("IDS_LABEL_APPLICATION_UP_TO_DATE"), productName),
												  LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Loops until a download completes, the manager reports a failure without an exception, or the
	 * user declines a retry. A completed download shows a non-modal dialog whose Install button
	 * passes the file and the patch flag to the installation handler.
	 */
	private void performDownload(final Component parentDialogOrFrame, final ProductUpdateInfo updateInfo,
				final File downloadLocationFile, final boolean fullInstallation) {

		// One manager serves all retries, so each attempt reuses the same target and options.
		final DownloadManager downloadManager = new DownloadManager(parentDialogOrFrame, browser, updateInfo, downloadLocationFile, fullInstallation);
		boolean retry = true;
		while (retry) {
			try {
				if (downloadManager.doDownload()) {
					retry = false;
					final JDialog installDlg = new JDialog((Window) parentDialogOrFrame, LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"));
					final JButton installButton = new JButton(LicensingResUtil.getString("IDS_INSTALL_DIALOG_OPTION"));
					installButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_INSTALL_DIALOG_OPTION_KEY").intValue());
					JButton cancelButton = new JButton(LicensingResUtil.getString("IDS_NOT_NOW_DIALOG_OPTION"));
					cancelButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_NOT_NOW_DIALOG_OPTION_KEY").intValue());
					installButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (installationHandler == null) {
								getLogger().logError(LicensingResUtil.getString("IDS_ERROR_NO_INSTALLER_HANDLER"));
								JOptionPane.showMessageDialog(parentDialogOrFrame, LicensingResUtil.getString("IDS_ERROR_NO_INSTALLER_HANDLER"),
										  LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
							} else {
								installationHandler.performInstallation(downloadManager.getDownloadDestinationFile(),downloadManager.isPatchInstaller);
							}
						}
						
					});
					cancelButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							installDlg.dispose();
						}

					});
					final ProductUpdatePanel panel = new ProductUpdatePanel(updateInfo, ProductUpdatePanel.PanelType.INSTALL);
					Object[] finishedButtonsArray = new Object[] {
							installButton,
							cancelButton
					};
					final JOptionPane dlg = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, finishedButtonsArray, finishedButtonsArray[0]);
					installDlg.setComponentOrientation(dlg.getComponentOrientation());
					installDlg.setContentPane(dlg);
					installDlg.setLocationRelativeTo(parentDialogOrFrame);
					// Non-modal, so the method returns while the dialog stays open.
					installDlg.setModal(false);
					installDlg.setResizable(false);
					installDlg.pack();
					panel.registerDialog(installDlg);
					installDlg.setVisible(true);
				} else {
					retry = false;
				}
			} catch (DownloadManager.DownloadException e) {
				// The logged URL is the one used for this kind of installation.
				String downloadURL = (fullInstallation) ? updateInfo.getFullBuildURL() : updateInfo.getPatchBuildURL();
				getLogger().logError(String.format(LicensingResUtil.getString("IDS_ERROR_DOWNLOAD_NOT_STARTED"), downloadURL));
				
				Object [] options = new Object[] 
						{
							LicensingResUtil.getString("IDS_RETRY_DIALOG_OPTION"),
							LicensingResUtil.getString("IDS_CANCEL_DIALOG_OPTION")
						};
				int result = JOptionPane.showOptionDialog(parentDialogOrFrame, LicensingResUtil.getString("IDS_LABEL_CONFIRM_RETRY_DOWNLOAD"), LicensingResUtil.getString("IDS_COMMUNICATION_ERROR_DIALOG_TITLE"),
						  JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
				// YES_OPTION is 0, the index of the first option, Retry. Choosing Cancel (1) or
				// closing the dialog (-1) stops the loop.
				retry = (result == JOptionPane.YES_OPTION);
			}

		}
	}
	
	/**
	 * Return a random 64bit ID for the transaction...
	 * 
	 * @return
	 */
	public static String generateTransactionID()
	{
		// Lazily seeded with nanoTime. The ID is the decimal form of a signed long, so it may
		// start with a minus sign.
		if ( rGenerator == null )
			rGenerator = new Random(System.nanoTime());

		return Long.valueOf(rGenerator.nextLong()).toString();
	}
	
	///////////////////////////////////////////////////////////////////
	private ErrorDlgButtonOption showSubscriptionExpiredError() {
		// The text goes through two formatters: MessageFormat fills {0} with the product name,
		// then String.format fills any %-style slots with the extra argument. Text without such
		// slots passes through unchanged.
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_SUBSCRIPTION_PAID_EXPIRED"), new Object[] {this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE"), String.format(message, productName), new ErrorDlgButtonOption[] {ErrorDlgButtonOption.EXIT});
		
		return option;
	}
	
	private ErrorDlgButtonOption showActivationError() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_SUBSCRIPTION_ACTIVATION_ERROR"), new Object[] {this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE"), String.format(message, productName), new ErrorDlgButtonOption[] {ErrorDlgButtonOption.EXIT});
		
		return option;
	}
	
	private ErrorDlgButtonOption showActivationDeniedError() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_SUBSCRIPTION_ACTIVATION_DENIED"), new Object[] {this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE"), String.format(message, productName), new ErrorDlgButtonOption[] {ErrorDlgButtonOption.EXIT});
		
		return option;
	}
	
	/**
	 * Here any %-style slot in the text receives the license server base URL instead.
	 */
	private ErrorDlgButtonOption showNoSubscriptionError() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_NO_SUBSCRIPTION"), new Object[] {this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_NO_SUBSCRIPTION_TITLE"), String.format(message, licenseBaseURL), new ErrorDlgButtonOption[] {ErrorDlgButtonOption.EXIT});
		
		return option;
	}
	
	/**
	 * Shows each of the error dialogs for testing.
	 */
	private void testAllErrorDialogs() {
		ErrorDlgButtonOption option;

		option = showNoSubscriptionError();
		option = showSubscriptionExpiredError();
		option = showActivationError();
		option = showActivationDeniedError();
		option = showNoSubscriptionError();
		option = showNoOfflineForTrialDialog();
		option = showOfflinePeriodExpiredDialog();
		option = showTimeMismatchDialog();
		option = showOfflinePeriodExpiringDialog(3);
	}
	
	
	/**
	 * Two buttons, so Retry (first) maps to RETRY, and Exit or closing maps to EXIT.
	 */
	private ErrorDlgButtonOption showNoOfflineForTrialDialog() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_NO_OFFLINE_FOR_TRIAL"), new Object[] { this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_NO_INTERNET_ACCESS_DIALOG_TITLE"),
				String.format(message, licenseBaseURL), 
				new ErrorDlgButtonOption[]  {ErrorDlgButtonOption.RETRY, ErrorDlgButtonOption.EXIT });
		
		return option;
	}
	
	/**
	 * MessageFormat receives both the product name and the base URL, for {0} and {1}.
	 */
	private ErrorDlgButtonOption showOfflinePeriodExpiredDialog() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_OFFLINE_EXPIRED"), new Object[] { this.productName, licenseBaseURL });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_NO_INTERNET_ACCESS_DIALOG_TITLE"),
				String.format(message, licenseBaseURL),
				new ErrorDlgButtonOption[]  {ErrorDlgButtonOption.RETRY, ErrorDlgButtonOption.EXIT });
		
		return option;
	}
	
	/**
	 * Reuses the sign-in error texts with the product name in both slots; Retry re-runs the online
	 * check.
	 */
	private ErrorDlgButtonOption showTimeTamperedErrorDialog() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_SIGN_IN_ERROR"), new Object[] { this.productName, this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_SIGN_IN_ERROR_DIALOG_TITLE"), 
				message,
				new ErrorDlgButtonOption[] {ErrorDlgButtonOption.RETRY, ErrorDlgButtonOption.EXIT });
		
		return option;
	}
			
	
	private ErrorDlgButtonOption showTimeMismatchDialog() {
		String message = LicensingResUtil.getString("IDS_TIME_MISMATCH");
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_TIME_MISMATCH_TITLE"),
				String.format(message, licenseBaseURL), 
				new ErrorDlgButtonOption[]  {ErrorDlgButtonOption.CLOSE });
		
		return option;
	}
	
	/**
	 * A single Continue button; its result maps to EXIT, which the caller ignores.
	 */
	private ErrorDlgButtonOption showOfflinePeriodExpiringDialog(int daysRemaining) {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_OFFLINE_EXPIRING"), new Object[] {daysRemaining});
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE"),
				String.format(message, licenseBaseURL),
				new ErrorDlgButtonOption[]  {ErrorDlgButtonOption.CONTINUE });
		
		return option;
	}
	
	private ErrorDlgButtonOption showNoIBMIDLoginErrorDialog() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_NO_IBM_ID"), new Object[] { this.productName });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_NO_IBM_ID_TITLE"), String.format(message, licenseBaseURL), new ErrorDlgButtonOption[]  {ErrorDlgButtonOption.RETRY, ErrorDlgButtonOption.EXIT });
		
		return option;
	}
	
	/**
	 * Shown when no credentials are stored and the server is unreachable; Retry re-probes.
	 */
	private ErrorDlgButtonOption showNoInternetAccessDialog() {
		String message = MessageFormat.format(LicensingResUtil.getString("IDS_NO_INTERNET_ACCESS"), new Object[] { licenseBaseURL });
		ErrorDlgButtonOption option =
				showErrorDialog(LicensingResUtil.getString("IDS_NO_INTERNET_ACCESS_DIALOG_TITLE"),
				message, 
				new ErrorDlgButtonOption[] {ErrorDlgButtonOption.RETRY, ErrorDlgButtonOption.EXIT});
		
		return option;
	}
	
	
	/**
	 * getErrorDlgButtonOptionFromDialogReturn returns only SWITCH_USER, RETRY or EXIT; the other
	 * values serve as button labels or in comparisons.
	 */
	private enum ErrorDlgButtonOption {
		EXIT, CANCEL, CLOSE, CONTINUE, SWITCH_USER, RETRY
	};
	
	private void showErrorDialog(String header, String message, boolean exit) {
		showErrorDialog(header, message, ErrorDlgButtonOption.EXIT);
		
		if (exit) {
			System.exit(0);
		}
	}

	private void showErrorDialog(String header, String message, ErrorDlgButtonOption buttonOption) {
		showErrorDialog(header, message, new ErrorDlgButtonOption[] {buttonOption});
	}

	/**
	 * Shows a modal warning with an HTML message whose links open in the system browser, and maps
	 * the pressed button's position back to an option. Buttons appear in array order, so callers
	 * must place options in the positions getErrorDlgButtonOptionFromDialogReturn expects.
	 */
	private ErrorDlgButtonOption showErrorDialog(String header, String message, ErrorDlgButtonOption buttonOption[])  {
		JLabel temp = new JLabel();

		// Allows us to show text with bold, italics and clickable URLs
		final JTextPane messagePane = new JTextPane();
		messagePane.setContentType("text/html");
		messagePane.setText(message);

		SimpleAttributeSet attribs = new SimpleAttributeSet();
		// Copies a plain label's background so the text pane blends into the dialog.
		StyleConstants.setBackground(attribs,  temp.getBackground());
		messagePane.getStyledDocument().setParagraphAttributes(0, messagePane.getDocument().getLength(), attribs, false);
		messagePane.setEditable(false);
		messagePane.addHyperlinkListener(new HyperlinkListener() {     
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					BrowserLaunch helpDisplayBrowser = BrowserLaunch.getBrowserLaunch();
					helpDisplayBrowser.openURL(hle.getURL().toExternalForm());
				}
			}
		});

		Object[] buttonsArray = getOptions(buttonOption);
		int optionType = getOptionsType(buttonOption);
		
		// Returns the chosen button's index, or -1 when the dialog is closed; a null parent
		// centers the dialog on the screen.
		int result = JOptionPane.showOptionDialog(null,
				messagePane,
				header,
				optionType,
				JOptionPane.WARNING_MESSAGE,
				null,
				buttonsArray, buttonsArray[0]);
		
		ErrorDlgButtonOption errorDlgButtonOption = getErrorDlgButtonOptionFromDialogReturn(optionType, result);
		return errorDlgButtonOption;
	}
	
	/**
	 * Maps by position, not by label. With three buttons, 0 is SWITCH_USER, 1 is RETRY and
	 * anything else is EXIT. With two, 0 is RETRY and anything else is EXIT. Any other type, such
	 * as -1 for one button, gives EXIT.
	 */
	private ErrorDlgButtonOption getErrorDlgButtonOptionFromDialogReturn(int optionType, int dialogResponse) {
		ErrorDlgButtonOption response;
		if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
			if (dialogResponse == 0) {
				response = ErrorDlgButtonOption.SWITCH_USER;
			} else if (dialogResponse == 1) {
				response =  ErrorDlgButtonOption.RETRY;
			} else {
				response = ErrorDlgButtonOption.EXIT;
			}
		} else if (optionType == JOptionPane.YES_NO_OPTION) {
			if (dialogResponse == 0) {
				response =  ErrorDlgButtonOption.RETRY;
			} else {
				response = ErrorDlgButtonOption.EXIT;
			}
		} else {
			response = ErrorDlgButtonOption.EXIT;
		}

		return response;
	}

	/**
	 * Two options give YES_NO_OPTION, three give YES_NO_CANCEL_OPTION, and other counts give -1.
	 * JOptionPane shows the custom button array regardless, so this value mainly selects how the
	 * result is mapped back to an option.
	 */
	private int getOptionsType(ErrorDlgButtonOption buttonOptions[]) {
		int optionType = -1;
		if (buttonOptions.length == 2) {
			optionType = JOptionPane.YES_NO_OPTION;
		} else if (buttonOptions.length == 3) {
			optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		} 
		
		return optionType;
	}
	
	/**
	 * Labels come from resources; an option without a case here would leave a null entry.
	 */
	private Object[] getOptions(ErrorDlgButtonOption buttonOptions[]) {
		Object buttonStrings[] = new Object[buttonOptions.length];
        
		for (int i = 0; i < buttonOptions.length; i++) {
            ErrorDlgButtonOption option = buttonOptions[i];
            
            if (option == ErrorDlgButtonOption.SWITCH_USER) {
            	buttonStrings[i] = LicensingResUtil.getString("IDS_SWITCH_USER_DIALOG_OPTION");
            } else if (option == ErrorDlgButtonOption.RETRY) {
            	buttonStrings[i] = LicensingResUtil.getString("IDS_RETRY_DIALOG_OPTION");
            } else if (option == ErrorDlgButtonOption.EXIT) {
            	buttonStrings[i] = LicensingResUtil.getString("IDS_EXIT_DIALOG_OPTION");
            } else if (option == ErrorDlgButtonOption.CANCEL) {
            	buttonStrings[i] = LicensingResUtil.getString("IDS_CANCEL_DIALOG_OPTION");
            } else if (option == ErrorDlgButtonOption.CLOSE) {
            	buttonStrings[i]  = LicensingResUtil.getString("IDS_CLOSE_DIALOG_OPTION");
            } else if (option == ErrorDlgButtonOption.CONTINUE) {
            	buttonStrings[i]  = LicensingResUtil.getString("IDS_CONTINUE_DIALOG_OPTION");
            } 
        }

		return buttonStrings;
	}

	/**
	 * Exact, case-sensitive match against the server's status strings. Unmatched text gives
	 * UNKNOWN, and null throws NullPointerException from compareTo.
	 */
	private LicenseStatus convertToLicenseStatus(String status) {
		if (LIC_STATUS_LICENSED.compareTo(status) == 0) {
			return LicenseStatus.LICENSED;
		} else if (LIC_STATUS_LICENSE_DELETED.compareTo(status) == 0) {
			return LicenseStatus.LICENSE_DELETED;
		} else if (LIC_STATUS_LICENSE_SUSPENDED.compareTo(status) == 0) {
			return LicenseStatus.LICENSE_SUSPENDED;
		} else if (LIC_STATUS_NOT_LICENSED.compareTo(status) == 0) {
			return LicenseStatus.NOT_LICENSED;
		} else if (LIC_STATUS_ACTIVATED.compareTo(status) == 0) {
			return LicenseStatus.ACTIVATED;
		} else if (LIC_STATUS_DEACTIVATED.compareTo(status) == 0) {
			return LicenseStatus.DEACTIVATED;
		} else if (LIC_STATUS_ACTIVATED_ON_OTHER_MACHINE.compareTo(status) == 0) {
			return LicenseStatus.ACTIVATED_ON_OTHER_MACHINE;
		} else if (LIC_STATUS_ACTIVATION_ERROR.compareTo(status) == 0) {
			return LicenseStatus.ACTIVATION_ERROR;
		} else if (LIC_STATUS_ACTIVATION_DENIED.compareTo(status) == 0) {
			return LicenseStatus.ACTIVATION_DENIED;
		} else {
			return LicenseStatus.UNKNOWN;
		}
	}
	
	/**
	 * An alternative way to download the patch for the product.
	 * 
	 * @param alternativeDownloadURL
	 */
	public void setAlternativeDownloadURL(String alternativeDownloadURL) {
		this.alternativeDownloadURL = alternativeDownloadURL;
	}	
	
	/**
	 * Used to return detailed status information.
	 */
	class AuthenticateResults {
		/**
		 * Starts with an empty, invalid base result and no success, which
		 * performFirstTimeAuthentication returns when sign-in is cancelled.
		 */
		LicenseBaseOptionsResults mLicenseBaseOptionsResults = new LicenseBaseOptionsResults();
		boolean mSuccessfullAuthenticationAndActivation = false;
		
		public boolean isSuccessfullAuthenticationAndActivation() {
			return mSuccessfullAuthenticationAndActivation;
		}

		public void setSuccessfullAuthenticationAndActivations(boolean successfullAuthentication) {
			this.mSuccessfullAuthenticationAndActivation = successfullAuthentication;
		}
		
		public LicenseBaseOptionsResults getLicenseBaseOptionsResults() {
			return mLicenseBaseOptionsResults;
		}

		public void setLicenseBaseOptionsResults(LicenseBaseOptionsResults licenseBaseOptionsResponse) {
			this.mLicenseBaseOptionsResults = licenseBaseOptionsResponse;
		}

		/**
		 * Sets validity on the base results object currently held.
		 */
		public void setBaseValidLicense(boolean valid) {
			mLicenseBaseOptionsResults.setBaseValidActivatedLicense(valid);
		}
		
		public void addToOptionFeaturesMap(String optionFeature, boolean valid) {
			mLicenseBaseOptionsResults.addToOptionFeaturesMap(optionFeature, valid);
		}
	}
	
	/**
	 * LicenseBaseOptionsResults - returned by the getLicenseBaseOptionsResultsFromRegistry() method
	 */
	class LicenseBaseOptionsResults {
		/**
		 * False until a check sets it, so an empty result cannot run the base.
		 */
		boolean mBaseValidLicense = false;
		/**
		 * Maps option names to validity; isOptionValid treats names absent from the map as
		 * invalid.
		 */
		HashMap<String, Boolean> mOptionFeaturesMap = new HashMap<String, Boolean>();

		public boolean isBaseValidLicense() {
			return mBaseValidLicense;
		}
		
		public void setBaseValidActivatedLicense(boolean valid) {
			this.mBaseValidLicense = valid;
		}
		
		public HashMap<String, Boolean> getOptionFeaturesMap() {
			return mOptionFeaturesMap;
		}

		public void addToOptionFeaturesMap(String optionFeature, boolean valid) {
			mOptionFeaturesMap.put(optionFeature, valid);
		}
	}
	
	/**
	 * Used to return detailed status information.
	 */
	class LicenseCheckResults {
		LicenseOnlineState mLicenseOnlineState;
		boolean mRequiredAuthentication;
		boolean mSuccessfullAuthentication;
		LicenseBaseOptionsResults mLicenseBaseOptionResults;
		
		/**
		 * The base may run only in a valid online state with base results present and valid; when
		 * authentication was required, the sign-in must also have succeeded. Example:
		 * VALID_SERVER_REACHABLE with authentication required and the sign-in cancelled gives
		 * false even if results exist.
		 */
		boolean canRunBase() {
			boolean canRun = false;
			if (isValidOnlineState(mLicenseOnlineState)) {
				if (mRequiredAuthentication) {
					canRun = (mSuccessfullAuthentication && 
							  mLicenseBaseOptionResults != null) ? 
							   mLicenseBaseOptionResults.isBaseValidLicense() : false;
				} else {
					canRun = (mLicenseBaseOptionResults != null) ? 
						      mLicenseBaseOptionResults.isBaseValidLicense() : false; 
				}
			} 
			
			return canRun;
		}
		
		/**
		 * True for an empty map. Base results must be set, otherwise getOptionFeaturesMap is
		 * called on null and throws.
		 */
		public boolean areAllOptionsValid() {
			boolean result = true;
			HashMap<String, Boolean> optionMap = mLicenseBaseOptionResults.getOptionFeaturesMap();
			for(Iterator<String> iter = optionMap.keySet().iterator(); iter.hasNext();) {
				String optionName = iter.next();
				Boolean isValid = optionMap.get(optionName);
				if (isValid != null && isValid == false) {
					result = false;
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * Unknown option names give false; base results must be set.
		 */
		public boolean isOptionValid(String optionName) {
			boolean isValid = false;
			
			HashMap<String, Boolean> optionMap = mLicenseBaseOptionResults.getOptionFeaturesMap();
			Boolean isOptionValid = optionMap.get(optionName);
			
			isValid = (isOptionValid != null) ? isOptionValid : false;
			
			return isValid;
		}
		
		public void requiredAuthentication (boolean requiredAuthentication) {
			this.mRequiredAuthentication = requiredAuthentication;
		}

		public void setSuccessfullAuthentication(boolean successfullAuthentication) {
			this.mSuccessfullAuthentication = successfullAuthentication;
		}
		
		public boolean isSuccessfullAuthentication() {
			return mSuccessfullAuthentication;
		}
		
		public void setLicenseOnlineState(LicenseOnlineState licenseOnlineState) {
			mLicenseOnlineState = licenseOnlineState;
		}
		
		public LicenseOnlineState getLicenseOnlineState() {
			return mLicenseOnlineState;
		}
 		
		public LicenseBaseOptionsResults getLicenseBaseOptionsResults() {
			return mLicenseBaseOptionResults;
		}

		public void setLicenseBaseOptionsResults(LicenseBaseOptionsResults licenseBaseOptionsResults) {
			this.mLicenseBaseOptionResults = licenseBaseOptionsResults;
		}
		
		/**
		 * Marks authentication as required and takes over the sign-in outcome and its results.
		 */
		public void copyAuthenticationResults(AuthenticateResults authenticateResults) {
			requiredAuthentication(true);
			setSuccessfullAuthentication(authenticateResults.isSuccessfullAuthenticationAndActivation());
			setLicenseBaseOptionsResults(authenticateResults.getLicenseBaseOptionsResults());
		}
	}
	
	/**
	 * Used to return detailed status information.
	 */
	class PrivateAuthenticateResults extends AuthenticateResults  {
		ErrorDlgButtonOption mErrorDlgButtonOption;

		public void setErrorDlgButtonOption(ErrorDlgButtonOption errorDlgButtonOption) {
			this.mErrorDlgButtonOption = errorDlgButtonOption;
		}
		
		public ErrorDlgButtonOption getErrorDlgButtonOption() {
			return mErrorDlgButtonOption;
		}
	}
	
	/**
	 * Used to return detailed status information.
	 */
	class PrivateLicenseBaseOptionsResults extends LicenseBaseOptionsResults {
		/**
		 * Null unless an error dialog ran during performFeatureStateCheck.
		 */
		ErrorDlgButtonOption mErrorDlgButtonOption;
		/**
		 * Set when the server reports the base DEACTIVATED with dialogs allowed; it makes
		 * performLicenseCheckAdvanced start a new sign-in.
		 */
		private boolean mLicenseDeactivated = false;
		private boolean mForceReauthentication = false;
		
		public void setErrorDlgButtonOption(ErrorDlgButtonOption errorDlgButtonOption) {
			this.mErrorDlgButtonOption = errorDlgButtonOption;
		}
		
		public ErrorDlgButtonOption getErrorDlgButtonOption() {
			return mErrorDlgButtonOption;
		}
		
		public boolean isLicenseDeactivated() {
			return mLicenseDeactivated;
		}

		public void setLicenseDeactivated(boolean mLicenseDeactivated) {
			this.mLicenseDeactivated = mLicenseDeactivated;
		}
		
		public void setForceReauthentication(boolean forceAuthentication) {
			mForceReauthentication = forceAuthentication;
		}
		
		public boolean isForceReauthentication() {
			return mForceReauthentication;
		}
	}
	
	/**
	 * Used to return detailed status information.
	 */
	class PrivateLicenseCheckResults extends LicenseCheckResults {
		PrivateLicenseCheckResults() {	
		}

		ErrorDlgButtonOption mErrorDlgButtonOption;

		public void setErrorDlgButtonOption(ErrorDlgButtonOption errorDlgButtonOption) {
			this.mErrorDlgButtonOption = errorDlgButtonOption;
		}
		
		public ErrorDlgButtonOption getErrorDlgButtonOption() {
			return mErrorDlgButtonOption;
		}
	}
	
	/**
	 *	Thread that sends a license check request to the license server and stays alive
	 *  until it is told that the check is complete.
	 */
	public class CheckLicenseThread extends Thread implements LicenseManagerEventListener {
		private List<String> featureList;
		private HashMap<String, LicenseInfo> licensedFeatures;
		private String transactionID;
		private boolean licenseCheckComplete;
		private boolean licenseCheckAvailable;
		private LicenseManagerResponseEventType licenseCheckRequestType = null;

		public CheckLicenseThread(String featureName) {
			this.featureList = new ArrayList<String>();
			this.featureList.add(featureName);
			licenseCheckComplete = false;
			licenseCheckAvailable = false;
			this.licenseCheckRequestType = LicenseManagerResponseEventType.CHECK_USER_LICENSE;
		}

		public CheckLicenseThread(List<String> featureList, LicenseManagerResponseEventType requestType) {
			this.featureList = featureList;
			this.licenseCheckRequestType = requestType;
			licenseCheckComplete = false;
			licenseCheckAvailable = false;
		}

		public void run() {
			transactionID = checkLicenseStatus(featureList, licenseCheckRequestType);
			// Stay alive until the license check has been completed.
			while (!licenseCheckComplete) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}

		public void canTerminate() {
			licenseCheckComplete = true;
		}

		public boolean isLicenseCheckAvailable() {
			return licenseCheckAvailable;
		}

		/**
		 * Returns the status of the requested feature(s) it the one of the features does not
		 * return LicenseState LICENSED then it returns the status of that feature, so that
		 * the program knows why the feature(s) are not activated.
		 * 
		 * @return
		 */
		public LicenseStatus getFailureStatus() {
			if (licensedFeatures == null) {
				// Server has no license for any virtual feature.
				return LicenseStatus.NOT_LICENSED;
			} 

			for (String feature : this.featureList) {
				LicenseInfo info = licensedFeatures.get(feature);
				if (info == null) {
					// Server has no license for anything.
					return LicenseStatus.NOT_LICENSED;
				} else if (info.getLicenseStatus() != LicenseStatus.LICENSED) {
					// When feature has been deactivated then we can have this status different to LICENSED
					return info.getLicenseStatus();
				}
			}
			
			// If all features are licensed, this is the only time that you should return LICENSED.
			return LicenseStatus.LICENSED;
		}	

		@Override
		public void userAuthenticated(LicenseManagerAuthenticationEvent licenseManagerResponseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent) {
			// A mismatched ID is logged, but the reply is still accepted, because every registered
			// thread receives every check event.
			if (this.transactionID.compareTo(licenseEvent.getTransactionID()) != 0) {
				getLogger().logError(LicensingResUtil.getString("IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED"));
			}
			this.licensedFeatures = licenseEvent.getLicensedFeatures();

			licenseCheckAvailable  = true;
			synchronized(this) {
				this.notify();
			}
		}

		public void userActivated(LicenseManagerActivateEvent licenseManagerResponseEvent) {
		}
		
		public void userReactivated(LicenseManagerReactivateEvent licenseManagerResponseEvent) {
		}

		public void userDeactivated(LicenseManagerDeactivateEvent licenseManagerResponseEvent) {
		}

		@Override
		public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}
	}	

	
	/**
	 *	Thread that sends an activation request to the license server and stays alive
	 *  until it is told that the activation is complete.
	 */
	public class ActivationThread extends Thread implements LicenseManagerEventListener  {

		private List<String> featureList;
		private LicenseManagerResponseEventType activationRequestType;
		private HashMap<String, LicenseInfo> licensedFeatures;
		private String transactionID;
		private boolean activationCheckComplete;
		private boolean activationCheckAvailable;

		public ActivationThread(String featureName, LicenseManagerResponseEventType requestType) {
			this.featureList = new ArrayList<String>();
			this.featureList.add(featureName);
			activationCheckComplete = false;
			activationCheckAvailable = false;
			// Activation requests are only allowed in this thread for (re)activate / deactivate
			assert (requestType == LicenseManagerResponseEventType.ACTIVATE  || requestType == LicenseManagerResponseEventType.DEACTIVATE ||
					requestType == LicenseManagerResponseEventType.REACTIVATE);
			// The assert above is checked only when assertions are enabled, and the list
			// constructor does not check the type at all.
			this.activationRequestType = requestType;
		}

		public ActivationThread(List<String> featureList, LicenseManagerResponseEventType requestType) {
			this.featureList = featureList;
			this.activationRequestType = requestType;
			activationCheckComplete = false;
			activationCheckAvailable = false;
		}

		public void run() {
			transactionID = checkLicenseStatus(this.featureList, activationRequestType);
			// Stay alive until the activation has been completed.
			while (!activationCheckComplete) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}

		public void canTerminate() {
			activationCheckComplete = true;
		}

		public boolean isActivationCheckAvailable() {
			return activationCheckAvailable;
		}

		/**
		 * Returns the status of the requested feature(s) it the one of the features does not
		 * return LicenseState LICENSED then it returns the status of that feature, so that
		 * the program knows why the feature(s) are not activated.
		 * 
		 * @return
		 */
		public LicenseStatus getFailureStatus() {
			// Same rule as in CheckLicenseThread: the first non-LICENSED status in request order,
			// and NOT_LICENSED for missing data.
			if (licensedFeatures == null) {
				// Server has no license for any virtual feature.
				return LicenseStatus.NOT_LICENSED;
			} 

			for (String feature : this.featureList) {
				LicenseInfo info = licensedFeatures.get(feature);
				if (info == null) {
					// Server has no license for anything.
					return LicenseStatus.NOT_LICENSED;
				} else if (info.getLicenseStatus() != LicenseStatus.LICENSED) {
					// When feature has been deactivated then we can have this status different to LICENSED
					return info.getLicenseStatus();
				}
			}
			// If all features are licensed, this is the only time that you should return LICENSED.
			return LicenseStatus.LICENSED;
		}	

		@Override
		public void userAuthenticated(LicenseManagerAuthenticationEvent licenseManagerResponseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void userActivated(LicenseManagerActivateEvent licenseEvent) {
			// Activate and reactivate replies both arrive here. A mismatched ID is only logged, so
			// with two requests in flight either thread may take the other's data.
			if (this.transactionID.compareTo(licenseEvent.getTransactionID()) != 0) {
				getLogger().logError(LicensingResUtil.getString("IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED"));
			}
			this.licensedFeatures = licenseEvent.getLicensedFeatures();
			activationCheckAvailable = true;
			synchronized(this) {
				this.notify();
			}
		}

		@Override
		public void userDeactivated(LicenseManagerDeactivateEvent licenseEvent) {
			// Wakes the waiting caller without setting activationCheckAvailable.
			synchronized(this) {
				this.notify();
			}
		}

		@Override
		public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent) {
			if (this.transactionID.compareTo(licenseEvent.getTransactionID()) != 0) {
				getLogger().logError(LicensingResUtil.getString("IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED"));
			}
			this.licensedFeatures = licenseEvent.getLicensedFeatures();
			activationCheckAvailable = true;
			synchronized(this) {
				this.notify();
			}
		}

		@Override
		public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}
	}

	/**
	 * Posts a product update check from its own thread and polls every 200 ms until canTerminate.
	 * productUpdateAvailable stores the info, sets updateAvailable and notifies the waiting
	 * getProductUpdateInfo; the reply's transaction ID is not compared.
	 */
	public class CheckProductUpdateThread extends Thread implements LicenseManagerEventListener {
		private String partNumber;
		private PlatformType operatingSystem;
		private String language;
		private String currentBuildVersion;
		private String transactionID;
		private ProductUpdateInfo updateInfo;
		private boolean updateCompleted;
		private boolean updateAvailable;

		public CheckProductUpdateThread (String partNumber, PlatformType operatingSystem, String language, String currentBuildVersion) {
			this.partNumber = partNumber;
			this.operatingSystem = operatingSystem;
			this.language = language;
			this.currentBuildVersion = currentBuildVersion;
			updateCompleted = false;
			updateAvailable = false;
			updateInfo = null;
		}

		public void run() {
			JSONObject apiRequestPostData = new JSONObject();
			apiRequestPostData.put(LIC_API_VERSION_ID, LIC_API_VERSION);
			apiRequestPostData.put(LIC_REQUEST_TYPE, LIC_RESPONSETYPE_CHECKUPDATES);
			apiRequestPostData.put(LIC_PART_NUMBER, partNumber);
			// The platform is sent in the text form given by ProductUpdateInfo, and the reply's os
			// field is converted back by the same class.
			apiRequestPostData.put(LIC_OPERATING_SYSTEM, ProductUpdateInfo.convertPlatformTypeToString(operatingSystem));
			apiRequestPostData.put(LIC_LANGUAGE, language);
			apiRequestPostData.put(LIC_CURRENT_PRODUCT_VERSION, currentBuildVersion);
			transactionID = LicenseManager.generateTransactionID();
			apiRequestPostData.put(LIC_TRANSACTION_ID, transactionID);

			getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_SENDING_JSON"), apiRequestPostData.toString()));
			LoadURLParams params = new LoadURLParams(licenseServerUnauthURL, apiRequestPostData.toString(), MIMETYPE_JSON);
			browser.loadURL(params);

			// Stay alive until the product update check has been completed.
			while (!updateCompleted) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}

		public void canTerminate() {
			updateCompleted = true;
		}

		public boolean isUpdateAvailable() {
			return updateAvailable;
		}

		@Override
		public void userAuthenticated(LicenseManagerAuthenticationEvent licenseManagerResponseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void userActivated(LicenseManagerActivateEvent licenseManagerResponseEvent) {
			// Ignore these in this thread as they are not relevant
		}
		
		@Override
		public void userDeactivated(LicenseManagerDeactivateEvent licenseManagerResponseEvent) {
		}

		@Override
		public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent) {
			// Takes the reply's info as delivered, with no transaction check.
			updateInfo = licenseEvent.getProductUpdateInfo();
			updateAvailable = true;
			synchronized(this) {
				this.notify();
			}
		}

		public ProductUpdateInfo getUpdateInfo () {
			return updateInfo;
		}
	}

	/**
	 * A repeating Swing timer: 600000 ms is 10 minutes. Each tick runs getLicenseOnlineState
	 * without UI on the event thread, including its network probe with a connect timeout of up to
	 * 6 seconds. It calls the tampering callback when the state is not valid.
	 */
	class LicValidatorTimer extends Timer {
		int nCount = 0;
		LicValidatorTimer() {
			super(600000, null);
			TimerActionListener ta = new TimerActionListener();
			this.addActionListener(ta);
		}

		class TimerActionListener implements ActionListener {
			public TimerActionListener() {}

			public void actionPerformed(ActionEvent evt) {
				LicenseOnlineState onlineStatus = getLicenseOnlineState(false);
				if (!isValidOnlineState(onlineStatus)) {
					// The callback must already be set; activateTimeTamperingTimer stores it
					// before starting the timer.
					mTimeTamperingCallback.processTimeTampered();
				} else {
					nCount++;
				}
			}
		}
	}

	/**
	 * Called from the timer on the event thread when a timed check finds an invalid online state.
	 */
	public interface TimeTamperingCallback {
		public void processTimeTampered();
	}
	
	/**
	 *	Thread that sends the client IDs to the license server and stays alive
	 *  until it is told that the response was received.
	 */
	public class RegisterClientIDsThread extends Thread implements LicenseManagerEventListener {

		private boolean responseReceived = false;

		public void run() {
			JSONObject apiRequestPostData = new JSONObject();
			CredentialsInfo credentialInfo = readCredentialsInfoFromRegistry();
			apiRequestPostData.put(LicenseManager.LIC_API_VERSION_ID, LicenseManager.LIC_API_VERSION);
			apiRequestPostData.put(LicenseManager.LIC_REQUEST_TYPE, LicenseManager.LIC_RESPONSETYPE_MACHINEIDINFO);
			if (credentialInfo != null) {
				apiRequestPostData.put(LicenseManager.LIC_IBM_LOGIN_ID, credentialInfo.getLoginID());
				apiRequestPostData.put(LicenseManager.LIC_IBM_UNIQUE_ID, credentialInfo.getUniqueID());
			}

			// clientID must be filled by determineClientIDs first, otherwise its entries are null.
			// Adding at each ordinal in ascending order is the same as appending.
			JSONArray clientIDs = new JSONArray(ClientIDEnum.values().length);
			for (ClientIDEnum e : ClientIDEnum.values()) {
				clientIDs.add(e.ordinal(), clientID[e.ordinal()]);
			}

			apiRequestPostData.put(LicenseManager.LIC_MACHINEIDS, clientIDs);

			getLogger().logTrace(String.format(LicensingResUtil.getString("IDS_TRACE_SENDING_JSON"), apiRequestPostData.toString()));
			LoadURLParams params = new LoadURLParams(licenseServerUnauthURL, apiRequestPostData.toString(), MIMETYPE_JSON);
			browser.loadURL(params);

			// Stay alive until the response has been received.
			while (!responseReceived) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}

		public void canTerminate() {
			responseReceived = true;
		}

		@Override
		public void userAuthenticated(LicenseManagerAuthenticationEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void userActivated(LicenseManagerActivateEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}
		
		@Override
		public void userDeactivated(LicenseManagerDeactivateEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}
		

		@Override
		public void licenseFeatureChecked(LicenseManagerCheckLicenseEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		@Override
		public void productUpdateAvailable(LicenseManagerProductUpdateEvent licenseEvent) {
			// Ignore these in this thread as they are not relevant
		}

		public void userReactivated(LicenseManagerReactivateEvent licenseEvent) {
		}
	}

	/**
	 * Ordinals index the clientID array and the ids array sent to the server, so reordering the
	 * values changes the positions sent.
	 */
	enum ClientIDEnum
	{
		HostId,
		MacID,
		NativeID
	};
	
	/**
	 * Posts a JSON string with HTTP Basic authentication and reports whether every step finished
	 * without an exception.
	 */
	public static class CloudantConnector {

		/**
		 * userName and password arrive Base64-encoded; they are decoded, joined with a colon and
		 * encoded again for the Authorization header. The response body is read but not returned.
		 * An HTTP error status makes getInputStream throw, which yields false.
		 */
		public static boolean postJSONToRepository(String url, String sendData, String userName, String password) {
			boolean success =  true;
			
			try {
				URL uri = new URL(url);
				HttpURLConnection connect = null; 
				
				try {
					connect = (HttpURLConnection) uri.openConnection();
					try {
						byte[] burnme1 = Base64.decodeBase64(userName.getBytes());
						String userName2 = new String(burnme1);
						
						 byte[] burnme2 =  Base64.decodeBase64(password.getBytes());
						String password2 = new String(burnme2);
						
						byte[] burnme = Base64.encodeBase64((userName2 + ":" + password2).getBytes());
						String authString = new String(burnme);
						// NOTE:  We must always set the request properties before the first call to connect.
						connect.setRequestMethod("POST");
						connect.setDoOutput(true);
						connect.setDoInput(true);
						connect.setUseCaches(false);
						connect.setAllowUserInteraction(false);
						connect.setRequestProperty("Content-Type", "application/json");
						connect.setRequestProperty ("Authorization", "Basic "+ authString);
					} catch (ProtocolException e) {
						e.printStackTrace();
						success = false;
					} 
					
					// Send the data
					OutputStream output = connect.getOutputStream();
					try {
						OutputStreamWriter writer = new OutputStreamWriter(output);
						writer.write(sendData);
						writer.flush();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					} finally {
						if (output != null) {
							output.close();
						}
					}
					
					// Read the response
					InputStream input = connect.getInputStream();
					String response = null;
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(input));
						String line;
						while((line = reader.readLine()) != null) {
							response += line;
						}
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					} finally { 
						if (input != null) {
							input.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				} finally {
					if (connect != null) {
						connect.disconnect();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				success = false;
			}
			
			return success;
		}
	}
		
}
