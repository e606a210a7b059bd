/*
 * Checks that a data model survives a round trip through its XML form, that withFields extends a
 * copy, and that broken XML comes out as DataModelException. One fixture, built fresh by
 * dataModel() for each test, covers many storages and measures, labelled and flag values, a
 * predicted model field, a list field with its own base field, a geo field with an envelope,
 * summaries, record counts, field groups and field formats.
 */
package com.qualara.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.datamodel.dataSummaries.ContinuousStat;
import com.qualara.datamodel.dataSummaries.DatasetSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummaries;
import com.qualara.datamodel.dataSummaries.FieldSummary;
import com.qualara.datamodel.exceptions.DataModelException;

import org.junit.Test;

public class DataModelXmlTest {

    /**
     * Passes label and flag straight to the builder; callers pass null where a value carries no
     * label or no flag.
     */
    private static ValidValue value(String value, String label, Boolean flag) {
        return new ValidValue.Builder().setValue(value).setDisplayLabel(label).setFlagValue(flag).build();
    }

    /**
     * Every field made by this helper has role INPUT; fields that need another role, a display
     * label or a structure are built inline in dataModel().
     */
    private static Field field(String name, Storage storage, Measure measure, BaseFieldContent content) {
        return new Field.Builder().setName(name).setStorage(storage).setMeasure(measure).setRole(Role.INPUT)
                .setBaseFieldContent(content).build();
    }

    /**
     * Field order matters because the tests look up positions: label sits at index 1 and series at
     * index 7, and withFieldsAppendsToACopy counts ten fields, so adding or reordering fields
     * changes those asserted numbers.
     */
    private static DataModel dataModel() {
        // Values 1 and 2 get labels one and two through a separate value-label list, with -1 as
        // the only missing value; the round-trip test reads label two back at index 1 of that
        // list.
        BaseFieldContent labelled = new BaseFieldContent.Builder()
                .setValues(new ValidValues.Builder().addValidValue(value("1", null, null)).addValidValue(value("2", null, null)).build())
                .setValueLabels(new ValidValues.Builder().addValidValue(value("1", "one", null)).addValidValue(value("2", "two", null)).build())
                .setMissingValues(new ValidValues.Builder().addValidValue(value("-1", null, null)).build()).build();
        // N is the false value and Y the true value, and only Y also carries a label, so both flag
        // states and a labelled flag must survive XML.
        BaseFieldContent flag = new BaseFieldContent.Builder()
                .setValues(new ValidValues.Builder().addValidValue(value("N", null, false)).addValidValue(value("Y", "yes", true)).build()).build();
        // A real range from 0.5 to 2.5 plus a predicted-value model field naming target y; this
        // content belongs to the target field named $X-y.
        BaseFieldContent predicted = new BaseFieldContent.Builder()
                .setRange(new Range.Builder().setMinValue(0.5).setMaxValue(2.5).build())
                .setModelField(new ModelField.Builder().setRole(ModelFieldRole.PREDICTED_VALUE).setTargetField("y")
                        .setTargetFieldStorage(Storage.REAL).setRuleFeature(RuleFeature.RULE_ID).setValue("v").build()).build();
        // A multipolygon with WKID 4326, a WKT holding double quotes, and an envelope mixing
        // fractional and whole coordinates.
        BaseFieldContent geo = new BaseFieldContent.Builder()
                .setGeoElement(new GeoElement.Builder().setType(GeometryType.MULTIPOLYGON).setCoordinates(2).setWkid(4326)
                        .setCsname("GCS_WGS_1984").setIsProjected(false).setWkt("GEOGCS[\"x\"]")
                        .setEnvelope(new GeoEnvelope.Builder().setLeftUpperX(-1.5).setLeftUpperY(2).setRightLowerX(3).setRightLowerY(-4).build())
                        .build()).build();
        // The list field's element type is itself a BaseField with a range built from longs 1 to
        // 9; the round-trip test expects the maximum back as Long 9, so that number type must
        // survive XML.
        BaseField element = new BaseField.Builder().setName("element").setStorage(Storage.REAL).setMeasure(Measure.CONTINUOUS)
                .setBaseFieldContent(new BaseFieldContent.Builder().setRange(new Range.Builder().setMinValue(1L).setMaxValue(9L).build()).build())
                .build();
        // Ten fields in this order; the last one uses the positional constructor instead of the
        // builder.
        Fields fields = new Fields.Builder()
                .addField(field("count", Storage.INT, Measure.DISCRETE, null))
                .addField(field("label", Storage.STRING, Measure.NOMINAL, labelled))
                .addField(field("flag", Storage.STRING, Measure.FLAG, flag))
                .addField(field("day", Storage.DATE, Measure.ORDINAL, null))
                .addField(field("clock", Storage.TIME, Measure.TYPELESS, null))
                .addField(field("when", Storage.TIMESTAMP, Measure.UNKNONWN, null))
                .addField(new Field.Builder().setName("$X-y").setStorage(Storage.REAL).setMeasure(Measure.CONTINUOUS)
                        .setRole(Role.TARGET).setDisplayLabel("predicted").setBaseFieldContent(predicted).build())
                .addField(new Field.Builder().setName("series").setStorage(Storage.REAL).setMeasure(Measure.CONTINUOUS)
                        .setStructure(Structure.LIST).setElementCount(3).setBaseField(element).setMaxStringLength(8).build())
                .addField(new Field.Builder().setName("shape").setStorage(Storage.REAL).setMeasure(Measure.CONTINUOUS)
                        .setStructure(Structure.LIST).setDepth(3).setBaseFieldContent(geo).build())
                .addField(new Field("blob", Measure.TYPELESS, Storage.UNKNOWN, Role.RECORD_ID))
                .build();
        // One summary, for count, with valid count 7, mean 2 and standard deviation 0.5; the
        // round-trip test reads the 0.5 back as a Double.
        FieldSummaries summaries = new FieldSummaries.Builder().addFieldSummary(new FieldSummary.Builder().setFieldName("count")
                .setValidCount(7).setContinuousStatisticsExt(new ContinuousStat.Builder().setMean(2).setStdDev(0.5).build()).build()).build();
        // Field groups and field formats are parsed from XML strings, so their own parsers feed
        // the model before it is written out again.
        return new DataModel.Builder().setFields(fields)
                .setDataSummaries(new DatasetSummaries.Builder().setFieldSummaries(summaries).build())
                .setRecordCounts(new RecordCounts.Builder().setUnweightedCounts(7).setWeightedCount(7).setDroppedCount(0).build())
                .setFieldGroups(FieldGroups.fromXmlString("<FieldGroups><FieldGroup name='g'><FieldRef field='count'/><FieldRef field='day'/></FieldGroup></FieldGroups>"))
                .setFieldFormats(FieldFormats.fromXmlString("<FieldFormats><FieldFormat field='day'><DateFormat name='DaDbf' formatType='YMD' width='8'/></FieldFormat></FieldFormats>"))
                .build();
    }

    @Test
    public void dataModelReadsBackEqualFromItsXml() {
        DataModel dm = dataModel();
        DataModel back = new DataModel();
        // fromXMLString fills the fresh DataModel in place rather than returning a new one.
        back.fromXMLString(dm.toXmlString());

        assertEquals(dm, back);
        // series is the eighth field, so its zero-based position is 7.
        assertEquals(Integer.valueOf(7), back.getFields().getFieldPos("series"));
        assertEquals(Long.valueOf(9), back.getFields().getField("series").getBaseField().getBaseFieldContent().getRange().getMaxValue());
        assertEquals("two", back.getFields().getField(1).getBaseFieldContent().getValueLabels().getPlainValues().get(1).getDisplayLabel());
        assertEquals(Double.valueOf(0.5), back.getDataSummaries().getFieldSummaries().getFieldSummary("count").getContinuousStatisticsExt().getStdDev());
        // A field alone, as FieldTranslator carries it in column metadata.
        Field shape = dm.getFields().getField("shape");
        // The shape field is used here because it carries the geo element, the deepest content in
        // the fixture.
        assertEquals(shape, Field.fromXmlString(shape.toXmlString()));
    }

    @Test
    public void withFieldsAppendsToACopy() {
        DataModel dm = dataModel();
        // The copy must get the new field while dm keeps its ten fields.
        DataModel more = dm.withFields(new Field("extra", Measure.NOMINAL, Storage.STRING, Role.INPUT));
        assertEquals(10, dm.getFields().getNumberOfFields());
        // Ten original fields take positions 0 to 9, so the appended field lands at 10.
        assertEquals(Integer.valueOf(10), more.getFields().getFieldPos("extra"));
        assertEquals(dm.getRecordCounts(), more.getRecordCounts());
    }

    @Test
    public void malformedDocumentsRaiseDataModelException() {
        // Each document breaks at a different level: XML syntax, an enum name and a number.
        String[] documents = {
            "<DataModel><Fields><Field name='a'></Fields></DataModel>", // unclosed Field
            "<DataModel><Fields><Field name='a' measure='loud'/></Fields></DataModel>", // no such measure
            "<DataModel><RecordCounts unweightedCounts='many'/></DataModel>", // not a number
        };
        for (String xml : documents) {
            try {
                new DataModel().fromXMLString(xml);
                // fail throws AssertionError, which the catch below does not take, so a document
                // that parses fails the test and names itself.
                fail("no exception for " + xml);
            } catch (DataModelException e) {
                // The parser's own exception must be kept as the cause, and the message must begin
                // with the code AEQJL0003E.
                assertNotNull(e.getCause());
                assertTrue(e.getMessage(), e.getMessage().startsWith("AEQJL0003E: "));
            }
        }
    }
}
