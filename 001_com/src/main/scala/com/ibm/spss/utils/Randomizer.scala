package com.ibm.spss.utils

import com.qualara.math.random.MCRNGUTwister

/**
 * Create a Randomizer with the specified seed.  The same random sequence 
 * can be replicated by calling this constructor with the same seed.
 * 
 * @param seed The random number seed.
 */
class Randomizer(seed: Double) {
  
  private val mt = new MCRNGUTwister(seed)
  
  /**
   * Generate the next random, uniform number between 0 and 1
   */
  def next: Double = mt.nextDouble
  
  /**
   * Get a new seed value for the random number generator.  It can be
   * used to create a Randomizer with a different seed while still
   * maintaining the reproducibility of the original seed value.
   */
  def nextIntSeed: Int = {
	/**
	 * Scaling the uniform draw by Integer.MAX_VALUE and truncating keeps the seed non-negative.
	 * For example, a draw of 0.5 gives 1073741823.
	 */
	val iMax: Int = Integer.MAX_VALUE
	(mt.nextDouble * iMax).toInt
  }
}
