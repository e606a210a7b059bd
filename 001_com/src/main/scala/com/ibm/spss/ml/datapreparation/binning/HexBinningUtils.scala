/*
 * Picks bin counts and readable bin widths for numeric binning. getWilkinsonBins turns a total
 * weight into a bin count that grows with the square of its base-10 logarithm. getNicestDelta
 * builds candidate widths from getLowestPowerOfTen and the paired radix tables, then scores each
 * one. Nothing holds state.
 */
package com.ibm.spss.ml.datapreparation.binning

class HexBinningUtils

object HexBinningUtils {

    val LOG_2 = scala.math.log10(2)
    /**
     * Paired by index with NICE_GAP_RADIX_SCORES, so radix 1 scores 1.0 and radix 3 scores 0.2.
     */
    val NICE_GAP_RADIX_VALUES = Array(1.0, 5.0, 2.0, 2.5, 3.0)
    val NICE_GAP_RADIX_SCORES = Array(1.0, 0.9, 0.8, 0.5, 0.2)
    
    /**
     * For example, a total of 100 gives floor(2*2/0.30103) = 13, plus 3, which is 16 bins; a total
     * of 1 gives 3 bins.
     */
    def getWilkinsonBins(totalOfWeights: Double): Int = {
        var result = 3
        val log_weights = scala.math.log10(totalOfWeights)
        result = result + scala.math.floor(log_weights * log_weights / LOG_2).toInt
        result
    }
    
    // Tries 1 to 9 gaps with each nice radix and keeps the delta with the best
    // combined granularity, simplicity and coverage score.
    def getNicestDelta(min: Double, max: Double): Double = {

        // An empty or reversed range gets width 1.0.
        if (max <= min) {
            return 1.0
        }

        var best_nice = -100d
        var result = (max - min) / 5.0
        
        for (j <- 1 to 9) {
            // For min 0 and max 10 with j=5, 10/3.5 is about 2.86, so tens is 1.
            val tens = getLowestPowerOfTen((max - min) / (j * 0.7))
            for (i <- 0 to 4) {
                val delta = NICE_GAP_RADIX_VALUES(i) * tens

                val shifted_base = scala.math.floor(min / delta) * delta
                val delta_factor = (min - shifted_base) / delta
                // Snaps min down to a multiple of delta. The 1e-7 moves it up one step when
                // rounding leaves min a hair below a grid point.
                val new_min = shifted_base + scala.math.floor(delta_factor + 1e-7) * delta
                val new_max = new_min + j * delta   
                
                val simplicity = NICE_GAP_RADIX_SCORES(i)
                // This is 1 at j=5, -3 at j=1 and 0.2 at j=9.
                val granularity = 1.0 - scala.math.abs(j - 5.0) / scala.math.min(j, 5)
                
                // A grid that misses any part of the range is scored -3, and one that covers it
                // loosely is cut by a further 1.
                var coverage = -3d
                if (min >= new_min && max <= new_max) {
                    coverage = (max - min) / (new_max - new_min)
                    if (coverage < 0.7) {
                        coverage = coverage - 1.0
                    }
                }
                
                val this_nice = granularity + simplicity + coverage
                // Strict > keeps the earliest candidate on ties. For (0, 10), j=5 with radix 2
                // scores 1+0.8+1 = 2.8 and wins with width 2.0.
                if (this_nice > best_nice){
                    result = delta
                    best_nice = this_nice
                }
                
            }
        }
        result
    }
    
    /**
     * Largest power of ten not above value, e.g. 2.86 gives 1 and 14.3 gives 10.
     */
    def getLowestPowerOfTen(value: Double): Double = {
        var result = scala.math.floor(scala.math.log10(value))
        result = scala.math.pow(10d, result)
        result
    }
}
