/*
 * Supplies the Polish texts for the licensing, sign-in and update dialogs, trace logs and error
 * messages as a list resource bundle keyed by fixed identifiers. The static key/value table is
 * handed to ListResourceBundle through getContents. The superclass reads it once, on the first
 * lookup, and answers getObject, getString and getKeys from its own map after that. Two static
 * helpers return the base name that lets ResourceBundle.getBundle find this class for a Polish
 * locale, and a class-path folder for images. Callers format the returned patterns themselves,
 * some with MessageFormat and some with String.format.
 */
package com.ibm.spss.common.licensing.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle resolves this class because its name is the base name from
 * getDefaultResourceBundleName plus the _pl suffix, and it tries that candidate first for a Polish
 * request. A key missing here is looked up in the parent bundle that getBundle attached, and
 * MissingResourceException is thrown if no bundle in the chain has it. The reflective load needs a
 * public no-argument constructor, which the implicit default constructor supplies. Keys must match
 * the other locale bundles exactly, or the lookup falls through to another language's text.
 */
public class LicensingResBundle_pl extends ListResourceBundle {

    /**
     * Each row is a two-element key/value pair. ListResourceBundle copies the rows into a hash
     * map, so a repeated key keeps only the later value, and a null key or value raises
     * NullPointerException at the first lookup. Rows with IDS_ keys hold String values, but the
     * IDK_ rows hold autoboxed Integer objects. Read those with getObject and a cast, because
     * getString on them throws ClassCastException. Many values are HTML fragments using br, b and
     * a tags with no enclosing html element; a few use newline escapes instead. Only the
     * download-complete text carries its own html wrapper.
     */
    static Object[][] contents = { 

            // sign in
            { "IDS_SIGN_IN_DIALOG_TITLE", "Zaloguj się" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SIGN_OUT_DIALOG_TITLE", "Wyloguj się" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SIGN_OUT_DIALOG", //$NON-NLS-1$
                    "Czy na pewno chcesz się wylogować z konta <br><b>{0}</b>?" + //$NON-NLS-2$
                    "<br><br>Twoje konto zostanie usunięte z tego urządzenia <br>i będzie można zalogować się z innego urządzenia." }, //$NON-NLS-3$

            { "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "Wylogowywanie" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SIGN_OUT_PROGRESS_DIALOG", "Trwa wylogowywanie z konta <b>{0}</b> na {1}, proszę czekać..." }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "Błąd wylogowywania" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_DEACTIVATION_ERROR", //$NON-NLS-1$
                    "Obecnie nie jest możliwe wylogowanie z konta <b>{0}</b>. <br>Aby dezaktywować to urządzenie, przejdź na stronę" + //$NON-NLS-2$
                            " <a href=\"https://myibm.ibm.com/\">produktów i usług IBM</a>." }, //$NON-NLS-3$

            { "IDS_TRIAL_EXPIRED_TITLE", "Okres próbny zakończył się" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_TRIAL_EXPIRED_CONTENT", //$NON-NLS-1$
                    "Okres próbny korzystania z produktu {0} zakończył się. " + //$NON-NLS-2$
                            "Przejdź do serwisu <br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a>, aby zakupić miesięczną subskrypcję." }, //$NON-NLS-3$

            { "IDS_NO_IBM_ID_TITLE", "Brak IBMid" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_NO_IBM_ID", "Nie powiodła się weryfikacja identyfikatora IBMid." }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_TIME_MISMATCH_TITLE", "Ostrzeżenie dotyczące pracy bez połączenia" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_TIME_MISMATCH", //$NON-NLS-1$
                    "Ustawienia na komputerze lokalnym są prawdopodobnie niepoprawne.  Może to wpłynąć na możliwość <br>pracy bez połączenia." + //$NON-NLS-2$
                            " Popraw ustawienia daty/godziny, aby praca bez połączenia nadal była możliwa." }, //$NON-NLS-3$

            { "IDS_NO_SUBSCRIPTION_TITLE", "Brak subskrypcji" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_NO_SUBSCRIPTION", //$NON-NLS-1$
                    "Twój IBMid nie jest autoryzowany dla {0}. Przejdź do " + //$NON-NLS-2$
                            "<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a>, aby zakupić miesięczną subskrypcję." }, //$NON-NLS-3$

            { "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "Błąd aktywacji" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_ACTIVATION_ERROR", //$NON-NLS-1$
                    "Produkt {0} został już aktywowany na jakimś komputerze. " + //$NON-NLS-2$
                            "Przejdź do serwisu <br><a href=\"https://myibm.ibm.com/\">Produktów i usług IBM</a>, aby dezaktywować produkt na tamtej maszynie," + //$NON-NLS-3$
                            " a następnie spróbuj ponownie." }, //$NON-NLS-4$

            { "IDS_SUBSCRIPTION_DEACTIVATED_ERROR", //$NON-NLS-1$
                    "Twoja subskrypcja została dezaktywowana na tym komputerze. Zrestartuj aplikację, aby się zalogować." }, //$NON-NLS-1$

            { "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "Odmowa aktywacji" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_ACTIVATION_DENIED", //$NON-NLS-1$
                    "Niestety, na tym komputerze używano już produktu {0} na próbę. Aby " + //$NON-NLS-2$
                            "<br>używać {0}, musisz zakupić licencję. Informacje o możliwościach zakupu są dostępne w serwisie " + //$NON-NLS-3$
                            "<br><a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a>." }, //$NON-NLS-4$

            { "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "Okres próbny zakończył się" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_TRIAL_EXPIRED", //$NON-NLS-1$
                    "Twój okres próbny korzystania z produktu {0} zakończył się." + //$NON-NLS-1$
                            " Zaloguj się na swoje <br><a href=\"https://myibm.ibm.com/\">konto w IBM</a>, aby przejrzeć dostępne opcje i zakupić plan subskrypcyjny." }, //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", //$NON-NLS-1$
                    "Twój okres próbny korzystania z produktu {0} zakończył się. " + //$NON-NLS-1$
                            "Zaloguj się do <br><a href=\"https://myibm.ibm.com/\">Konta IBM</a>, aby wyświetlić opcje i zakupić plan subskrypcji. \"+\"" + //$NON-NLS-2$
                            "<br><br>Odwiedź naszą stronę <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Ceny</a>, aby zakupić " + //$NON-NLS-3$
                            "SPSS Statistics, w tym wszelkie opcjonalne dodatki<br>.<br><br>Studenci i wykładowcy mogą odwiedzić " + //$NON-NLS-4$
                            "<a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">" + //$NON-NLS-5$
                            "serwis z cenami dla studentów i wykładowców</a>." }, //$NON-NLS-6$

            { "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "Subskrypcja wygasła" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SUBSCRIPTION_PAID_EXPIRED", //$NON-NLS-1$
                    "Twoja {0} utraciła ważność. Odwiedź <br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a>," + //$NON-NLS-2$
                            " aby ponownie zakupić subskrypcję." }, //$NON-NLS-3$

            { "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "Kończy się okres pracy bez połączenia" }, //$NON-NLS-1$ //$NON-NLS-2$


            { "IDS_SIGN_IN_ERROR_DIALOG_TITLE", "Błąd logowania" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_SIGN_IN_ERROR", //$NON-NLS-1$
                    "{0} musi mieć dostęp do Internetu, aby zweryfikować licencję.<br>Połącz się z Internetem i ponownie uruchom {0}.<br><br>" //$NON-NLS-1$
            },

            { "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "Błąd logowania" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_NO_INTERNET_ACCESS", //$NON-NLS-1$
                    "Weryfikacja licencji nie powiodła się. Upewnij się, że masz dostęp do Internetu, i kliknij opcję Ponów próbę.<br>" + //$NON-NLS-1$
                            "<br>Jeśli masz już dostęp do Internetu, być może konieczne jest wpisanie serwera SPSS License Server na listę dozwolonych aplikacji <br>" + //$NON-NLS-2$
                            "firmowego firewalla. Zapoznaj się z dokumentacją firewalla lub skontaktuj się z administratorem systemu " + //$NON-NLS-3$
                            "&nbsp;&nbsp;<br>i dodaj następujący adres URL do listy dozwolonych aplikacji: {0}. W pozostałych przypadkach <br>" + //$NON-NLS-4$
                            "skorzystaj z tego <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>odsyłacza</a>," +
                            " aby uzyskać więcej informacji."},

            { "IDS_OFFLINE_EXPIRED", //$NON-NLS-1$
                    "{0} wymaga dostępu do Internetu w celu zweryfikowania uprawnień do korzystania z produktu.<br> Uzyskaj dostęp do Internetu i spróbuj ponownie.<br>" + //$NON-NLS-1$
                            "<br>Jeśli masz już dostęp do Internetu, sprawdź w dokumentacji<br>" + //$NON-NLS-2$
                            "firewalla, jak wpisać aplikację na listę dozwolonych aplikacji. albo zwróć się do administratora <br>" + //$NON-NLS-3$
                            "systemu (i przekaż mu następujący adres URL:<br> {1})." + //$NON-NLS-4$
                            "<br><br>" }, //$NON-NLS-5$

            { "IDS_NO_OFFLINE_FOR_TRIAL", //$NON-NLS-1$
                    "Wersja próbna {0} wymaga dostępu do Internetu.<br>Nawiąż połączenie i spróbuj ponownie.<br>" + //$NON-NLS-1$
                            "<br>" }, //$NON-NLS-2$

            { "IDS_OFFLINE_EXPIRING",
                    "Okres użytkowania w trybie bez połączenia zakończy się za {0} dni. Konieczne będzie nawiązanie połączenia <br>" + //$NON-NLS-1$
                            "z Internetem i ponowne uruchomienie aplikacji, aby możliwe było dalsze korzystanie z niej." + //$NON-NLS-2$
                            "<br><br>" }, //$NON-NLS-3$

            { "IDS_GETINPUTSTREAM_FAILED", "Brak połączenia z Internetem: wywołanie urlConnect.getInputStream() nie powiodło się: KOD = %d" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_GETINPUTSTREAM_MSG", "Brak połączenia z Internetem : zawartość ErrorStream: " }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_GETCONTENT_FAILED", "Brak połączenia z Internetem : wywołanie urlConnect.getContent() nie powiodło się" }, //$NON-NLS-1$ //$NON-NLS-2$

            // UI specific strings:

            { "IDS_UPDATE_DIALOG_TITLE", "Aktualizuj" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_UPDATE_SET_DIRECTORY_TITLE", "Ustaw katalog" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", 83 }, //$NON-NLS-1$
            { "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "Anuluj pobieranie" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "Czy na pewno chcesz anulować pobieranie?" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LABEL_WHATS_NEW", "Co nowego:" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LABEL_SHOW_UPDATE_DETAILS", "Pokaż szczegóły aktualizacji" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", 83 }, //$NON-NLS-1$
            { "IDS_LABEL_DOWNLOAD_LOCATION", "Lokalizacja pobierania:" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LABEL_APPLICATION_UP_TO_DATE", "Produkt %s jest aktualny." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_STATUS_UPDATE_AVAILABLE", "Dostępna jest aktualizacja." }, //$NON-NLS-1$ //$NON-NLS-2$
            // %s is the download location
            { "IDS_STATUS_DOWNLOAD_COMPLETE", //$NON-NLS-1$
                    "<html>Pobieranie ukończone. Jeśli wybierzesz opcję rozpoczęcia instalacji teraz, aplikacja zostanie zamknięta.<br>" + //$NON-NLS-1$
                            "<br>Jeśli nie chcesz teraz instalować aktualizacji, możesz w dowolnej chwili wrócić do lokalizacji, do której pobrano aktualizację,<br>" + //$NON-NLS-2$
                            "i stamtąd uruchomić program instalacyjny.<br>" + //$NON-NLS-3$
                            "<br>Lokalizacja z pobraną aktualizacją: %s" + //$NON-NLS-4$
                            "<br></html>" //$NON-NLS-5$
            },
            // %1$.2f - download speed, %2$s - speed unit, %3$s - time left
            { "IDS_STATUS_DOWNLOAD_STATUS", "Szybkość pobierania: %1$.2f %2$s, pozostały czas: %3$s" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_UPDATE_STATUS_MANDATORY", "Wymagane" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_UPDATE_STATUS_OPTIONAL", "Zalecane" }, //$NON-NLS-1$ //$NON-NLS-2$
            // %1s - string containing version of the application to be updated
            { "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "Wersja %1s " }, //$NON-NLS-1$ //$NON-NLS-2$
            // %1s - string containing version of the application to be updated
            // %2s - string containing mandatory/optional
            { "IDS_LABEL_BUILD_STATUS", "Wersja %1s (aktualizacja %2s)" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_LICENSE_MANAGER_ERROR_TITLE", "Błąd serwera licencji" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_VERY_LONG_TIME_ESTIMATE", "%1$d dn." }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "Błąd komunikacji" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "Brak odpowiedzi z serwera pobierania.\nCzy chcesz ponowić próbę?" }, //$NON-NLS-1$ //$NON-NLS-2$

            // strings for Mb/s/kbs
            { "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/s" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "kB/s" }, //$NON-NLS-1$ //$NON-NLS-2$

            // buttons strings:

            { "IDS_EXIT_DIALOG_OPTION", "Zakończ" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_CONTINUE_DIALOG_OPTION", "Kontynuuj" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_CANCEL_DIALOG_OPTION", "Anuluj" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_CANCEL_DIALOG_OPTION_KEY", 65 }, //$NON-NLS-1$
            { "IDS_CLOSE_DIALOG_OPTION", "Zamknij" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DOWNLOAD_DIALOG_OPTION", "Pobierz" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_DOWNLOAD_DIALOG_OPTION_KEY", 80 }, //$NON-NLS-1$
            { "IDS_NOT_NOW_DIALOG_OPTION", "Nie teraz" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_NOT_NOW_DIALOG_OPTION_KEY", 78 }, //$NON-NLS-1$
            { "IDS_INSTALL_DIALOG_OPTION", "Zainstaluj" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_INSTALL_DIALOG_OPTION_KEY", 73 }, //$NON-NLS-1$
            { "IDS_BROWSE_DIALOG_OPTION", "Przeglądaj..." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDK_BROWSE_DIALOG_OPTION_KEY", 71 }, //$NON-NLS-1$
            { "IDS_RETRY_DIALOG_OPTION", "Ponów próbę" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_SWITCH_USER_DIALOG_OPTION", "Zmień identyfikator" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_YES_DIALOG_OPTION", "Tak" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_NO_DIALOG_OPTION", "Nie" }, //$NON-NLS-1$ //$NON-NLS-2$
            // trace information strings:
            // %s- json string
            { "IDS_TRACE_RECEIVED_JSON", "Odebrano treść JSON z serwera licencyjnego: %s" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_SENDING_JSON", "Wysyłanie treści JSON do serwera licencyjnego: %s" }, //$NON-NLS-1$ //$NON-NLS-2$
            // %1s- HTTP content type. %2s - content returned from the server
            { "IDS_TRACE_RECEIVED_CONTENT", "Odebrano następujące dane z serwera licencyjnego. Typ MIME: \"%1s\", treść: \"%2s\"" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_START_USER_AUTHENTICATION", "Uwierzytelnianie użytkownika" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_USER_NOT_AUTENTICATED", "Użytkownik nie został uwierzytelniony" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_START_GET_LICENSE_STATUS", "Sprawdzanie licencji" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "Realizacja żądania licencyjnego \"%s\"" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_TRACE_START_GET_EXPIRY_DATE", "Sprawdzanie daty ważności składnika \"%s\"." }, //$NON-NLS-1$ //$NON-NLS-2$
            // %1s - name of the product being checked
            // %2s: product (build) current version
            { "IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "Sprawdzanie, czy są aktualizacje produktu \"%1s\", bieżąca wersja = %2s." }, //$NON-NLS-1$ //$NON-NLS-2$

            // Error message strings:

            // %s- received content type
            { "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE", "Odebrano nieoczekiwaną odpowiedź z serwera licencyjnego: \"%s\"." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "Odpowiedź z serwera licencji została zignorowana, ponieważ zawiera niepoprawny identyfikator transakcji." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_WARNING_API_VERSION_MISMATCH", "Niezgodność wersji interfejsu API serwera licencji. Oczekiwana wersja: \"%1s\" Odebrana wersja: \"%2s\"." }, //$NON-NLS-1$ //$NON-NLS-2$
            // %s is the name of an activity, e.g. ACTIVATE
            { "IDS_ERROR_LICENSE_SERVER_TIMEOUT", "Nie odebrano odpowiedzi z serwera licencji przy próbie %s" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "sprawdzenia statusu licencji na składnik." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LICENSE_SERVER_ACTION_ACTIVATE", "aktywować subskrypcję." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "dezaktywować subskrypcję." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LICENSE_SERVER_ACTION_REACTIVATE", "reaktywować subskrypcję." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "sprawdzenia, czy jest dostępna aktualizacja produktu." }, //$NON-NLS-1$ //$NON-NLS-2$
            // first %s - URL requested for download
            { "IDS_ERROR_DOWNLOAD_NOT_STARTED", "Pobieranie nie powiodło się, URL = \"%s\"" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_ERROR_NO_INSTALLER_HANDLER", "Nie można zainstalować produktu, ponieważ nie ma zarejestrowanego programu obsługi instalacji." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "Nie powiodło się sprawdzenie poprawności certyfikatu serwera licencji: %s" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_ERROR_CERTIFICATE_INVALID", "Odpowiedź z serwera licencji została zignorowana, ponieważ certyfikat serwera jest nieważny." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_ERROR_CLEARING_REGISTRY_FAILED", "Nie powiodło się wyczyszczenie rejestru. %s" }, //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "IDS_ERROR_DOWNLOAD_LOCATION_INVALID", //$NON-NLS-1$
                    "Wybrany folder nie istnieje lub nie jest dostępny do zapisu.  Wybierz inny folder." //$NON-NLS-1$
            }, {
                    "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", //$NON-NLS-1$
                    "%s nie może połączyć się z serwerem aktualizacji.\nByć może serwer jest zajęty lub występuje problem z połączeniem internetowym.\n" + //$NON-NLS-1$
                            "Upewnij się, że masz połączenie z Internetem, i spróbuj ponownie." //$NON-NLS-1$
            }, //$NON-NLS-1$
            { "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE", "Nie można otworzyć przeglądarki systemowej. Upewnij się, że w Twoim systemie jest dostępna domyślna przeglądarka internetowa." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE", "Serwer cyfrowego modułu nasłuchującego logowania się nie uruchomił. Wystąpił nieznany błąd." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_OTHER_ISSUE", "Wystąpił nieznany błąd. Więcej szczegółów można znaleźć w pliku dziennika." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION", "Token utracił ważność. Ponownie uruchom aplikację i ponów próbę." }, //$NON-NLS-1$ //$NON-NLS-2$

            { "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE", "IBM SPSS Statistics – postęp logowania" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE", "Postęp logowania do programu IBM SPSS Modeler" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE", "Oczekiwanie na odpowiedź przeglądarki..." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED", "Odebrano odpowiedź przeglądarki" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING", "Aktywowanie..." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING", "Uwierzytelnianie..." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN", "Uzyskiwanie tokenu dostępu" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS", "Uruchamianie programu IBM SPSS Statistics" }, //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * The path is slash-separated and ends in a slash, so a caller appends only a file name. For
     * example, getImageFolder() plus "x.png" ends in "resources/images/x.png". It has no leading
     * slash, so it suits class-loader resource names. If it were passed to Class.getResource
     * instead, the path would be read relative to the calling class's package rather than the
     * class-path root.
     */
    private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/"; //$NON-NLS-1$

    /**
     * Returns the same constant on every call without consulting the bundle's contents, so the
     * result is identical whichever locale variant of the bundle the caller holds.
     */
    public static String getImageFolder() {
        return IMAGES_DIR;
    }

    /**
     * Static, so it can be called before any bundle exists to obtain the base name that
     * ResourceBundle.getBundle needs. The name is dotted like a class name and carries no locale
     * suffix. For example, getBundle with this name and a Polish locale builds the candidate
     * ending in LicensingResBundle_pl and loads this class. Other locales resolve to their own
     * suffixed class if one is present, and otherwise through getBundle's standard fallback order.
     */
    public static String getDefaultResourceBundleName() {
        // Must equal this class's fully qualified name minus the _pl suffix, and nothing derives
        // it from the class itself. Moving or renaming the package therefore means changing this
        // literal in step. The NON-NLS marker only tells externalization tooling to leave the
        // literal alone and has no runtime effect.
        return "com.ibm.spss.common.licensing.resources.LicensingResBundle"; //$NON-NLS-1$
    }

    /**
     * Called by ListResourceBundle when it builds its lookup map, and it hands back the shared
     * static array itself, not a copy. Entries containing {0} or {1} are MessageFormat patterns. A
     * placeholder may repeat, as {0} does in the activation-denied text, and every occurrence
     * receives the same argument. A lone apostrophe starts quoted text, so a literal one must be
     * doubled. That is why the no-internet-access link writes href='' and formats to href='.
     */
    @Override
    public Object[][] getContents() {
        // Entries containing %s, %d or %1$.2f are Formatter patterns for String.format. For
        // example, "%1$.2f" with 1.234 gives 1.23, or 1,23 under a Polish locale, and "%1$d dn."
        // with 3 gives "3 dn.". In "%1s" and "%2s" the digit is a minimum width, not an argument
        // index, so arguments bind in order and "%2s" pads "x" to " x". The two syntaxes must not
        // be mixed: MessageFormat leaves %s untouched, and String.format leaves {0} as literal
        // text.
        return contents;
    }
}
