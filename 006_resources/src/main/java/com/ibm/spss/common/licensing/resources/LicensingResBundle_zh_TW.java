/*
 * Supplies the Traditional Chinese (Taiwan) texts for the sign-in, sign-out, subscription,
 * offline-use, licence-server trace and product-update messages as a ListResourceBundle. The
 * static contents table pairs each key with either a display string or, for keys starting IDK_, a
 * KeyEvent virtual-key code that matches the letter in parentheses on the neighbouring IDS_ label.
 * For example, "取消(C)" sits next to KeyEvent.VK_C. ResourceBundle lookups reach the table only
 * through getContents, which ListResourceBundle calls to build its key map before answering the
 * first lookup. Two static helpers expose the classpath folder for licensing images and the base
 * bundle name without this class's locale suffix.
 */
package com.ibm.spss.common.licensing.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/*
 * Resource bundle for licensing and product update related strings
 */
public class LicensingResBundle_zh_TW extends ListResourceBundle
{
    /**
     * Values use two placeholder styles. The {0}/{1} strings fit java.text.MessageFormat, and the
     * %s, %d and %1$.2f strings follow String.format. For example, IDS_STATUS_DOWNLOAD_STATUS with
     * 1.234, "MB/秒" and "5" yields "下載速度：1.23 MB/秒，剩餘時間：5". Under MessageFormat a doubled single
     * quote becomes one, so href=''...'' in IDS_NO_INTERNET_ACCESS comes out as href='...'. In
     * "%1s" and "%2s" the digit is a minimum width, not an argument index, so arguments are taken
     * in order and a one-character second argument is padded to two. IDK_ values are boxed
     * Integers, and reading them with getString throws ClassCastException.
     */
    static Object[][] contents= {
        { "IDS_SIGN_IN_DIALOG_TITLE", "登入" },
        { "IDS_SIGN_OUT_DIALOG_TITLE", "登出" },
        { "IDS_SIGN_OUT_DIALOG", "您確定要登出您的帳戶 <br><b>{0}</b> 嗎？<br><br>您的帳戶將從此裝置中移除，<br>您可以從另一個裝置登入。" },
        { "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "正在登出" },
        { "IDS_SIGN_OUT_PROGRESS_DIALOG", "正在從 {1} 登出您的帳戶 <b>{0}</b>，請稍候..." },
        { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "登出錯誤" },
        { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR", "目前無法登出您的帳戶 <b>{0}</b>。 <br>若要取消啟動此裝置，請造訪 <a href=\"https://myibm.ibm.com/\">IBM 產品與服務</a>。" },
        { "IDS_TRIAL_EXPIRED_TITLE", "試用過期" },
        { "IDS_TRIAL_EXPIRED_CONTENT", "{0} 的此次試用已過期。 請前往 <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> 購買每月訂閱。" },
        { "IDS_NO_IBM_ID_TITLE", "無 IBMid" },
        { "IDS_NO_IBM_ID", "我們無法驗證您的 IBMid。" },
        { "IDS_TIME_MISMATCH_TITLE", "離線使用警告" },
        { "IDS_TIME_MISMATCH", "您的本端電腦似乎不正確。這可能會影響您離線工作的能力。<br> 請更正日期/時間以確保能夠繼續離線使用。" },
        { "IDS_NO_SUBSCRIPTION_TITLE", "無訂閱" },
        { "IDS_NO_SUBSCRIPTION", "您的 IBMid 未獲授權使用 {0}。 移至<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> 以購買每月訂閱。" },
        { "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "啟動錯誤" },
        { "IDS_SUBSCRIPTION_ACTIVATION_ERROR", "您已在機器上啟動 {0}。 請前往 <br><a href=\"https://myibm.ibm.com/\">IBM 產品與服務</a>以取消啟動機器，然後重試。" },
        {"IDS_SUBSCRIPTION_DEACTIVATED_ERROR", "已在此機器上關閉您的訂閱，請重新啟動應用程式以進行登入。"},
        { "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "已拒絕啟動" },
        { "IDS_SUBSCRIPTION_ACTIVATION_DENIED", "很抱歉，您已在此機器上使用 {0} 試用。若要使用<br> {0}，您將需要購買副本。 請造訪 <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> 以檢閱採購選項。" },
        { "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "試用過期" },
        {"IDS_SUBSCRIPTION_TRIAL_EXPIRED", "您的 {0} 試用已過期。請登入 <br><a href=\"https://myibm.ibm.com/\">IBM 帳戶</a>以檢視您的選項並購買訂閱方案。"},
        {"IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", "您的 {0} 試用已過期。 登入 <br><a href=\"https://myibm.ibm.com/\">IBM 帳戶</a> 以檢視您的選項並購買訂閱方案。"+"<br><br>造訪我們的<a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">定價</a>頁面以購買 SPSS Statistics，包括任何選用的<br>附加程式。<br><br>學生和教職員可以造訪<a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">學生與教職員定價網站</a>。"},
        { "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "訂閱過期" },
        { "IDS_SUBSCRIPTION_PAID_EXPIRED", "您的 {0} 已過期。 請造訪<br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a> 以重新購買訂閱。" },
        { "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "離線使用到期" },
        { "IDS_SIGN_IN_ERROR_DIALOG_TITLE", "登入錯誤" },
        { "IDS_SIGN_IN_ERROR", "{0} 需要存取網際網路才能驗證產品授權。<br>請連接網際網路，然後重新啟動 {0}。<br><br>" },
        { "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "登入錯誤" },
        { "IDS_NO_INTERNET_ACCESS", "授權驗證失敗。請確保您可以存取網際網路並按一下「重試」。<br><br>如果您已經能夠存取網際網路，則可能需要將 SPSS 授權伺服器列入<br>您公司防火牆的容許清單中。請參閱防火牆說明文件或聯絡您的系統管理者&nbsp;&nbsp;<br>並將下列 URL 新增至容許清單：{0}其他情況<br>請參閱這個<a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>鏈結</a>以瞭解相關資訊。" },
        { "IDS_OFFLINE_EXPIRED", "{0} 需要存取網際網路才能鑑別您的使用。<br> 請確保您能夠存取網際網路，然後重試。<br><br>如果您已有網際網路存取權，請參閱防火牆文件以取得<br>如何將應用程式加入容許清單的指示。或者，詢問您的系統<br>管理者（並將下列 URL 傳給他們：<br> {1}）。<br><br>" },
        { "IDS_NO_OFFLINE_FOR_TRIAL", "{0} 試用需要存取網際網路。<br>請連接，然後再試一次。<br><br>" },
        { "IDS_OFFLINE_EXPIRING", "您的離線使用將在 {0} 天後到期。您需要連接至<br>網際網路，然後重新啟動應用程式以確保繼續使用。<br><br>" },
        { "IDS_GETINPUTSTREAM_FAILED", "沒有網際網路連線：urlConnect.getInputStream() 失敗：程式碼 = %d" },
        { "IDS_GETINPUTSTREAM_MSG", "沒有網際網路連線：ErrorStream 內容： " },
        { "IDS_GETCONTENT_FAILED", "沒有網際網路連線：urlConnect.getContent() 失敗" },
        { "IDS_UPDATE_DIALOG_TITLE", "更新" },
        { "IDS_UPDATE_SET_DIRECTORY_TITLE", "設定目錄(S)" },
        { "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", KeyEvent.VK_S },
        { "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "取消下載" },
        { "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "確定要取消下載嗎？" },
        { "IDS_LABEL_WHATS_NEW", "新增功能：" },
        { "IDS_LABEL_SHOW_UPDATE_DETAILS", "顯示更新詳細資料(S)" },
        { "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", KeyEvent.VK_S },
        { "IDS_LABEL_DOWNLOAD_LOCATION", "下載位置：" },
        { "IDS_LABEL_APPLICATION_UP_TO_DATE", "%s 已完全為最新。" },
        { "IDS_STATUS_UPDATE_AVAILABLE", "更新可用。" },
        { "IDS_STATUS_DOWNLOAD_COMPLETE", "<html>下載完成。 如果您選擇立即安裝，則應用程式將會關閉。<br><br>如果您不想要立即安裝更新，則可以回到所選的下載<br>位置，以便隨時啟動安裝程式。<br><br>下載位置：%s<br></html>" },
        { "IDS_STATUS_DOWNLOAD_STATUS", "下載速度：%1$.2f %2$s，剩餘時間：%3$s" },
        { "IDS_UPDATE_STATUS_MANDATORY", "必要" },
        { "IDS_UPDATE_STATUS_OPTIONAL", "建議" },
        { "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "建置 %1s " },
        { "IDS_LABEL_BUILD_STATUS", "版本 %1s（%2s 更新）" },
        { "IDS_LICENSE_MANAGER_ERROR_TITLE", "授權伺服器錯誤" },
        { "IDS_VERY_LONG_TIME_ESTIMATE", "%1$d 天" },
        { "IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "通訊錯誤" },
        { "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "沒有從下載伺服器收到回應。\n要重試嗎？" },
        { "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/秒" },
        { "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "KB/秒" },
        { "IDS_EXIT_DIALOG_OPTION", "結束" },
        { "IDS_CONTINUE_DIALOG_OPTION", "繼續" },
        { "IDS_CANCEL_DIALOG_OPTION", "取消(C)" },
        { "IDK_CANCEL_DIALOG_OPTION_KEY", KeyEvent.VK_C },
        { "IDS_CLOSE_DIALOG_OPTION", "關閉" },
        { "IDS_DOWNLOAD_DIALOG_OPTION", "下載(D)" },
        { "IDK_DOWNLOAD_DIALOG_OPTION_KEY", KeyEvent.VK_D },
        { "IDS_NOT_NOW_DIALOG_OPTION", "不是現在(N)" },
        { "IDK_NOT_NOW_DIALOG_OPTION_KEY", KeyEvent.VK_N },
        { "IDS_INSTALL_DIALOG_OPTION", "安裝(I)" },
        { "IDK_INSTALL_DIALOG_OPTION_KEY", KeyEvent.VK_I },
        { "IDS_BROWSE_DIALOG_OPTION", "瀏覽(B)..." },
        { "IDK_BROWSE_DIALOG_OPTION_KEY", KeyEvent.VK_B },
        { "IDS_RETRY_DIALOG_OPTION", "重試" },
        { "IDS_SWITCH_USER_DIALOG_OPTION", "交換器 ID" },
        { "IDS_YES_DIALOG_OPTION", "是" },
        { "IDS_NO_DIALOG_OPTION", "否" },
        { "IDS_TRACE_RECEIVED_JSON", "已從授權伺服器 %s 接收到 JSON 內容" },
        { "IDS_TRACE_SENDING_JSON", "正在將 JSON 內容傳送給授權伺服器：%s" },
        { "IDS_TRACE_RECEIVED_CONTENT", "已從授權伺服器接收到下列內容。 MIME 類型：\"%1s\"，內容：\"%2s\"" },
        { "IDS_TRACE_START_USER_AUTHENTICATION", "正在執行使用者鑑別" },
        { "IDS_TRACE_USER_NOT_AUTENTICATED", "尚未鑑別使用者" },
        { "IDS_TRACE_START_GET_LICENSE_STATUS", "正在執行授權檢查" },
        { "IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "正在執行授權 \"%s\" 要求" },
        { "IDS_TRACE_START_GET_EXPIRY_DATE", "正在檢查功能「%s」的到期日期。" },
        { "IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "正在檢查「%1s」的產品更新，現行版本 = %2s。" },
        { "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE", "從授權伺服器 \"%s\" 接收到非預期的回應。" },
        { "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "已忽略授權伺服器的回應，因為它包含無效的交易 ID。" },
        { "IDS_WARNING_API_VERSION_MISMATCH", "授權伺服器 API 版本不符。 預期版本：\"%1s\" 接收的版本：\"%2s\"。" },
        { "IDS_ERROR_LICENSE_SERVER_TIMEOUT", "嘗試 %s 時從授權伺服器未收到任何回應" },
        { "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "檢查功能的授權狀態。" },
        { "IDS_LICENSE_SERVER_ACTION_ACTIVATE", "啟動訂閱。" },
        { "IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "取消啟動訂閱。" },
        { "IDS_LICENSE_SERVER_ACTION_REACTIVATE", "重新啟動訂閱。" },
        { "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "檢查產品更新是否可用。" },
        { "IDS_ERROR_DOWNLOAD_NOT_STARTED", "無法下載，URL = \"%s\"" },
        { "IDS_ERROR_NO_INSTALLER_HANDLER", "無法安裝產品更新，因為尚未登錄任何安裝處理程式。" },
        { "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "無法驗證授權伺服器憑證：%s" },
        { "IDS_ERROR_CERTIFICATE_INVALID", "已忽略授權伺服器傳回的回應，因為伺服器憑證無效" },
        { "IDS_ERROR_CLEARING_REGISTRY_FAILED", "無法清除登錄。 %s" },
        { "IDS_ERROR_DOWNLOAD_LOCATION_INVALID", "選取的資料夾不存在或不可寫入。  請選取新的資料夾位置。" },
        { "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", "%s 無法連接至更新伺服器。\n伺服器可能很繁忙，也可能是網際網路連線有問題。\n請確保您已連接至網際網路，然後再試一次。" },
        { "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE","無法開啟系統瀏覽器，請確保您的系統上已有預設的 Web 瀏覽器。"},
        { "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE","數位登入接聽器伺服器未能成功啟動。 發生錯誤。"},
        { "IDS_DIGITAL_LOGIN_OTHER_ISSUE","發生錯誤。 請查閱日誌檔案以取得更多詳細資料。"},
        { "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION","記號已過期。 請重新啟動應用程式，然後再試一次。"},
        { "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE","IBM SPSS Statistics 登入進度"},
        { "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE","IBM SPSS Modeler 登入進度"},
        { "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE","等待瀏覽器回應..."},
        { "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED","已收到瀏覽器回應"},
        { "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING","正在啟動..."},
        { "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING","正在鑑別..."},
        { "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN","取得存取記號"},
        { "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS","啟動 IBMSPSS Statistics" },
    };

    /**
     * The path is slash-separated and ends in a slash, so a file name can be appended directly, as
     * in IMAGES_DIR + "name.png". It has no leading slash, which is the form
     * ClassLoader.getResource expects for a path from the classpath root.
     */
    private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";
    
    /**
     * The method is static, so the folder can be read without going through
     * ResourceBundle.getBundle. The value is a fixed constant and does not change with the locale,
     * even though it is declared in the zh_TW class.
     */
    public static String getImageFolder(){
    	return IMAGES_DIR;
    }
    
    /**
     * Returns the bundle family name with no locale suffix. Passing it to ResourceBundle.getBundle
     * with a zh_TW locale resolves to this class. Any key absent here is then searched for in the
     * parent bundles of that family, ending at the base LicensingResBundle if one is on the
     * classpath.
     */
    public static String getDefaultResourceBundleName(){
    	return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
    }
    /**
     * ListResourceBundle calls this to fill its lookup map on first use and serves later lookups
     * from that map. The static array itself is returned, not a copy. While loading,
     * ListResourceBundle throws NullPointerException if any row holds a null key or value, so
     * every row here must keep both filled.
     */
    @Override
    public Object[][] getContents()
    {
        return contents;
    }

}
