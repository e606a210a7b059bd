/*
 * Supplies the Japanese text for the licensing component's sign-in, sign-out, subscription,
 * offline-use, update-download and digital-login dialogs, plus its trace and error messages,
 * through the standard ListResourceBundle lookup. The static contents table pairs each key with a
 * value, and getContents hands that table to the base class, which builds its key lookup from it.
 * Most values are strings, but the IDK_ entries hold KeyEvent key codes that give mnemonics for
 * the matching labels marked (S), (C), (D) and so on. Strings use two placeholder styles:
 * MessageFormat indexes such as {0} and {1}, and printf-style specifiers such as %s, %d and
 * %1$.2f, so each one must go through the formatter its style expects. The two static helpers give
 * callers the base bundle name and the image folder path without needing a bundle instance.
 */
package com.ibm.spss.common.licensing.resources;

import java.util.ListResourceBundle;

/**
 * The Japanese localized resources of the licensing component.
 * 
 */
public class LicensingResBundle_ja extends ListResourceBundle {

    
	// --------------------------------------------------------------
    // Resources
    // --------------------------------------------------------------

		
	// A static map of resource keys and text strings
	static Object[][] contents = {

		// Common Labels.
		// ----------------------------------------		
  
		{"IDS_SIGN_IN_DIALOG_TITLE", "サインイン"}, 
		{"IDS_SIGN_OUT_DIALOG_TITLE", "サインアウト"}, 
		{"IDS_SIGN_OUT_DIALOG", "アカウント <br><b>{0}</b> からサインアウトしますか?<br><br>ご使用のアカウントはこのデバイスから削除されます。<br>別のデバイスからサインインできます。"}, 
		{"IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "サインアウト中"}, 
		{"IDS_SIGN_OUT_PROGRESS_DIALOG", "{1} からアカウント <b>{0}</b> をサインアウトしています。お待ちください..."}, 
		{"IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "サインアウト エラー"}, 
		{"IDS_SUBSCRIPTION_DEACTIVATION_ERROR", "現在、アカウント <b>{0}</b> からサインアウトできません。<br>このデバイスを非アクティブにするには、<a href=\"https://myibm.ibm.com/\">IBM 製品およびサービス</a>にアクセスしてください。"}, 
		{"IDS_TRIAL_EXPIRED_TITLE", "トライアルの有効期限が切れました"}, 
		{"IDS_TRIAL_EXPIRED_CONTENT", "{0} のトライアルの有効期限が切れました。<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM マーケットプレイス</a>にアクセスして、月次サブスクリプションをご購入ください。"}, 
		{"IDS_NO_IBM_ID_TITLE", "IBMid なし"}, 
		{"IDS_NO_IBM_ID", "ご使用の IBMid を検証できませんでした。"}, 
		{"IDS_TIME_MISMATCH_TITLE", "オフライン使用の警告"}, 
		{"IDS_TIME_MISMATCH", "ローカル コンピュータが正しくないようです。これにより、オフラインで作業する機能に<br>影響する場合があります。日付と時刻を修正して、オフライン使用が引き続き機能するようにしてください。"}, 
		{"IDS_NO_SUBSCRIPTION_TITLE", "サブスクリプションなし"}, 
		{"IDS_NO_SUBSCRIPTION", "IBMid は {0}に対して許可されていません。 月額サブスクリプションを購入するには、<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM マーケットプレイス</a> にアクセスしてください。"}, 
		{"IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "アクティベーション エラー"}, 
		{"IDS_SUBSCRIPTION_ACTIVATION_ERROR", "マシンで {0} を既にアクティブにしています。<br><a href=\"https://myibm.ibm.com/\">IBM 製品およびサービス</a>にアクセスして、マシンを非アクティブにしてから、再試行してください。"}, 
		{"IDS_SUBSCRIPTION_DEACTIVATED_ERROR", "このマシンではサブスクリプションが非アクティブになっています。サインインするにはアプリケーションを再始動してください。"}, 
		{"IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "アクティベーションが拒否されました"}, 
		{"IDS_SUBSCRIPTION_ACTIVATION_DENIED", "このマシンでは既に {0} トライアルが使用されました。<br>{0} を使用するには、ご購入が必要になります。購入のオプションを確認するには、<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM マーケットプレイス</a>を参照してください。"}, 		
		{"IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "トライアルの有効期限が切れました"}, 
		{"IDS_SUBSCRIPTION_TRIAL_EXPIRED", "{0} のトライアルの有効期限が切れました。<br><a href=\"https://myibm.ibm.com/\">IBM アカウント</a>にログインしてオプションを表示し、サブスクリプション プランをご購入ください。"}, 
		{"IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", "{0} のトライアルの有効期限が切れました。 <br><a href=\"https://myibm.ibm.com/\">IBM アカウント</a> にログインして、オプションを表示し、サブスクリプション・プランを購入します。\"+\"<br><br>オプションの<br>アドオンを含む SPSS Statisticsを購入するには、<a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">プライシング</a> ページにアクセスしてください。<br><br>学生および教職員は、<a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">学生および教員の価格設定サイト</a>にアクセスできます。"},
		{"IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "サブスクリプションの期限切れ"}, 
		{"IDS_SUBSCRIPTION_PAID_EXPIRED", "{0} の有効期限が切れています。 サブスクリプションを再購入するには、<br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM マーケットプレイス</a> にアクセスしてください。"}, 
		{"IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "オフライン使用の期限切れ"}, 
		{"IDS_SIGN_IN_ERROR_DIALOG_TITLE", "サインイン エラー"}, 
		{"IDS_SIGN_IN_ERROR", "{0} では、インターネットにアクセスして製品ライセンスを検証する必要があります。<br>インターネットに接続し、{0} を再始動してください。<br><br>"}, 
		{"IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "サインイン エラー"}, 
		{"IDS_NO_INTERNET_ACCESS", "ライセンスの検証に失敗しました。インターネット アクセスがあることを確認して、「再試行」をクリックしてください。<br><br>既にインターネット アクセスがある場合は、SPSS ライセンス サーバーを企業ファイアウォールで<br>許可リストに登録する必要がある場合があります。ファイアウォールの資料を参照するか、システム管理者にお問い合わせいただき、<br>{0} という URL を許可リストに追加してください。それ以外の場合は、<br>詳細情報についてこちらの<a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>リンク</a>を参照してください。"}, 		
		{"IDS_OFFLINE_EXPIRED", "{0} では、使用法を認証するするためにインターネット アクセスが必要です。<br>インターネット アクセスがあることを確認して、再試行してください。<br><br>既にインターネット アクセスがある場合は、ファイアウォールの資料で、<br>アプリケーションを許可リストに追加する方法についての説明を参照してください。または、システム管理者に<br>相談してください (そして次の URL を伝えてください:<br> {1})。<br><br>"}, 
		{"IDS_NO_OFFLINE_FOR_TRIAL", "{0} のトライアルには、インターネットへのアクセスが必要です。<br>接続して再試行してください。<br><br>"}, 
		{"IDS_OFFLINE_EXPIRING", "オフライン使用の有効期限まであと {0} 日です。引き続き使用できるようにするには、<br>インターネットに接続し、アプリケーションを再始動する必要があります。<br><br>"}, 
		{"IDS_GETINPUTSTREAM_FAILED", "インターネット接続がありません: urlConnect.getInputStream() が失敗しました: コード = %d"},
		{"IDS_GETINPUTSTREAM_MSG", "インターネット接続がありません: エラー ストリームの内容: "},
		{"IDS_GETCONTENT_FAILED", "インターネット接続がありません: urlConnect.getContent() が失敗しました"},

		// Update dialog
		// ----------------------------------------		
		
		// Common labels				
		{"IDS_UPDATE_DIALOG_TITLE", "更新"},
		{"IDS_UPDATE_SET_DIRECTORY_TITLE", "ディレクトリの設定(S)"},
		{"IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", java.awt.event.KeyEvent.VK_S},
		{"IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "ダウンロードの取り消し"},
		{"IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "ダウンロードを取り消しますか?"},
		{"IDS_LABEL_WHATS_NEW", "新着情報:"},
		{"IDS_LABEL_SHOW_UPDATE_DETAILS", "更新された詳細の表示(S)"},
		{"IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", java.awt.event.KeyEvent.VK_S},
		{"IDS_LABEL_DOWNLOAD_LOCATION", "ダウンロードの場所"},
		
		// Update status 
		{"IDS_LABEL_APPLICATION_UP_TO_DATE", "%s は完全に最新の状態です。"},  
		{"IDS_STATUS_UPDATE_AVAILABLE", "更新が使用可能です。"},
		{"IDS_STATUS_DOWNLOAD_COMPLETE", "<html>ダウンロードが完了しました。ここでインストールを選択すると、アプリケーションが閉じます。<br><br>ここで更新をインストールしたくない場合は、選択した<br>ダウンロードの場所に戻り、いつでもインストーラを起動できます。<br><br>ダウンロードの場所: %s<br></html>"},  
		{"IDS_STATUS_DOWNLOAD_STATUS", "ダウンロード速度: %1$.2f %2$s、残り時間: %3$s"},
		{"IDS_UPDATE_STATUS_MANDATORY", "必須"},
		{"IDS_UPDATE_STATUS_OPTIONAL", "推奨"},
		{"IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "ビルド %1s "},
		{"IDS_LABEL_BUILD_STATUS", "ビルド %1s (%2s 更新)"},
		{"IDS_LICENSE_MANAGER_ERROR_TITLE", "ライセンス サーバーのエラー"},
		{"IDS_VERY_LONG_TIME_ESTIMATE", "%1$d 日"},		

		// Update errors
		{"IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "通信エラー"},
		{"IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "ダウンロード サーバーから応答を受信しませんでした。\n再試行しますか?"},
		
		// Update buttons
		{"IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/s"},
		{"IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "KB/s"},
		{"IDS_EXIT_DIALOG_OPTION", "終了"},
		{"IDS_CONTINUE_DIALOG_OPTION", "続行"},
		{"IDS_CANCEL_DIALOG_OPTION", "キャンセル(C)"},
		{"IDK_CANCEL_DIALOG_OPTION_KEY", java.awt.event.KeyEvent.VK_C},
		{"IDS_CLOSE_DIALOG_OPTION", "閉じる"},		
		{"IDS_DOWNLOAD_DIALOG_OPTION", "ダウンロード(D)"},
		{"IDK_DOWNLOAD_DIALOG_OPTION_KEY", java.awt.event.KeyEvent.VK_D},
		{"IDS_NOT_NOW_DIALOG_OPTION", "後で実行(N)"},
		{"IDK_NOT_NOW_DIALOG_OPTION_KEY", java.awt.event.KeyEvent.VK_N},		
		{"IDS_INSTALL_DIALOG_OPTION", "インストール(I)"},
		{"IDK_INSTALL_DIALOG_OPTION_KEY", java.awt.event.KeyEvent.VK_I},		
		{"IDS_BROWSE_DIALOG_OPTION", "参照(B)..."},
		{"IDK_BROWSE_DIALOG_OPTION_KEY", java.awt.event.KeyEvent.VK_B},
		{"IDS_RETRY_DIALOG_OPTION", "再試行"},		
		
		{"IDS_SWITCH_USER_DIALOG_OPTION", "スイッチ ID"},					
		{"IDS_YES_DIALOG_OPTION", "はい"},
		{"IDS_NO_DIALOG_OPTION", "いいえ"},	

		// Internal and logging messages
		{"IDS_TRACE_RECEIVED_JSON",	"ライセンス サーバーからの JSON コンテンツの受信: %s"},
		{"IDS_TRACE_SENDING_JSON", "ライセンス サーバーへの JSON コンテンツの送信: %s"},

		{"IDS_TRACE_RECEIVED_CONTENT", "ライセンス サーバーから次のものを受信しました。MIME タイプ: \"%1s\"、コンテンツ: \"%2s\"" },
		{"IDS_TRACE_START_USER_AUTHENTICATION", "ユーザー認証の実行"},
		{"IDS_TRACE_USER_NOT_AUTENTICATED", "ユーザーは認証されていません"},
		{"IDS_TRACE_START_GET_LICENSE_STATUS", "ライセンス チェックの実行"},
		{"IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "ライセンス \"%s\" 要求の実行"},
		{"IDS_TRACE_START_GET_EXPIRY_DATE",	"機能 \"%s\" の有効期限のチェック。"},
		{"IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "\"%1s\" の製品の更新のチェック、現行バージョン = %2s。"},

		// Externalized component api errors
		{"IDS_ERROR_UNEXPECTED_SERVER_RESPONSE","ライセンス サーバーから予期しない応答を受け取りました: \"%s\"."},
		{"IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "ライセンス サーバーからの応答に無効なトランザクション ID が含まれているため、応答が無視されました。"},
		{"IDS_WARNING_API_VERSION_MISMATCH", "ライセンス サーバーの API バージョンが一致しません。予期されるバージョン: \"%1s\" 受け取ったバージョン: \"%2s\"."},
		{"IDS_ERROR_LICENSE_SERVER_TIMEOUT", "%s の試行中にライセンス サーバーから応答を受け取りませんでした" },
		{"IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "機能のライセンス ステータスを確認してください。" },
		{"IDS_LICENSE_SERVER_ACTION_ACTIVATE", "サブスクリプションをアクティブにします。" },
		{"IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "サブスクリプションを非アクティブにします。" },
		{"IDS_LICENSE_SERVER_ACTION_REACTIVATE", "サブスクリプションを再度アクティブにします。" },
		{"IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "製品の更新が使用可能かどうか確認してください。" },
		{"IDS_ERROR_DOWNLOAD_NOT_STARTED", "ダウンロードできませんでした。URL = \"%s\""},
		{"IDS_ERROR_NO_INSTALLER_HANDLER", "インストール ハンドラが登録されていないため、製品の更新をインストールできません。"},
		{"IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "ライセンスサーバーの証明書を検証できませんでした: %s"},
		{"IDS_ERROR_CERTIFICATE_INVALID", "ライセンスサーバーの証明書が無効なため、そのサーバーからの応答は無視されました"},
		{"IDS_ERROR_CLEARING_REGISTRY_FAILED", "レジストリを消去できませんでした。%s"},
		{"IDS_ERROR_DOWNLOAD_LOCATION_INVALID", "選択したフォルダが存在しないか、書き込み可能になっていません。新しいフォルダの場所を選択してください。"},
		{"IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", "%s が更新サーバーに接続できません。\nサーバーがビジーであるか、インターネット接続に問題がある可能性があります。\nインターネットに接続していることを確認して、再試行してください。"},

		// Digital login errors
		{"IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE", "システム・ブラウザーを開くことができません。システム上のデフォルトのWebブラウザーが使用可能な状態であることを確認してください。"},
		{"IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE", "デジタル・ログイン・リスナー・サーバーは正常に始動しませんでした。 何らかの問題が発生しました。"},
		
		{"IDS_DIGITAL_LOGIN_OTHER_ISSUE", "何らかの問題が発生しました。 詳しくは、ログ・ファイルを確認してください。"},
		{"IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION", "トークンの有効期限が切れています。 アプリケーションを再始動して、再試行してください。"},

		// Digital login in progress labels
		{"IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE", "IBM SPSS Statisticsログイン進捗状況"},
		{"IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE", "IBM SPSS Modelerログイン進行状況"},

		{"IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE", "ブラウザーの応答を待っています..."},
		{"IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED", "ブラウザーからの応答を受信しました"},
		{"IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING", "アクティブ化中..."},
		{"IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING", "認証しています..."},
		{"IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN", "アクセス・トークンの取得"},
		{"IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS", "IBM SPSS Statisticsの始動"},

	};

    /**
     * A slash-separated classpath resource path, unlike the dotted bundle name below. It ends with
     * a slash, so a caller can append an image file name directly, for example "x.png" becomes
     * "com/ibm/spss/common/licensing/resources/images/x.png".
     */
    private final static String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";
    /**
     * Returns the fixed image folder path, so it gives the same value whichever locale's bundle
     * class is used.
     */
    public static String getImageFolder() {
    	return IMAGES_DIR;
    }
	
	/**
	 * Gives the base name to pass to ResourceBundle.getBundle. With a Japanese locale, the
	 * standard lookup appends the locale suffix and resolves to this _ja class. Keys not found
	 * here are then looked up in the parent bundle for that base name, if one is present.
	 */
	public static String getDefaultResourceBundleName()
	{
		// This must stay the fully qualified, dot-separated name of the base class in this
		// package. The locale classes are found by adding suffixes such as _ja to it, so renaming
		// the package or the class without changing this string stops the lookup from finding
		// them.
		return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
	}    
    
    /*
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	public Object[][] getContents() {
		// Returns the static table itself, so every call hands back the same array object.
		// ListResourceBundle reads it on the first key lookup and caches the pairs in its own map,
		// so any later changes to the array are not seen by a bundle instance that has already
		// loaded. Each row must be a key string followed by a non-null value. The IDK_ values are
		// boxed ints taken from the KeyEvent.VK_ constants, so callers must read them with
		// getObject, because getString would fail with a ClassCastException. For printf-style
		// rows, String.format with 1.5, "MB/s" and a time text turns IDS_STATUS_DOWNLOAD_STATUS
		// into "ダウンロード速度: 1.50 MB/s、残り時間: " followed by that text. For MessageFormat rows, {0}
		// takes the first argument, and a doubled single quote, as in the link of
		// IDS_NO_INTERNET_ACCESS, comes out as one quote character.
		return contents;
	}
    
}
