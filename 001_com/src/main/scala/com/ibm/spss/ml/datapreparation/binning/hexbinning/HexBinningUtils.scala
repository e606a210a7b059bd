/*
 * Picks a bin count from a total weight and a round step width for splitting a numeric range; the
 * empty class holds nothing, so callers use the object.
 */
package com.ibm.spss.ml.datapreparation.binning.hexbinning

class HexBinningUtils {

}

object HexBinningUtils {
	val LOG_2 = math.log10(2)
	val NICE_GAP_RADIX_VALUES:Array[Double] = Array(1.0, 5.0, 2.0,  2.5,  3.0)
	val NICE_GAP_RADIX_SCORES:Array[Double] = Array(1.0, 0.9, 0.8, 0.5,  0.2)
	/**
	 * Adds floor(log10(w)² / log10(2)) to 3; for w = 100 that is floor(4 / 0.30103) = 13, giving
	 * 16.
	 */
	def getWilkinsonBins(totalOfWeights: Double): Int = {
		var result = 3
		val log_weights = math.log10(totalOfWeights)
		result += math.floor((log_weights * log_weights) / LOG_2).toInt
		result
	}

		 def getNicestDelta(min: Double, max: Double): Double = {
				// An empty or inverted range falls back to a width of 1.0.
				if (max <= min) return 1.0
				var best_nice = -100.0
				var result: Double = (max - min) / 5.0

				for (j <- 1 to 9) {
						val tens = getLowestPowerOfTen((max - min) / (j * 0.7))
						for (i <- 0 to 4) {
								val delta = NICE_GAP_RADIX_VALUES(i) * tens
								val shifted_base = Math.floor(min / delta) * delta
								val delta_factor = (min - shifted_base) / delta
								val new_min = shifted_base + Math.floor(delta_factor + 1e-07) * delta
								val new_max = new_min + j * delta
								val simplicity = NICE_GAP_RADIX_SCORES(i)
								// Granularity is 1 at j = 5 and falls off on both sides.
								val granularity = 1.0 - Math.abs(j - 5d) / Math.min(j, 5d)
								// A candidate span that fails to cover [min, max] scores -3.
								var coverage = -3.0
								if (min >= new_min && max <= new_max) {
										coverage = (max - min) / (new_max - new_min)
										if (coverage < 0.7) coverage -= 1.0
								}
								val this_nice = granularity + simplicity + coverage
								if (this_nice > best_nice) {
										best_nice = this_nice
										result = delta
								}
						}
				}
				result
		 }

		// Rounds down to a power of ten, so 350 gives 100.
		def getLowestPowerOfTen(value: Double): Double = {
				var result = Math.floor(Math.log10(value))
				result = Math.pow(10, result)
				result
		}
}
