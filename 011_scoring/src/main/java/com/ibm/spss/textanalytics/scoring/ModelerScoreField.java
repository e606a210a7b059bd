package com.ibm.spss.textanalytics.scoring;

/**
 * An output field of the scoring node: its name, storage and type, and for a flag its true and
 * false values.
 */
public class ModelerScoreField {

	public static final String Type_FLAG = "flag";

	public enum Storage {
		STRING, INT
	}

	private final String name;
	private final Storage storage;
	private final String type;
	private String trueValue;
	private String falseValue;

	public ModelerScoreField(String name, Storage storage, String type) {
		this.name = name;
		this.storage = storage;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Storage getStorage() {
		return storage;
	}

	public void setTrueValue(String trueValue) {
		this.trueValue = trueValue;
	}

	public void setFalseValue(String falseValue) {
		this.falseValue = falseValue;
	}
}
