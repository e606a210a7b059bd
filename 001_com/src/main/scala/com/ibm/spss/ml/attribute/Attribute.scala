package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{DoubleType, Metadata, MetadataBuilder, StructField}
import com.ibm.spss.ml.attribute.AttributeKeys._
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * The attribute of a column, kept in the column's metadata under AttributeKeys.ML_ATTR
  * in Spark's ml.attribute layout, with the project's own entries (role, label, storage,
  * output and base attributes, element count, valid count) beside Spark's.
  */
abstract class Attribute extends Serializable {

  def attrType: AttributeType
  def name: Option[String]
  def index: Option[Int]
  def role: Option[Role]
  def label: Option[String]
  def storage: Option[DataStorage]
  def outputAttr: Option[OutputAttribute]
  def baseAttr: Option[Attribute]
  /** element count of a list field */
  def numAttributes: Option[Int]
  def validCount: Option[Int]
  def isNumeric: Boolean
  def isNominal: Boolean

  def withName(name: String): Attribute
  def withIndex(index: Int): Attribute
  def withRole(role: Role): Attribute

  /** Writes the entries of the subclass's own fields. */
  protected def putMetadataImpl(bldr: MetadataBuilder): Unit

  /**
    * The ML_ATTR block of this attribute. A None field writes no key, and fromMetadata reads a
    * missing key back as None.
    */
  def toMetadataImpl(withType: Boolean): Metadata = {
    val bldr = new MetadataBuilder()
    if (withType) bldr.putString(TYPE, AttributeType.name(attrType))
    name.foreach(bldr.putString(NAME, _))
    index.foreach(bldr.putLong(INDEX, _))
    role.foreach(r => bldr.putString(ROLE, r.toString))
    label.foreach(bldr.putString(LABEL, _))
    storage.foreach(s => bldr.putString(STORAGE, s.toString))
    outputAttr.foreach(o => bldr.putMetadata(OUTPUT_ATTR, o.toMetadataImpl()))
    baseAttr.foreach(b => bldr.putMetadata(BASE_ATTR, b.toMetadataImpl(withType = true)))
    numAttributes.foreach(bldr.putLong(NUM_ATTRIBUTES, _))
    validCount.foreach(bldr.putLong(VALID_COUNT, _))
    putMetadataImpl(bldr)
    bldr.build()
  }

  /** Replaces the ML_ATTR block of the existing metadata and keeps its other keys. */
  def toMetadata(existingMetadata: Metadata): Metadata = {
    new MetadataBuilder()
      .withMetadata(existingMetadata)
      .putMetadata(ML_ATTR, toMetadataImpl(withType = true))
      .build()
  }

  def toMetadata(): Metadata = toMetadata(Metadata.empty)

  /** A double column named after this attribute, as Spark's attributes give. */
  def toStructField(existingMetadata: Metadata): StructField =
    StructField(name.get, DoubleType, nullable = false, toMetadata(existingMetadata))

  def toStructField(): StructField = toStructField(Metadata.empty)
}

object Attribute {

  /**
    * The attribute in a column's metadata, named after the column. A column without
    * ML_ATTR gives UnresolvedAttribute.
    */
  def fromStructField(field: StructField): Attribute = {
    if (field.metadata.contains(ML_ATTR)) fromMetadata(field.metadata.getMetadata(ML_ATTR)).withName(field.name)
    else UnresolvedAttribute
  }

  /** Reads an ML_ATTR block; without a type it is numeric, as in Spark. */
  def fromMetadata(metadata: Metadata): Attribute = {
    val attrType = if (metadata.contains(TYPE)) AttributeType.fromName(metadata.getString(TYPE)) else AttributeType.Numeric
    attrType match {
      case AttributeType.Numeric => NumericAttribute.fromMetadata(metadata)
      case AttributeType.Nominal => NominalAttribute.fromMetadata(metadata)
      case AttributeType.Binary => BinaryAttribute.fromMetadata(metadata)
      case AttributeType.Typeless => TypelessAttribute.fromMetadata(metadata)
      case AttributeType.GeoField => GeoFieldAttribute.fromMetadata(metadata)
      case _ => UnresolvedAttribute
    }
  }

  private[attribute] def opt[T](metadata: Metadata, key: String)(get: String => T): Option[T] =
    if (metadata.contains(key)) Some(get(key)) else None

  private[attribute] def intOpt(metadata: Metadata, key: String): Option[Int] = opt(metadata, key)(metadata.getLong(_).toInt)

  private[attribute] def name(md: Metadata): Option[String] = opt(md, NAME)(md.getString)
  private[attribute] def index(md: Metadata): Option[Int] = intOpt(md, INDEX)
  private[attribute] def role(md: Metadata): Option[Role] = opt(md, ROLE)(k => Role.withName(md.getString(k)))
  private[attribute] def label(md: Metadata): Option[String] = opt(md, LABEL)(md.getString)
  private[attribute] def storage(md: Metadata): Option[DataStorage] = opt(md, STORAGE)(k => DataStorage.withName(md.getString(k)))
  private[attribute] def outputAttr(md: Metadata): Option[OutputAttribute] =
    opt(md, OUTPUT_ATTR)(k => OutputAttribute.fromMetadata(md.getMetadata(k)))
  private[attribute] def baseAttr(md: Metadata): Option[Attribute] = opt(md, BASE_ATTR)(k => fromMetadata(md.getMetadata(k)))
  private[attribute] def numAttributes(md: Metadata): Option[Int] = intOpt(md, NUM_ATTRIBUTES)
  private[attribute] def validCount(md: Metadata): Option[Int] = intOpt(md, VALID_COUNT)
}

/**
  * The attribute of a column whose metadata holds none: it has no fields and keeps none.
  */
object UnresolvedAttribute extends Attribute {
  override def attrType: AttributeType = AttributeType.Unresolved
  override def name: Option[String] = None
  override def index: Option[Int] = None
  override def role: Option[Role] = None
  override def label: Option[String] = None
  override def storage: Option[DataStorage] = None
  override def outputAttr: Option[OutputAttribute] = None
  override def baseAttr: Option[Attribute] = None
  override def numAttributes: Option[Int] = None
  override def validCount: Option[Int] = None
  override def isNumeric: Boolean = false
  override def isNominal: Boolean = false
  override def withName(name: String): Attribute = this
  override def withIndex(index: Int): Attribute = this
  override def withRole(role: Role): Attribute = this
  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = ()
}
