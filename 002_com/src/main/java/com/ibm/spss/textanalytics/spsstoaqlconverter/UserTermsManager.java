package com.ibm.spss.textanalytics.spsstoaqlconverter;

import com.qualara.rosetta.spssml.SPSSMLLexGroupBean;
import com.qualara.rosetta.spssml.SPSSMLRawBean;
import com.qualara.rosetta.spssml.SPSSMLTermBean;
import com.qualara.rosetta.spssml.SPSSMLTextServiceBean;

import java.util.ArrayList;

/**
 * Reads the user terms of an SPSSML document: the terms of the "TYPE_TERMS" groups of the
 * "Extractor" text service, each typed by its group's type.
 */
public class UserTermsManager {

	/**
	 * The user terms, or none when the document is for another language.
	 */
	public ArrayList<UserTerm> getUserTermsFromSPSSML(SPSSMLRawBean bean, String lang) {
		ArrayList<UserTerm> userTerms = new ArrayList<UserTerm>();
		if (!bean.getLang().isEmpty() && !bean.getLang().equalsIgnoreCase(lang))
			return userTerms;
		for (SPSSMLTextServiceBean textService : bean.getTextServices()) {
			if (!textService.getName().equalsIgnoreCase("Extractor"))
				continue;
			for (SPSSMLLexGroupBean lexGroup : textService.getLexGroups()) {
				if (!lexGroup.getRole().equalsIgnoreCase("TYPE_TERMS"))
					continue;
				String typeName = textService.getTypeNames().get(lexGroup.getType());
				if (typeName == null)
					typeName = lexGroup.getType();
				for (SPSSMLTermBean tm : lexGroup.getTms())
					userTerms.add(new UserTerm(tm.getF(), typeName));
			}
		}
		return userTerms;
	}
}
