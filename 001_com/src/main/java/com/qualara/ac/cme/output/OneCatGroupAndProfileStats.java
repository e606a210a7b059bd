/*
 * Holds per-category output statistics for one categorical variable, on top of the field name and
 * cluster ids kept by the base class. Each array is stored and returned by reference. A caller
 * that changes an array after setting it therefore changes what later getters return.
 */
package com.qualara.ac.cme.output;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.cme.settings.Settings;

public class OneCatGroupAndProfileStats extends OneVarGroupAndProfileStats {
	private String modeRelatedclusterName[];
	private int[] mode;
	private String influentialclusterName[];
	private String influentialCategory[];
	private double[] chiSquare;
	private double[] adjPValue;
	private double effectSize[];
	private int[] lowOrHigh;

	/**
	 * Passes the variable list and settings to the base class; every array here stays null until
	 * its setter is called.
	 */
	public OneCatGroupAndProfileStats(VarList varList, Settings settings) {
		super(varList, settings);
	}

	public String[] getModeRelatedclusterName() {
		return modeRelatedclusterName;
	}

	/**
	 * Returns the mode field; setModeIndex writes that same array, so both names refer to one
	 * value.
	 */
	public int[] getModeIndex() {
		return mode;
	}

	public String[] getInfluentialclusterName() {
		return influentialclusterName;
	}

	public String[] getInfluentialCategory() {
		return influentialCategory;
	}

	public double[] getChiSquare() {
		return chiSquare;
	}

	public double[] getAdjPValue() {
		return adjPValue;
	}

	public double[] getEffectSize() {
		return effectSize;
	}

	public int[] getLowOrHigh() {
		return lowOrHigh;
	}

	public void setModeRelatedclusterName(String[] modeRelatedclusterName) {
		this.modeRelatedclusterName = modeRelatedclusterName;
	}

	public void setModeIndex(int[] mode) {
		this.mode = mode;
	}

	public void setInfluentialclusterName(String[] influentialclusterName) {
		this.influentialclusterName = influentialclusterName;
	}

	public void setInfluentialCategory(String[] influentialCategory) {
		this.influentialCategory = influentialCategory;
	}

	public void setChiSquare(double[] chiSquare) {
		this.chiSquare = chiSquare;
	}

	public void setAdjPValue(double[] adjPValue) {
		this.adjPValue = adjPValue;
	}

	public void setEffectSize(double[] effectSize) {
		this.effectSize = effectSize;
	}

	public void setLowOrHigh(int[] lowOrHigh) {
		this.lowOrHigh = lowOrHigh;
	}

}
