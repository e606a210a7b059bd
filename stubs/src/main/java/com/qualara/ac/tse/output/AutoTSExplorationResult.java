// Stands in for the analytic-components library's result of the automatic exploration of one time
// series (outside code): the anomalies that TSEUnivariateStatistics.processAutoAnomaly finds.
package com.qualara.ac.tse.output;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoTSExplorationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String targetName;

    // additive outliers of the irregular component: time indexes, z-scores, series and irregular values
    private int[] irdOutlierDataTime = new int[0];
    private double[] irdZScores = new double[0];
    private double[] irdOutlierOriginalSeries = new double[0];
    private double[] irdOutlierIrregular = new double[0];
    // the irregular component's variance over a moving window, per time index
    private double[] irdVariance = new double[0];

    // level shifts: the first time index of the new level, its z-score, the local means before and after
    private final List<Integer> tcdLevelShiftIndex = new ArrayList<Integer>();
    private final List<Double> tcdLevelShiftScoreZList = new ArrayList<Double>();
    private final List<Double> tcdLevelMeanBefore = new ArrayList<Double>();
    private final List<Double> tcdLevelMeanAfter = new ArrayList<Double>();

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /** Sets the additive outliers, all arrays in the order of their time indexes. */
    public void setIrdOutliers(int[] time, double[] zScores, double[] original, double[] irregular) {
        irdOutlierDataTime = time;
        irdZScores = zScores;
        irdOutlierOriginalSeries = original;
        irdOutlierIrregular = irregular;
    }

    public int[] getIrdOutlierDataTime() {
        return irdOutlierDataTime;
    }

    public double[] getIrdZScores() {
        return irdZScores;
    }

    public double[] getIrdOutlierOriginalSeries() {
        return irdOutlierOriginalSeries;
    }

    public double[] getIrdOutlierIrregular() {
        return irdOutlierIrregular;
    }

    public double[] getIrdVariance() {
        return irdVariance;
    }

    public void setIrdVariance(double[] irdVariance) {
        this.irdVariance = irdVariance;
    }

    public void addTcdLevelShift(int index, double z, double meanBefore, double meanAfter) {
        tcdLevelShiftIndex.add(index);
        tcdLevelShiftScoreZList.add(z);
        tcdLevelMeanBefore.add(meanBefore);
        tcdLevelMeanAfter.add(meanAfter);
    }

    public List<Integer> getTcdLevelShiftIndex() {
        return tcdLevelShiftIndex;
    }

    public List<Double> getTcdLevelShiftScoreZList() {
        return tcdLevelShiftScoreZList;
    }

    public List<Double> getTcdLevelMeanBefore() {
        return tcdLevelMeanBefore;
    }

    public List<Double> getTcdLevelMeanAfter() {
        return tcdLevelMeanAfter;
    }
}
