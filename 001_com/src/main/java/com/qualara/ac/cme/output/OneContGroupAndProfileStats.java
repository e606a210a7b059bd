/*
 * Holds continuous-variable output arrays for mean group, t statistic and p value on top of the
 * base class field name and cluster ids. Setters keep the caller's arrays without copying.
 */
package com.qualara.ac.cme.output;

import com.qualara.ac.acmetadata.VarList;
import com.qualara.ac.cme.settings.Settings;

public class OneContGroupAndProfileStats extends OneVarGroupAndProfileStats {
	private int[] meanGroup;
	private double[] tStatistic;
	private double[] pValue;
	
	/**
	 * All three arrays stay null until set.
	 */
	public OneContGroupAndProfileStats(VarList varList, Settings settings) {
		super(varList, settings);
	}

	public int[] getMeanGroup() {
		return meanGroup;
	}

	public double[] gettStatistic() {
		return tStatistic;
	}

	public double[] getpValue() {
		return pValue;
	}

	public void setMeanGroup(int[] meanGroup) {
		this.meanGroup = meanGroup;
	}

	public void settStatistic(double[] tStatistic) {
		this.tStatistic = tStatistic;
	}

	public void setpValue(double[] pValue) {
		this.pValue = pValue;
	}
}
