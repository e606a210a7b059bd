/*
 * Reads one layer of a remote map service and serves its features as records. init reads the
 * config keys, builds a query client, and loads the layer metadata. It also gets a record iterator
 * that fetches 25 features per request and, when records are parsed, the object-id count used for
 * progress. The class is its own iterator: hasNext walks across layer-data batches to the next
 * non-empty feature iterator. next turns each feature's attributes into typed values in metaData
 * order, then appends one geometry value as nested lists of x/y reals. getDataModel describes the
 * same columns plus a trailing geometry field, and init must run first because every other method
 * reads the state it loads.
 */
package com.qualara.esri.esriFile.parser;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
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
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.esri.esriFile.mapservicesrestclient.api.ApiContext;
import com.qualara.esri.esriFile.mapservicesrestclient.api.EsriRemoteClient;
import com.qualara.esri.esriFile.mapservicesrestclient.api.QueryBundleApi;
import com.qualara.esri.esriFile.mapservicesrestclient.utils.EsriQueryUtils;
import com.qualara.esri.esriFile.parser.data.Extent;
import com.qualara.esri.esriFile.parser.data.Feature;
import com.qualara.esri.esriFile.parser.data.Fields;
import com.qualara.esri.esriFile.parser.data.Geometry;
import com.qualara.esri.esriFile.parser.data.LayerData;
import com.qualara.esri.esriFile.parser.data.LayerMetaData;
import com.qualara.esri.esriFile.parser.data.ObjectIds;
import com.qualara.esri.esriFile.parser.data.Point;
import com.qualara.esri.esriFile.parser.data.SpatialReference;
import com.qualara.esri.esriFile.parser.type.EsriFieldType;
import com.qualara.esri.esriFile.parser.type.EsriGeometryType;
import com.qualara.esri.esrimetastore.searcher.CoordinateSearcherImpl;
import com.qualara.esri.helpers.DateTimeHelper;
import com.qualara.esri.i18n.Messages;
import com.qualara.esri.services.CoordinateSystemSearchService;
import com.qualara.esri.shapefile.iodatadef.parser.AtomicDataParser;
import com.qualara.esri.shapefile.iodatadef.parser.DataModelProvider;
import com.qualara.esri.shapefile.iodatadef.parser.EsriParser;
import com.qualara.esri.shapefile.iodatadef.parser.Parser;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Esri data is the GeoData. when parser data, need to put GeometryData and AttributeData together as a record.
 */
public class EsriDataParser implements Parser, DataModelProvider, Iterator<Record>, EsriParser, AtomicDataParser {

    private static final Logger log = org.apache.log4j.Logger.getLogger(EsriDataParser.class);
    /**
     * Resolves a spatial reference id to a coordinate system when the geometry field's GeoElement
     * is built.
     */
    private CoordinateSystemSearchService.CoordinateSearcher searcher;
    private QueryBundleApi esriClient;

    /**
     * Number of object ids the service reports for the layer; stays 0 when records are not parsed,
     * which makes getProgress return 0.
     */
    private long maxFeatureCount = 0;
    /**
     * -1 means no limit on how many records hasNext lets through.
     */
    private long maxRecordsCount = -1;
    /**
     * Incremented by every next() call, including calls that return null; it drives both progress
     * and the record limit.
     */
    private long featureCount = 0;
    /**
     * missValue is stored when a date or time string fails to parse; secPerDay (86400) turns the
     * day count of a date into seconds for timestamps.
     */
    private double missValue = 0, secPerDay = 60 * 60 * 24;

    private DataModel dataModel;

    /**
     * Ordered pairs of field name and (storage, measure); the list order fixes each attribute's
     * position in a record, and the geometry value always comes after all of them.
     */
    private List<Tuple2<String, Tuple2<Storage, Measure>>> metaData = new ArrayList<>();

    /**
     * Cached result of the last hasNext() call; next() only reads a feature when it is true, so
     * callers must call hasNext before next.
     */
    private boolean hasNext;
    /**
     * Stays null unless the hasMetaHeader key is "true".
     */
    private JSONObject headerObj;
    private Iterator<LayerData> layerDataIterator;
    private Iterator<Feature> recordIterator;
    private LayerMetaData layerMetaData;
    private LayerData layerData;

    private String sourcePath;
    private String queryLayer;
    private Boolean hasHeader;
    private Boolean needParseRecord;

    @Override
    public void init(InputStream is, Properties config) {
        // The source location is passed to the API context; the layer key is later parsed as an
        // integer layer id.
        sourcePath = config.getProperty(EsriDataParserConstant.SOURCE_LOC);
        queryLayer = config.getProperty(EsriDataParserConstant.QUERY_LAYER);
        // A missing key defaults to false; Boolean.valueOf gives true only for "true" in any case,
        // so any other text also means false.
        hasHeader = config.getProperty(EsriDataParserConstant.HAS_HEADER) != null ? Boolean.valueOf(config.getProperty(EsriDataParserConstant.HAS_HEADER)) : Boolean.FALSE;
        // Unlike the header flag, record parsing defaults to true when the key is absent.
        needParseRecord = config.getProperty(EsriDataParserConstant.PARSE_RECORD) != null ? Boolean.valueOf(config.getProperty(EsriDataParserConstant.PARSE_RECORD)) : Boolean.TRUE;
        // Long.valueOf throws NumberFormatException for non-numeric text, so a malformed limit
        // fails init.
        maxRecordsCount = config.getProperty(EsriDataParserConstant.MAX_RECORDS_COUNT) != null ? Long.valueOf(config.getProperty(EsriDataParserConstant.MAX_RECORDS_COUNT)) : -1;
        searcher = new CoordinateSearcherImpl();
        ApiContext apiContext = EsriQueryUtils.createApiContext(sourcePath, 10, Locale.getDefault());
        EsriRemoteClient esriRemoteClient = new EsriRemoteClient(apiContext);
        esriClient = esriRemoteClient.getQueryBundleApi();

        // The metadata must be loaded before the header is built, since generateEsriJsonHeader
        // reads layerMetaData.
        parserMapServiceData();
        generateEsriJsonHeader();
        // Positions recordIterator on the first non-null batch with a non-null iterator; an empty
        // iterator also ends this loop, and hasNext later moves past it.
        while (layerDataIterator != null && layerDataIterator.hasNext()) {
            layerData = layerDataIterator.next();
            if (layerData == null) {
                continue;
            }
            recordIterator = layerData.iterator();
            if (recordIterator != null) {
                break;
            }
        }
    }

    @Override
    public float getProgress() {
        // For example, 50 features read out of 200 object ids gives 0.25; the zero check avoids
        // dividing by zero when no count was fetched.
        return maxFeatureCount != 0 ? ((float) featureCount / maxFeatureCount) : 0;
    }

    @Override
    public String getName() {
        return EsriDataParserConstant.PARSER_NAME;
    }

    /**
     * Returns the Esri JSON style header built in init, or null when no header was requested.
     */
    public JSONObject getEsriJsonHeader() {
        return headerObj;
    }

    @Override
    public Properties getMetaData() {
        // Properties is a hash table, so the field order kept in metaData is lost here; each value
        // is the (storage, measure) pair.
        Properties propMetaData = new Properties();
        if (metaData.isEmpty()) {
            generateMetaData();
        }
        for (Tuple2<String, Tuple2<Storage, Measure>> item : metaData) {
            propMetaData.put(item._1(), item._2());
        }
        return propMetaData;
    }

    @Override
    public Iterator<Record> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        // When record parsing is disabled this returns needParseRecord, that is false, without
        // touching any iterator.
        if (needParseRecord) {
            // -1 disables the limit; otherwise iteration stops once featureCount, bumped in
            // next(), reaches maxRecordsCount.
            if (maxRecordsCount != -1 && featureCount >= maxRecordsCount) {
                hasNext = false;
                return hasNext;
            }
            if (recordIterator != null && recordIterator.hasNext()) {
                hasNext = true;
                return hasNext;
            }

            // Skips null batches and batches whose iterator is null or already empty, so hasNext
            // only reports true when a feature is really available.
            while (layerDataIterator != null && layerDataIterator.hasNext()) {
                layerData = layerDataIterator.next();
                if (layerData != null) {
                    recordIterator = layerData.iterator();
                    if (recordIterator != null && recordIterator.hasNext()) {
                        hasNext = true;
                        return hasNext;
                    }
                }
            }
            hasNext = false;
            return hasNext;
        }
        return needParseRecord;
    }

    /**
     * Fills metaData once. When a data model exists it keeps only PRIMITIVE fields, which drops
     * the geometry LIST field added by getDataModel. Otherwise it maps each layer field's Esri
     * type and keeps those whose storage is not UNKNOWN.
     */
    private void generateMetaData() {
        if (metaData.isEmpty()) {
            if (dataModel != null) {
                Iterator<Field> it = dataModel.getFields().iterator();
                while (it.hasNext()) {
                    Field field = it.next();
                    if (field.getStructure() == Structure.PRIMITIVE) {
                        metaData.add(new Tuple2(field.getName(), new Tuple2<>(field.getStorage(), field.getMeasure())));
                    }
                }
            } else {
                Fields fields = layerMetaData.getFields();
                Iterator<com.qualara.esri.esriFile.parser.data.Field> fieldIt = fields.iterator();
                while (fieldIt.hasNext()) {
                    com.qualara.esri.esriFile.parser.data.Field field = fieldIt.next();
                    // EsriFieldType.valueOf throws IllegalArgumentException when the service
                    // reports a type name that is not a constant of that enum.
                    Tuple2<Storage, Measure> typeMapping = EsriQueryUtils.convertASType(EsriFieldType
                            .valueOf(field.getType()));
                    if (typeMapping._1() != Storage.UNKNOWN) {
                        metaData.add(new Tuple2(field.getName(), typeMapping));
                    }
                }
            }
        }

    }

    @Override
    public Record next() {
        // Counted before the hasNext check, so a call that returns null still advances progress
        // and the limit.
        ++featureCount;
        if (recordIterator != null && hasNext) {
            final List<DataVal> fieldsVal = new ArrayList<>();
            final Feature data = recordIterator.next();
            DateTimeHelper dtHelper = DateTimeHelper.getInstance();
            // Makes sure metaData exists even when getMetaData was never called.
            generateMetaData();

            for (Tuple2<String, Tuple2<Storage, Measure>> item : metaData) {
                Object value = data.getAttributes().getValue(item._1());
                // Picks the conversion by target storage; a null attribute always becomes the
                // typed null of that column, so record positions stay aligned.
                switch (item._2()._1()) {
                    case REAL:
                        if (value == null) {
                            fieldsVal.add(RealVal.makeNull());
                        } else if (value instanceof Double) {
                            fieldsVal.add(new RealVal((Double) value));
                        } else if (value instanceof String) {
                            // A non-numeric string throws NumberFormatException out of next().
                            fieldsVal.add(new RealVal(Double.parseDouble((String) value)));
                        } else if (value instanceof Integer) {
                            fieldsVal.add(new RealVal(((Integer) value).doubleValue()));
                        } else {
                            // Any other value class, such as Long, becomes a null real rather than
                            // being converted.
                            fieldsVal.add(RealVal.makeNull());
                        }
                        break;
                    case INT:
                        if (value == null) {
                            fieldsVal.add(IntVal.makeNull());
                        } else if (value instanceof Double) {
                            // intValue truncates toward zero, e.g. 3.9 becomes 3 and -3.9 becomes
                            // -3.
                            fieldsVal.add(new IntVal(((Double) value).intValue()));
                        } else if (value instanceof String) {
                            fieldsVal.add(new IntVal(Integer.parseInt((String) value)));
                        } else if (value instanceof Integer) {
                            fieldsVal.add(new IntVal((Integer) value));
                        } else {
                            fieldsVal.add(IntVal.makeNull());
                        }
                        break;
                    case STRING:
                        if (value != null) {
                            // The value must be a String; any other class fails the cast.
                            fieldsVal.add(new StringVal((String) value));
                        } else {
                            fieldsVal.add(StringVal.makeNull());
                        }
                        break;
                    case DATE:
                        if (value != null) {
                            // A parse failure is logged and the date falls back to missValue (0)
                            // instead of a null value.
                            double dayOfDate = missValue;
                            try {
                                dayOfDate = dtHelper.parseEsriDate(String.valueOf(value));
                            } catch (ParseException e) {
                                log.warn("Could not parse the Esri date type value " + value, e);
                                dayOfDate = missValue;
                            }
                            fieldsVal.add(new DateVal(dayOfDate));
                        } else {
                            fieldsVal.add(DateVal.makeNull());
                        }
                        break;
                    case TIME:
                        if (value != null) {
                            // Same fallback as dates: an unparsable time is stored as missValue,
                            // not as null.
                            double secondOfTime = missValue;
                            try {
                                secondOfTime = dtHelper.parseTime(String.valueOf(value));
                            } catch (ParseException e) {
                                log.warn("Could not parse the Esri date type value " + value, e);
                                secondOfTime = missValue;
                            }
                            fieldsVal.add(new TimeVal(secondOfTime));
                        }else{
                        	fieldsVal.add(TimeVal.makeNull());
                        }
                        break;
                    case TIMESTAMP:
                        if (value != null) {
                            double dayOfDate = missValue;
                            try {
                                dayOfDate = dtHelper.parseEsriDate(String.valueOf(value));
                                // The parsed day count is scaled to seconds, e.g. 1.5 days becomes
                                // 129600 seconds.
                                dayOfDate *= secPerDay;
                            } catch (ParseException e) {
                                log.warn("Could not parse the Esri date type value " + value, e);
                                dayOfDate = missValue;
                            }
                            fieldsVal.add(new TimestampVal(dayOfDate));
                        } else {
                            fieldsVal.add(TimestampVal.makeNull());
                        }
                        break;
                    default:
                        // Unknown storage still adds a null value so later fields keep their
                        // positions.
                        fieldsVal.add(StringVal.makeNull());
                        break;
                }
            }

            Geometry geometry = data.getGeometry();
            // Chooses the geometry shape from the current batch's type. Polygons and polylines
            // share the nested multipath form, and envelopes get a null list. Any other type adds
            // nothing, leaving the record one field shorter.
            switch (layerData.getGeometryType()) {
                case esriGeometryPolygon:
                    fieldsVal.add(parseMultiPath(geometry));
                    break;
                case esriGeometryLine:
                    fieldsVal.add(parseLine(geometry));
                    break;
                case esriGeometryPoint:
                    fieldsVal.add(parsePoint(geometry));
                    break;
                case esriGeometryMultipoint:
                    fieldsVal.add(parseMultiPoint(geometry));
                    break;
                case esriGeometryPolyline:
                    fieldsVal.add(parseMultiPath(geometry));
                    break;
                case esriGeometryEnvelope:
                	fieldsVal.add(ListVal.makeNull());
                	break;
                default:
                    break;
            }

            // The record is a view over the captured list; getField with a position outside it
            // throws IndexOutOfBoundsException.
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
        } else {
            // Returned when no feature iterator is set or hasNext was not last true.
            return null;
        }
    }

    /**
     * multi points
     */
    private ListVal parseMultiPoint(Geometry multiPoint) {
    	// Flattens every part into a list of [x, y] pairs; e.g. two points give [[x1, y1], [x2,
    	// y2]]. An empty geometry gives a null list.
    	if(multiPoint.isEmtry()) return ListVal.makeNull();
    	List<DataVal> pointsList = new ArrayList<>();
    	
    	Iterator<Geometry> gIt = multiPoint.iterator();
    	while(gIt.hasNext()){
    		Geometry g = gIt.next();
        	Iterator<Point> pIt = g.pointIterator();
        	while(pIt.hasNext()){
        		List<DataVal> pList = new ArrayList<>();
        		Point p = pIt.next();
        		pList.add(new RealVal(p.getX()));
        		pList.add(new RealVal(p.getY()));    		
        		pointsList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));
        	}
    	}
    	return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, pointsList);
    }

    /**
     * only one point
     */
    private ListVal parsePoint(Geometry p) {
        // Takes x and y from the point iterator of the geometry itself, giving a flat [x, y] list
        // of depth 0.
        List<DataVal> point = new ArrayList<>();
        point.add(new RealVal(p.pointIterator().next().getX()));
        point.add(new RealVal(p.pointIterator().next().getY()));
        return new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, point);
    }

    /**
     * only one line, the same as mutlipoint
     */
    private ListVal parseLine(Geometry line) {
    	// Produces the same flat list of [x, y] pairs as parseMultiPoint, matching depth 1 for
    	// lines.
    	if(line.isEmtry()) return ListVal.makeNull();
    	List<DataVal> lineList = new ArrayList<>();
    	
    	Iterator<Geometry> gIt = line.iterator();
    	while(gIt.hasNext()){
    		Geometry g =gIt.next();
    		Iterator<Point> pIt = g.pointIterator();
    		while(pIt.hasNext()){
    			List<DataVal> point = new ArrayList<>();
    			Point p = pIt.next();
    			point.add(new RealVal(p.getX()));
    			point.add(new RealVal(p.getY()));
    			lineList.add(new ListVal(DataVal.DataType.REAL,DataVal.DataType.REAL, point));
    		}
    	}
    	return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, lineList);
    }

    /**
     * POLYGON
     * [ Polygon, Polygon, ...
     *      Rings, Rings, ...
     *         Points, Points, ...
     *             Point(x,y)
     * ]
     * POLYLINE
     * [ Path, Path, ...
     *      Points, Points, ...
     *          Point(x,y)
     * ]
     */
    private ListVal parseMultiPath(Geometry multiPath) {
    	// Walks parts, then each part's child geometries (rings or paths), turning each child into
    	// a list of [x, y] pairs. Only the children are kept, so a polygon with two rings of four
    	// points gives [[p1..p4], [q1..q4]], whatever part each ring came from.
    	if(multiPath.isEmtry()) return ListVal.makeNull();
    	List<DataVal> polyList = new ArrayList<>();
    	
    	Iterator<Geometry> gIt = multiPath.iterator();
    	while (gIt.hasNext()) {
    		Geometry g = gIt.next();
    		Iterator<Geometry> ringsIt = g.iterator();
    		
    		while(ringsIt.hasNext()){
    			Geometry r = ringsIt.next();
    			Iterator<Point> pIt = r.pointIterator();
    			List<DataVal> pathList = new ArrayList<>();
    			
    			while(pIt.hasNext()){
    				Point p = pIt.next();
    				List<DataVal> point = new ArrayList<>();
    				point.add(new RealVal(p.getX()));
    				point.add(new RealVal(p.getY()));
    				pathList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, point));
    			}
    			polyList.add(new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL,pathList));
    		}
    	}
    	
    	return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, polyList);
    }


    @Override
    public void remove() {
        // Records come from a remote service and cannot be removed.
        throw new UnsupportedOperationException();
    }

    @Override
    public DataModel getDataModel() {
        // Built once and cached; generateMetaData prefers this model over the raw layer fields
        // once it exists.
        if (this.dataModel == null) {
            final Fields fieldList = layerMetaData.getFields();

            DataModel dataModel = new DataModel() {{
                fields = new com.qualara.datamodel.Fields() {{
                    Iterator<com.qualara.esri.esriFile.parser.data.Field> it = fieldList.iterator();
                    while (it.hasNext()) {
                        final com.qualara.esri.esriFile.parser.data.Field field = it.next();
                        final Tuple2<Storage, Measure> typeMapping = EsriQueryUtils.convertASType(EsriFieldType
                                .valueOf(field.getType()));
                        // Fields whose Esri type maps to UNKNOWN storage are left out, the same
                        // filter generateMetaData applies to layer fields.
                        if (typeMapping._1() != Storage.UNKNOWN) {
                            this.addField(new Field() {{
                                name = field.getName();
                                measure = typeMapping._2();
                                storage = typeMapping._1();
                                role = Role.INPUT;
                            }});
                        }
                    }
                }};
            }};
            final EsriGeometryType type = layerMetaData.getGeometryType();
            // The cached model is the result of withFields with a geometry field named after the
            // layer's geometry type. That field holds REAL values with LIST structure, which is
            // how next() shapes the geometry value.
            this.dataModel = dataModel.withFields(new Field() {{
                name = type.toString();
                storage = Storage.REAL;
                measure = Measure.CONTINUOUS;
                role = Role.INPUT;
                structure = Structure.LIST;
                // Depth counts the list levels above each [x, y] pair, so it matches what the
                // parse methods produce: 0 for a point, 1 for a line or multipoint, 2 for polygons
                // and polylines.
                depth = EsriDataParser.this.identifyFieldDepth(type);
                baseFieldContent = new BaseFieldContent() {{
                    geoElement = EsriDataParser.this.generateGeometryAttribute();
                }};
            }});
        }
        return this.dataModel;
    }

    @Override
    public Boolean isInvalidWKT() {
        // Always reports TRUE.
        return Boolean.TRUE;
    }

    /**
     * Builds the geometry metadata from the layer extent. latestWkid is looked up in preference to
     * wkid, and when neither is set or the search returns null, the coordinate system attributes
     * stay null. Every exception, including the unsupported-type one, is rewrapped as a query
     * failure.
     */
    private GeoElement generateGeometryAttribute() {
        GeometryType geometryType = null;

        Integer coordinates = null;
        Integer wkid = null;
        String csname = null;
        Boolean isProjected = null;
        String wkt = null;

        try {

            Extent extent = layerMetaData.getExtent();
            SpatialReference spatialRef = extent.getSpatialReference();
            CoordinateSystemSearchService.CoordinateSystem cs = null;

            if (spatialRef.getLatestWkid() != null) {
                cs = searcher.query(spatialRef.getLatestWkid());
            } else if (spatialRef.getWkid() != null) {
                cs = searcher.query(spatialRef.getWkid());
            }

            if (cs != null) {
                wkid = cs.getWellKnowId();
                csname = cs.getCoordinateName();
                isProjected = cs.isProjectionSystem();
                wkt = cs.getWellKnowText();
            }

            // Two coordinates per point, x and y.
            coordinates = 2;

            EsriGeometryType type = layerMetaData.getGeometryType();
            switch (type) {
                case esriGeometryPoint:
                    geometryType = GeometryType.POINT;
                    break;
                case esriGeometryPolyline:
                    geometryType = GeometryType.MULTILINESTRING;
                    break;
                case esriGeometryLine:
                    geometryType = GeometryType.LINESTRING;
                    break;
                case esriGeometryPolygon:
                    geometryType = GeometryType.MULTIPOLYGON;
                    break;
                case esriGeometryMultipoint:
                    geometryType = GeometryType.MULTIPOINT;
                    break;
                default:
                    throw new LocException(new LocMsg(Messages.GEOMETRY_TYPE_NOT_SUPPORT, layerMetaData
                            .getGeometryType().toString()));
            }

            // Upper left is (xmin, ymax) and lower right is (xmax, ymin); an extent of x 0..10 and
            // y 0..5 gives (0, 5) and (10, 0).
            return new GeoElement.Builder().setType(geometryType)
                    .setCoordinates(coordinates).setWkid(wkid).setCsname(csname).setIsProjected(isProjected)
                    .setWkt(wkt).setEnvelope(new GeoEnvelope.Builder().setLeftUpperX(extent.getXmin())
                            .setLeftUpperY(extent.getYmax()).setRightLowerX(extent.getXmax())
                            .setRightLowerY(extent.getYmin()).build()).build();
        } catch (Exception e) {
            throw new LocException(new LocMsg(Messages.MAP_RESOURCE_QUERY_FAILED,e));
        }

    }

    private void generateEsriJsonHeader() {
        // Builds a header in the Esri JSON feature-set layout: field definitions, alias map,
        // object id field, geometry type, spatial reference and display field.
        if (hasHeader) {
            headerObj = new JSONObject();
            JSONArray fieldArray = new JSONArray();
            JSONObject aliasObj = new JSONObject();
            String objectIdFieldName = null;
            Fields fields = layerMetaData.getFields();
            Iterator<com.qualara.esri.esriFile.parser.data.Field> fieldIt = fields.iterator();
            while (fieldIt.hasNext()) {
                com.qualara.esri.esriFile.parser.data.Field field = fieldIt.next();
                JSONObject fieldObj = new JSONObject();
                fieldObj.put("name", field.getName());
                fieldObj.put("alias", field.getAlias());
                fieldObj.put("type", field.getType());
                // If several fields have the OID type, the last one seen becomes
                // objectIdFieldName.
                if (field.getType().equals(EsriFieldType.esriFieldTypeOID.getValue())) {
                    objectIdFieldName = field.getName();
                }
                fieldArray.add(fieldObj);
                aliasObj.put(field.getName(), field.getAlias());
            }

            JSONObject spatialReference = new JSONObject();
            SpatialReference sr = layerMetaData.getExtent().getSpatialReference();
            // Only spatial reference members that are set are written, so the object may end up
            // with none of them.
            if (sr.getWkid() != null && !sr.getWkid().equals("")) {
                spatialReference.put("wkid", sr.getWkid());
            }
            if (sr.getLatestWkid() != null && !sr.getLatestWkid().equals("")) {
                spatialReference.put("latestWkid", sr.getLatestWkid());
            }
            if (sr.getCs() != null && !sr.getCs().equals("")) {
                spatialReference.put("cs", sr.getCs());
            }

            if (objectIdFieldName != null) {
                headerObj.put("objectIdFieldName", objectIdFieldName);
            }
            headerObj.put("geometryType", layerMetaData.getGeometryType().getValue());
            headerObj.put("spatialReference", spatialReference);

            if (layerMetaData.getDisplayField() != null) {
                headerObj.put("displayFieldName", layerMetaData.getDisplayField());
            }
            headerObj.put("fieldAliases", aliasObj);
            headerObj.put("fields", fieldArray);
        }
    }

    /**
     * Nesting depth of the geometry lists per type; envelope and any other type fall back to 0.
     */
    private int identifyFieldDepth(EsriGeometryType type) {
        int depth = 0;
        switch (type) {
            case esriGeometryPoint:
                depth = 0;
                break;
            case esriGeometryPolygon:
            case esriGeometryPolyline:
                depth = 2;
                break;
            case esriGeometryLine:
            case esriGeometryMultipoint:
                depth = 1;
                break;
            case esriGeometryEnvelope:
                break;
            default:
                break;
        }
        return depth;
    }

    private void parserMapServiceData() {
        // Number of features fetched per request by the record iterator.
        final int QUERY_BATCHSIZE = 25;
        try {
            // A layer value that is not an integer throws NumberFormatException, which the
            // Exception handler below rewraps as a query failure.
            layerMetaData = esriClient.getLayerMetaData(Integer.parseInt(queryLayer));
            layerDataIterator = esriClient.getRecords(Integer.parseInt(queryLayer), QUERY_BATCHSIZE);

            if (needParseRecord) {
                // This extra request is made only when records are parsed, and its count serves
                // only progress reporting.
                ObjectIds objIds = esriClient.getObjectIds(Integer.parseInt(queryLayer));
                maxFeatureCount = objIds.getObjectIds().size();
            }
        } catch (Exception e) {
        	throw new LocException(new LocMsg(Messages.MAP_RESOURCE_QUERY_FAILED,e.getLocalizedMessage()));
        }catch (Throwable t){
            log.error(t.getLocalizedMessage());
            throw new LocException(new LocMsg(Messages.MAP_RESOURCE_QUERY_FAILED,t.getLocalizedMessage()));
        }
    }

    /**
     * Property keys read by init, plus the name returned by getName.
     */
    public static final class EsriDataParserConstant {
        public static final String PARSER_NAME = "esridata_parser";
        public static final String SOURCE_LOC = "sourceOrigin";
        public static final String QUERY_LAYER = "layer";
        public static final String SOURCE_TYPE ="sourceType";
        public static final String HAS_HEADER = "hasMetaHeader";
        public static final String PARSE_RECORD = "parseRecord";
        public static final String MAX_RECORDS_COUNT = "maxRecordsCount";
    }

}
