/*
 * Maps Spark DataTypes to the model's structure, storage and measure, and maps storage and
 * structure back to DataTypes. The mapping is lossy: IntegerType, ShortType and ByteType all come
 * back as LongType, and BooleanType comes back as StringType. Arrays of bytes act as the raw-bytes
 * carrier, so toStucture(array<byte>) gives PRIMITIVE and toStorage gives UNKNOWN.
 * toDataType(UNKNOWN, PRIMITIVE) then returns array<byte>, which closes that round trip.
 */
package com.ibm.spss.datamodel.translator.impl

import org.apache.spark.sql.types._
import com.qualara.datamodel._

object SSTranslator {
  def toStucture(dt:DataType):Structure = {
    dt match {
      // Byte and binary arrays count as single primitive values; any other array is a LIST.
      case a:ArrayType => {
        if(a.elementType == ByteType || a.elementType == BinaryType) {
          Structure.PRIMITIVE
        }
        else {
          Structure.LIST
        }
      }
      case _ => Structure.PRIMITIVE
    }
  }
  
  def toStorage(dt:DataType):Storage = {
    dt match {
      // array<byte> is the raw-bytes carrier for unknown storage.
      case a:ArrayType if a.elementType == ByteType => Storage.UNKNOWN
      // Storage is taken from the innermost element type, so array<array<int>> gives INT.
      case a:ArrayType => {
        toStorage(a.elementType)
      }
      case i:IntegerType => Storage.INT
      case i:LongType => Storage.INT
      case i:ShortType => Storage.INT
      case i:ByteType => Storage.INT
      case d:FloatType => Storage.REAL
      case d:DoubleType => Storage.REAL
      case d:DecimalType => Storage.REAL
      case s:StringType => Storage.STRING
      case b:BooleanType => Storage.STRING
      case dd:DateType => Storage.DATE
      case ddd:TimestampType => Storage.TIMESTAMP
      case _ =>  Storage.UNKNOWN 
    }
  }
  
  def toDataType(storage:Storage, structure:Structure):DataType = {
    if(structure == Structure.LIST)
      // Only one level of nesting is rebuilt, so (REAL, LIST) gives array<double> regardless of
      // the original depth.
      return new ArrayType(toDataType(storage, Structure.PRIMITIVE),true)
    storage match {
      case Storage.INT => LongType
      case Storage.REAL => DoubleType
      case Storage.STRING => StringType
      case Storage.DATE => DateType
      case Storage.TIMESTAMP => TimestampType
      case Storage.TIME => TimestampType
      // unknown storage is carried as raw bytes
      case Storage.UNKNOWN => DataTypes.createArrayType(DataTypes.ByteType)
    }  
  }
  
  /**
   * Wraps the primitive type in nested nullable arrays by geometry. POINT gets one level,
   * LINESTRING, MULTIPOINT and POLYGON get two, and MULTILINESTRING and MULTIPOLYGON get three.
   */
  def toDataTypeForGeo(storage:Storage,geoType:GeometryType):DataType = {
    geoType match {
      case GeometryType.LINESTRING =>  {
        new ArrayType(new ArrayType(toDataType(storage, Structure.PRIMITIVE),true),true)
      }
      case GeometryType.MULTILINESTRING => {
        new ArrayType(new ArrayType(new ArrayType(toDataType(storage, Structure.PRIMITIVE),true),true),true)
      }
      case GeometryType.MULTIPOINT => {
        new ArrayType(new ArrayType(toDataType(storage, Structure.PRIMITIVE),true),true)
      }
      case GeometryType.MULTIPOLYGON => {
        return new ArrayType(new ArrayType(new ArrayType(toDataType(storage, Structure.PRIMITIVE),true),true),true)
      }
      case GeometryType.POINT => {
        return new ArrayType(toDataType(storage, Structure.PRIMITIVE),true)
      }
      case GeometryType.POLYGON => {
        return new ArrayType(new ArrayType(toDataType(storage, Structure.PRIMITIVE),true),true)
      }
    }
  }
  
  /**
   * Arrays are not NumericType, so array<int> falls through to NOMINAL.
   */
  def toMeasure(dt:DataType):Measure = {
    dt match {
      case i:NumericType => Measure.CONTINUOUS
      case DateType | TimestampType => Measure.CONTINUOUS
      case _=>  Measure.NOMINAL
    }
  }
}
