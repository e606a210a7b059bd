package com.ibm.spss.spssml;

import com.qualara.rosetta.spssml.SPSSMLHelperException;
import com.qualara.rosetta.spssml.SPSSMLRawBean;
import com.qualara.rosetta.spssml.SPSSMLTextServiceBean;
import com.qualara.rosetta.spssml.SPSSMLUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The extraction settings of an SPSSML document: the params of its "Extractor" text service.
 */
public class ExtractionSettingsHelper {

	public enum ParamName {
		/** the text sections to process, one a line (see StructuredTextElem) */
		textFields
	}

	private final Map<String, String> params = new HashMap<String, String>();

	public void loadFromSpssml(InputStream spssmlStream) throws SPSSMLHelperException {
		SPSSMLRawBean bean = SPSSMLUtils.loadSPSSML(spssmlStream);
		for (SPSSMLTextServiceBean textService : bean.getTextServices()) {
			if (textService.getName().equalsIgnoreCase("Extractor"))
				params.putAll(textService.getParams());
		}
	}

	/** The value of the param, or null when the document does not set it. */
	public String getParam(ParamName name) {
		return params.get(name.name());
	}
}
