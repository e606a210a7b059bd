package com.ibm.spss.ml.classificationandregression.tree.cart

import com.qualara.math.MissingValue

/*
 * The internal enum to indicate how to handle monotone cubic according to the settings
 */
private[tree] object MonoCubicConditions extends Enumeration {
  /**
   * With an infinite last cut point, A is an inner interval, B is the exponential tail and C is
   * the interval just before the tail. Without one, A is the cubic and B is the two-point straight
   * line.
   */
  type MonoCubicConditions = Value
  val UNKNOWN = Value(0, "UNKNOWN")
  val AISPOSINF = Value(1, "AISPOSINF")
  val BISPOSINF = Value(2, "BISPOSINF")
  val CISPOSINF = Value(3, "CISPOSINF")
  val ANOTPOSINF = Value(4, "ANOTPOSINF")
  val BNOTPOSINF = Value(5, "BNOTPOSINF")
}

private[tree] object MonotoneCubicInterpolation {

  /*
   * Returns the index into a cut points array of the interval that
   * contains theValue.
   *
   * @param cutPoints Array of cut points in increasing order
   * @param minIndex  Smallest index in array to return
   * @param maxIndex  Highest index in array to return
   * @param theValue  Value to locate in cut points
   * @param bOpenRgt  true if the intervals are open on the end point
   *                  on the right, false otherwise
   * @return Index in the range [minIndex, maxIndex] of the interval
   *         containing theValue, -1 if theValue lies outside the
   *         searched intervals, -2 if the index arguments are invalid.
   */
  def binSearch(cutPoints: Array[Double], minIndex: Int, maxIndex: Int, theValue: Double, bOpenRgt: Boolean): Int = {
    var result = -2

    // Only the index arguments are checked; cutPoints must already be sorted ascending, or the
    // search result is meaningless.
    val bArgOK = maxIndex < cutPoints.size && minIndex <= maxIndex
    if (bArgOK) {
      // Final answer should in be range [minIndex, maxIndex]
      // -1 is a special case dealt with here
      if (theValue > cutPoints(maxIndex) ||
        theValue == cutPoints(maxIndex) && bOpenRgt) {
        result = -1
      } else if (minIndex > 0 && (cutPoints(minIndex - 1) > theValue ||
        theValue == cutPoints(minIndex - 1) && !bOpenRgt)) {
        result = -1
      } else if (minIndex == maxIndex) {
        result = minIndex
      } else {
        // Search for the interval that contains the value being searched for
        var first = minIndex
        var last = maxIndex - 1
        var middle = 0
        var aMiddle = 0.0
        var adjustment = 0

        // On an exact hit with open right ends, the value belongs to the interval on the right of
        // that cut point.
        if (bOpenRgt) adjustment = 1
        while (first <= last && result == -2) {
          middle = (first + last) / 2
          aMiddle = cutPoints(middle)
          if (theValue == aMiddle) {
            result = middle + adjustment
          } else if (theValue < aMiddle) {
            last = middle - 1
          } else {
            first = middle + 1
          }
        }

        // If no matching value has been found then the last probed point
        // bounds the value being searched for
        if (result == -2) {
          // Example: cutPoints [0,1,2,3], minIndex 1, maxIndex 3, value 1.5 probes 1 then 2 and
          // ends with middle 2, so it returns 2, the interval (1,2].
          result = if (theValue < aMiddle) {
            middle
          } else {
            middle + 1
          }
        }
      }
    }

    result
  }

  private val TOLERANCE = 1.0e-14
}
/**
 * This class implements two-point Hermite interpolation with monotonicity constraints and monotone cubic tail
 */
private[tree] class MonotoneCubicInterpolation {
  import MonoCubicConditions._
  import MonotoneCubicInterpolation._

  var ST: List[Double] = null
  var copyST: Array[Double] = null
  var IT: List[Double] = null

  var isValidParameters = false;
  var isHandleOutside = false;
  var isPositiveInfinity = false;
  var curMonoCubicMethod: MonoCubicConditions = MonoCubicConditions.UNKNOWN

  var calcIntermediate = false
  var intermediateA: Double = MissingValue.getMissing
  var intermediateB: Double = MissingValue.getMissing
  var intermediateC: Double = MissingValue.getMissing
  var tailCorrToPosInfC: Double = MissingValue.getMissing

  var scopes: Array[Double] = null
  var averageSecants: Array[Double] = null
  var alphas: Array[Double] = null
  var betas: Array[Double] = null

  def setDistinctThresholdValues(ST: List[Double], IT: List[Double]): Boolean = {
    // Must be reset first: hasValidParameters skips all checks once isValidParameters is true, so
    // a new ST/IT would otherwise go unchecked.
    isValidParameters = false
    isValidParameters = hasValidParameters(ST, IT)

    if (isValidParameters) {
      // no copy, big list for threshold values
      this.ST = ST;

      // The array copy is what binSearch searches, since binSearch needs an Array and List
      // indexing walks from the head.
      copyST = Array.ofDim[Double](ST.size)
      var i = 0
      while (i < ST.size) {
        copyST(i) = ST(i)
        i += 1
      }

      this.IT = IT
      isPositiveInfinity = positiveInfinity(this.ST)
      curMonoCubicMethod = MonoCubicConditions.UNKNOWN

      // Cached intermediates and secants belong to the previous threshold set and must be cleared
      // here.
      calcIntermediate = false
      intermediateA = MissingValue.getMissing
      intermediateB = MissingValue.getMissing
      intermediateC = MissingValue.getMissing
      tailCorrToPosInfC = MissingValue.getMissing

      scopes = null
      averageSecants = null
      alphas = null
      betas = null
    }
    isValidParameters
  }

  def setHandleOutside(handle: Boolean) {
    isHandleOutside = handle
  }

  /*
   * Calculates the interpolation for x.
   * Monotone cubic is upon request for a value outside last 2 points!!!
   *
   * @param: x - The value for which an interpolated value is desired.
   * @return Interpolated value, if it can be calculated, missing otherwise
   */
  def calcMonotoneCubicInterpolation(x: Double): Double = {
    var result = MissingValue.getMissing
    if (!isValidParameters) {
      return result
    }

    // Clamps to the end values. Without it, x below ST(0) or above the last cut point returns
    // missing.
    if (isHandleOutside) {
      if (x < ST(0)) {
        return IT(0)
      } else if (x > ST(ST.size - 1)) {
        return IT(IT.size - 1)
      }
    }

    var usedRange = ST.size
    val ipos = locatePosition(x, usedRange)
    if (ipos < 0 || ipos >= usedRange - 1) {
      return result
    }

    // Kept in a field because calcCubeInterpolation reads it to decide whether to replace the
    // right slope with the tail slope.
    curMonoCubicMethod = locateMonoCubicCondition(ipos, usedRange)
    if (curMonoCubicMethod == MonoCubicConditions.UNKNOWN) {
      return result
    }

    // calc intermediates a, b, c for B and C cases
    if (curMonoCubicMethod == MonoCubicConditions.BISPOSINF) {
      calcIntermediateABC
    } else if (curMonoCubicMethod == MonoCubicConditions.CISPOSINF) {
      // Order matters: calcTailCorrelation needs intermediateB and intermediateC and leaves the
      // correction missing if they are not yet set.
      calcIntermediateABC
      calcTailCorrelation
    }

    // calc average secants for A, C and below B cases
    if (curMonoCubicMethod == MonoCubicConditions.AISPOSINF ||
      curMonoCubicMethod == MonoCubicConditions.CISPOSINF ||
      curMonoCubicMethod == MonoCubicConditions.ANOTPOSINF) {
      calcAverageSecants
    }

    if (curMonoCubicMethod == MonoCubicConditions.AISPOSINF) {
      // ST.size - 1 leaves the infinite last point out of the cubic.
      result = calcCubeInterpolation(x, ST.size - 1)
    } else if (curMonoCubicMethod == MonoCubicConditions.BISPOSINF) {
      result = calcMonoCubicCondBforPosInf(x)
    } else if (curMonoCubicMethod == MonoCubicConditions.CISPOSINF) {
      result = calcCubeInterpolation(x, ST.size - 1)
    } else if (curMonoCubicMethod == MonoCubicConditions.ANOTPOSINF) {
      result = calcCubeInterpolation(x, ST.size)
    } else if (curMonoCubicMethod == MonoCubicConditions.BNOTPOSINF)
      result = calcMonoCubicCondBnotPosInf(x)

    result
  }

  def calcMonotoneCubicInterpolations(x: List[Double]): Array[Double] = {
    val cnt = x.size
    if (!isValidParameters) return Array.fill[Double](cnt)(MissingValue.getMissing)

    val results = new Array[Double](cnt)
    for (i <- 0 until cnt)
      results(i) = calcMonotoneCubicInterpolation(x(i))
    results
  }

  def calcMonotoneCubicInterpolation(ST: List[Double], IT: List[Double], x: Double): Double = {
    val missing = MissingValue.getMissing
    if (!setDistinctThresholdValues(ST, IT)) {
      return missing
    }
    calcMonotoneCubicInterpolation(x)
  }

  def calcMonotoneCubicInterpolations(ST: List[Double], IT: List[Double], x: List[Double]): Array[Double] = {
    val cnt = x.size
    if (!setDistinctThresholdValues(ST, IT)) return Array.fill[Double](cnt)(MissingValue.getMissing)
    return calcMonotoneCubicInterpolations(x)
  }

  /*
   * Check the arguments.
   *
   * @param ST  Array of threshold cut points, sorted in increasing
   *            order
   * @param IT  Array of threshold cut points, sorted in increasing
   *            order
   * @return true if arguments are correctly set
   */
  private def hasValidParameters(ST: List[Double], IT: List[Double]): Boolean = {
    // Invalid input throws IllegalArgumentException rather than returning false; isValidParameters
    // then stays false, so interpolation returns missing.
    if (!isValidParameters) {
      if (ST == null || IT == null) throw new IllegalArgumentException
      val n = ST.size
      if (n != IT.size || n < 2) throw new IllegalArgumentException
      for (i <- 0 until n - 1) {
        if (ST(i) > ST(i + 1) || IT(i) > IT(i + 1)) throw new IllegalArgumentException
      }
      isValidParameters = true
    }
    isValidParameters
  }

  /*
   * Check if it's positive infinity.
   *
   * @param ST  Array of threshold cut points, sorted in increasing
   * @return true if positive infinity
   */
  private def positiveInfinity(ST: List[Double]): Boolean = {
    ST(ST.size - 1) == Double.PositiveInfinity
  }

  /*
   * Calculate the position of the given value.
   *
   * @param x  The value
   * @param usedRange  The usedRange of the CutPoints
   * @return the position
   */
  private def locatePosition(x: Double, usedRange: Int): Int = {
    var ipos = -1
    // Needed because binSearch with minIndex 1 and closed right ends returns -1 for a value equal
    // to copyST(0).
    if (x == copyST(0)) ipos = 0
    else {
      // Search for the interval containing the value being interpolated
      ipos = binSearch(copyST, 1, usedRange - 1, x, false)
      ipos -= 1 // To convert to array index
    }
    ipos
  }

  /*
   * Locate the monotone cubic condition for the given position.
   *
   * @param position 	the found position
   * @param usedRange 	the usedRange of the CutPoints
   * @return the correct MonoCubicCondition
   */
  private def locateMonoCubicCondition(position: Int, usedRange: Int): MonoCubicConditions = {
    var method = MonoCubicConditions.UNKNOWN
    if (position < 0) return method
    val n = usedRange
    method = if (isPositiveInfinity) {
      // Example n = 5: positions 0 and 1 give A, position 2 gives C, position 3 (ending at
      // infinity) gives B. With n = 3 every position gives B.
      if (n < 3) MonoCubicConditions.UNKNOWN
      else if (n > 3 && position < n - 3) MonoCubicConditions.AISPOSINF
      else if (n == 3 || position > n - 3) MonoCubicConditions.BISPOSINF
      else MonoCubicConditions.CISPOSINF
    } else {
      if (n > 2) MonoCubicConditions.ANOTPOSINF
      else MonoCubicConditions.BNOTPOSINF
    }
    method
  }

  /*
   * Calculate the values A,B,C for branch B and branch C: if the last value is positive infinite.
   */
  private def calcIntermediateABC {
    if (!calcIntermediate) {
      // calc a,b,c for B and C cases
      val n = ST.size
      // The tail is IT(n-1) - B*exp(-C*x), fitted through the last two finite points and tending
      // to IT(n-1) as x grows.
      intermediateA = IT(n - 1)
      val n1n3 = IT(n - 1) - IT(n - 3)
      val n1n2 = IT(n - 1) - IT(n - 2)
	    val pow1 = math.pow( n1n3, ST(n - 2) )
  	  val pow2 = math.pow( n1n2, ST(n - 3) ) 				  
      val n2n3 = ST(n - 2) - ST(n - 3)						
	    // This equals (IT(n-1) - IT(n-3)) * exp(C * ST(n-3)) written without C. ST(n-2) must
	    // exceed ST(n-3) and IT(n-1) must exceed IT(n-2), or B and C come out infinite or NaN.
	    intermediateB = math.pow(pow1 / pow2, 1.0 / n2n3)
      intermediateC = math.log(n1n3 / n1n2) / n2n3

      calcIntermediate = true
    }
  }

  /*
   * Calculate the correction value for the tail of branch C: if the last value is positive infinite.
   */
  private def calcTailCorrelation {
    if (MissingValue.isMissing(tailCorrToPosInfC) &&
      !MissingValue.isMissing(intermediateB) && !MissingValue.isMissing(intermediateC)) {
      // The derivative of the tail at ST(n-2), so the cubic on the C interval joins the tail with
      // a matching slope.
      tailCorrToPosInfC = intermediateB * intermediateC * math.exp(-intermediateC * ST(ST.size - 2))
    }
  }

  /*
   * Calculate the m- values for branch A, branch below B, and branch C.
   * This method modified 3 special cases:
   * 1) flat cumulative probability (equal f(x)) => slope is neither
   *    going up nor down, so we set Mi-1 and Mi to 0
   * 2) special case for i == 0 is handled by setting ai-1 to 0.
   * 3) for numerical calculation we avoid ai**2 + bi**2 > 9
   */
  private def calcAverageSecants {
    val n = ST.size
    scopes = Array.ofDim[Double](n - 1)

    for (i <- 0 until n - 1) {
      val tmp1 = IT(i + 1) - IT(i)
      val tmp2 = ST(i + 1) - ST(i)
      scopes(i) = tmp1 / tmp2
    }

    // modified 1) when deltas are near 0
    averageSecants = Array.ofDim[Double](n)
    averageSecants(n - 1) = scopes(n - 2)
    var i = 0
    // left y(i) and left i
    while (i < n - 1) {
      if (scopes(i) < TOLERANCE) {
        averageSecants(i) = 0.0
        averageSecants(i + 1) = 0.0
        i += 2
      } else {
        // we don't want negative m
        averageSecants(i) = if (i == 0) scopes(i) else scopes(i - 1) + scopes(i) / 2.0
        i += 1
      }
    }

    averageSecants(n - 1) = scopes(n - 2)
    i = 0
    // right y(i) and right i
    while (i < n - 1) {
      if (scopes(i) < TOLERANCE) {
        averageSecants(i) = 0.0
        averageSecants(i + 1) = 0.0
        i += 2
      } else {
        // we don't want negative m
        averageSecants(i) = if (i == 0) scopes(0) else (scopes(i - 1) + scopes(i)) / 2.0
        i += 1
      }
    }

    // modified 2) Special case for i == 0 is handled by setting ai-1 to 0.
    alphas = Array.ofDim[Double](n - 1)
    betas = Array.ofDim[Double](n - 1)
    // alpha and beta are the end tangents divided by the interval's secant; a flat interval gets 0
    // for both.
    for (j <- 0 until n - 1) {
      if (scopes(j) > TOLERANCE) {
        alphas(j) = averageSecants(j) / scopes(j)
        betas(j) = averageSecants(j + 1) / scopes(j)
      } else {
        alphas(j) = 0.0
        betas(j) = 0.0
      }
    }
    // modified 3) For numerical calculation we avoid ai**2 + bi**2 > 9.
    i = 0
    while (i < n - 1) {
      if (averageSecants(i) > TOLERANCE) {
        val tmp = alphas(i) * alphas(i) + betas(i) * betas(i)
        // Scaling by 3/sqrt(alpha^2 + beta^2) pulls the pair back onto the circle of radius 3,
        // which keeps the cubic on this interval monotone.
        if (tmp > 9) {
          val t = 3.0 / math.sqrt(tmp)
          averageSecants(i) = t * alphas(i) * scopes(i)
          averageSecants(i + 1) = t * betas(i) * scopes(i)
          i += 1
        }
      }
      i += 1
    }
  }

  /*
   * Calculate the monotone cubic interpolation for branch B if the last value is positive infinite.
   *
   * @param x  The value for which an interpolated value is desired.
   * @return Interpolated value, if it can be calculated, missing
   *         otherwise
   */
  private def calcMonoCubicCondBforPosInf(x: Double): Double = {
    var result = MissingValue.getMissing
    if (!(MissingValue.isMissing(intermediateA) || MissingValue.isMissing(intermediateB) ||
      MissingValue.isMissing(intermediateC))) {
      result = intermediateA - intermediateB * math.exp(-intermediateC * x)
    }

    result
  }

  /*
   * Calculate the monotone cubic interpolation for branch below B if the last value is not postive infinite.
   *
   * @param x  The value for which an interpolated value is desired.
   * @return Interpolated value, missing not possible
   */
  private def calcMonoCubicCondBnotPosInf(x: Double): Double = {
    // Straight line through the two points: ST [0,10], IT [0,1], x = 5 gives 0.5. ST(1) equal to
    // ST(0) divides by zero.
    IT(0) + (IT(1) - IT(0)) * (x - ST(0)) / (ST(1) - ST(0))
  }

  /*
   * Calculate the cube interpolation for branch A and C if the last value is positive infinite.
   *
   * @param x  The value for which an interpolated value is desired.
   * @param usedRange  The first N points which are going to be used (N = usedRange - 1)
   * @return Interpolated value, if it can be calculated, missing
   *         otherwise
   */
  private def calcCubeInterpolation(x: Double, usedRange: Int): Double = {
    var result = MissingValue.getMissing
    val n = usedRange
    var ipos = locatePosition(x, usedRange)
    if (ipos < 0 || ipos >= n - 1) {
      return result
    }

    // Special case when the last one is positive infinite, C branch:
    // the last used m value is taken from the tail correlation
    if (curMonoCubicMethod == MonoCubicConditions.CISPOSINF && !MissingValue.isMissing(tailCorrToPosInfC)) {
      // With usedRange = ST.size - 1, index n - 1 is ST(ST.size - 2), the point where the tail
      // begins.
      averageSecants(n - 1) = tailCorrToPosInfC
    }

    // Interpolate
    val h: Double = ST(ipos + 1) - ST(ipos)
    val t: Double = (x - ST(ipos)) / h
    val t2: Double = t * t
    val t3: Double = t2 * t
    val h00: Double = 2 * t3 - 3 * t2 + 1
    val h10: Double = t3 - 2 * t2 + t
    val h01: Double = -2 * t3 + 3 * t2
    val h11: Double = t3 - t2
    // Hermite basis: at t = 0.5, h00 = h01 = 0.5, h10 = 0.125 and h11 = -0.125.
    result = IT(ipos) * h00 + h * averageSecants(ipos) * h10 + IT(ipos + 1) * h01 + h * averageSecants(ipos + 1) * h11

    result
  }

}
