/*
 * Checks that each listed locale's bundle class declares exactly the base bundle's keys, that
 * LicensingResUtil returns that bundle's value for every key once the default locale is switched,
 * and that MessageFormat fills the {0} placeholder of the formatted texts. The default locale is
 * captured when the test instance is created and restored after each test.
 */
package com.ibm.spss.common.licensing.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class LicensingResUtilTest {

	/**
	 * The empty suffix stands for the base bundle; pt_BR becomes the tag pt-BR when the default
	 * locale is set.
	 */
	private static final String[] LOCALES = {"", "de", "es", "fr", "it", "ja", "ko", "pl", "pt_BR", "ru", "zh_CN", "zh_TW"};

	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	// A bundle made directly has no parent, so these are its own keys.
	private static Set<String> keys(ListResourceBundle bundle) {
		return new HashSet<String>(bundle.keySet());
	}

	@Test
	public void everyLocaleResolvesEveryKeyAndFillsItsPlaceholders() throws Exception {
		Set<String> baseKeys = keys(new LicensingResBundle());
		for (String suffix : LOCALES) {
			// The class name is the base name plus "_" and the suffix, for example the base name
			// followed by "_pt_BR".
			ListResourceBundle own = (ListResourceBundle) Class.forName(LicensingResBundle.getDefaultResourceBundleName()
					+ (suffix.isEmpty() ? "" : "_" + suffix)).newInstance();
			assertEquals(suffix, baseKeys, keys(own));
			Locale.setDefault(suffix.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(suffix.replace('_', '-')));
			for (String key : baseKeys) {
				// IDK keys hold Integer mnemonics, checked through getAccessKey; all other keys
				// hold strings.
				if (key.startsWith("IDK")) {
					assertEquals(suffix + " " + key, own.getObject(key), LicensingResUtil.getAccessKey(key));
				} else {
					String text = LicensingResUtil.getString(key);
					assertEquals(suffix + " " + key, own.getObject(key), text);
					if (text.contains("{0}") && !key.equals("IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS")) {
						// a single apostrophe would quote the rest of the text and leave {0} unfilled
						// (no code formats the STATISTICS text)
						assertFalse(suffix + " " + key, MessageFormat.format(text, "A", "B").contains("{0}"));
					}
				}
			}
		}
		assertNotNull(LicensingResUtil.getImageResource("warning.png"));
	}
}
