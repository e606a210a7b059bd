// Stands in for the analytic-components library (outside code): a gains-style analysis of one
// target class over the leaves of a tree.
package com.qualara.ac.acmath.output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.qualara.math.matrix.DenseRectMatrix;

/**
 * The rows (leaves) are ordered by their probability of the target class, highest first (ties keep
 * row order); each row is one group. For each cut g (the first g + 1 groups) the records of the
 * groups inside are classified as the target class and the others as their row's most frequent
 * other class; the lists give, per cut, the group's probability, the cumulative percentage of
 * records, accuracy, false positive rate, positive predictive value, G mean and F measure of the
 * target class, the true positive rate of every class and the classification table (rows observed,
 * columns predicted, flat row-major).
 */
public class TargetClassAnalysis {

    private final List<Integer> groups = new ArrayList<Integer>();
    private final List<Double> probabilities = new ArrayList<Double>();
    private final List<Double> percentages = new ArrayList<Double>();
    private final List<Double> accuracies = new ArrayList<Double>();
    private final List<Double> fprs = new ArrayList<Double>();
    private final List<Double> ppvs = new ArrayList<Double>();
    private final List<Double> gMeans = new ArrayList<Double>();
    private final List<Double> fMeasures = new ArrayList<Double>();
    private final Double[][] tprs;
    private final double[][] tables;

    public TargetClassAnalysis(DenseRectMatrix mProbabilities, DenseRectMatrix mNRecs, int targetClass) {
        final int nRows = mNRecs.getNumRows();
        final int nCats = mNRecs.getNumCols();
        final double[] prob = mProbabilities.getMatrix();
        final double[] recs = mNRecs.getMatrix();
        Integer[] order = new Integer[nRows];
        for (int i = 0; i < nRows; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Double.compare(prob[b * nCats + targetClass], prob[a * nCats + targetClass]);
            }
        });
        double total = 0;
        double[] classTotals = new double[nCats];
        for (int i = 0; i < nRows * nCats; i++) {
            total += recs[i];
            classTotals[i % nCats] += recs[i];
        }
        tprs = new Double[nCats][nRows];
        tables = new double[nRows][];
        boolean[] inside = new boolean[nRows];
        double covered = 0;
        for (int g = 0; g < nRows; g++) {
            int row = order[g];
            inside[row] = true;
            groups.add(row);
            probabilities.add(prob[row * nCats + targetClass]);
            for (int j = 0; j < nCats; j++) {
                covered += recs[row * nCats + j];
            }
            percentages.add(total > 0 ? 100.0 * covered / total : Double.NaN);
            double[] table = classify(recs, nRows, nCats, targetClass, inside);
            tables[g] = table;
            double correct = 0;
            for (int j = 0; j < nCats; j++) {
                correct += table[j * nCats + j];
                tprs[j][g] = ratio(table[j * nCats + j], classTotals[j]);
            }
            double tp = table[targetClass * nCats + targetClass];
            double predictedTarget = 0;
            for (int j = 0; j < nCats; j++) {
                predictedTarget += table[j * nCats + targetClass];
            }
            double fp = predictedTarget - tp;
            double negatives = total - classTotals[targetClass];
            double tpr = tprs[targetClass][g];
            double fpr = ratio(fp, negatives);
            double ppv = ratio(tp, predictedTarget);
            accuracies.add(ratio(correct, total));
            fprs.add(fpr);
            ppvs.add(ppv);
            gMeans.add(Math.sqrt(tpr * (1 - fpr)));
            fMeasures.add(ppv + tpr > 0 ? 2 * ppv * tpr / (ppv + tpr) : 0.0);
        }
    }

    private static double[] classify(double[] recs, int nRows, int nCats, int targetClass, boolean[] inside) {
        double[] table = new double[nCats * nCats];
        for (int i = 0; i < nRows; i++) {
            int predicted = targetClass;
            if (!inside[i]) {
                predicted = -1;
                for (int j = 0; j < nCats; j++) {
                    if (j != targetClass && (predicted < 0 || recs[i * nCats + j] > recs[i * nCats + predicted])) {
                        predicted = j;
                    }
                }
                if (predicted < 0) {
                    predicted = targetClass;
                }
            }
            for (int j = 0; j < nCats; j++) {
                table[j * nCats + predicted] += recs[i * nCats + j];
            }
        }
        return table;
    }

    private static double ratio(double a, double b) {
        return b > 0 ? a / b : 0.0;
    }

    public int getNumOfGroups() {
        return groups.size();
    }

    /** The row of each group, best group first. */
    public List<Integer> getGroups() {
        return groups;
    }

    public List<Double> getProbabilities() {
        return probabilities;
    }

    public List<Double> getPercentages() {
        return percentages;
    }

    public List<Double> getModelAccuracies() {
        return accuracies;
    }

    public List<Double> getFalsePositiveRates() {
        return fprs;
    }

    public List<Double> getPositivePredictiveValues() {
        return ppvs;
    }

    public List<Double> getGMeans() {
        return gMeans;
    }

    public List<Double> getFMeasure() {
        return fMeasures;
    }

    /** Per class, per cut. */
    public Double[][] getTruePositiveRates() {
        return tprs;
    }

    /** Per cut, the flat classification table. */
    public double[][] getClassificationTable() {
        return tables;
    }
}
