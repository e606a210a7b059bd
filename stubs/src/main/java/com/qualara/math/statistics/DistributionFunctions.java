// Stands in for the platform's math library (outside code): distribution functions, on
// commons-math3.
package com.qualara.math.statistics;

import org.apache.commons.math3.distribution.TDistribution;

public final class DistributionFunctions {

    private DistributionFunctions() {
    }

    /** P(T <= t) for Student's t with df degrees of freedom; NaN when df is not positive. */
    public static double cdfT(double t, double df) {
        if (!(df > 0) || Double.isNaN(t)) {
            return Double.NaN;
        }
        return new TDistribution(null, df).cumulativeProbability(t);
    }
}
