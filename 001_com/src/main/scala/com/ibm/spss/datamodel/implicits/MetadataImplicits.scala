/** 
 *  Implicits related to metadata classes
 */
package com.ibm.spss.datamodel.implicits

import scala.collection.JavaConverters._
import com.ibm.spss.ml.attribute._
import com.ibm.spss.ml.attribute.{Role => AttrRole}
import com.ibm.spss.datamodel.translator.impl.SSTranslator
import scala.collection.mutable.ListBuffer
import org.apache.spark.sql.types.{StructField, StructType}
import com.qualara.datamodel.{BaseField, Field, Role => DataModelRole, Measure, Range, DataModel, BaseFieldContent, ValidValues, ValidValue, GeoElement, GeoEnvelope, ModelField, ModelFieldRole, RuleFeature => DataModelRuleFeature, Storage, GeometryType}
import org.apache.spark.sql.types.Metadata
import com.qualara.datamodel.dataSummaries.DatasetSummaries
import com.qualara.datamodel.dataSummaries.FieldSummaries
import com.qualara.datamodel.dataSummaries.FieldSummary
import com.qualara.datamodel.dataSummaries.ContinuousStat

/**
 * Converts between a DataModel field description and a Spark SQL schema, in both directions. Going
 * to Spark, createSchema walks the fields in order, createAttribute picks an Attribute kind from
 * each field's measure and statistics, and createStructField stores that attribute in the
 * StructField metadata beside a Spark type from SSTranslator. Going back, createDataModel reads
 * each StructField's attribute and uses createField, createBaseField and createBaseFieldContent to
 * rebuild field builders. Any FieldSummary collected on the way is attached as dataset summaries.
 * The object keeps no state, so its methods can be called in any order.
 */
private[spss] object MetadataImplicits {
  
  /**
   *  Create a Spark SQL schema StructType from a SPSS Statistics
   *  Section metadata object
   */
  def createSchema(dm: DataModel, st: Option[StructType] = None) = {
     
    // Fields are read by position, so the StructType keeps the data model's field order and field
    // i of st must describe field i here.
    val fields = dm.getFields
    val size = fields.getNumberOfFields
    val structFields = new Array[StructField](size)
    for (i <- 0 until size) {
      val field = fields.getField(i)
      // Passing an existing schema lets toMetadata merge into the metadata already on the field at
      // the same position. st must then hold at least size fields or the lookup by index fails.
      // Without st, each field starts from empty metadata.
      val existingSchema = if (st.isDefined) st.get(i).metadata else Metadata.empty
      structFields(i) = createStructField(dm, field, existingSchema)
    }
    
    StructType(structFields)
  }
  
  /**
   *  Create a Spark StructField from a SPSS Statistics
   *  Section Field object
   */
  def createStructField(dm: DataModel, field: Field, existingSchema: Metadata) = {
    
    // The base field is converted first, with no base of its own, so its attribute can be nested
    // into this field's attribute as baseAttr.
    val baseField = if (field.getBaseField != null) 
      createAttribute(dm, field.getBaseField) else None
    val attr = createAttribute(dm, field, baseField)
    // Every branch of createAttribute returns Some, so attr.get here always yields an attribute.
    // Geo attributes get their Spark type from the storage and the geometry type; all other kinds
    // use storage and structure.
    val structField = attr.get match {
      case gfa: GeoFieldAttribute =>
        // Every generated StructField is marked nullable.
        StructField(field.getName, 
          SSTranslator.toDataTypeForGeo(field.getStorage, field.getBaseFieldContent.getGeoElement.getType),
          true,
          if (attr.isDefined) attr.get.toMetadata(existingSchema) else existingSchema)
      case _ => 
        StructField(field.getName,
          SSTranslator.toDataType(field.getStorage, field.getStructure),
          true,
          if (attr.isDefined) attr.get.toMetadata(existingSchema) else existingSchema)
    }
    
    structField
    
  }

  /**
   *  Create an Attribute from a SPSS Statistics Section
   *  Field object
   */
  def createAttribute(dm: DataModel, field: BaseField, baseField: Option[Attribute] = None): Option[Attribute] = {
    
    // The name is always present. The display label becomes None when it is null.
    val name = Some(field.getName)
    val label = if (field.getDisplayLabel != null) Some(field.getDisplayLabel) else None
    var attr: Option[Attribute] = None
    
    // createOutputField itself returns None for a null model field, so only a missing content
    // object needs checking here.
    val outputField = if (field.getBaseFieldContent != null) 
      createOutputField(field.getBaseFieldContent.getModelField) 
    else 
      None
    val structure = field.getStructure
    // An element count is kept only for LIST structure. For example, a LIST field with count 5
    // gives Some(5), while a primitive field gives None even if a count is set.
    val numAttrs = if (structure == com.qualara.datamodel.Structure.LIST)
      if (field.getElementCount == null) None else Some(field.getElementCount.intValue)
    else 
      None
    // The storage enum is mapped by its string name, so DataStorage must have a value with the
    // same name or withName throws NoSuchElementException.
    val storage = if (field.getStorage != null) Some(DataStorage.withName(field.getStorage.toString)) else None
    val role = if (field.getRole != null) Some(toAttrRole(field.getRole)) else None
    // The presence of a geo element decides, further down, whether a continuous field becomes a
    // numeric or a geo attribute.
    val geofield = if (field.getBaseFieldContent != null) 
      if (field.getBaseFieldContent.getGeoElement != null) 
        Some(field.getBaseFieldContent.getGeoElement)
      else None
    else None
    
    // The valid count comes from the dataset summaries keyed by field name. Each level is
    // null-checked before the next call, and a null at any level gives None.
    val validCount = if (dm.getDataSummaries != null &&
      dm.getDataSummaries.getFieldSummaries != null &&
      dm.getDataSummaries.getFieldSummaries.getFieldSummary(field.getName) != null &&
      dm.getDataSummaries.getFieldSummaries.getFieldSummary(field.getName).getValidCount != null)
      Some(dm.getDataSummaries.getFieldSummaries.getFieldSummary(field.getName).getValidCount.intValue)
    else None
    
    val measure = field.getMeasure
    // A continuous field without a geo element becomes a NumericAttribute. Its statistics are
    // gathered from up to three sources.
    if (measure == Measure.CONTINUOUS && geofield == None) {
      val contStats = if (field.getBaseFieldContent != null && 
          field.getBaseFieldContent.getContinuousStatistics != null) Some(field.getBaseFieldContent.getContinuousStatistics) else None
      val range = if (field.getBaseFieldContent != null && 
          field.getBaseFieldContent.getRange != null) Some(field.getBaseFieldContent.getRange) else None
      val contStatsEx = if (dm.getDataSummaries() != null &&
         dm.getDataSummaries().getFieldSummaries() != null &&
         dm.getDataSummaries().getFieldSummaries().getFieldSummary(field.getName) != null &&
         dm.getDataSummaries().getFieldSummaries().getFieldSummary(field.getName()).getContinuousStatisticsExt() != null)
         Some(dm.getDataSummaries().getFieldSummaries().getFieldSummary(field.getName()).getContinuousStatisticsExt()) else None
         
      // Precedence is continuous statistics, then range, then the extended statistics in the
      // summaries. For example, a null statistics minimum and a range minimum of 0 give Some(0.0).
      val min = 
        if (contStats.isDefined && contStats.get.getMinimum != null) Some(contStats.get.getMinimum.doubleValue)
        else if (range.isDefined && range.get.getMinValue != null) Some(range.get.getMinValue.doubleValue)
        else if (contStatsEx.isDefined && contStatsEx.get.getMinimum != null) Some(contStatsEx.get.getMinimum.doubleValue)
        else None
      val max =
        if (contStats.isDefined && contStats.get.getMaximum != null) Some(contStats.get.getMaximum.doubleValue)
        else if (range.isDefined && range.get.getMaxValue != null) Some(range.get.getMaxValue.doubleValue)
        else if (contStatsEx.isDefined && contStatsEx.get.getMaximum != null) Some(contStatsEx.get.getMaximum.doubleValue)
        else None
      // Range carries no spread, so only two sources apply here. A variance of 4 in the statistics
      // gives a std of 2.0; otherwise the stored standard deviation is used as is.
      val std = 
        if (contStats.isDefined && contStats.get.getVariance != null) Some(Math.sqrt(contStats.get.getVariance.doubleValue))
        else if (contStatsEx.isDefined && contStatsEx.get.getStdDev != null) Some(contStatsEx.get.getStdDev.doubleValue)
        else None
      val mean =
        if (contStats.isDefined && contStats.get.getMean != null) Some(contStats.get.getMean.doubleValue)
        else if (contStatsEx.isDefined && contStatsEx.get.getMean != null) Some(contStatsEx.get.getMean.doubleValue)
        else None
        
      attr = Some(NumericAttribute(
        name = name,
        min = min,
        max = max,
        std = std,
        mean = mean,
        label = label,
        role = role,
        storage = storage,
        outputAttr = outputField,
        baseAttr = baseField,
        numAttributes = numAttrs,
        validCount = validCount))
    } else if (measure == Measure.CONTINUOUS && geofield != None) {
      // geofield is defined only when the content and its geo element are non-null, so this
      // dereference cannot hit a null content.
      val geo = createGeoField(field.getBaseFieldContent.getGeoElement)       
      val depth = if (field.getDepth == null) None else Some(field.getDepth.intValue)
      // The geo attribute receives depth and geometry, but no output attribute, base attribute or
      // element count.
      attr = Some(new GeoFieldAttribute(
        name = name,
        depth = depth,
        label = label, 
        role = role,
        storage = storage,
        geoAttribute = geo,
        validCount = validCount))       
    } else if (measure == Measure.NOMINAL || measure == Measure.ORDINAL || 
        measure == Measure.FLAG || measure == Measure.DISCRETE) {
      // These four measures give categorical attributes. isOrdinal is Some(true) only for ORDINAL,
      // and FLAG fields become binary attributes below.
      val isOrdinal = Some(measure == Measure.ORDINAL)
      var vals = ListBuffer[String]()
      val labs = ListBuffer[String]()
      var trueVal: Option[String] = None
       
      // The plain missing values are collected as strings, so any value or label entry whose value
      // matches one is left out of vals and labs.
      val missVals = if (field.getBaseFieldContent != null &&
        field.getBaseFieldContent.getMissingValues != null &&
        field.getBaseFieldContent.getMissingValues.getPlainValues != null) 
      field.getBaseFieldContent.getMissingValues.getPlainValues.asScala.map(_.getValue).toSet 
      else Set.empty[String]      
       
      val valueLabels = if (field.getBaseFieldContent != null && 
          field.getBaseFieldContent.getValueLabels != null) 
        Some(field.getBaseFieldContent.getValueLabels)
      else None    
      // Value labels take precedence over the valid values list. On this path no flag value is
      // read, so trueVal stays None and no reordering happens later.
      if (valueLabels.isDefined) {
        if (valueLabels.get.getPlainValues != null)
          valueLabels.get.getPlainValues.asScala.
            filter(x => (!missVals.contains(x.getValue))).
            foreach( { x => { vals += x.getValue; labs += x.getDisplayLabel } } )
      } else {
       // Without value labels, the valid values supply both the values and their display labels.
       val validValues = if (field.getBaseFieldContent != null && 
          field.getBaseFieldContent.getValues != null) 
        Some(field.getBaseFieldContent.getValues)
      else
        None
       if (validValues.isDefined) 
         validValues.get.asScala.
           filter( { x => 
             (!missVals.contains(x.getValue))}).
           foreach( { x => 
             { vals += x.getValue
               labs += x.getDisplayLabel
                // For FLAG fields the value whose flag is true is remembered. If several are
                // marked, the last one wins.
                if (measure == Measure.FLAG && x.getFlagValue != null && x.getFlagValue == true) 
                  trueVal = Some(x.getValue)
             } } ) 
      }
      // Labels become None when every label is null, which includes an empty list. Otherwise nulls
      // become "" so labels stay index-aligned with vals. For example, [null, "Yes"] gives ["",
      // "Yes"].
      var labels: Option[Array[String]] = if (labs.forall(_ == null)) None else 
        Some(labs.map(x => if (x == null) "" else x).toArray)    // Replace null labels with ""
      if (measure == Measure.FLAG) {
        
        // Put the true value last
        if (trueVal.isDefined && (vals.indexOf(trueVal.get) == 0)) {
          // The reversal runs only when the true value sits at index 0, and labels are reversed
          // with it. For example, vals [Y, N] with Y true become [N, Y], and
          // createBaseFieldContent later marks index 0 false and the others true.
          vals = vals.reverse
          if (labels.isDefined) labels = Some(labels.get.reverse)
        }
        // An empty value list is stored as None rather than an empty array, and the nominal branch
        // does the same.
        attr = Some(new BinaryAttribute(
          name = name,
          values = if (vals.isEmpty) None else Some(vals.toArray),
          labels = labels,
          label = label,
          role = role,
          storage = storage,
          outputAttr = outputField,
          baseAttr = baseField,
          numAttributes = numAttrs,
          validCount = validCount))        
      } else {
        attr = Some(new NominalAttribute(
          name = name,
          isOrdinal = isOrdinal,
          values = if (vals.isEmpty) None else Some(vals.toArray),
          labels = labels,
          label = label,
          role = role,
          storage = storage,
          outputAttr = outputField,
          baseAttr = baseField,
          numAttributes = numAttrs,
          validCount = validCount))
      } 
    } else if (measure == Measure.TYPELESS) {
      // A typeless field keeps only its naming, role, storage and link data, with no values or
      // statistics.
      attr = Some(new TypelessAttribute(
        name = name,
        label = label,
        role = role,
        storage = storage,
        outputAttr = outputField,
        baseAttr = baseField,
        numAttributes = numAttrs,
        validCount = validCount))      
    } else
      // Any other measure, including a null one, falls through to an unresolved attribute.
      attr = Some(UnresolvedAttribute)
      
    attr
  }

  /**
   *  Create a SPSS Statistics Section metadata object
   *  from a Spark SQL schema StructType 
   */  
  def createDataModel(schema: StructType): DataModel = {
    // Three builders are filled in step: one for the data model, one for its fields, and one for
    // the field summaries found along the way.
    val builder = new DataModel.Builder
    val fields = new com.qualara.datamodel.Fields.Builder
    val fieldSummariesBuilder = new FieldSummaries.Builder
    // map is used only for its side effects. Fields are added in schema order, and each optional
    // summary is added as it is found.
    schema.fields.map(sf => {
      val (f,fs) = createField(sf)
      fields.addField(f)
      fs.foreach(s => fieldSummariesBuilder.addFieldSummary(s))
    })
    builder.setFields(fields.build)
    val fieldSummaries = fieldSummariesBuilder.build
    // Dataset summaries are attached only when at least one field produced a summary, so a schema
    // with no statistics yields a model without them.
    if (fieldSummaries.asScala.nonEmpty) 
      builder.setDataSummaries(new DatasetSummaries.Builder().setFieldSummaries(fieldSummaries).build)
    builder.build
  }
  
  /**
   *  Create a SPSS Statistics Section Field object from a Spark SQL 
   *  StructField object
   *  @param sf a Spark SQL StructField
   *  @return a tuple, the first item is the SPSS Statistics field created,
   *  the second is an optional field summary to add to the datamodel
   */
  def createField(sf: StructField): (Field, Option[FieldSummary]) = {
    
    // Storage and structure are derived from the Spark data type. Storage may later be overridden
    // by the storage recorded in the attribute.
    val storage = SSTranslator.toStorage(sf.dataType)
    val structure = SSTranslator.toStucture(sf.dataType)
    // depth is read only when the ML attribute metadata exists and holds that key. It is stored as
    // a long and narrowed to int when set on the builder.
    val hasAttr = sf.metadata.contains(AttributeKeys.ML_ATTR)
    val hasDepth = if (hasAttr) sf.metadata.getMetadata(AttributeKeys.ML_ATTR).contains("depth") else false
    val attr = Attribute.fromStructField(sf)
    // A measure from the data type is passed only when the field carries no ML attribute metadata.
    // It is used in the default case when the attribute kind is not recognised.
    val (measure, baseFieldContent, numAttrs, attrStorage, fieldSummary) = createBaseFieldContent(attr, storage, 
      if (hasAttr) None else Some(SSTranslator.toMeasure(sf.dataType)))
    var fsBase: Option[FieldSummary] = None
      
    // The role defaults to INPUT when the attribute has none, and the depth is left null when
    // absent.
    val b = new Field.Builder
    b.setName(sf.name).
      setStructure(structure).
      setStorage(if (attrStorage.isDefined) attrStorage.get else storage).
      setRole(if (attr.role.isDefined) toDMRole(attr.role.get) else DataModelRole.INPUT).
      setMeasure(measure).
      setBaseFieldContent(baseFieldContent).
      setDepth(if (hasDepth) int2Integer(sf.metadata.getMetadata(AttributeKeys.ML_ATTR).getLong("depth").toInt) else null)
      // Element count, display label and base field are set only when present, after the main
      // chain of setters.
      numAttrs.foreach { b.setElementCount(_) }
      attr.label.foreach { b.setDisplayLabel(_) }
      // The base attribute is turned back into a BaseField, and its summary is kept. That summary
      // is returned only when the field itself produced none.
      attr.baseAttr.foreach { x => 
        val (bf, fs) = createBaseField(x)
        b.setBaseField(bf) 
        fsBase = fs
      }
    (b.build, if (fieldSummary.isDefined) fieldSummary else fsBase)
  }
  
  /**
   *  Create a SPSS Statistics Section BaseField object from a 
   *  Spark SQL Attribute
   */
  def createBaseField(attr: Attribute): (BaseField, Option[FieldSummary]) = {
    
    // An attribute without storage maps to UNKNOWN. The string name must match a Storage value.
    val storage = if (attr.storage.isDefined) Storage.fromString(attr.storage.get.toString) else Storage.UNKNOWN
    // No default measure is passed here, so an unrecognised attribute kind gets the UNKNONWN
    // measure.
    val (measure, baseFieldContent, numAttrs, attrStorage, fieldSummary) = createBaseFieldContent(attr, storage)
      
    val b = new BaseField.Builder
    // Base fields are always written with primitive structure, whatever the outer field's
    // structure is.
    b.setStructure(com.qualara.datamodel.Structure.PRIMITIVE).
      setStorage(storage).
      setRole(if (attr.role.isDefined) toDMRole(attr.role.get) else DataModelRole.INPUT).
      setMeasure(measure).
      setBaseFieldContent(baseFieldContent)
      attr.name.foreach { b.setName(_) }
      attr.label.foreach { b.setDisplayLabel(_) }
      numAttrs.foreach { b.setElementCount(_) }
    (b.build, fieldSummary)
  }
  
  /**
   *  Create a SPSS Statistics Section BaseFieldContent object from a
   *  Spark SQL Attribute
   */
  def createBaseFieldContent(attr: Attribute, storage: Storage, defMeasure: Option[Measure] = None) = {
    
    // Returns the measure, the built content, the element count, the storage recorded in the
    // attribute, and an optional summary, so callers can apply each to their own builder.
    val numAttrs = attr.numAttributes
    val attrStorage = if (attr.storage.isDefined) Some(Storage.fromString(attr.storage.get.toString)) else None
    var fieldSummary: Option[FieldSummary] = None
    
    val bb = new BaseFieldContent.Builder
    // The attribute's class picks the measure. Each branch fills the content builder and may set
    // fieldSummary as a side effect.
    val measure = attr match {
      case attr: NumericAttribute =>
        // A range is built only when min or max is present. For INT storage the bounds are
        // truncated by toLong, so 3.9 becomes 3.
        if(List(attr.min, attr.max).exists(_ != None)) {
          val rb = new Range.Builder
          if (storage == Storage.INT) {
            attr.min.foreach { x => rb.setMinValue(x.toLong) }
            attr.max.foreach { x => rb.setMaxValue(x.toLong) }
          } else {
            attr.min.foreach { rb.setMinValue(_) }
            attr.max.foreach { rb.setMaxValue(_) }
          }
          bb.setRange(rb.build())
        }
        // A summary is built when std, mean or valid count is present, and min and max are copied
        // into it too. Variance is stored as std squared, so std 2.0 gives variance 4.0.
        // attr.name.get requires the attribute to be named.
        if (List(attr.std, attr.mean, attr.validCount).exists(_ != None)) {
          val cb = new ContinuousStat.Builder
          attr.min.foreach { cb.setMinimum(_) }
          attr.max.foreach { cb.setMaximum(_) }
          attr.mean.foreach { cb.setMean(_) }
          attr.std.foreach {x=> cb.setVariance(x*x) }
          attr.std.foreach { cb.setStdDev(_) }
          val fb = new FieldSummary.Builder
          fb.setFieldName(attr.name.get)
          fb.setContinuousStatisticsExt(cb.build())
          attr.validCount.foreach { x => fb.setValidCount(x) }
          fieldSummary = Some(fb.build())
        } 
        Measure.CONTINUOUS
      // The geometry type is mapped by string name. Optional CRS details and the envelope are
      // copied only when present.
      case attr: GeoFieldAttribute =>
        val geo = attr.geoAttribute
        val gb = new GeoElement.Builder
        gb.setType(GeometryType.fromString(geo.geoType.toString)).
          setCoordinates(geo.coordinates)
          geo.csName.foreach { gb.setCsname(_)  }
          geo.isProjected.foreach( gb.setIsProjected(_) )
          geo.wkId.foreach( gb.setWkid(_) )
          geo.wkt.foreach( gb.setWkt(_) )
        if (geo.geoEnvelopeAttribute.isDefined) {
          val env = new GeoEnvelope.Builder
          env.setLeftUpperX(geo.geoEnvelopeAttribute.get.leftUpperX)
          env.setLeftUpperY(geo.geoEnvelopeAttribute.get.leftUpperY)
          env.setRightLowerX(geo.geoEnvelopeAttribute.get.rightLowerX)
          env.setRightLowerY(geo.geoEnvelopeAttribute.get.rightLowerY)
          gb.setEnvelope(env.build)
        }
        bb.setGeoElement(gb.build)
        // For geo, nominal, binary and typeless attributes, a summary exists only to carry the
        // valid count.
        if (attr.validCount.nonEmpty) {
          val fb = new FieldSummary.Builder
          fb.setFieldName(attr.name.get)
          attr.validCount.foreach { x => fb.setValidCount(x) }
          fieldSummary = Some(fb.build())
        }
        Measure.CONTINUOUS
      case attr: NominalAttribute =>
        // Each value is paired with the label at the same index, so when labels exist the labels
        // array must be at least as long as the values array.
        if (attr.values != None) {
          attr.values.foreach { x => 
            val vb = new ValidValues.Builder
            for (i <- 0 until x.size) {
              val label = if (attr.labels.isDefined) Some(attr.labels.get(i)) else None
              vb.addValidValue(createValidValue(x(i),label))
            }
            bb.setValues(vb.build)
          }                 
        }
        if (attr.validCount.nonEmpty) {
          val fb = new FieldSummary.Builder
          fb.setFieldName(attr.name.get)
          attr.validCount.foreach { x => fb.setValidCount(x) }
          fieldSummary = Some(fb.build())
        }
        // An isOrdinal of None is treated as nominal.
        if (attr.isOrdinal.getOrElse(false)) Measure.ORDINAL else Measure.NOMINAL
      case attr: BinaryAttribute =>
        if (attr.values != None) {
          attr.values.foreach { x => 
            val vb = new ValidValues.Builder
            for (i <- 0 until x.size) {
              val label = if (attr.labels.isDefined) Some(attr.labels.get(i)) else None
              // Index 0 is written as the false flag value and every later index as true. For
              // example, values [N, Y] give N false and Y true, matching the true-value-last order
              // built in createAttribute.
              vb.addValidValue(createValidValue(x(i),label,Some(if (i==0) false else true)))
            }
            bb.setValues(vb.build)
          }
        }
        if (attr.validCount.nonEmpty) {
          val fb = new FieldSummary.Builder
          fb.setFieldName(attr.name.get)
          attr.validCount.foreach { x => fb.setValidCount(x) }
          fieldSummary = Some(fb.build())
        }
        Measure.FLAG
      case attr: TypelessAttribute =>
        if (attr.validCount.nonEmpty) {
          val fb = new FieldSummary.Builder
          fb.setFieldName(attr.name.get)
          attr.validCount.foreach { x => fb.setValidCount(x) }
          fieldSummary = Some(fb.build())
        }
        Measure.TYPELESS
      // Unrecognised attribute kinds take the caller's default measure, or UNKNONWN when none was
      // given.
      case _ => 
        defMeasure.getOrElse(Measure.UNKNONWN)
     }
    // A model field is attached for any attribute kind that carries an output attribute.
    attr.outputAttr.foreach { o => bb.setModelField(createModelField(o)) }
    (measure, bb.build, numAttrs, attrStorage, fieldSummary)
  }
  
  /**
   *  Create a SPSS Statistics Section ValidValue object from value
   *  and label strings
   */
  def createValidValue(value: String, label: Option[String] = None, flagVal: Option[Boolean] = None) = {
    // The display label and flag are set only when given, so they stay unset rather than being
    // written as defaults.
    val vb = new ValidValue.Builder
    vb.setValue(value)
    label.foreach { vb.setDisplayLabel(_) }
    flagVal.foreach { vb.setFlagValue(_) }
    vb.build
  }
  
  /**
   *  Create a SPSS Statistics Section ModelField object
   *  from an Output Attribute
   */
  def createModelField(of: OutputAttribute) = {
    // Each optional output property is copied when present. Enum-valued properties are mapped by
    // string name, and each name must exist in the target enum.
    val mv = new ModelField.Builder
    of.feature.foreach(x => mv.setRole(ModelFieldRole.fromString(x.toString)))
    of.extendedFeature.foreach(mv.setExtendedRole(_))
    of.ruleFeature.foreach { x => mv.setRuleFeature(DataModelRuleFeature.fromString(x.toString)) }
    of.targetField.foreach { mv.setTargetField(_) }
    of.targetFieldStorage.foreach { x => mv.setTargetFieldStorage(Storage.fromString(x.toString)) }
    of.value.foreach(mv.setValue(_))
    of.group.foreach { mv.setModelFieldGroup(_) }
    of.tag.foreach { mv.setTag(_) }
    mv.build
  }
  
  /**
   *  Create an Output Attribute object
   *  from a SPSS Statistics Model Field
   */
  def createOutputField(mf: ModelField) = {
    // A null model field yields None so callers can pass content that has no model field.
    if (mf == null)
      None
    else {
      // Role, rule feature and target storage are looked up by their string value, so each value
      // must match a name in the Scala enumeration or withName throws.
      val feature = if (mf.getRole == null) None else Some(ResultFeature.withName(mf.getRole.getValue))
      val extendedFeature = if (mf.getExtendedRole == null) None else Some(mf.getExtendedRole)
      val ruleFeature = if (mf.getRuleFeature == null) None else Some(RuleFeature.withName(mf.getRuleFeature.getValue))
      val targetField = if (mf.getTargetField == null) None else Some(mf.getTargetField)
      val targetFieldStorage = if (mf.getTargetFieldStorage == null) None else Some(DataStorage.withName(mf.getTargetFieldStorage.getValue))
      val value = if (mf.getValue == null) None else Some(mf.getValue)
      val group = if (mf.getModelFieldGroup == null) None else Some(mf.getModelFieldGroup)
      val tag = if (mf.getTag() == null) None else Some(mf.getTag())
      Some(new OutputAttribute(
        feature = feature,
        extendedFeature = extendedFeature,
        ruleFeature = ruleFeature,
        targetField = targetField,
        targetFieldStorage = targetFieldStorage,
        value = value,
        group = group,
        tag = tag))
    }
  }
  
  /**
   * A null envelope yields None. Otherwise each corner is unboxed with doubleValue, so all four
   * coordinates must be non-null.
   */
  def createEnvelopeField(mf: GeoEnvelope) = {
    if (mf == null)
      None
    else {
      val leftUpperX = mf.getLeftUpperX.doubleValue
      val leftUpperY = mf.getLeftUpperY.doubleValue
      val rightLowerX = mf.getRightLowerX.doubleValue
      val rightLowerY = mf.getRightLowerY.doubleValue
      Some(GeoEnvelopeAttribute(leftUpperX, leftUpperY, rightLowerX, rightLowerY))
    }
  }
  
  /**
   * Type and coordinates are read without a null check, so both must be set on the geo element.
   * The other properties become None when null.
   */
  def createGeoField(mf: GeoElement) = {
    val geoType = GeoTypeResult.withName(mf.getType.getValue)
    val coordinates = mf.getCoordinates.intValue
    val wkId = if (mf.getWkid == null) None else Some(mf.getWkid.intValue)
    val csName = if (mf.getCsname == null) None else Some(mf.getCsname)
    val isProjected = if (mf.getIsProjected == null) None else Some(mf.getIsProjected.booleanValue)
    val wkt = if (mf.getWkt == null) None else Some(mf.getWkt)
    val geoEnvelopeAttribute = if (mf.getEnvelope() == null) None else createEnvelopeField(mf.getEnvelope())
    new GeoAttribute(
      geoType = geoType,
      coordinates = coordinates,
      wkId = wkId,
      csName = csName,
      isProjected = isProjected,
      wkt = wkt,
      geoEnvelopeAttribute = geoEnvelopeAttribute)
  }
  
  /**
   * BOTH and any role not listed map to INPUT, so a round trip through toDMRole turns BOTH into
   * INPUT.
   */
  def toAttrRole(role: DataModelRole): AttrRole.Role = role match {
    case DataModelRole.INPUT => AttrRole.INPUT
    case DataModelRole.BOTH => AttrRole.INPUT
    case DataModelRole.TARGET => AttrRole.TARGET
    case DataModelRole.PARTITION => AttrRole.PARTITION
    case DataModelRole.SPLIT => AttrRole.SPLIT
    case DataModelRole.FREQ_WEIGHT => AttrRole.FREQ_WEIGHT
    case DataModelRole.RECORD_ID => AttrRole.RECORD_ID
    case DataModelRole.NONE => AttrRole.NONE
    case _ => AttrRole.INPUT
  }
  
  /**
   * Analysis and regression weights, and any role not listed, map to INPUT, because the data model
   * role enum used here has no matching value for them.
   */
  def toDMRole(role: AttrRole.Role): DataModelRole = role match {
    case AttrRole.NONE => DataModelRole.NONE
    case AttrRole.INPUT => DataModelRole.INPUT
    case AttrRole.TARGET => DataModelRole.TARGET
    case AttrRole.PARTITION => DataModelRole.PARTITION
    case AttrRole.SPLIT => DataModelRole.SPLIT
    case AttrRole.FREQ_WEIGHT => DataModelRole.FREQ_WEIGHT
    case AttrRole.ANALYSIS_WEIGHT => DataModelRole.INPUT
    case AttrRole.REG_WEIGHT => DataModelRole.INPUT
    case AttrRole.RECORD_ID => DataModelRole.RECORD_ID
    case _ => DataModelRole.INPUT
  }
}
