// Stands in for the platform's random number generators (outside code): a Mersenne Twister from commons-math3.
package com.qualara.math.random;

import org.apache.commons.math3.random.MersenneTwister;

public class MCRNGUTwister {

    private final MersenneTwister twister;

    /** The seed's bits seed the generator, so equal seeds give equal sequences. */
    public MCRNGUTwister(double seed) {
        twister = new MersenneTwister(Double.doubleToLongBits(seed));
    }

    /** Uniform in [0, 1). */
    public double nextDouble() {
        return twister.nextDouble();
    }
}
