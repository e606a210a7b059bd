package com.ibm.spss.ml

import org.apache.spark.SparkException
import org.apache.spark.ml.attribute._
import org.apache.spark.mllib.linalg.{Vector, Vectors}
import org.apache.spark.mllib.linalg.VectorUDT
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row}
import scala.collection.mutable.ArrayBuilder
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.apache.spark.sql.types._
import org.apache.spark.sql.functions.{col, struct, udf}

trait VectorTransform {
  private[ibm] def vector2row(df: DataFrame, inputCol: String = "features", usefulFields: Array[String],
      attNames: Array[String] = Array.empty[String]): (DataFrame, Array[Attribute]) = {

    lazy val first = df.first()

    val schema = df.schema
    val (inputColIdx, attrs) = {
      val field = schema(inputCol)
      val index = schema.fieldIndex(inputCol)
      val isMLVectorUDT = isMLVector(schema, inputCol)
      if (isMLVectorUDT) {
        val group = AttributeGroup.fromStructField(field)
        val vecAttrs: Array[Attribute] = if (group.attributes.isDefined) {
          // Named attributes are kept as they are, unnamed ones get generated names.
          group.attributes.get.zipWithIndex.map { case (attr, i) =>
            if (attr.name.isDefined) {
              // TODO: Define a rigorous naming scheme.
              attr
            } else {
              attr.withName(inputCol + "_" + i)
            }
          }
        } else {
          // Otherwise, create generic attributes with default values.
          val numAttrs = group.numAttributes.getOrElse(first.getAs[Vector](index).size)
          Array.tabulate(numAttrs)(i => NumericAttribute.defaultAttr.withName(inputCol + "_" + i))
        }
        (index, vecAttrs)
      } else {
        throw new SparkException("vecotor2row only support vector inputCol")
      }
    }
    val trainingVecAttr = attrs
    val updatedVecAttr = if (attNames.size > 0) {
      require(attNames.size >= trainingVecAttr.size, "Transform features should have same size with Estimate features")
      // zip stops at the shorter array, so any extra names in attNames are dropped.
      trainingVecAttr.zip(attNames).map { case(attr, oneName) =>
        attr.withName(oneName)
      }
    } else trainingVecAttr
    // A null usefulFields adds no columns.
    val usefulFieldsIndex = if (usefulFields != null) {
      usefulFields.map { oneField =>
        schema.fieldIndex(oneField)
      }
    } else Array.empty[Int]
    // Copy input vector elements and the useful fields. Attach attribute metadata.
    val rows = df.rdd.map { case rowIn =>
      val res = ArrayBuilder.make[Any]
      rowIn.getAs[Vector](inputColIdx).toArray.map { oneValue =>
        res += oneValue
      }
      usefulFieldsIndex.toSeq.map { oneUsefulFieldIndex =>
        res += rowIn.apply(oneUsefulFieldIndex)
      }
      Row.fromSeq(res.result().toSeq)
    }
    val df_out = df.sqlContext.createDataFrame(rows, createSchema(schema, updatedVecAttr, usefulFieldsIndex))
    (df_out, updatedVecAttr)
  }

  // to check whether a column is ML Vector type or not, given schema and name of the column
  private[ibm] def isMLVector(schema: StructType, feaCol: String): Boolean = {
    val jsonValue = parse(schema.json)
    val fields = jsonValue \ "fields"
    val fea = fields.children.filter(p => (p\"name").values == feaCol) // the sub json tree for target column
    val dtype = if (fea.nonEmpty) {
      val ty = fea(0) \ "type"
      if ((ty \ "type").isInstanceOf[JString] && (ty \ "type").values.toString == "udt" && ty \ "class" != null) {
        (ty \ "class").values.toString
      } else ""
    } else {
      ""
    }
    // Matching on the class name accepts any VectorUDT class. Only the first field with that name
    // is checked.
    dtype.contains("VectorUDT")
  }

  private[ml] def createSchema(schema: StructType,
      updatedVecAttr: Array[Attribute],
      usefulFieldsIndex: Array[Int]): StructType = {
    // Each attribute becomes its own column, named by that attribute.
    new StructType(updatedVecAttr.map(_.toStructField) ++ usefulFieldsIndex.map(x => schema(x)))
  }

  /**
   * Merge multiple columns into a vector column.
   * This requires all columns are numeric type or Vector type. It will add metadata for the output
   * column.
   */
  def row2vector(df: DataFrame, outputCol: String = "features", inputCols: Array[String] = null): DataFrame = {

    // Lazy, so a job runs only for a vector column whose metadata has no attribute count.
    lazy val first = df.first()

    val schema = df.schema
    // This runs before args is built, so an unsupported column type fails here with a
    // SparkException.
    val attrs = inputCols.flatMap { c =>
      val field = schema(c)
      val index = schema.fieldIndex(c)
      field.dataType match {
        case DoubleType =>
          val attr = Attribute.fromStructField(field)
          // If the input column doesn't have ML attribute, assume numeric.
          if (attr == UnresolvedAttribute) {
            Some(NumericAttribute.defaultAttr.withName(c))
          } else {
            Some(attr.withName(c))
          }
        case _: NumericType | BooleanType =>
          Some(NumericAttribute.defaultAttr.withName(c))
        case _: VectorUDT =>
          val group = AttributeGroup.fromStructField(field)
          if (group.attributes.isDefined) {
            // If attributes are defined, copy them with updated names.
            group.attributes.get.zipWithIndex.map { case (attr, i) =>
              if (attr.name.isDefined) {
                // TODO: Define a rigorous naming scheme.
                attr.withName(c + "_" + attr.name.get)
              } else {
                attr.withName(c + "_" + i)
              }
            }
          } else {
            // Otherwise, create generic attributes with default values.
            val numAttrs = group.numAttributes.getOrElse(first.getAs[Vector](index).size)
            Array.tabulate(numAttrs)(i => NumericAttribute.defaultAttr.withName(c + "_" + i))
          }
        case otherType =>
          throw new SparkException(s"Row2Vector does not support the $otherType type")
      }
    }
    val metadata = new AttributeGroup(outputCol, attrs).toMetadata()

    val assembleFunc = udf { r: Row =>
      VectorTransform.assemble(r.toSeq: _*)
    }

    val args = inputCols.map { c =>
      schema(c).dataType match {
        case DoubleType => df(c)
        case _: VectorUDT => df(c)
        // Other numeric and boolean columns are cast to double so that assemble matches them as
        // Double.
        case attrType@(_: NumericType | BooleanType) => df(c).cast(DoubleType).as(s"${c}_double")
      }
    }

    df.select(col("*"), assembleFunc(struct(args: _*)).as(outputCol, metadata))
  }

}

object VectorTransform {
  /**
   * Returns a vector that is a concatenation of the vectors and numbers values in vv.
   */
  private[ml] def assemble(vv: Any*): Vector = {
    val indices = ArrayBuilder.make[Int]
    val values = ArrayBuilder.make[Double]
    var cur = 0
    vv.foreach {
      case v: Double =>
      if (v != 0.0) {
        indices += cur
        values += v
      }
      cur += 1
      case vec: Vector =>
      vec.foreachActive { case (i, v) =>
        if (v != 0.0) {
          // Vector entries are shifted by the slots already taken, so inputs keep their order and
          // never overlap.
          indices += cur + i
          values += v
        }
      }
      cur += vec.size
      case null =>
      // TODO: output Double.NaN?
      indices += cur
      values += Double.NaN
      cur += 1
      case o =>
        throw new SparkException(s"$o of type ${o.getClass.getName} is not supported.")
    }
    // Each null takes one slot as NaN, and zeros are left out of the indices. For example, (1.0,
    // dense [0.0, 2.0], null) gives size 4, indices 0, 2, 3 and values 1.0, 2.0, NaN. compressed
    // then picks the dense or sparse form.
    Vectors.sparse(cur, indices.result(), values.result()).compressed
  }
}
