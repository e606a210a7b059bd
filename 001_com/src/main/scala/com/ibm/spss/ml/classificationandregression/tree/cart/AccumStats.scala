package com.ibm.spss.ml.classificationandregression.tree.cart

import scala.collection.mutable
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData

/**
 * Abstract class for predictor statistics
 * Two subtypes are implemented: [[ClassificationAccumStats]] and [[RegressionAccumStats]]
 */
sealed abstract private[cart] class PredictorAccumStats extends Serializable {
	/**
	 * Update statistics based on the class value
	 * @param label       Class value
	 * @param predictor   Predictor category or bin number
	 * @param freq        Frequency value
	 * @param reg         Regression weight
	 * @return The PredictorAccumStats object
	 */
	def update(label: Double, predictor: Int, freq: Double, reg: Double): PredictorAccumStats

	/**
	 * Merge with another PredictorAccumStats object
	 * @param other The other PredictorAccumStats object
	 * @return The PredictorAccumStats object
	 */
	def merge(other: PredictorAccumStats): PredictorAccumStats

	/**
	 * Update statistics for the case with a continuous predictor
	 * @return The PredictorAccumStats object
	 */
	def updateStatisticsForContinuous(): PredictorAccumStats

	/**
	 * Return the PredictorAccumStats object
	 * @return The PredictorAccumStats object
	 */
	def get: PredictorAccumStats
}

private[cart] object PredictorAccumStats extends Serializable {

	/**
	 * Create an array of PredictorAccumStats objects, one per feature
	 *  The implementation is returning an Array of ClassificationAccumStats or RegressionAccumStats objects
	 * @param treeMetaData Decision tree metadata
	 * @return The array of PredictorAccumStats
	 */
	def fromMetadata(treeMetaData: TreeMetaData): Array[PredictorAccumStats] = {
		// A class count above one selects classification; the result holds one empty stats object
		// per feature.
		if (treeMetaData.classNum > 1) // classification case
			treeMetaData.features.map(p => ClassificationAccumStats(mutable.Map.empty[Int, mutable.Map[Int, Array[Double]]]))
		else // regression case
			treeMetaData.features.map(p => RegressionAccumStats(mutable.Map.empty[Int, Array[Double]]))
	}

}

/**
 * Store classification statistics
 * @param stats Tree statistics in the map: (label, ((predictor,(sum of case weight, sum of frequency)))
 */
private[cart] case class ClassificationAccumStats(stats: mutable.Map[Int, mutable.Map[Int, Array[Double]]]) extends PredictorAccumStats {

	override def update(label: Double, predictor: Int, freq: Double, reg: Double): ClassificationAccumStats = {
		// Index 0 accumulates the frequency times the regression weight; index 1 accumulates the
		// raw frequency.
		val freqStats = freq * reg
		// Labels are truncated to Int, so fractional class values share a key.
		stats.get(label.toInt) match {
			case Some(x) =>
				x.get(predictor) match {
					case Some(stat) => {
						stat(0) += freqStats
						stat(1) += freq
					}
					case None => x += (predictor -> Array(freqStats, freq))
				}
			case None => {
				val catStats = mutable.Map.empty[Int, Array[Double]]
				catStats.put(predictor, Array(freqStats, freq))
				stats.put(label.toInt, catStats)
			}
		}
		this
	}

	override def merge(other: PredictorAccumStats): ClassificationAccumStats = {
		require(other.isInstanceOf[ClassificationAccumStats], "Required other must be an instance of  ClassificationAccumStats")
		val that = other.asInstanceOf[ClassificationAccumStats]
		val keys = this.stats.keys.toSet ++ that.stats.keys.toSet
		keys.foreach { key =>
			this.stats.get(key) match {
				case Some(x) =>
					that.stats.get(key) match {
						case Some(y) => {
							val tKeys = x.keys.toSet ++ y.keys.toSet
							tKeys.foreach { tKey =>
								x.get(tKey) match {
									case Some(stat) =>
										y.get(tKey) match {
											case Some(ystat) => {
												stat(0) += ystat(0)
												stat(1) += ystat(1)
											}
											case None => 
										}
									// The other object's array is stored here without copying, so
									// later updates to either side change both.
									case None => x.put(tKey, y.get(tKey).get)
								}
							}
						}
						case None => 
					}
				// The other's whole predictor map is adopted by reference.
				case None => this.stats.put(key, that.stats.get(key).get)
			}
		}
		this
	}

	override def updateStatisticsForContinuous(): ClassificationAccumStats = {
		this.stats.foreach { case (label, stats) =>
			var preVal: Double = 0D
			var preVal1: Double = 0D
			// Bins are visited in ascending order, so each bin ends up holding running totals over
			// all bins up to and including itself. Per-bin frequencies 1,2,3 become 1,3,6. Counts
			// are changed in place, so calling this twice accumulates again.
			stats.toList.sortBy(_._1).foreach { case (bins, result) =>
				result(0) += preVal
				result(1) += preVal1
				preVal = result(0)
				preVal1 = result(1)
			}
		}
		this
	}

	override def get: ClassificationAccumStats = this

	override def toString(): String = {

		def predStatsToStr(stat: mutable.Map[Int, Array[Double]]): String = {
			stat.toArray.sortBy(_._1).map { x => x._1 + " -> " + x._2.mkString(",") }.mkString(";")
		}

		this.stats.toArray.sortBy(_._1).map { case (k, v) => k + " -> (" + predStatsToStr(v) + ")" }.mkString("\n")
	}

}

/**
 * Store Regression statistics
 * @param stats Statistics in the map: (predictor, (sum of case weight, mean, variance, sum of frequency))
 */
private[cart] case class RegressionAccumStats(stats: mutable.Map[Int, Array[Double]]) extends PredictorAccumStats {

	override def update(label: Double, predictor: Int, freq: Double, reg: Double): RegressionAccumStats = {
		val freqStats = freq * reg
		if (stats.get(predictor).isEmpty)
			// A first case for a predictor starts with the label as mean and zero variance.
			stats += (predictor -> Array[Double](freqStats, label, 0D, freq))
		else {
			val k = stats.get(predictor).get
			RegressionAccumStats.updateStats(k, freqStats, label, 0D, freq)
		}
		this
	}

	override def merge(other: PredictorAccumStats): RegressionAccumStats = {
		require(other.isInstanceOf[RegressionAccumStats], "Required other must be an instance of  RegressionAccumStats")
		val that = other.asInstanceOf[RegressionAccumStats]
		val keys = this.stats.keys.toSet ++ that.stats.keys.toSet
		keys.foreach { key =>
			val value1 = this.stats.get(key)
			val value2 = that.stats.get(key)
			if (value1.isEmpty)
				// The entry is moved out of the other object, which loses it.
				this.stats += (key -> that.stats.remove(key).get)
			else {
				if (value2.isEmpty)
					Unit
				else {
					RegressionAccumStats.updateStats(value1.get, value2.get(0), value2.get(1), value2.get(2), value2.get(3))
					this.stats.put(key, value1.get)
				}
			}
		}
		this
	}

	override def updateStatisticsForContinuous(): RegressionAccumStats = {
		var preFreq: Double = 0D
		var preWeight: Double = 0D
		var preAvg: Double = 0D
		var preVariance: Double = 0D
		// Same running accumulation as in classification, but done by pooling. Each bin ends up
		// with the weight, mean and variance of all bins up to and including itself.
		this.stats.toList.sortBy(_._1).foreach { case (bins, result) =>
			RegressionAccumStats.updateStats(result, preWeight, preAvg, preVariance, preFreq)
			preWeight = result(0)
			preAvg = result(1)
			preVariance = result(2)
			preFreq = result(3)
		}
		this
	}

	override def get: RegressionAccumStats = this

	override def toString(): String = {
		"RegressionAccumStats:{" + stats.toArray.sortBy(_._1).map { case (k, v) => (k, v.mkString(",")) }.mkString(";") + "}"
	}

}

private[cart] object RegressionAccumStats extends Serializable {

	/**
	 * Update (sum of freq*reg_weight, mean, variance, sum of freq)
	 */
	def updateStats(array: Array[Double], freqStats: Double, avg: Double, variance: Double, freq: Double) {
		val w = array(0) + freqStats
		val y = (array(0) * array(1) + freqStats * avg) / w
		// This pools two weighted groups: the mean is the weight-averaged mean, and the variance
		// is the weighted variances plus each group's mean-squared minus the pooled mean squared,
		// over the total weight. For example, (w=2, mean 1, var 0) merged with (w=2, mean 3, var
		// 0) gives w=4, mean 2, var (-6+10)/4 = 1. A total weight of zero yields NaN.
		val v = (array(0) * array(2) + freqStats * variance + array(0) * (array(1) - y) * (array(1) + y) + freqStats * (avg - y) * (avg + y)) / w
		array(3) += freq
		array(0) = w
		array(1) = y
		array(2) = v
	}

	/**
	 *  Update (sum of freq, mean, variance)
	 */
	def updateFreqStats(array: Array[Double], freq: Double, avg: Double, variance: Double) {
		// This is updateStats with the frequency used as the weight and no separate frequency
		// total.
		val w = array(0) + freq
		val y = (array(0) * array(1) + freq * avg) / w
		val v = (array(0) * array(2) + freq * variance + array(0) * (array(1) - y) * (array(1) + y) + freq * (avg - y) * (avg + y)) / w
		array(0) = w
		array(1) = y
		array(2) = v
	}

}
