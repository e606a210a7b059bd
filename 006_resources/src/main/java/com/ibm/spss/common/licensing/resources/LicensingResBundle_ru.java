/*
 * Supplies the Russian texts for the licensing, sign-in and product-update dialogs as a
 * ListResourceBundle. All key/value pairs live in one static two-column array that getContents
 * hands to the ResourceBundle machinery. Most values are strings. Some carry HTML for dialog
 * bodies, some carry MessageFormat placeholders such as {0} and {1}, and others carry
 * String.format specifiers such as %s, %d or %1$.2f. The IDK_ entries instead hold integer key
 * codes taken from KeyEvent, used as mnemonics. Two static helpers return the images folder path
 * and the locale-free base bundle name, and neither depends on the Russian contents.
 */
package com.ibm.spss.common.licensing.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Through ResourceBundle.getBundle with the base name and a Russian locale, this class is found by
 * its _ru suffix. Keys missing from the array then fall through to the parent bundle chain that
 * getBundle links in.
 */
public class LicensingResBundle_ru extends ListResourceBundle {

	static Object[][] contents = new Object[][] {

		{	"IDS_SIGN_IN_DIALOG_TITLE",
		    "Регистрация" },

		{	"IDS_SIGN_OUT_DIALOG_TITLE",
		    "Выход," },

		{	"IDS_SIGN_OUT_DIALOG",
		    "Вы действительно хотите выйти из своей учетной записи <br><b>{0}</b>?"
		    + "<br><br>Ваша учетная запись будет удалена с этого устройства, и "
		    + "<br>вы сможете войти в систему с другого устройства." },

		{	"IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE",
		    "Выполняется выход" },

		{	"IDS_SIGN_OUT_PROGRESS_DIALOG",
		    "Выполняется выход для вашей учетной записи <b>{0}</b> из {1}, пожалуйста, подождите..." },

		{	"IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE",
		    "Ошибка выхода из системы" },

		{	"IDS_SUBSCRIPTION_DEACTIVATION_ERROR",
		    "В данный момент нельзя выполнить выход из вашей учетной записи <b>{0}</b>. "
		    + "<br>Чтобы деактивировать это устройство, посетите сайт "
		    + "<a href=\"https://myibm.ibm.com/\">IBM Product and Services</a>." },

		{	"IDS_TRIAL_EXPIRED_TITLE",
		    "Срок действия пробной версии истек" },

		{	"IDS_TRIAL_EXPIRED_CONTENT",
		    "Срок действия этой пробной версии {0} истек. Перейдите на сайт <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a>, чтобы приобрести месячную подписку." },

		{	"IDS_NO_IBM_ID_TITLE",
		    "Нет IBMid" },

		{	"IDS_NO_IBM_ID",
		    "Не удалось проверить ваш IBMid." },

		{	"IDS_TIME_MISMATCH_TITLE",
		    "Предупреждение об автономном использовании" },

		{	"IDS_TIME_MISMATCH",
		    "Время на вашем локальном компьютере, возможно, задано неверно.  Это может повлиять на возможность <br>автономной работы. Исправьте дату/время, чтобы можно было продолжить автономную работу." },

		{	"IDS_NO_SUBSCRIPTION_TITLE",
		    "Нет подписки" },

		{	"IDS_NO_SUBSCRIPTION",
		    "У вашего IBMid нет прав доступа для {0}. Чтобы приобрести ежемесячную подписку, перейдите в<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> ." },

		{	"IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE",
		    "Ошибка активации" },

		{	"IDS_SUBSCRIPTION_ACTIVATION_ERROR",
		    "Вы уже активировали {0} на компьютере. Перейдите на сайт <br><a href=\"https://myibm.ibm.com/\">IBM Product and Services</a>, "
		    + "чтобы деактивировать продукт на компьютере, и повторите попытку." },

		{	"IDS_SUBSCRIPTION_DEACTIVATED_ERROR",
		    "Ваша подписка на данном компьютере деактивирована, перезапустите программу, чтобы зарегистрироваться." },

		{	"IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE",
		    "Активация отклонена" },

		{	"IDS_SUBSCRIPTION_ACTIVATION_DENIED",
		    "Простите, вы уже использовали пробную версию {0} на этом компьютере. Чтобы <br>использовать продукт {0}, нужно приобрести его копию. Посетите сайт <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> и пересмотрите опции покупки." },

		{	"IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE",
		    "Срок действия пробной версии истек" },

		{	"IDS_SUBSCRIPTION_TRIAL_EXPIRED",
		    "Срок действия вашей пробной версии {0} истек. Войдите в свою <br><a href=\"https://myibm.ibm.com/\">учетную запись IBM</a>, чтобы посмотреть возможные варианты и приобрести план подписки."},
		{	"IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS",
				"Срок действия вашей пробной версии {0} истек. Войдите в <br><a href=\"https://myibm.ibm.com/\">Учетная записьIBM</a> , чтобы просмотреть опции и приобрести план подписки. \"+\""
				+"<br><br>Посетите нашу страницу <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Ценообразование</a> для покупки SPSS Statistics, включая все дополнительные дополнения<br>.<br><br>Студенты и преподаватели могут посетить <a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">Площадка для обучения студентов и преподавателей</a>." },
		{	"IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE",
		"Срок подписки истек" },

		{	"IDS_SUBSCRIPTION_PAID_EXPIRED",
		    "Срок действия вашего {0} истек. Посетите<br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a> для повторного приобретения подписки." },

		{	"IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE",
		    "Истек срок возможности автономного использования" },

		{	"IDS_SIGN_IN_ERROR_DIALOG_TITLE",
		    "Ошибка регистрации" },

		{	"IDS_SIGN_IN_ERROR",
		    "Для проверки лицензии продукта требуется доступ {0} к интернету.<br>"
		    + "Соединитесь с интернетом и перезапустите {0}.<br><br>" },

		{	"IDS_NO_INTERNET_ACCESS_DIALOG_TITLE",
		    "Ошибка регистрации" },

		{	"IDS_NO_INTERNET_ACCESS",
		    "Проверка лицензий завершилась неудачно. Убедитесь, что у вас есть доступ к интернету, и нажмите кнопку Повторить.<br><br>Если у вас уже есть доступ в Интернет, то, возможно, надо поместить SPSS License Server в белый список "
		    + "<br>вашего корпоративного брандмауэра. Обратитесь к документации по брандмауэру или обратитесь к системному администратору &nbsp;&nbsp;<br>"
		    + "и добавьте следующий URL в белый список: {0}. Для прочих случаев по смотрите дополнительную информацию "
		    + "<br>по следующей <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>ссылке</a>." },

		{	"IDS_OFFLINE_EXPIRED",
		    "Для {0} требуется доступ к интернету, чтобы аутентифицировать ваше использование."
		    + "<br> Проверьте наличие подключения к интернету и повторите попытку."
		    + "<br><br>Если у вас уже есть доступ к интернету, посмотрите в документации по брандмауэру"
		    + "<br>инструкции о том, как включить вашу программу в белый список. Можно также проконсультироваться с администратором"
		    + "<br>вашей системы (сообщите ему следующий URL:"
		    + "<br>{1})."
		    + "<br><br>" },

		{	"IDS_NO_OFFLINE_FOR_TRIAL",
		    "Для пробной версии {0} требуется доступ к интернету."
		    + "<br>Соединитесь с интернетом и повторите попытку."
		    + "<br><br>" },

		{	"IDS_OFFLINE_EXPIRING",
		    "Возможность автономного использования истекает через {0} дней. Для дальнейшего использования вам потребуется соединиться с "
		    + "<br>интернетом и перезапустить эту прикладную программу."
		    + "<br><br>" },

		{	"IDS_GETINPUTSTREAM_FAILED",
		    "Нет соединения с интернетом: Ошибка urlConnect.getInputStream() : КОД = %d" },

		{	"IDS_GETINPUTSTREAM_MSG",
		    "Нет соединения с интернетом: Содержимое ErrorStream: " },

		{	"IDS_GETCONTENT_FAILED",
		    "Нет соединения с интернетом: Ошибка urlConnect.getContent()" },

		{	"IDS_UPDATE_DIALOG_TITLE",
		    "Обновить" },

		{	"IDS_UPDATE_SET_DIRECTORY_TITLE",
		    "Задать каталог" },

		{	"IDK_UPDATE_SET_DIRECTORY_TITLE_KEY",
		    KeyEvent.VK_S },

		{	"IDS_CANCEL_DOWNLOAD_DIALOG_TITLE",
		    "Отмена скачивания" },

		{	"IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD",
		    "Вы действительно хотите отменить скачивание?" },

		{	"IDS_LABEL_WHATS_NEW",
		    "Что нового:" },

		{	"IDS_LABEL_SHOW_UPDATE_DETAILS",
		    "Показать подробности изменений" },

		{	"IDK_LABEL_SHOW_UPDATE_DETAILS_KEY",
		    KeyEvent.VK_S },

		{	"IDS_LABEL_DOWNLOAD_LOCATION",
		    "Положение скачивания:" },

		{	"IDS_LABEL_APPLICATION_UP_TO_DATE",
		    "%s полностью обновлена." },

		{	"IDS_STATUS_UPDATE_AVAILABLE",
		    "Доступно обновление." },

		{	"IDS_STATUS_DOWNLOAD_COMPLETE",
		    "<html>Скачивание выполнено. Если выбрать установку сейчас, прикладная программа закроется.<br><br>"
		    + "Если сейчас вы не хотите устанавливать изменения, можно вернуться в выбранное положение "
		    + "<br>скачивания и запустить программу установки позже в любое время.<br><br>"
		    + "Положение скачивания: %s<br></html>" },

		{	"IDS_STATUS_DOWNLOAD_STATUS",
		    "Скорость скачивания: %1$.2f %2$s, оставшееся время: %3$s" },

		{	"IDS_UPDATE_STATUS_MANDATORY",
		    "Обязательные параметры" },

		{	"IDS_UPDATE_STATUS_OPTIONAL",
		    "Рекомендованные" },

		{	"IDS_LABEL_BUILD_STATUS_NONE_MANDATORY",
		    "Сборка %1s " },

		{	"IDS_LABEL_BUILD_STATUS",
		    "Сборка %1s (обновление %2s)" },

		{	"IDS_LICENSE_MANAGER_ERROR_TITLE",
		    "Ошибка сервера лицензий" },

		{	"IDS_VERY_LONG_TIME_ESTIMATE",
		    "%1$d дней" },

		{	"IDS_COMMUNICATION_ERROR_DIALOG_TITLE",
		    "Ошибка связи" },

		{	"IDS_LABEL_CONFIRM_RETRY_DOWNLOAD",
		    "От сервера скачивания не получен ответ.\nХотите повторить попытку?" },

		{	"IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND",
		    "Мбайт/с" },

		{	"IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND",
		    "Кбайт/с" },

		{	"IDS_EXIT_DIALOG_OPTION",
		    "Выход" },

		{	"IDS_CONTINUE_DIALOG_OPTION",
		    "Продолжить" },

		{	"IDS_CANCEL_DIALOG_OPTION",
		    "Отмена" },

		{	"IDK_CANCEL_DIALOG_OPTION_KEY",
		    KeyEvent.VK_C },

		{	"IDS_CLOSE_DIALOG_OPTION",
		    "Закрыть" },

		{	"IDS_DOWNLOAD_DIALOG_OPTION",
		    "Скачивание" },

		{	"IDK_DOWNLOAD_DIALOG_OPTION_KEY",
		    KeyEvent.VK_D },

		{	"IDS_NOT_NOW_DIALOG_OPTION",
		    "Не сейчас" },

		{	"IDK_NOT_NOW_DIALOG_OPTION_KEY",
		    KeyEvent.getExtendedKeyCodeForChar( '\u041D' ) },

		{	"IDS_INSTALL_DIALOG_OPTION",
		    "Установить" },

		{	"IDK_INSTALL_DIALOG_OPTION_KEY",
		    KeyEvent.VK_I },

		{	"IDS_BROWSE_DIALOG_OPTION",
		    "Обзор..." },

		{	"IDK_BROWSE_DIALOG_OPTION_KEY",
		    KeyEvent.VK_B },

		{	"IDS_RETRY_DIALOG_OPTION",
		    "Повторить попытку" },

		{	"IDS_SWITCH_USER_DIALOG_OPTION",
		    "Переключить ID" },

		{	"IDS_YES_DIALOG_OPTION",
		    "Да" },

		{	"IDS_NO_DIALOG_OPTION",
		    "Нет" },

		/*
		 * Trace message for JSON content received from the license server.
		 */
		{	"IDS_TRACE_RECEIVED_JSON",
		    "Полученное содержимое JSON от сервера лицензий: %s" },

		{	"IDS_TRACE_SENDING_JSON",
		    "Отправляемое содержимое JSON на сервер лицензий: %s" },

		{	"IDS_TRACE_RECEIVED_CONTENT",
		    "От сервера лицензий получено следующее. Тип MIME: \"%1s\", Содержимое: \"%2s\"" },

		{	"IDS_TRACE_START_USER_AUTHENTICATION",
		    "Выполняется аутентификация пользователя" },

		{	"IDS_TRACE_USER_NOT_AUTENTICATED",
		    "Пользователь не аутентифицирован" },

		{	"IDS_TRACE_START_GET_LICENSE_STATUS",
		    "Выполняется проверка лицензии" },

		{	"IDS_TRACE_START_SEND_ACTIVATION_REQUEST",
		    "Выполняется требование на лицензию \"%s\"" },

		{	"IDS_TRACE_START_GET_EXPIRY_DATE",
		    "Проверка даты окончания срока действия возможности \"%s\"." },

		{	"IDS_TRACE_START_CHECK_PRODUCT_UPDATE",
		    "Проверка обновлений продукта для \"%1s\", текущая версия = %2s." },

		{	"IDS_ERROR_UNEXPECTED_SERVER_RESPONSE",
		    "От сервера лицензий получен неожиданный ответ: \"%s\"." },

		{	"IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED",
		    "Ответ сервера транзакций проигнорирован, так как он содержит недопустимый ID транзакции." },

		{	"IDS_WARNING_API_VERSION_MISMATCH",
		    "Несоответствие версий API сервера лицензий. Ожидаемая версия: \"%1s\" Полученная версия: \"%2s\"." },

		{	"IDS_ERROR_LICENSE_SERVER_TIMEOUT",
		    "При попытке %s от сервера лицензий не получен ответ" },

		{	"IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE",
		    "проверьте состояние лицензии для возможности." },

		{	"IDS_LICENSE_SERVER_ACTION_ACTIVATE",
		    "активируйте подписку." },

		{	"IDS_LICENSE_SERVER_ACTION_DEACTIVATE",
		    "деактивируйте подписку." },

		{	"IDS_LICENSE_SERVER_ACTION_REACTIVATE",
		    "повторно активируйте подписку." },

		{	"IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE",
		    "проверьте, доступно ли обновление продукта." },

		{	"IDS_ERROR_DOWNLOAD_NOT_STARTED",
		    "Не удалось скачать, URL = \"%s\"" },

		{	"IDS_ERROR_NO_INSTALLER_HANDLER",
		    "Нельзя установить обновление продукта, так как хэндлер установки не зарегистрирован." },

		{	"IDS_ERROR_CERTIFICATE_VALIDATION_FAILED",
		    "Не удалось проверить сертификат сервера лицензий: %s" },

		{	"IDS_ERROR_CERTIFICATE_INVALID",
		    "Ответ сервера лицензий проигнорирован, так как сертификат сервера недопустим" },

		{	"IDS_ERROR_CLEARING_REGISTRY_FAILED",
		    "Не удалось очистить реестр. %s" },

		{	"IDS_ERROR_DOWNLOAD_LOCATION_INVALID",
		    "Выбранная папка не существует или недоступна для записи.  Выберите новое положение папки." },

		{	"IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED",
		    "%s не может соединиться с сервером обновления.\nВозможно, этот сервер занят или у вас есть проблемы с соединением с интернетом.\nУбедитесь, что вы соединены с интернетом, и повторите попытку." },

		{	"IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE",
		    "Невозможно открыть системный браузер. Убедитесь, что в вашей системе установлен браузер по умолчанию." },

		{	"IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE",
		    "Сервер прослушивания цифрового входа не запустился успешно. Что-то пошло не так." },

		{	"IDS_DIGITAL_LOGIN_OTHER_ISSUE",
		    "Что-то пошло не так. Более подробную информацию можно найти в файле журнала." },

		{	"IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION",
		    "Срок действия токена истек. Перезапустите приложение и попробуйте еще раз." },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE",
		    "IBM SPSS Statistics прогресс входа в систему" },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE",
		    "IBM SPSS Modeler прогресс входа в систему" },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE",
		    "Ожидание ответа браузера..." },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED",
		    "Получен ответ браузера" },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING",
		    "Активация..." },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING",
		    "Выполняется аутентификация..." },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN",
		    "Получение токена доступа" },

		{	"IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS",
		    "Начало IBM SPSS Statistics" } };

	/**
	 * Slash-separated and ending in a slash, so a caller can append a file name directly to form a
	 * resource path. This differs from the dotted form that getDefaultResourceBundleName returns,
	 * which is what getBundle expects.
	 */
	private static final String IMAGES_DIR =
		"com/ibm/spss/common/licensing/resources/images/";

	/**
	 * Images directory
	 * 
	 * @return
	 *         Images directory
	 */
	public static String getImageFolder() {
		// Returns the same constant whatever locale this bundle was loaded for. As a static method
		// it can be called without obtaining a bundle instance, and it does not go through the key
		// lookup at all.
		return IMAGES_DIR;
	}

	/**
	 * Static, so the base name is available before any bundle has been loaded, for example to pass
	 * to ResourceBundle.getBundle together with a Locale. The name carries no locale suffix;
	 * getBundle appends one such as _ru to choose this class.
	 */
	public static String getDefaultResourceBundleName(){
		// Dotted class-name form with no suffix. If it is changed, getBundle would no longer find
		// this class or its siblings by the suffix convention.
		return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
	}

	/**
	 * ListResourceBundle calls this when it builds its lookup table from the rows. It returns the
	 * shared static array itself rather than a copy, so anything that changes its rows changes
	 * what every instance of this class reports.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
