package com.ibm.spss.textanalytics.extractor.StructuredText;

import com.ibm.spss.spssml.ExtractionSettingsHelper;
import com.ibm.spss.textanalytics.extractor.ExtractorException;
import com.qualara.rosetta.spssml.SPSSMLHelperException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements structured text feature only: define on which text section to carry type detection and/or rule matching.
 *
 */
public class StructuredTextManager {
	private boolean processTypeElems;
	private List<StructuredTextElem> lStructuredTextElems = new ArrayList<StructuredTextElem>();
	
	/**
	 * Instantiates a new structured text manager.
	 */
	public StructuredTextManager() {
	}
	
	/**
	 * Initialize an instance from a String value.
	 *
	 * @param useTypedElements true if typed elements are to be used.
	 * @param sParams values to instantiate StructuredTextManager, separated by a '\n'
	 */
	public void init(boolean useTypedElements, String sParams) {
		this.processTypeElems = useTypedElements;
		// Each line becomes one element, and an empty sParams still yields one element because
		// split returns a single empty string.
		for (String param : sParams.split("\n")) {
			StructuredTextElem structuredTextElem = new StructuredTextElem();
			structuredTextElem.init(param);
			// Elements are appended, so a second init adds to the existing list instead of
			// replacing it.
			lStructuredTextElems.add(structuredTextElem);
		}
	}
	
	/**
	 * Gets the lStructuredTextElems.
	 *
	 * @return the lStructuredTextElems
	 */
	public List<StructuredTextElem> getlStructuredTextElems() {
		// Returns the internal list itself, not a copy.
		return lStructuredTextElems;
	}

	/**
	 * Gets the typeName to minimum frequency of being a nominal entity in data
	 *         
	 * @param inputSpssmlStream to extract parameters from.
	 * @return an Map of type name to their threshold.
	 * @throws ExtractorException if the SPSSML settings cannot be read.
	 */
	public Map<String, Integer> getTypeToThreshold(InputStream inputSpssmlStream) throws ExtractorException {
		try {
			Map<String, Integer> result = new HashMap<String, Integer>();
			ExtractionSettingsHelper xtrSettingsHelper = new ExtractionSettingsHelper();
			xtrSettingsHelper.loadFromSpssml(inputSpssmlStream);
			String textFields = xtrSettingsHelper.getParam(ExtractionSettingsHelper.ParamName.textFields);
			// Without a textFields parameter the manager is left unchanged and an empty map is
			// returned.
			if (textFields!=null) {
				// Passing true also turns on typed-element processing for this manager.
				this.init(true, textFields);
				for (StructuredTextElem structuredTextElem: this.lStructuredTextElems) {
					if (!structuredTextElem.getTypeName().isEmpty()){
						// Only elements with a type name are mapped; a repeated type name keeps
						// the last threshold.
						result.put(structuredTextElem.getTypeName(), structuredTextElem.getFreqThreshold());
					}
				}	
			}
			return result;
		} catch (SPSSMLHelperException e) {
			// SPSSML read failures reach callers wrapped in ExtractorException.
			throw new ExtractorException(e);
		}
	}
	
	/**
	 * Checks if processTypeElems is set to true.
	 *
	 * @return the processTypeElems
	 */
	public boolean isProcessTypeElems() {
		return processTypeElems;
	}

	/**
	 * Sets the processTypeElems.
	 *
	 * @param processTypeElems the processTypeElems to set
	 */
	public void setProcessTypeElems(boolean processTypeElems) {
		this.processTypeElems = processTypeElems;
	}
	
	
}
