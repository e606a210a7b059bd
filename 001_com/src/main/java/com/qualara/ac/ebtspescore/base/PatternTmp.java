/*
 * Keeps pattern values so the int array can be swapped before toPattern builds a Pattern from the
 * current values.
 */
package com.qualara.ac.ebtspescore.base;

/**
 * A mutable holder for a Pattern.
 */
public class PatternTmp {
	private int id = -1;

	private double con = Double.NaN;

	private double sup = Double.NaN;

	private int[] array = null;
	
	private boolean hasEVFields = false;

	public PatternTmp(int id, double con, double sup, int[] arr, boolean hasEVFields) {
		this.id = id;
		this.con = con;
		this.sup = sup;
		this.array = arr;
		this.hasEVFields = hasEVFields;
	}

	public int[] getArray() {
		return array;
	}

	public void setArray(int[] array) {
		this.array = array;
	}
	
	/**
	 * A later setArray replaces only this holder's reference, not the one already handed to a
	 * built Pattern.
	 */
	public Pattern toPattern(){
		return new Pattern(id, con, sup, array, hasEVFields);
	}
}
