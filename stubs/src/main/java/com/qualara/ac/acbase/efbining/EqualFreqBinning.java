// Stands in for the analytic-components library (outside code): equal-frequency binning of a
// weighted continuous field, computed in map and reduce steps.
package com.qualara.ac.acbase.efbining;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the weight of each distinct value (merged with a neighbour, weighted by the mean of both,
 * once more than MAX_POINTS distinct values are held) and gives at most maxBins - 1 ascending cut
 * points below the largest value: cut k is the smallest value whose cumulative weight reaches
 * k / maxBins of the total, so a value belongs to bin k when it is at most cut k and above cut k-1.
 */
public class EqualFreqBinning implements Serializable {

    private static final long serialVersionUID = 1L;

    static final int MAX_POINTS = 100000;

    private final int maxBins;
    private TreeMap<Double, Double> weights = new TreeMap<Double, Double>();
    private double[] cutPoints = new double[0];

    public EqualFreqBinning(int maxBins) {
        this.maxBins = maxBins;
    }

    public void update(double value, double weight) {
        if (Double.isNaN(value) || !(weight > 0)) {
            return;
        }
        Double old = weights.get(value);
        weights.put(value, old == null ? weight : old + weight);
        if (weights.size() > 2 * MAX_POINTS) {
            compress();
        }
    }

    /** Ends the map step: bounds the number of kept values. */
    public void doMapPostOp() {
        if (weights.size() > MAX_POINTS) {
            compress();
        }
    }

    /** Adds the other part's values; the totals of the whole field are not needed by this binning. */
    public void merge(EqualFreqBinning other, double totalFreq, double min, double max) {
        for (Map.Entry<Double, Double> e : other.weights.entrySet()) {
            update(e.getKey(), e.getValue());
        }
        doMapPostOp();
    }

    /** Ends the reduce step: computes the cut points. */
    public void doReducePostOp() {
        double total = 0;
        for (double w : weights.values()) {
            total += w;
        }
        List<Double> cuts = new ArrayList<Double>();
        if (total > 0 && maxBins > 1) {
            double max = weights.lastKey();
            double cumulative = 0;
            int k = 1;
            for (Map.Entry<Double, Double> e : weights.entrySet()) {
                cumulative += e.getValue();
                double value = e.getKey();
                boolean reached = false;
                while (k < maxBins && cumulative >= total * k / maxBins - 1e-9 * total) {
                    k++;
                    reached = true;
                }
                if (reached && value < max) {
                    cuts.add(value);
                }
            }
        }
        cutPoints = new double[cuts.size()];
        for (int i = 0; i < cutPoints.length; i++) {
            cutPoints[i] = cuts.get(i);
        }
    }

    public double[] getEFBiningCutPoints() {
        return cutPoints;
    }

    /** Merges neighbouring values pairwise into their weighted mean, halving the kept values. */
    private void compress() {
        TreeMap<Double, Double> merged = new TreeMap<Double, Double>();
        Map.Entry<Double, Double> pending = null;
        for (Map.Entry<Double, Double> e : weights.entrySet()) {
            if (pending == null) {
                pending = e;
                continue;
            }
            double w = pending.getValue() + e.getValue();
            double v = (pending.getKey() * pending.getValue() + e.getKey() * e.getValue()) / w;
            Double old = merged.get(v);
            merged.put(v, old == null ? w : old + w);
            pending = null;
        }
        if (pending != null) {
            Double old = merged.get(pending.getKey());
            merged.put(pending.getKey(), old == null ? pending.getValue() : old + pending.getValue());
        }
        weights = merged;
    }
}
