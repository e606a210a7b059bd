/*
 * Reads an Esri shapefile as a SHP geometry stream plus a DBF attribute table, and yields one
 * Record per DBF row. init takes file paths from the config. It reads the SHP header for the shape
 * type and envelope, then the DBF header for the row count, the field descriptors and the text
 * encoding. This leaves both streams at their first records. Each next call reads one shape record
 * and one DBF row in step and joins the attribute values and a trailing geometry value into a
 * Record. getDataModel describes the same layout, adding coordinate-system details from the PRJ
 * WKT. init must run before iteration or getDataModel.
 */
package com.qualara.esri.shapefile.parser;

import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DateFormatType;
import com.qualara.datamodel.DateTimeUnitsSeparator;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.FieldFormat;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.FormatAlignmentType;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeoEnvelope;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.esri.esriFile.parser.type.EsriFieldType;
import com.qualara.esri.esrimetastore.searcher.CoordinateSearcherImpl;
import com.qualara.esri.helpers.DateTimeHelper;
import com.qualara.esri.i18n.Messages;
import com.qualara.esri.services.CoordinateSystemSearchService;
import com.qualara.esri.shapefile.exceptions.ShapeFileParserException;
import com.qualara.esri.shapefile.filesystem.FileSystemProvider;
import com.qualara.esri.shapefile.filesystem.FsInputStream;
import com.qualara.esri.shapefile.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.esri.shapefile.iodatadef.parser.AtomicDataParser;
import com.qualara.esri.shapefile.iodatadef.parser.DataModelProvider;
import com.qualara.esri.shapefile.iodatadef.parser.EsriParser;
import com.qualara.esri.shapefile.iodatadef.parser.Parser;
import com.qualara.geometry.MultiPoint;
import com.qualara.geometry.Point;
import com.qualara.geometry.Polygon;
import com.qualara.geometry.Polyline;
import com.qualara.geometry.Shape;
import com.qualara.geometry.ShapeType;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.strings.StringUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ShapeFileParser implements Parser, Closeable, Iterator<Record>, DataModelProvider, EsriParser,
        AtomicDataParser {

    public static final Logger log = Logger.getLogger(ShapeFileParser.class);

    /**
     * Row count taken from the DBF header. It decides where iteration ends and is the denominator
     * of getProgress.
     */
    private long maxRecordNum = 0L;

    /**
     * Optional cap read from the config key maxRecordsCount. The value -1 means no cap.
     */
    private long maxRecordsCount = -1;

    /**
     * Number of records consumed so far. Only a next call that completes without an exception
     * increments it.
     */
    private long readingRecordNum = 0L;

    private FileSystemProvider fs = null;

    private List<Attribute> fields = new ArrayList<Attribute>();

    private ShapeType shapeType;

    private Envelope envelope = null;

    /**
     * SHP stream opened by init and left just past the 100-byte file header. close releases it,
     * and so does any failure while reading either header.
     */
    private PortableDataInputStream pisOfShapeFile = null;

    /**
     * DBF stream opened by init and left just past the field-descriptor terminator, at the first
     * row's deletion flag.
     */
    private PortableDataInputStream pisOfDbfFile = null;

    @SuppressWarnings("unused")
    private int wordsInShapeFile;

    /**
     * Charset chosen by getCharSet. It decodes both the DBF field names and the field values of
     * every row.
     */
    private Charset encoding;

    /**
     * One flag per DBF field, set for numeric fields while the header is read. readAttribute
     * clears a flag once the first value it parses fixes that field's Esri type.
     */
    private boolean[] fieldUpgrade;

    /**
     * Data model built on the first getDataModel call and then reused. generateMetaData prefers it
     * over the raw attribute list.
     */
    private DataModel dataModel;

    private CoordinateSystemSearchService.CoordinateSearcher searcher;

    private boolean hasNext = false;

    /**
     * DBF type code per field. A numeric 'N' field is rewritten to 'O' when it has decimals and to
     * 'I' when it has none. readAttribute switches on these codes.
     */
    private int fieldTypes[];

    /**
     * Byte length of one DBF row, including its leading deletion flag. It is used to skip deleted
     * rows.
     */
    private int attributeRecordLenth = 0;

    /**
     * Value stored when a date, time or timestamp string cannot be parsed.
     */
    private double missValue = 0;

    /**
     * Seconds in a day, 86400. It turns a day count into a timestamp in seconds.
     */
    private double secPerDay = 24 * 3600;

    private WKTFileReader wktFileReader;

    public ShapeFileParser() {

    }

    /**
     * Reads the keys maxRecordsCount, shpPath, prjPath, dbfPath and cpgPath from the config. All
     * data then comes from those paths. Any header failure throws ShapeFileParserException.
     */
    @Override
    public void init(InputStream is, Properties config) {
        this.fs = new LocalFileSystemProvider();
        this.searcher = new CoordinateSearcherImpl();

        // A non-numeric value makes Long.valueOf throw NumberFormatException, which init does not
        // catch.
        this.maxRecordsCount = config.getProperty("maxRecordsCount") != null ? Long
                .valueOf(config.getProperty("maxRecordsCount")) : -1;

        String shapeFilePath = config.getProperty("shpPath");

        String prjFilePath = config.getProperty("prjPath");

        String dbfFilePath = config.getProperty("dbfPath");

        String cpgFilePath = config.getProperty("cpgPath");

        // The PRJ file is not read here. getWkt reads it each time a WKT is needed.
        wktFileReader = new WKTFileReader(fs, prjFilePath);

        // The SHP header is read first because the DBF step closes the already opened SHP stream
        // when the DBF file is missing or its header is unreadable.
        generateShapeTypeAndEnvelope(shapeFilePath);

        generateFieldsBasedOnDBFFile(dbfFilePath, cpgFilePath);
    }

    @Override
    public Iterator<Record> iterator() {
        return this;
    }

    /**
     * The end comes from the DBF record count, not from the SHP stream. With a limit of 10, this
     * stays true while readingRecordNum is 0 through 9, still capped by maxRecordNum.
     */
    @Override
    public boolean hasNext() {
        // A cap of -1 means only the DBF row count limits iteration.
        if (maxRecordsCount == -1) {
            hasNext = readingRecordNum < maxRecordNum;
        } else {
            if (readingRecordNum >= maxRecordsCount) {
                hasNext = false;
            } else {
                hasNext = readingRecordNum < maxRecordNum;
            }
        }
        return hasNext;
    }

    /**
     * The shape is read before the DBF attributes so both streams advance by exactly one record
     * per call and stay aligned. On an IOException both streams are closed and a parse error is thrown. A
     * null shape also makes generateRecord return null, but the counter still advances.
     */
    @Override
    public Record next() {

        try {

            Shape shape = readShape();

            Map<String, Object> attributePair = readAttribute();
            Record record = generateRecord(shape, attributePair);
            this.readingRecordNum++;
            return record;
        } catch (IOException e) {
            log.error("ERROR", e);
            try {
                this.close();
            } catch (IOException e1) {
                log.error("Can not close input stream:", e1);
            }
        }
        // This line runs only after the catch block. The parse error is therefore thrown even when
        // close succeeds. Only readAttribute can raise IOException here: readShape turns its own
        // I/O failures into ShapeFileParserException, which propagates without closing the
        // streams.
        throw new ShapeFileParserException(new LocMsg(Messages.DBF_FILE_PARSE_ERROR));
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();

    }

    @Override
    public float getProgress() {
        // With 25 of 100 rows read this gives 0.25. A row count of zero returns 0 and avoids
        // dividing by zero.
        return maxRecordNum != 0 ? (float) readingRecordNum / maxRecordNum : 0.0F;
    }

    @Override
    public String getName() {
        return "shapefile_parser";
    }

    @Override
    public Properties getMetaData() {
        return null;
    }

    /**
     * The model is built once, from the attribute list as it stands at the first call. Esri types
     * that readAttribute changes later do not reach the cached model.
     */
    @Override
    public DataModel getDataModel() {
        if (dataModel == null) {

            final List<Attribute> attributeList = getFields();

            DataModel builddataModel = new DataModel() {
                {
                    this.fields = new Fields() {
                        {
                            for (Attribute attribute : attributeList) {
                                Tuple2<Storage, Measure> storageMeasure = ShapeFileParserUtils
                                        .convertStorage(attribute.getEsriType());

                                Field field = null;

                                // Only date and string fields get extra settings: a YMD date
                                // format with no separator, or a maximum string length. Both
                                // widths come from the DBF field length.
                                switch (EsriFieldType.fromString(attribute.getEsriType())) {

                                case esriFieldTypeDate:
                                    field = new Field.Builder().setName(attribute.getName())
                                            .setStorage(storageMeasure._1()).setMeasure(storageMeasure._2())
                                            .setRole(Role.INPUT)
                                            .setBaseFieldContent(new BaseFieldContent.Builder().setFieldFormat(
                                                    new FieldFormat.Builder()
                                                            .setDateFormat(new DateFormat.Builder().setName("DaDbf")
                                                                    .setFormatType(DateFormatType.YMD)
                                                                    .setSeparator(DateTimeUnitsSeparator.NONE)
                                                                    .setWidth(attribute.getLength())
                                                                    .setAlignment(FormatAlignmentType.AUTO)
                                                                    .setDecimalPlaces(0).setNamesLocal(false)
                                                                    .setTwoDigitYear(false).build())
                                                            .build())
                                                    .build())
                                            .build();

                                    break;

                                case esriFieldTypeString:
                                    field = new Field.Builder().setName(attribute.getName())
                                            .setStorage(storageMeasure._1()).setMeasure(storageMeasure._2())
                                            .setRole(Role.INPUT).setMaxStringLength(attribute.getLength()).build();

                                    break;

                                default:
                                    field = new Field.Builder().setName(attribute.getName())
                                            .setStorage(storageMeasure._1()).setMeasure(storageMeasure._2())
                                            .setRole(Role.INPUT).build();
                                    break;
                                }

                                this.addField(field);
                            }
                        }
                    };
                }
            };

            final ShapeType type = getShapeType();

            // The geometry field is appended after all attribute fields. This matches
            // generateRecord, which adds the geometry value last.
            dataModel = builddataModel.withFields(new Field() {
                {
                    // A POLYGON file is named MULTIPOLYGON, the same geometry type that
                    // generateGeoElement reports for it.
                    this.name = type == ShapeType.POLYGON ? ShapeType.MULTIPOLYGON.name() : type.name();
                    this.storage = Storage.REAL;
                    this.measure = Measure.CONTINUOUS;
                    this.role = Role.INPUT;
                    this.structure = Structure.LIST;
                    this.depth = ShapeFileParserUtils.identifyFieldDepth(type);
                    this.baseFieldContent = new BaseFieldContent() {
                        {
                            // Building this geo element reads the PRJ WKT and queries the
                            // coordinate-system searcher.
                            this.geoElement = ShapeFileParser.this.generateGeoElement();

                        }
                    };
                }
            });
        }
        return dataModel;
    }

    public String getWkt() {
        return wktFileReader.readWKTConent();
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public void setEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    public Charset getEncoding() {
        return encoding;
    }

    public void setEncoding(Charset encoding) {
        this.encoding = encoding;
    }

    public List<Attribute> getFields() {
        return fields;
    }

    public void setFields(List<Attribute> fields) {
        this.fields = fields;
    }

    @Override
    public void close() throws IOException {
        ShapeFileParserUtils.closeInputStreams(pisOfShapeFile, pisOfDbfFile);
    }

    /**
     * Returns name, storage and measure for each attribute field, in field order, and
     * generateRecord calls it once per record. With a model already built, only PRIMITIVE fields
     * are kept, which leaves out the LIST geometry field. Without a model, the pairs come straight
     * from the DBF attributes.
     */
    private List<Tuple2<String, Tuple2<Storage, Measure>>> generateMetaData() {
        List<Tuple2<String, Tuple2<Storage, Measure>>> metaData = new ArrayList<Tuple2<String, Tuple2<Storage, Measure>>>();
        if (dataModel != null) {
            Iterator<Field> it = dataModel.getFields().iterator();

            while (it.hasNext()) {
                Field field = it.next();

                if (field.getStructure() == Structure.PRIMITIVE) {
                    metaData.add(new Tuple2(field.getName(), new Tuple2(field.getStorage(), field.getMeasure())));
                }
            }
        } else {

            for (Attribute field : this.getFields()) {
                Tuple2<Storage, Measure> storageMeasure = ShapeFileParserUtils.convertStorage(field.getEsriType());
                metaData.add(new Tuple2(field.getName(), storageMeasure));
            }
        }
        return metaData;
    }

    /**
     * Reads the 100-byte SHP header. Its layout is a big-endian file code, 20 unused bytes, the
     * big-endian file length in 16-bit words and a 4-byte version. Next come the little-endian
     * shape type and the X/Y bounding box as four little-endian doubles, then 32 bytes of Z and M
     * ranges. An empty path is reported as SHAPE_FILE_INVALID.
     */
    private void generateShapeTypeAndEnvelope(String shapeFilePathAsString) {
        if (!StringUtils.isEmpty(shapeFilePathAsString)) {
            try {
                Path shapeFilePath = new Path(shapeFilePathAsString);
                // A missing SHP file is reported as a parse error, like an unreadable one.
                if (fs.exists(shapeFilePath)) {
                    FsInputStream is = fs.readFile(shapeFilePath);
                    pisOfShapeFile = new PortableDataInputStream(is);
                    int fileCode = pisOfShapeFile.readInt();
                    // 9994 is the fixed file code that opens every shapefile header.
                    if (fileCode != 9994) {
                        throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
                    }
                    pisOfShapeFile.skipBytes(20);
                    wordsInShapeFile = pisOfShapeFile.readInt();
                    pisOfShapeFile.skipBytes(4);
                    int shapeType = pisOfShapeFile.readSwappedInt();
                    setShapeType(ShapeFileParserUtils.getShapeType(shapeType));
                    double minX = pisOfShapeFile.readSwappedDouble();
                    double minY = pisOfShapeFile.readSwappedDouble();
                    double maxX = pisOfShapeFile.readSwappedDouble();
                    double maxY = pisOfShapeFile.readSwappedDouble();
                    setEnvelope(new Envelope(minX, minY, maxX, maxY));
                    pisOfShapeFile.skipBytes(32);
                } else {
                    throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
                }
            } catch (EOFException e) {
                ShapeFileParserUtils.closeInputStreams(pisOfShapeFile);
                throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
            } catch (IOException e) {
                ShapeFileParserUtils.closeInputStreams(pisOfShapeFile);
                throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_PARSE_ERROR));
            } catch (ShapeFileParserException e) {
                ShapeFileParserUtils.closeInputStreams(pisOfShapeFile);
                throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_PARSE_ERROR));
            }
        } else {
            throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
        }
    }

    /**
     * Reads the DBF header, which is a 32-byte fixed part followed by one 32-byte descriptor per
     * field and a one-byte terminator. Each field becomes an Attribute whose name, Esri type and
     * byte width drive readAttribute and getDataModel.
     */
    private void generateFieldsBasedOnDBFFile(String dbfRealFilePath, String cpgFilePath) {
        if (!StringUtils.isEmpty(dbfRealFilePath)) {
            try {
                Path dbfFilePath = new Path(dbfRealFilePath);
                if (!fs.exists(dbfFilePath)) {
                    ShapeFileParserUtils.closeInputStreams(pisOfShapeFile);
                    // The SHP stream is already open at this point, so it is closed before
                    // failing.
                    throw new ShapeFileParserException(new LocMsg(Messages.DBF_FILE_DOES_NOT_EXIST));
                }
                FsInputStream is = fs.readFile(dbfFilePath);
                pisOfDbfFile = new PortableDataInputStream(is);
                pisOfDbfFile.read();// Version number and bit map of
                // memo files
                pisOfDbfFile.readByte();// Year since 1900 for last
                // modified time
                pisOfDbfFile.readByte();// Month for last modified time
                pisOfDbfFile.readByte();// Day for last modified time
                // The header row count is used as-is, so rows flagged deleted still count toward
                // the end of iteration.
                maxRecordNum = pisOfDbfFile.readSwappedInt();
                int headerLength = pisOfDbfFile.readSwappedUnsignedShort();
                attributeRecordLenth = pisOfDbfFile.readSwappedUnsignedShort();

                /*
                 * READ THE LANGUAGE DRIVER ID and reserved (skipped)
                 */
                pisOfDbfFile.skipBytes(17);
                getCharSet(pisOfDbfFile, cpgFilePath);
                pisOfDbfFile.skipBytes(2);
                // The 33 bytes are the fixed part plus the terminator. For example, a header
                // length of 97 gives (97 - 33) / 32 = 2 fields.
                int numFields = (headerLength - 33) / 32;

                String[] fieldNames = new String[numFields];
                fieldTypes = new int[numFields];
                int[] fieldLengths = new int[numFields];
                int[] decimalCounts = new int[numFields];
                fieldUpgrade = new boolean[numFields];
                byte[] fieldNameBytes = new byte[11];
                List<Attribute> fieldList = new ArrayList<Attribute>();

                for (int i = 0; i < numFields; i++) {
                    // Each descriptor holds an 11-byte name, a type byte, 4 address bytes, a
                    // length byte, a decimal-count byte and 14 reserved bytes, 32 bytes in all.
                    pisOfDbfFile.readFully(fieldNameBytes);
                    String fieldName = new String(fieldNameBytes, encoding);
                    fieldName = fieldName.trim();
                    fieldNames[i] = fieldName;
                    int fieldType = pisOfDbfFile.readUnsignedByte();
                    fieldTypes[i] = fieldType;
                    // read the field data address (skipped)
                    pisOfDbfFile.skipBytes(4);
                    int fieldLength = pisOfDbfFile.readUnsignedByte();
                    fieldLengths[i] = fieldLength;
                    decimalCounts[i] = pisOfDbfFile.readUnsignedByte();
                    // skip reserved section
                    pisOfDbfFile.skipBytes(14);
                    String esriFieldType = DBFConstants.getEsriFieldType(fieldType);
                    // Numeric fields are split by decimal count: a count of 2 makes the field a
                    // double ('O'), and a count of 0 makes it an integer ('I').
                    if (esriFieldType.equalsIgnoreCase("esriFieldTypeNumber")) {
                        // test if decimal places are present, treat it as an
                        // esriDouble
                        if (decimalCounts[i] != 0) {
                            esriFieldType = "esriFieldTypeDouble";
                            fieldTypes[i] = 'O';
                            fieldUpgrade[i] = true;
                        }
                        // decimal == 0 and integer
                        else {
                            esriFieldType = "esriFieldTypeInteger";
                            fieldTypes[i] = 'I';
                            fieldUpgrade[i] = true;
                        }
                    }
                    // The field length stored here sets how many bytes readAttribute reads for
                    // this field in every row.
                    fieldList.add(new Attribute(fieldName, fieldName, esriFieldType, fieldLength));
                }
                setFields(fieldList);
                // one-byte terminator
                pisOfDbfFile.skipBytes(1);
            } catch (EOFException e) {
                ShapeFileParserUtils.closeInputStreams(pisOfDbfFile, pisOfShapeFile);
                throw new ShapeFileParserException(new LocMsg(Messages.DBF_FILE_PARSE_ERROR));
            } catch (IOException e) {
                ShapeFileParserUtils.closeInputStreams(pisOfDbfFile, pisOfShapeFile);
                throw new ShapeFileParserException(new LocMsg(Messages.DBF_FILE_PARSE_ERROR));
            }

        } else {
            throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
        }
    }

    /**
     * Byte 29 of the DBF header is the language driver, which is looked up in the encoding table.
     * A value of 0 or 'W' falls back to the CPG file, read as a bare charset name. Any failure,
     * including one while reading the CPG file, is only logged. encoding then keeps whatever value
     * it was given before the failure.
     */
    private void getCharSet(PortableDataInputStream inputStream, String cpgFilePath) {
        // first lookup language-encoding dictionary
        try {
            byte languageDriver = inputStream.readByte();
            encoding = SHPConstants.getEncoding((short) languageDriver);
            if (languageDriver == 0 || languageDriver == (byte) 'W') {
                // if language isn't in dictionary
                // try CPG file, assume content is
                // a bare encoding string
                // such as LATIN1 or UTF-8
                Path cpgPath = new Path(cpgFilePath);
                if (fs.exists(cpgPath)) {
                    String s = IOUtils.stringify(fs.readFile(cpgPath));
                    String trimmedCPG = s.trim();
                    encoding = SHPConstants.getEncoding(trimmedCPG);
                }
            }
            setEncoding(encoding);
        } catch (Exception e) {
            log.warn("Could not interpret CPG file - using default interpretation.");
        }
    }

    /**
     * Converts one row's parsed attributes into values in generateMetaData order and then appends
     * one geometry value. The Record's positions therefore match the data model's fields.
     */
    private Record generateRecord(final Shape geometry, final Map<String, Object> attributePair) {
        final List<DataVal> fieldsVal = new ArrayList<DataVal>();
        DateTimeHelper dtHelper = DateTimeHelper.getInstance();
        List<Tuple2<String, Tuple2<Storage, Measure>>> attrMetaData = generateMetaData();

        for (Tuple2<String, Tuple2<Storage, Measure>> item : attrMetaData) {
            Object value = attributePair.get(item._1());
            switch (item._2()._1()) {
            case REAL:
                if (value == null) {
                    fieldsVal.add(RealVal.makeNull());
                } else {
                    // REAL accepts an Integer or a Double from readAttribute and widens both to
                    // double.
                    fieldsVal.add(value instanceof Integer ? new RealVal(((Integer) value).doubleValue())
                            : new RealVal(((Double) value).doubleValue()));
                }
                break;

            case INT:
                if (value == null) {
                    fieldsVal.add(IntVal.makeNull());
                } else {
                    // A Double going into an INT field is truncated, so 3.7 becomes 3. Any other
                    // Number is taken as a long.
                    fieldsVal.add(value instanceof Double ? new IntVal(((Double) value).intValue())
                            : new IntVal(((Number) value).longValue()));
                }
                break;

            case STRING:
                if (value == null) {
                    fieldsVal.add(StringVal.makeNull());
                } else {
                    fieldsVal.add(new StringVal((String) value));
                }
                break;

            case DATE:
                if (StringUtils.isEmpty((String) value)) {
                    fieldsVal.add(DateVal.makeNull());
                } else {
                    double dayOfDate = missValue;
                    try {
                        // parseEsriDate returns a day count. A value that cannot be parsed is
                        // stored as missValue rather than as null.
                        dayOfDate = dtHelper.parseEsriDate((String) value);
                    } catch (ParseException e) {
                        log.warn("Could not parse the Esri date type value " + value, e);
                        dayOfDate = missValue;
                    }
                    fieldsVal.add(new DateVal(dayOfDate));
                }
                break;

            case TIME:
                if (StringUtils.isEmpty((String) value)) {
                    fieldsVal.add(TimeVal.makeNull());
                } else {
                    double secondOfTime = missValue;
                    try {
                        secondOfTime = dtHelper.parseTime((String) value);
                    } catch (ParseException e) {
                        log.warn("Could not parse the Esri date type value " + value, e);
                        secondOfTime = missValue;
                    }
                    fieldsVal.add(new TimeVal(secondOfTime));
                }
                break;

            case TIMESTAMP:
                if (StringUtils.isEmpty((String) value)) {
                    fieldsVal.add(TimestampVal.makeNull());
                } else {
                    double dayOfDate = missValue;
                    try {
                        dayOfDate = dtHelper.parseEsriDate((String) value);
                        // The day count becomes seconds. For example, 1.5 days × 86400 = 129600.
                        dayOfDate *= secPerDay;
                    } catch (ParseException e) {
                        log.warn("Could not parse the Esri date type value " + value, e);
                        dayOfDate = missValue;
                    }
                    fieldsVal.add(new TimestampVal(dayOfDate));
                }
                break;

            default:
                fieldsVal.add(StringVal.makeNull());
                break;
            }
        }
        // A null shape returns no record at all, and the row's attribute values are dropped with
        // it. Shape types missing from the switch add no geometry value.
        if (geometry != null && attributePair != null) {
            switch (geometry.getType()) {
            case POLYGON:
                Polygon polygon = (Polygon) geometry;
                fieldsVal.add(ShapeFileParserUtils.parsePolyShape(polygon));
                break;
            case LINE:
                com.qualara.geometry.Polyline line = (com.qualara.geometry.Polyline) geometry;
                fieldsVal.add(ShapeFileParserUtils.parseLine(line));
                break;
            case POLYLINE:
                Polyline polyline = (Polyline) geometry;
                fieldsVal.add(ShapeFileParserUtils.parsePolyShape(polyline));
                break;
            case MULTIPOINT:
                MultiPoint multiPoint = (MultiPoint) geometry;
                fieldsVal.add(ShapeFileParserUtils.parseMultiPoint(multiPoint));
                break;
            case POINT:
                Point p = (Point) geometry;
                fieldsVal.add(ShapeFileParserUtils.parsePoint(p));
                break;
            default:
                break;
            }
            return new Record() {

                @Override
                public DataVal getField(int pos) {
                    return fieldsVal.get(pos);
                }

                @Override
                public int getNumFields() {

                    return fieldsVal.size();
                }
            };
        }
        return null;
    }

    /**
     * Reads one fixed-width DBF row into a map from field name to parsed value. A ' ' flag marks a
     * live row and '*' a deleted one. A deleted row is skipped whole and gives an empty map. Any
     * other flag reads nothing further and also gives an empty map.
     */
    private Map<String, Object> readAttribute() throws IOException {

        Map<String, Object> attributePair = new HashMap<String, Object>();
        // Record attribute
        int recordDeletedFlag = pisOfDbfFile.readUnsignedByte();

        if (recordDeletedFlag == ' ') {
            // valid record
            for (int i = 0; i < fields.size(); i++) {
                Attribute attribute = fields.get(i);
                String fieldName = attribute.getName();
                int fieldLength = attribute.getLength();

                // Bytes are read for every field, including types the switch ignores. This keeps
                // the stream on the next field boundary.
                byte[] fieldBytes = new byte[fieldLength];
                pisOfDbfFile.readFully(fieldBytes);
                String fieldContents = new String(fieldBytes, encoding.name());
                fieldContents = fieldContents.trim();
                // A numeric value that cannot be parsed is stored under its name as null, so
                // generateRecord emits a null value for it.
                switch (fieldTypes[i]) {
                case 'F':
                case 'O':
                    try {
                        attributePair.put(fieldName, new Double(fieldContents));

                    } catch (Exception e) {
                        attributePair.put(fieldName, null);
                    }
                    break;
                case 'I':
                    try {
                        attributePair.put(fieldName, new Long(fieldContents));
                    } catch (Exception e) {
                        attributePair.put(fieldName, null);
                    }
                    break;
                // The first parse decides the field's Esri type. "12" becomes an Integer and fixes
                // the type to integer. "12.5" fails as an Integer, becomes a Double and fixes the
                // type to double. Text that fits neither leaves no entry for the field.
                case 'N':

                    try {
                        Integer intValue = new Integer(fieldContents);
                        attributePair.put(fieldName, new Integer(intValue));
                        if (fieldUpgrade[i]) {
                            fields.get(i).setEsriType("esriFieldTypeInteger");
                            fieldUpgrade[i] = false;
                        }
                    } catch (Exception e) {
                        try {
                            Double doubleValue = new Double(fieldContents);
                            attributePair.put(fieldName, new Double(doubleValue));
                            if (fieldUpgrade[i]) {
                                fields.get(i).setEsriType("esriFieldTypeDouble");
                                fieldUpgrade[i] = false;
                            }
                        } catch (Exception ignore) {
                            // neither integer nor double: leave the value unset
                        }
                    }
                    break;
                case 'C':
                case 'L':
                    attributePair.put(fieldName, fieldContents);

                    break;

                case 'D':
                    // Date text is kept as a trimmed string. generateRecord parses it later
                    // according to the field's storage.
                    attributePair.put(fieldName, fieldContents);

                    break;
                default:
                    break;
                }

            }
        } else if (recordDeletedFlag == '*') {
            // The header record length counts the flag byte, which has already been read.
            pisOfDbfFile.skipBytes(attributeRecordLenth - 1);
        }
        return attributePair;
    }

    /**
     * Each SHP record starts with a big-endian record number and content length, followed by the
     * little-endian shape type. The type must equal the header's type unless it is 0, the null
     * shape. Every other type is handed to the reader for its family, with the plain, Z and M
     * variants sharing a reader.
     */
    private Shape readShape() throws ShapeFileParserException {
        try {

            Shape shape;

            // read the record header
            int recordNumber = pisOfShapeFile.readInt();
            int recordLength = pisOfShapeFile.readInt();
            int recordType = pisOfShapeFile.readSwappedInt();

            if ((ShapeFileParserUtils.getShapeType(recordType) != getShapeType()) && (recordType != 0)) {
                String err = "Cannot mix shape types in ESRI SHP format - found " + recordType + " but expected  "
                        + shapeType + " in record " + recordNumber;
                log.error(err);
                throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_PARSE_ERROR));
            }

            switch (recordType) {
            case 0: // its a null shape
                // A null shape has no content after the type, so the stream is already at the next
                // record.
                return null;

            case 1:
            case 11:
            case 21:
                return ShapeFileParserUtils.readPointShape(pisOfShapeFile, recordLength, recordNumber);

            case 3:
            case 13:
            case 23:
                return ShapeFileParserUtils.readPolyLineShape(pisOfShapeFile, recordLength, recordNumber);

            case 5:
            case 15:
            case 25:
                return ShapeFileParserUtils.readPolygonShape(pisOfShapeFile, recordLength, recordNumber);

            case 8:
            case 18:
            case 28:
                return ShapeFileParserUtils.readMultipointShape(pisOfShapeFile, recordLength, recordNumber);

            case 31:
                shape = ShapeFileParserUtils.readMultipatch(pisOfShapeFile, recordLength, recordNumber);
                break;

            default:
                // A type code outside these families is reported as SHAPE_FILE_INVALID.
                throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_INVALID));
            }
            return shape;

        } catch (IOException e) {
            // The I/O failure is rethrown as a parse error, so the IOException handler in next
            // never sees it.
            throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_PARSE_ERROR));
        }
    }

    /**
     * Builds the geometry description for the data model. It uses 2 coordinates, the coordinate
     * system found for the PRJ WKT, a geometry type mapped from the shape type, and the header
     * envelope.
     */
    private GeoElement generateGeoElement() {
        GeometryType _type = null;
        Integer _coordinates = 2;
        Integer _wkid = null;
        String _csname = null;
        Boolean _isProjected = null;
        String _wkt = this.getWkt();
        Envelope _envelope = this.getEnvelope();
        if (_wkt != null) {
            CoordinateSystemSearchService.CoordinateSystem cs = searcher.query(_wkt);
            if (cs != null) {
                if (cs.getWellKnowId() == -1) {
                }
                _wkid = cs.getWellKnowId();
                _csname = cs.getCoordinateName();
                _isProjected = cs.isProjectionSystem();
            } else {
                // When no coordinate system matches, the WKT is cleared too, so the element
                // carries no coordinate-system details at all.
                _wkt = null;
            }
        }

        switch (this.getShapeType()) {
        case POLYGON:
            _type = GeometryType.MULTIPOLYGON;
            break;
        case LINE:
            _type = GeometryType.LINESTRING;
            break;
        case POLYLINE:
            _type = GeometryType.MULTILINESTRING;
            break;
        case MULTIPOINT:
            _type = GeometryType.MULTIPOINT;
            break;
        case POINT:
            _type = GeometryType.POINT;
            break;
        default:
            _type = GeometryType.POINT;
            break;
        }

        // The envelope is given as its corners. For minX 0, minY 0, maxX 10 and maxY 5, the
        // upper-left corner is (0, 5) and the lower-right corner is (10, 0).
        return new GeoElement.Builder().setType(_type).setCoordinates(_coordinates).setWkid(_wkid)
                .setCsname(_csname).setIsProjected(_isProjected).setWkt(_wkt)
                .setEnvelope(new GeoEnvelope.Builder().setLeftUpperX(_envelope.getXMin())
                        .setLeftUpperY(_envelope.getYMax()).setRightLowerX(_envelope.getXMax())
                        .setRightLowerY(_envelope.getYMin()).build())
                .build();
    }

    /**
     * Returns true only when a WKT is present and the searcher finds no coordinate system for it,
     * or finds one whose well-known id is -1. A missing WKT counts as valid.
     */
    @Override
    public Boolean isInvalidWKT() {
        Boolean inValid = false;
        String _wkt = this.getWkt();

        if (_wkt != null) {
            CoordinateSystemSearchService.CoordinateSystem cs = searcher.query(_wkt);
            if (cs != null) {
                if (cs.getWellKnowId() == -1) {
                    inValid = true;
                }
            } else {
                inValid = true;
            }
        }

        return inValid;
    }

}
