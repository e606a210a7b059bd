// Stands in for the analytic-components library (outside code): finds the rows (tree nodes) of a
// count matrix (rows x target categories) whose category distribution differs from the pooled one,
// and the categories that make a row stand out.
package com.qualara.ac.acmath.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

import com.qualara.math.matrix.DenseRectMatrix;

/**
 * Each row's counts are tested against the pooled category shares with a chi-square goodness-of-fit
 * test (df = categories - 1); its p-value is Bonferroni-adjusted by the number of rows and the row
 * is significant when the adjusted p-value is below the significance level. The effect size is
 * chi-square / (row total * (categories - 1)), a squared Cramer's V between 0 and 1. A single
 * category of a row is tested against the rest of the row (df = 1, adjusted by rows * categories);
 * its effect size is chi-square / row total.
 */
public class ACCategGrouping4CatTarget {

    private final int nRows;
    private final int nCats;
    private final double[] counts;
    private final double[] rowTotals;
    private final double[] pooledShares;
    private double sigLevel = 0.05;

    private boolean[] sigRows;
    private final List<double[]> sigCells = new ArrayList<double[]>(); // chi-square, p-value, effect size

    public ACCategGrouping4CatTarget(DenseRectMatrix matrix) {
        nRows = matrix.getNumRows();
        nCats = matrix.getNumCols();
        counts = matrix.getMatrix();
        rowTotals = new double[nRows];
        pooledShares = new double[nCats];
        double total = 0;
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCats; j++) {
                double c = counts[i * nCats + j];
                rowTotals[i] += c;
                pooledShares[j] += c;
                total += c;
            }
        }
        for (int j = 0; j < nCats; j++) {
            pooledShares[j] = total > 0 ? pooledShares[j] / total : 0;
        }
    }

    public void setSigLevel(double sigLevel) {
        this.sigLevel = sigLevel;
    }

    /** Tests every row; the significant ones are then read in row order by their rank k. */
    public void findSigCells() {
        sigRows = new boolean[nRows];
        sigCells.clear();
        for (int i = 0; i < nRows; i++) {
            double chiSq = rowChiSquare(i);
            if (Double.isNaN(chiSq)) {
                continue;
            }
            double p = adjust(upperTail(chiSq, nCats - 1), nRows);
            if (p < sigLevel) {
                sigRows[i] = true;
                sigCells.add(new double[] { chiSq, p, chiSq / (rowTotals[i] * (nCats - 1)) });
            }
        }
    }

    public boolean isCellSignif(int row) {
        if (sigRows == null) {
            findSigCells();
        }
        return sigRows[row];
    }

    public double getSigCellChiSq(int k) {
        return sigCells.get(k)[0];
    }

    public double getSigCellPValue(int k) {
        return sigCells.get(k)[1];
    }

    public double getSigCellEffSize(int k) {
        return sigCells.get(k)[2];
    }

    /**
     * Fills the lists (cleared first) with the categories of the row whose share differs
     * significantly from the pooled one: whether the row has more of it than expected, and the
     * test's chi-square, adjusted p-value and effect size. Gives their number, or -1 when none.
     */
    public int findInflCategs(int row, ArrayList<Integer> categs, ArrayList<Boolean> isHigh,
            ArrayList<Double> chiSqs, ArrayList<Double> pValues, ArrayList<Double> effSizes) {
        categs.clear();
        isHigh.clear();
        chiSqs.clear();
        pValues.clear();
        effSizes.clear();
        double n = rowTotals[row];
        for (int j = 0; j < nCats && n > 0; j++) {
            double p = pooledShares[j];
            if (p <= 0 || p >= 1) {
                continue;
            }
            double observed = counts[row * nCats + j];
            double expected = n * p;
            double d = observed - expected;
            double chiSq = d * d / expected + d * d / (n - expected);
            double pValue = adjust(upperTail(chiSq, 1), (double) nRows * nCats);
            if (pValue < sigLevel) {
                categs.add(j);
                isHigh.add(observed > expected);
                chiSqs.add(chiSq);
                pValues.add(pValue);
                effSizes.add(chiSq / n);
            }
        }
        return categs.isEmpty() ? -1 : categs.size();
    }

    /** The number of categories holding the row's largest count. */
    public int getNModes(int row) {
        return modes(row).size();
    }

    /** The k-th (in category order) of the row's most frequent categories. */
    public int getPredictedCategory(int row, int k) {
        return modes(row).get(k);
    }

    /** The share of the row's records in its most frequent category; NaN for an empty row. */
    public double getConfidence(int row) {
        if (rowTotals[row] <= 0) {
            return Double.NaN;
        }
        return counts[row * nCats + modes(row).get(0)] / rowTotals[row];
    }

    private List<Integer> modes(int row) {
        double max = Double.NEGATIVE_INFINITY;
        List<Integer> result = new ArrayList<Integer>();
        for (int j = 0; j < nCats; j++) {
            double c = counts[row * nCats + j];
            if (c > max) {
                max = c;
                result.clear();
            }
            if (c == max) {
                result.add(j);
            }
        }
        return result;
    }

    private double rowChiSquare(int row) {
        double n = rowTotals[row];
        if (n <= 0 || nCats < 2) {
            return Double.NaN;
        }
        double chiSq = 0;
        for (int j = 0; j < nCats; j++) {
            double expected = n * pooledShares[j];
            if (expected > 0) {
                double d = counts[row * nCats + j] - expected;
                chiSq += d * d / expected;
            }
        }
        return chiSq;
    }

    static double upperTail(double chiSq, double df) {
        return 1.0 - new ChiSquaredDistribution(null, df).cumulativeProbability(chiSq);
    }

    static double adjust(double p, double tests) {
        return Math.min(1.0, p * tests);
    }
}
