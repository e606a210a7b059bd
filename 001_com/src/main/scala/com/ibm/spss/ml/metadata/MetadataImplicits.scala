/*
 * Translates field descriptions between a DataModel and Spark schema metadata, in both directions.
 * Toward Spark, createSchema walks the model's fields by position, turns each into a
 * NumericAttribute, BinaryAttribute or NominalAttribute through createAttribute, and writes that
 * into the StructField metadata. Back from Spark, createDataModel reads each StructField's
 * attribute with Attribute.fromStructField and rebuilds Field, BaseFieldContent, ValidValue and
 * ModelField objects through their builders. The implicit classes expose these as df.dataModel,
 * schema.dataModel, dm.toSchema and df.enrich(dm). No state is kept between calls, and each
 * conversion uses its own builders.
 */
package com.ibm.spss.ml.metadata

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{ StructField, StructType }
import com.qualara.datamodel.{ BaseField, Field }
import com.qualara.datamodel.{ DataModel, ValidValues }
import com.qualara.datamodel.{ Fields, Measure }
import com.qualara.datamodel.{ BaseFieldContent, ModelField }
import com.qualara.datamodel.{ Range, Role, Storage, Structure, ValidValue }
import scala.collection.{ JavaConversions, mutable }
import com.ibm.spss.ml.attribute._
import com.ibm.spss.datamodel.translator.impl.SSTranslator
import org.apache.spark.sql.types.Metadata
import com.qualara.datamodel.ContinuousStatistics

/**
 * A set of  translation utility functions between ModelMetadata and the Spark schema's metadata
 *
 */
object MetadataImplicits {
  /**
   * An implicit class to extract ModelMetaData from a dataframe
   */
  implicit class DataModelImplicitsClass(df: DataFrame) {
    def dataModel = df.schema.dataModel
  }

  /**
   * An implicit class to create ModelMetaData from a dataframe's schema
   */
  implicit class DataModelFromSchemaImplicitsClass(schema: StructType) {
    def dataModel = createDataModel(schema)
  }

  /**
   * An implicit class to create Spark schema from a DataModel
   */
  implicit class SchemaImplicitsClass(dm: DataModel) {
    def toSchema = createSchema(dm)
  }

  /**
   * An implicit class to enrich metadata to a dataframe
   */
  implicit class DataFrameEnrichImplicitsClass(df: DataFrame) {
    def enrich(dm: DataModel): DataFrame = {
      val sqlContext = df.sqlContext
      // Keeps the rows unchanged and swaps in a schema built from dm, passing the current schema
      // so that its metadata is merged rather than replaced.
      sqlContext.createDataFrame(df.rdd, createSchema(dm, Some(df.schema)))
    }
  }

  /**
   * Create a Spark Schema based on ModelMetadata's dataFields and their mapped StructFields 
   * with relevant metadata
   */
  def createSchema(dm: DataModel, st: Option[StructType] = None): StructType = {
    val fields = dm.getFields()
    val size = fields.getNumberOfFields()
    val structFields = new Array[StructField](size)
    for (i <- 0 until size) {
      val field = fields.getField(i)
      // Fields are matched by position: model field i takes the metadata of schema field i. The
      // given schema therefore needs at least as many fields as the model, or get(i) fails.
      val existingSchema = if (st.isDefined) JavaConversions.seqAsJavaList(st.get).get(i).metadata else Metadata.empty
      structFields(i) = createStructField(field, existingSchema)
    }
    new StructType(structFields)
  }

  /**
   * Create a StructField from a Field
   */
  def createStructField(field: Field, existingSchema: Metadata): StructField = {
    // The base field is converted first so that its attribute can be nested inside the attribute
    // of the field itself.
    val baseField = if (field.getBaseField() == null) None else createAttribute(field.getBaseField())
    val attr = createAttribute(field, baseField)
    // When no attribute is produced, for example for a measure not handled in createAttribute, the
    // existing metadata is kept as it is.
    new StructField(field.getName(), SSTranslator.toDataType(field.getStorage(), field.getStructure()), true,
      if (attr.isDefined) attr.get.toMetadata(existingSchema) else existingSchema)
  }

  /**
   * Create an Attribute from a BaseField, optionally with a baseField
   */
  def createAttribute(field: BaseField, baseField: Option[Attribute] = None): Option[Attribute] = {
    val name = Some(field.getName())
    val label = if (field.getDisplayLabel() == null) None else Some(field.getDisplayLabel())
    var attr: Option[Attribute] = None
    val outputField = if (field.getBaseFieldContent() == null) None else createOutputField(field.getBaseFieldContent().getModelField())
    // An element count is read only for LIST structures. Any other structure, or a null count,
    // leaves it as None.
    val numElements = if (field.getStructure() == Structure.LIST) { if (field.getElementCount() == null) None else Some(field.getElementCount().intValue()) } else None
    // The model's storage is looked up in DataStorage by its string form, so the two sets of names
    // have to agree.
    val storage = if (field.getStorage() == null) None else Some(DataStorage.withName(field.getStorage().toString()))

    field.getMeasure() match {
      case Measure.CONTINUOUS => {
        val contStats = if (field.getBaseFieldContent() == null || field.getBaseFieldContent().getContinuousStatistics() == null) None else
          Some(field.getBaseFieldContent().getContinuousStatistics())
        val min = if (!contStats.isDefined || contStats.get.getMinimum() == null) None else Some(contStats.get.getMinimum().doubleValue())
        val max = if (!contStats.isDefined || contStats.get.getMaximum() == null) None else Some(contStats.get.getMaximum().doubleValue())
        // Variance is stored but the attribute holds a standard deviation, so a variance of 4.0
        // becomes std 2.0.
        val std = if (!contStats.isDefined || contStats.get.getVariance() == null) None else Some(math.sqrt(contStats.get.getVariance().doubleValue()))
        val mean = None
        attr = Some(new NumericAttribute(name = name, min = min, max = max, numElements = numElements, std = std, label = label, storage = storage, outputField = outputField, baseField = baseField))
      }
      // All four categorical measures share the collection of values and labels below. Only FLAG
      // is split off afterwards to build a BinaryAttribute.
      case Measure.NOMINAL | Measure.ORDINAL | Measure.FLAG | Measure.DISCRETE => {
        val isOrdinal = Some(field.getMeasure() == Measure.ORDINAL)
        var vals = new mutable.ListBuffer[String]()
        val labs = new mutable.ListBuffer[String]()
        var trueVal: Option[String] = None
        val valueLabels = if (field.getBaseFieldContent() == null || field.getBaseFieldContent().getValueLabels() == null) None else
          Some(field.getBaseFieldContent().getValueLabels())
        // value labels (either labels or values)
        if (valueLabels.isDefined) {
          if (valueLabels.get.getPlainValues() != null) {
            JavaConversions.iterableAsScalaIterable(valueLabels.get.getPlainValues()).foreach { x => vals += x.getValue(); labs += x.getDisplayLabel() }
          }
        } else {
          // valid values
          val validValues = if (field.getBaseFieldContent() == null || field.getBaseFieldContent().getValues() == null) None else
            Some(field.getBaseFieldContent().getValues())
          if (validValues.isDefined) {
            JavaConversions.iterableAsScalaIterable(validValues.get).foreach { x =>
              {
                vals += x.getValue()
                labs += x.getDisplayLabel()
                // for booleans get the true value
                if (field.getMeasure() == Measure.FLAG && x.getFlagValue() != null && x.getFlagValue().booleanValue()) trueVal = Some(x.getValue())
              }
            }
          }
        }
        // Labels are dropped entirely when every one is null, and that includes the empty list.
        // Otherwise the null entries become empty strings, so [null, "High"] becomes ["", "High"]
        // and stays aligned with the values.
        val labels = if (labs.forall(_ == null)) None else Some(labs.map { x => if (x == null) "" else x }.toArray)
        field.getMeasure() match {
          // for booleans the first value must not be the trueVal
          case Measure.FLAG => {
            // If the true value comes first, the value list is reversed so that it comes last.
            // ["Y", "N"] with trueVal "Y" becomes ["N", "Y"]. This matches createBaseFieldContent,
            // which marks every index except 0 as true.
            if (trueVal.isDefined && vals.indexOf(trueVal.get) == 0) vals = vals.reverse
            val values = if (vals.isEmpty) None else Some(vals.toArray)
            attr = Some(new BinaryAttribute(name = name, values = values, labels = labels, label = label, storage = storage, outputField = outputField, baseField = baseField))
          }
          case _ => {
            val values = if (vals.isEmpty) None else Some(vals.toArray)
            attr = Some(new NominalAttribute(name = name, isOrdinal = isOrdinal, values = values, labels = labels, label = label, storage = storage, outputField = outputField, baseField = baseField))
          }
        }
      }
      // Any other measure yields None, so the field gets no attribute metadata.
      case _ =>
    }
    attr
  }

  /**
   * Create ModelMetaData from a Spark Schema
   */
  def createDataModel(schema: StructType): DataModel = {
    val builder = new DataModel.Builder()
    val fields = new Fields.Builder()
    // Fields are added in schema order, which keeps their positions aligned with createSchema.
    schema.fields.map(sf => fields.addField(createField(sf)))
    builder.setFields(fields.build)
    builder.build
  }

  /**
   * Create a Field from a StructField with relevant metadata
   */
  def createField(sf: StructField): Field = {
    val storage = SSTranslator.toStorage(sf.dataType)
    val structure = SSTranslator.toStucture(sf.dataType)
    val attr = Attribute.fromStructField(sf)
    // The measure derived from the Spark data type is only a fallback. createBaseFieldContent uses
    // it only when the attribute is not numeric, nominal or binary.
    val (measure, baseFieldCotent, numElements) = createBaseFieldContent(attr, storage, Some(SSTranslator.toMeasure(sf.dataType)))
    val b = new Field.Builder()
    b.setName(sf.name).setStructure(structure).setStorage(storage).setRole(Role.INPUT).setMeasure(measure).setBaseFieldContent(baseFieldCotent)
    numElements.foreach(n => b.setElementCount(n))
    attr.label.foreach(l => b.setDisplayLabel(l))
    // A nested base attribute becomes a BaseField. createBaseField always builds that as a
    // PRIMITIVE structure.
    attr.baseAttr.foreach(a => b.setBaseField(createBaseField(a)))
    b.build()
  }

  /**
   * Create a BaseField from an attribute
   */
  def createBaseField(attr: Attribute): BaseField = {
    // Without a storage in the attribute, the base field is given Storage.UNKNOWN.
    val storage = if (attr.storage.isDefined) Storage.fromString(attr.storage.get.toString()) else Storage.UNKNOWN
    val (measure, baseFieldCotent, numElements) = createBaseFieldContent(attr, storage)
    val b = new BaseField.Builder()
    b.setStructure(Structure.PRIMITIVE).setStorage(storage).setRole(Role.INPUT).setMeasure(measure).setBaseFieldContent(baseFieldCotent)
    attr.name.foreach(n => b.setName(n))
    attr.label.foreach(l => b.setDisplayLabel(l))
    numElements.foreach(n => b.setElementCount(n))
    b.build()
  }

  /**
   * Create a Measure, a BaseFieldContent and an optional elementCount from an attribute.
   * If the attribute gives no measure, the default measure (or UNKNONWN) is used.
   */
  def createBaseFieldContent(attr: Attribute, storage: Storage, defMeasure: Option[Measure] = None): Tuple3[Measure, BaseFieldContent, Option[Int]] = {
    var numElements: Option[Int] = None
    val bb = new BaseFieldContent.Builder()
    val ml = attr match {
      case na: NumericAttribute => {
        // A Range is built only when at least one bound exists, and each missing bound is simply
        // left unset.
        if (List(na.min, na.max).exists(_.isDefined)) {
          val rb = new Range.Builder()
          // if storage is Int the range is set as Long values
          if (storage == Storage.INT) {
            na.min.foreach(x => rb.setMinValue(x.toLong))
            na.max.foreach(x => rb.setMaxValue(x.toLong))
          } else {
            na.min.foreach(x => rb.setMinValue(x))
            na.max.foreach(x => rb.setMaxValue(x))
          }
          bb.setRange(rb.build())
        }
        if (false && List(na.min, na.max, na.std).exists(_.isDefined)) {
          val cb = new ContinuousStatistics.Builder()
          na.min.foreach(x => cb.setMinimum(x))
          na.max.foreach(x => cb.setMaximum(x))
          na.std.foreach(x => cb.setVariance(x * x))
          bb.setContinuousStatistics(cb.build())
        }
        // The numeric attribute's numAttributes is the only source of an element count. Nominal
        // and binary attributes return None.
        numElements = na.numAttributes
        Measure.CONTINUOUS
      }
      case na: NominalAttribute => {
        na.values.foreach { xs =>
          val vb = new ValidValues.Builder()
          for (i <- 0 until xs.length) {
            // Labels are read at the same index as values, so when labels are defined they need at
            // least as many entries as values.
            val label = if (na.labels.isDefined) Some(na.labels.get(i)) else None
            vb.addValidValue(createValidValue(xs(i), label))
          }
          bb.setValues(vb.build())
        }
        // isOrdinal missing counts as false, which gives NOMINAL.
        if (na.isOrdinal.getOrElse(false)) Measure.ORDINAL else Measure.NOMINAL
      }
      case ba: BinaryAttribute => {
        ba.values.foreach { xs =>
          val vb = new ValidValues.Builder()
          for (i <- 0 until xs.size) {
            val label = if (ba.labels.isDefined) Some(ba.labels.get(i)) else None
            // The flag value is false for index 0 and true for every later index. The first value
            // is therefore the false one, matching the ordering applied in createAttribute.
            vb.addValidValue(createValidValue(xs(i), label, Some(i != 0)))
          }
          bb.setValues(vb.build())
        }
        Measure.FLAG
      }
      // Any other attribute type falls back to the supplied measure, or to UNKNONWN when none is
      // given.
      case _ => defMeasure.getOrElse(Measure.UNKNONWN)
    }
    // handle outputField
    attr.outputAttr.foreach(o => bb.setModelField(createModelField(o)))

    (ml, bb.build(), numElements)
  }

  /**
   * Create a ValidValue from a value, an optional label and an optional flag value
   */
  def createValidValue(value: String, label: Option[String] = None, flagVal: Option[Boolean] = None): ValidValue = {
    val vb = new ValidValue.Builder()
    vb.setValue(value)
    label.foreach(l => vb.setDisplayLabel(l))
    // Only values coming from a binary attribute pass a flag, so nominal values never get a flag
    // value set.
    flagVal.foreach(f => vb.setFlagValue(f))
    vb.build()
  }

  /**
   * Create a ModelField from an OutputAttribute
   */
  def createModelField(of: OutputAttribute): ModelField = {
    val mv = new ModelField.Builder()
    // Enumerated features are converted by string name into the data model's enums. Name
    // mismatches are therefore not handled here.
    of.feature foreach (f => mv.setRole(com.qualara.datamodel.ModelFieldRole.fromString(f.toString())))
    of.extendedFeature foreach (f => mv.setExtendedRole(f))
    of.ruleFeature foreach (f => mv.setRuleFeature(com.qualara.datamodel.RuleFeature.fromString(f.toString())))
    of.targetField foreach (f => mv.setTargetField(f))
    of.targetFieldStorage foreach (f => mv.setTargetFieldStorage(com.qualara.datamodel.Storage.fromString(f.toString())))
    of.value foreach (f => mv.setValue(f))
    of.group foreach (f => mv.setModelFieldGroup(f))
    of.tag foreach (f => mv.setTag(f))
    mv.build()
  }

  /**
   * Create an output field from a ModelField
   */
  def createOutputField(mf: ModelField): Option[OutputAttribute] = {
    // A null ModelField gives None, so createAttribute then creates the attribute with no
    // outputField.
    if (mf != null) {
      // Each nullable getter becomes an Option. Role, rule feature and target storage are also
      // mapped back to the attribute enumerations through their string values.
      val feature = if (mf.getRole() == null) None else Some(ResultFeature.withName(mf.getRole().getValue()))
      val extendedFeature = if (mf.getExtendedRole() == null) None else Some(mf.getExtendedRole())
      val ruleFeature = if (mf.getRuleFeature() == null) None else Some(RuleFeature.withName(mf.getRuleFeature().getValue()))
      val targetField = if (mf.getTargetField() == null) None else Some(mf.getTargetField())
      val targetFieldStorage = if (mf.getTargetFieldStorage() == null) None else Some(DataStorage.withName(mf.getTargetFieldStorage().getValue()))
      val value = if (mf.getValue() == null) None else Some(mf.getValue())
      val group = if (mf.getModelFieldGroup() == null) None else Some(mf.getModelFieldGroup())
      val tag = if (mf.getTag() == null) None else Some(mf.getTag())
      val outputField = new OutputAttribute(feature = feature, extendedFeature = extendedFeature, ruleFeature = ruleFeature,
        targetField = targetField, targetFieldStorage = targetFieldStorage, value = value, group = group, tag = tag)
      Some(outputField)
    } else None
  }
}
