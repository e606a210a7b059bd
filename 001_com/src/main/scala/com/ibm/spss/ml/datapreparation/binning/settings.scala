/*
 * Turns a continuous field's summary statistics into ordered cut points and uses them to assign
 * values to numbered bins. BinRequest.discover reads minimum, maximum, mean, standard deviation,
 * percentiles and valid count from a FieldSummary. It then picks the tile, fixed-width or
 * fixed-count, mean, or rectangular algorithm from the request's setting, and each of these builds
 * a BinDefinitions. BinDefinitions.getBinnedValue walks those cut points to number a value. The
 * toJson methods serialise requests, definitions and cut points, and
 * SimpleBinDefinition.calculateBins resolves a count, a width or an automatic choice into a start,
 * width and end for rectangular binning.
 */
package com.ibm.spss.ml.datapreparation.binning

import com.ibm.spss.ml.datapreparation.binning.HexBinningUtils._
import com.ibm.spss.binning.HexBinSpec
import com.qualara.json.JsonWriter
import com.qualara.datamodel.dataSummaries.ContinuousStat
import com.qualara.datamodel.dataSummaries.FieldSummary
import com.qualara.datamodel.dataSummaries.Percentiles
import scala.collection.mutable.ListBuffer

sealed trait BinningAlgorithmSetting

case class BinRequest(val inField: String, val outField: String, val binDefinitions: Option[BinDefinitions], val settings: Option[BinningAlgorithmSetting]) {
  /**
   * Writes the field names and, when present, the bin definition; the algorithm setting is not
   * written.
   */
  def toJson = {
    var json = new JsonWriter(false)
      .openObject()
      .field("inField", inField)
      .field("outField", outField)

    if (binDefinitions.isDefined) {
      json = json
        .field("binDefinition", binDefinitions.get.toJson)
    }

    json.closeObject
  }
}

case class BinDefinitions(val startBin: Int, val descending: Boolean, val lowerUnbounded: Boolean,
                          val upperUnbounded: Boolean, val cutPoints: List[CutPoint]) {
  /**
   * Numbers bins upward from startBin, scanning cut points in list order and returning the first
   * bin that holds the value. A null number, or a value outside bounded ends, gives None. Example
   * with ascending cuts 0 (right), 10 (right), 20 (not right), startBin 1 and no unbounded ends:
   * 10 fails the first pair because the tie at 10 goes right, so it lands in bin 2; 20 also gives
   * bin 2; 25 gives None.
   */
  def getBinnedValue(number: Number): Option[Long] = {
    if (number == null) None
    else {
      val numberValue = number.doubleValue()

      var currentBinValue = this.startBin

      // An open lower end adds one bin below the first cut point, so the pairwise bins start one
      // number higher.
      if (this.lowerUnbounded) {
        val cutPoint: CutPoint = this.cutPoints.head
        if (belongsToTheLeft(numberValue, cutPoint)) return Some(currentBinValue)
        currentBinValue += 1
      }

      val cutArray: Array[CutPoint] = this.cutPoints.toArray
      val len: Int = cutArray.length
      for (i <- 0 until len - 1) {
        val leftBound: CutPoint = cutArray(i)
        var rightBound: CutPoint = cutArray(i + 1)
        if (this.belongsToTheRight(numberValue, leftBound) && this.belongsToTheLeft(numberValue, rightBound)) return Some(currentBinValue)
        currentBinValue += 1
      }

      // The bin counter has already moved past the last pair here, so an open upper end gets the
      // next number.
      if (this.upperUnbounded) {
        val cutPoint: CutPoint = this.cutPoints.last
        if (belongsToTheRight(numberValue, cutPoint)) return Some(currentBinValue)
      }

      None
    }
  }

  /**
   * Ascending: true when the value is below the cut, or equal to a cut that does not belong right.
   * Descending flips the comparison, and a tie then counts as left when belongsRight is set.
   */
  def belongsToTheLeft(numberValue: Double, cp: CutPoint): Boolean = {
    val cutPointValue = cp.cut
    if (this.descending) {
      numberValue > cutPointValue || (numberValue == cutPointValue && cp.belongsRight)
    } else numberValue < cutPointValue || (numberValue == cutPointValue && !cp.belongsRight)
  }

  /**
   * Mirror of belongsToTheLeft, so for a given cut point a tied value satisfies exactly one of the
   * two tests.
   */
  def belongsToTheRight(numberValue: Double, cp: CutPoint): Boolean = {
    val cutPointValue = cp.cut
    if (this.descending) {
      numberValue < cutPointValue || (numberValue == cutPointValue && !cp.belongsRight)
    } else numberValue > cutPointValue || (numberValue == cutPointValue && cp.belongsRight)
  }

  def toJson = {
    var json = new JsonWriter(false)
      .openObject()
      .field("lowerUnbounded", this.lowerUnbounded)
      .field("upperUnbounded", this.upperUnbounded)
      .field("startBin", this.startBin)
      .field("descending", this.descending)

    // Cut points are written as a "bins" array of per-cut objects in list order.
    if (this.cutPoints != null) {
      var bins = new JsonWriter(false).openArray()
      for (cut <- this.cutPoints) {
        bins = bins.value(cut.toJson)
      }
      bins.closeArray()
      json = json.field("bins", bins)
    }
    json.closeObject
  }
}

case class CutPoint(val cut: Double, val belongsRight: Boolean) {
  def toJson = {
    var json = new JsonWriter(false)
      .openObject()
      .field("cutPoint", this.cut)
      .field("belongsRight", this.belongsRight)

    json.closeObject
  }
}

class SimpleBinDefinition(var count: Long, var width: Double, var start: Double, var end: Double)
object SimpleBinDefinition {
  /**
   * The input's count and width are kept, but start and end are replaced by the observed bounds. A
   * positive count takes precedence over width, and with neither the width is chosen
   * automatically.
   */
  def calculateBins(simpleBinDefintion: SimpleBinDefinition, lowerBound: Double, upperBound: Double, recordCount: Long): SimpleBinDefinition = {

    var binDef = new SimpleBinDefinition(simpleBinDefintion.count, simpleBinDefintion.width, lowerBound, upperBound)

    val hasBinStart = binDef.start != null
    var binStart = binDef.start
    val binEnd = binDef.end

    //Single mode - change bin width to 1
    if (binDef.start == binDef.end) {
      binDef = new SimpleBinDefinition(1L, 1,
        binStart - 0.5, binEnd + 0.5)

    } else if (binDef.count > 0) {
      if (hasBinStart && binStart != binDef.start) {
        if (binDef.count > 1) {
          binDef = new SimpleBinDefinition(1L, (binDef.end - binDef.start) /
            (binDef.count - 1), binStart, binEnd)
        } else {
          binDef = new SimpleBinDefinition(1L, (binDef.end - binDef.start), binStart, binEnd)
        }
        // Slides binStart by whole widths until it lies no more than one width below start.
        while (binStart > binDef.start) {
          binStart -= binDef.width
        }
        while (binStart + binDef.width < binDef.start) {
          binStart += binDef.width
        }

        binDef = new SimpleBinDefinition(1L, binDef.width, binStart, binStart + binDef.count * binDef.width)
      } else {
        // Example: range 0 to 10 with count 4 gives width 2.5 and end 10.
        binDef = new SimpleBinDefinition(binDef.count, (binDef.end - binDef.start) / binDef.count, binStart, binEnd)
      }
    } else if (binDef.width > 0.0) {
      // The count is rounded up, and end is pushed out to a whole number of widths: range 0 to 10
      // with width 3 gives count 4 and end 12.
      binDef = new SimpleBinDefinition(Math.ceil((binDef.end - binDef.start) / binDef.width).toLong, binDef.width, binStart,
        binDef.start + Math.ceil((binDef.end - binDef.start) / binDef.width) * binDef.width)
    } else { // if width isn't specified we default to an allowable set of bins sized to give a good visual distribution 
      val totalOfWeights = recordCount
      val delta = getNicestDelta(binDef.start, binDef.end)
      // find a delta that is easy to read and fits the range
      val idealTicks = Math.max(1, Math.floor(0.5 + (binDef.end - binDef.start) / delta).toInt)

      val wilkinsonIdealBins = getWilkinsonBins(totalOfWeights)
      // Example: over 0 to 100, if the nicest delta were 20 and the Wilkinson count 12, then
      // idealTicks is 5, binsPerTick 2, width 10 and count 10.
      val binsPerTick = Math.max(1, Math.floor(wilkinsonIdealBins.toDouble / idealTicks).toInt)
      val width = delta / binsPerTick
      val count = Math.ceil((binDef.end - binDef.start) / width)
      binDef = new SimpleBinDefinition(count.toLong, width, binStart, binDef.start + count * width)
    }
    binDef
  }

}

case class TileBinningSettings(val tiles: Int, val descending: Boolean) extends BinningAlgorithmSetting {
  /**
   * Opens with a cut at min (max when descending) and closes with one at max (min when
   * descending), so the result is bounded at both ends and bins start at 1. Percentiles are
   * visited in reverse when descending.
   */
  def discoverBins(tiles: Int, descending: Boolean, percentiles: Percentiles, min: Double, max: Double): Option[BinDefinitions] = {
    val cutPoints = new ListBuffer[CutPoint]
    cutPoints += new CutPoint(if (descending) max else min, !descending)
    // Integer division: 4 tiles give 25 and 3 tiles give 33 percentile entries per cut point.
    val percentilesPerCutPoint = (100 / tiles)
    val iter = percentiles.iterator
    val percentileList = new ListBuffer[com.qualara.datamodel.dataSummaries.Percentile]
    var currentPercentile: com.qualara.datamodel.dataSummaries.Percentile = null
    while (iter.hasNext()) {
      if (descending) {
        iter.next +=: percentileList
      } else {
        percentileList += iter.next
      }
    }
    var currentPercentileNumber = 0
    for (currentPercentile <- percentileList) {
      currentPercentileNumber += 1
      // A cut is taken at the n-th entry once n reaches perCut times the current cut count. For 4
      // tiles this happens at entries 25, 50 and 75, and later entries are skipped once the count
      // equals tiles. When perCut is 1, every entry is considered.
      var morePercentiles = currentPercentileNumber < (percentilesPerCutPoint * cutPoints.size) || cutPoints.size == tiles
      if (percentilesPerCutPoint > 1 && morePercentiles) {
      } else {
        // A repeated percentile value adds no cut, so the cut count does not grow and the next
        // entry is tested against the same threshold.
        if (!currentPercentile.getUpper.equals(cutPoints.last.cut)) {
          cutPoints += new CutPoint(currentPercentile.getUpper, !descending)
        }
      }
    }
    cutPoints += new CutPoint(if (descending) min else max, descending)
    Some(new BinDefinitions(1, descending, false, false, cutPoints.toList))

  }
}

case class FixedWidthBinningSettings(val isEqualWidth: Boolean, val size: Int) extends BinningAlgorithmSetting {
  def discoverBins(isEqualWidth: Boolean, size: Int, minValue: Double, maxValue: Double): Option[BinDefinitions] = {
    // If min exceeds max, max is used as the lower bound as well.
    val newMinValue = Math.min(minValue, maxValue)
    if (isEqualWidth) {
      discoverFixedWidthBins(size, newMinValue, maxValue)
    } else {
      discoverFixedCountBins(size, newMinValue, maxValue)
    }
  }

  /**
   * Here size is the bin width, and the cuts are shifted half a width below min so the values sit
   * centred in their bins. Example: min 0, max 7, size 4 gives cuts -2, 2, 6, 10. The end cut max
   * + 2 = 9 is below 10, so 10 is dropped and the cuts become -2, 2, 6, 9.
   */
  def discoverFixedWidthBins(size: Int, min: Double, max: Double): Option[BinDefinitions] = {
    val range = size.toDouble

    var previousCutPoint: Double = min - (range / 2)
    val cutPoints = new ListBuffer[CutPoint]
    cutPoints += new CutPoint(previousCutPoint, true)
    while (previousCutPoint < max) {
      val newCutPoint: Double = previousCutPoint + range
      cutPoints += new CutPoint(newCutPoint, true)
      previousCutPoint = newCutPoint
    }

    val nextCutPoint = max + (range / 2)
    if (nextCutPoint < previousCutPoint) {
      cutPoints -= cutPoints.last
    }
    // The final cut does not belong right, so a value equal to it falls into the last bin.
    cutPoints += new CutPoint(nextCutPoint, false)
    Some(new BinDefinitions(1, false, false, false, cutPoints.toList))
  }

  /**
   * Here size is the number of bins: min 0, max 10, size 4 gives cuts 0, 2.5, 5, 7.5, 10.
   */
  def discoverFixedCountBins(size: Int, min: Double, max: Double): Option[BinDefinitions] = {
    val range = (max - min) / size

    var previousCutPoint: Double = min
    val cutPoints = new ListBuffer[CutPoint]
    cutPoints += new CutPoint(previousCutPoint, true)
    for (i <- 1 to size) {
      val newCutPoint: Double = previousCutPoint + range
      if (i + 1 > size) {
        // The last cut is raised to max if the accumulated widths fall short, so that max stays
        // inside the final bin.
        val adjustedNewCutpoint = if (newCutPoint < max) max else newCutPoint
        cutPoints += new CutPoint(adjustedNewCutpoint, false)
      } else {
        cutPoints += new CutPoint(newCutPoint, true)
      }
      previousCutPoint = newCutPoint
    }
    Some(new BinDefinitions(1, false, false, false, cutPoints.toList))
  }
}

case class MeanBinningSettings(val standardDeviations: Int) extends BinningAlgorithmSetting {
  /**
   * Builds cuts one standard deviation apart on each side of the mean, with both ends unbounded,
   * so the bins run from -standardDeviations to +standardDeviations. Example: mean 50, deviation
   * 10, two deviations gives cuts 30, 40, 60, 70. Then 20 maps to -2, 35 to -1, 40 and 60 to 0, 70
   * to 1, and 75 to 2.
   */
  def discoverBins(mean: Double, standardDeviation: Double): Option[BinDefinitions] = {
    val startBin = (standardDeviations * -1)
    val cutPoints = new ListBuffer[CutPoint]
    var left = mean
    var right = mean
    for (i <- 0 to (standardDeviations - 1)) {
      left -= standardDeviation
      right += standardDeviation
      (new CutPoint(left, true)) +=: cutPoints
      cutPoints += new CutPoint(right, false)
    }
    Some(new BinDefinitions(startBin, false, true, true, cutPoints.toList))
  }
}

case class RectangularBinningSettings(val simpleBinDefinition: SimpleBinDefinition) extends BinningAlgorithmSetting {
  def discoverBins(min: Double, max: Double, recordCount: Long): Option[BinDefinitions] = {

    // The observed min and max replace any start and end held in the stored definition.
    val bin = SimpleBinDefinition.calculateBins(simpleBinDefinition, min, max, recordCount)

    val count = bin.count
    var lower = bin.start
    val width = bin.width
    val end = bin.end

    val cutPoints = new ListBuffer[CutPoint]
    cutPoints += new CutPoint(lower, true)
    // Adds count - 1 interior cuts one width apart. The closing cut at end then completes count
    // bounded bins, numbered from 1.
    for (i <- (1 to (count.toInt - 1))) {
      lower += width
      cutPoints += new CutPoint(lower, true)

    }
    cutPoints += new CutPoint(end, false)
    Some(new BinDefinitions(1, false, false, false, cutPoints.toList))
  }
}

case class HexBinningSetting(val outField: String, val inField: String, val binCount: Int, val binStart: Double,
                             val binEnd: Double, val binWidth: Double) {
  def toJson = {
    new JsonWriter(false)
      .openObject()
      .field("outField", this.outField)
      .field("inField", this.inField)
      .field("binCount", this.binCount)
      .field("binStart", this.binStart)
      .field("binEnd", this.binEnd)
      .field("binWidth", this.binWidth)
      .closeObject()
  }
  /**
   * Passes count, width, start and end in that order to the HexBinSpec constructor.
   */
  def toHexBinSpec = {
    new HexBinSpec(this.outField, this.inField, this.binCount.toLong, this.binWidth, this.binStart, this.binEnd)
  }
}

object BinRequest {
  /**
   * Throws IllegalArgumentException when the summary has no continuous statistics. Only the
   * request's setting drives discovery; any bin definitions already on the request are not
   * consulted, and no setting gives None.
   */
  def discover(br: BinRequest, inputFieldSummary: FieldSummary): Option[BinDefinitions] = {
    val continuous: ContinuousStat = inputFieldSummary.getContinuousStatisticsExt
    if (continuous == null) throw new IllegalArgumentException("Missing field " + br.inField)
    val percentiles: Percentiles = continuous.getPercentiles
    val mean = continuous.getMean
    val stdDev = continuous.getStdDev
    val min = continuous.getMinimum
    val max = continuous.getMaximum

    br.settings match {
      case Some(setting @ TileBinningSettings(tiles, descending)) => return setting.discoverBins(tiles, descending, percentiles, min, max)
      case Some(setting @ FixedWidthBinningSettings(isEqualWidth, size)) => return setting.discoverBins(isEqualWidth, size, min, max)
      case Some(setting @ MeanBinningSettings(standardDeviations)) => return setting.discoverBins(mean, stdDev)
      case Some(setting @ RectangularBinningSettings(binDef)) => return setting.discoverBins(min, max, inputFieldSummary.getValidCount.toLong)
      case None => return None
    }
  }
}
