/*
 * Runs one analytic-framework component over Spark rows by wrapping it in a single-component
 * execution stream, then keeps the stream's output rows, data model and containers for later
 * reads. The companion object makes a fresh Assignment for each call: run returns the output rows,
 * while makeDM feeds empty input and returns only the resulting data model. Output accessors on an
 * instance report results only after execute has run on it.
 */
package com.ibm.spss.ml.datapreparation.binning

import scala.util.{Failure, Success, Try}

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common._
import com.ibm.spss.utils.ExecutionUtils
import com.qualara.analyticframework.api.parameters.Parameters
import com.qualara.analyticframework.api.stream.ExecutionStream.Builder
import com.qualara.analyticframework.api.stream._
import com.qualara.datamodel.DataModel
import org.apache.spark.sql.{DataFrame, Row, SQLContext}

object Assignment extends Serializable {
  def run(data: Iterator[Row], parameters: Parameters, dm: String, assignmentContainer: Container)(
    implicit afComponent: (String, String), context: SQLContext): Try[Iterator[Row]] = {
    val assignment = new Assignment()
    assignment.execute(data, parameters, dm, assignmentContainer)
  }

  def makeDM(parameters: Parameters, dm: String, assignmentContainer: Container)(implicit afComponent: (String, String),
                                                                                 context: SQLContext):Try[DataModel] = {
    val assignment = new Assignment()
    // Runs the stream on empty input; only the resulting data model is needed
    assignment.execute(new Iterator[Row] {
      def hasNext() = false
      // Never reached, because hasNext is always false.
      def next() = ???
    }, parameters, dm, assignmentContainer)
    assignment.outputDataModel
  }
}

class Assignment(implicit afComponent: (String, String), context: SQLContext) extends Serializable {
  /**
   * Each stays None until execute stores the matching part of the stream result.
   */
  private var outData: Option[Array[Row]] = None
  private var outDataModel: Option[DataModel] = None
  private var outContainers: Option[Seq[Container]] = None

  /**
   * The tuple from executeAFStream holds the container channel, the data model and the rows, in
   * that order. A later call overwrites the data model and rows, but replaces containers only when
   * a channel comes back.
   */
  def execute(data: Iterator[Row], parameters: Parameters, dm: String, assignmentContainer: Container) = {
    val afComponentId = afComponent._2
    val afModuleId = afComponent._1
    val builder = new Builder()
      .setComponents(new Components(
        new StreamComponent.Builder()
          .setComponentId(afComponentId)
          .setModuleId(afModuleId)
          .setParameters(parameters)
          .setId(afComponentId).build()))
    builder
      .setContainerConnections(new ContainerConnections()
        .connect(afComponentId, "application"))
    builder
      .setDataConnections(new DataConnections()
        .connect(afComponentId, "application"))
    val outputs = com.ibm.spss.utils.ExecutionUtils.executeAFStream(Some(data), Some(List(assignmentContainer)),
      Some(dm), builder.build())
    if (outputs._1.isDefined)
      outContainers = Some(ExecutionUtils.containerChannelToContainers(outputs._1.get))
    outDataModel = outputs._2
    outData = outputs._3

    outputData
  }

  def outputDataModel: Try[DataModel] = {
    if (outDataModel.isDefined)
      Success(outDataModel.get)
    else
      Failure(new DataModelNotFound(""))
  }

  def outputData: Try[Iterator[Row]] = {
    if (outData.isDefined)
      // Each call wraps the stored array in a new iterator, so the rows can be read more than
      // once.
      Success(outData.get.toIterator)
    else
      Failure(new com.ibm.spss.ml.common.DataNotFound(""))

  }

  def containers: Seq[Container] = {
    if (outContainers.isDefined)
      outContainers.get
    else
      // An empty list means no container channel was produced.
      List.empty
  }

  def outputDataToDf(partitions: Int): Try[DataFrame] = {
    outputData match {
      case Success(x) =>
        var rows: List[Row] = List()
        // Prepending reverses the order, so rows a, b, c become List(c, b, a).
        while(x.hasNext) {rows = x.next() :: rows}
        val rdd = context.sparkContext.makeRDD(rows, partitions)
        // The schema comes from the stored data model, so row fields must match it.
        Success(context.createDataFrame(rdd, outputDataModel.get.toSchema))

      case Failure(_) =>
        Failure(new com.ibm.spss.ml.common.DataNotFound(""))
    }
  }

}
