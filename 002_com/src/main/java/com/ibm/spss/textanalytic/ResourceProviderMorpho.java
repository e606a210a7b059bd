package com.ibm.spss.textanalytic;

import com.ibm.spss.textanalytics.Language;

import java.io.InputStream;

/**
 * Gives the morphology resource of a language: the classpath resource
 * com/ibm/spss/textanalytic/morpho_[language code].xml, in the SPSSML form that
 * grouping.DictionaryLoadHandler reads.
 */
public class ResourceProviderMorpho {

	public static InputStream getMorpho(Language lang) throws ResourceProviderException {
		String name = "morpho_" + lang.name() + ".xml";
		InputStream stream = ResourceProviderMorpho.class.getResourceAsStream(name);
		if (stream == null) {
			throw new ResourceProviderException("no morphology resource " + name + " for language " + lang);
		}
		return stream;
	}
}
