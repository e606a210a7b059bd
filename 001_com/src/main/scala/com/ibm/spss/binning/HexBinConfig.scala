package com.ibm.spss.binning

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StructParamValue
import com.qualara.json.JsonWriter

/** A hexagon: its id and centre. Odd rows are shifted half a column to the right. */
case class HexBin(id: Long, x: Double, y: Double)

/** Hexagonal binning over two axes; bins holds the hexagons once built. */
class HexBinConfig(val x: HexBinSpec, val y: HexBinSpec, val bins: Seq[HexBin] = null) {

  def isFullyDefined: Boolean = x.isFullyDefined && y.isFullyDefined

  /** Fills missing widths from the ranges and lists the hexagon centres (rows 0..count, columns 0..count). */
  def buildHexBinList(): HexBinConfig = {
    val (bx, by) = (x.withWidth, y.withWidth)
    if (!bx.isFullyDefined || !by.isFullyDefined) new HexBinConfig(bx, by, null)
    else {
      val columns = bx.count + 1
      val hexagons = for (row <- 0L to by.count; col <- 0L until columns)
        yield HexBin(row * columns + col, bx.binStart + (col + (row % 2) * 0.5) * bx.binWidth, by.binStart + row * by.binWidth)
      new HexBinConfig(bx, by, hexagons)
    }
  }

  def toJsonString(pretty: Boolean): String = {
    val json = new JsonWriter(pretty).openObject()
    Seq("x" -> x, "y" -> y).foreach { case (name, s) =>
      json.field(name).openObject().field("outField", s.outField).field("inField", s.inField).field("binCount", s.binCount)
        .field("binWidth", s.binWidth).field("binStart", s.binStart).field("binEnd", s.binEnd).closeObject()
    }
    json.field("bins").openArray()
    if (bins != null) bins.foreach(b => json.openObject().field("id", b.id).field("x", b.x).field("y", b.y).closeObject())
    json.closeArray().closeObject().toString
  }

  def toAFParameter: Parameter = {
    def axis(name: String, s: HexBinSpec) = new Parameter(name, new StructParamValue(
      Parameter.makeStringParam("inField", s.inField), Parameter.makeIntParam("binCount", s.count),
      Parameter.makeRealParam("binWidth", s.binWidth), Parameter.makeRealParam("binStart", s.binStart),
      Parameter.makeRealParam("binEnd", s.binEnd)))
    new Parameter("hexBinConfig", new StructParamValue(Parameter.makeStringParam("outField", x.outField), axis("x", x), axis("y", y)))
  }
}
