package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.Language;
import com.ibm.spss.textanalytics.TextUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of co-occurrence link building: the text unit two terms must share, an optional window
 * between them (in terms or characters), the support bounds (counts, or fractions of the text
 * units given in percent), the similarity measure and its minimum, and the excluded types.
 */
public class CoocBuilderParams {

	public enum CoocWindowUnit {
		NONE, TERMS, CHARACTERS
	}

	public enum CoocMeasure {
		COWORD, DICE
	}

	TextUnit eCoocTextUnit = TextUnit.DOCUMENT;
	CoocWindowUnit eCoocWindowUnit = CoocWindowUnit.NONE;
	int iCoocWindowSize = -1;
	int iMinCoocSupport = 1;
	int iMaxCoocSupport = Integer.MAX_VALUE;
	/** percent of the text units; 0 for none */
	float iMinCoocSupportPercent = 0;
	float iMaxCoocSupportPercent = 0;
	/** minimum similarity, 0..1000 */
	int iMinCoocValue = 0;
	CoocMeasure eCoocMeasure = CoocMeasure.COWORD;
	List<String> eExcludedCoocTypeNames = new ArrayList<String>();
	private Language language = Language.en;

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void seteCoocTextUnit(TextUnit eCoocTextUnit) {
		this.eCoocTextUnit = eCoocTextUnit;
	}

	public void seteCoocWindowUnit(CoocWindowUnit eCoocWindowUnit) {
		this.eCoocWindowUnit = eCoocWindowUnit;
	}

	public void setiCoocWindowSize(int iCoocWindowSize) {
		this.iCoocWindowSize = iCoocWindowSize;
	}

	public void setiMinCoocSupport(int iMinCoocSupport) {
		this.iMinCoocSupport = iMinCoocSupport;
	}

	public void setiMaxCoocSupport(int iMaxCoocSupport) {
		this.iMaxCoocSupport = iMaxCoocSupport;
	}

	public void setiMinCoocSupportPercent(float iMinCoocSupportPercent) {
		this.iMinCoocSupportPercent = iMinCoocSupportPercent;
	}

	public void setiMaxCoocSupportPercent(float iMaxCoocSupportPercent) {
		this.iMaxCoocSupportPercent = iMaxCoocSupportPercent;
	}

	/** The minimum similarity of a link (iMinCoocValue). */
	public void setiMinLinkValue(int iMinLinkValue) {
		this.iMinCoocValue = iMinLinkValue;
	}

	public void seteCoocMeasure(CoocMeasure eCoocMeasure) {
		this.eCoocMeasure = eCoocMeasure;
	}

	public void addExcludedCoocTypeName(String typeName) {
		eExcludedCoocTypeNames.add(typeName);
	}
}
