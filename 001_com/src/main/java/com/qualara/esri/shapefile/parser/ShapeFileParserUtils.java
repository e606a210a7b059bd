package com.qualara.esri.shapefile.parser;

import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.esri.esriFile.parser.type.EsriFieldType;
import com.qualara.esri.i18n.Messages;
import com.qualara.esri.shapefile.exceptions.ShapeFileParserException;
import com.qualara.geometry.MultiPoint;
import com.qualara.geometry.Point;
import com.qualara.geometry.PolyShape;
import com.qualara.geometry.Polygon;
import com.qualara.geometry.Polyline;
import com.qualara.geometry.Shape;
import com.qualara.geometry.ShapeType;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShapeFileParserUtils {
	/**
	 * Unrecognised field types map to UNKNOWN storage and measure instead of failing; only strings
	 * are treated as discrete.
	 */
	static Tuple2<Storage,Measure> convertStorage(String fieldType) {
		Storage type=null;
		Measure measure =null;
		switch (EsriFieldType.fromString(fieldType)) {
		case esriFieldTypeDate:
			type=Storage.DATE; 
			measure = Measure.CONTINUOUS;
			break;
		case esriFieldTypeDouble: 
			type=Storage.REAL; 
			measure = Measure.CONTINUOUS;
			break;
		case esriFieldTypeInteger:
			type = Storage.INT;
			measure = Measure.CONTINUOUS;
			break;
		case esriFieldTypeString: 
			type=Storage.STRING;
			measure = Measure.DISCRETE;
			break;
		default:
			type=Storage.UNKNOWN;
			measure = Measure.UNKNONWN;
			break;
		}
		return new Tuple2<Storage,Measure>(type,measure);
	}
	
	/**
	 * Points of all paths go into one flat list of [x, y] pairs, so path boundaries are not kept.
	 * getPathEnd is the inclusive last index, as in parsePolyShape. No paths gives a null list.
	 */
	static ListVal parseLine(Polyline line) {
		int pathCount = line.getPathCount();
		List<DataVal> lineList = new ArrayList<DataVal>();
		if(pathCount == 0)
			return ListVal.makeNull();
		for(int i = 0; i < pathCount; i++){			
			int startIdx = line.getPathStart(i);
			int endIdx = line.getPathEnd(i);		
			for(int idx = startIdx; idx <= endIdx; idx++){
				List<DataVal> pList = new ArrayList<DataVal>();
				Point p = line.getPoint(idx);
				pList.add(new RealVal(p.getX()));
				pList.add(new RealVal(p.getY()));
				lineList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));					
			}
		}		
		return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, lineList);
	}
	
	static ListVal parsePoint(Point p) {
		List<DataVal> point = new ArrayList<DataVal>();
		point.add(new RealVal(p.getX()));
		point.add(new RealVal(p.getY()));
		return new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, point);
	}
	
	static ListVal parseMultiPoint(MultiPoint multiPoint) {
		int pointCount = multiPoint.getPointCount();
		if(pointCount == 0)
			return ListVal.makeNull();
		List<DataVal> pointsList = new ArrayList<DataVal>();
		for(int idx = 0; idx < pointCount; idx++){
			List<DataVal> pList = new ArrayList<DataVal>();
			Point p = multiPoint.getPoint(idx);
			pList.add(new RealVal(p.getX()));
			pList.add(new RealVal(p.getY()));
			pointsList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));		
		}
		return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, pointsList);
	}
	
	static ListVal parsePolyShape(PolyShape polyShape) {		
		int pathCount = polyShape.getPathCount();
		List<DataVal> polyList = new ArrayList<DataVal>();
		if(pathCount == 0)
			return ListVal.makeNull();	
		for(int i = 0; i < pathCount; i++){			
			int startIdx = polyShape.getPathStart(i);
			int endIdx = polyShape.getPathEnd(i);
			List<DataVal> pathList = new ArrayList<DataVal>();
			// Each path becomes its own nested list of [x, y] pairs.
			for(int idx = startIdx; idx <= endIdx; idx++){
				List<DataVal> pList = new ArrayList<DataVal>();
				Point p = polyShape.getPoint(idx);
				pList.add(new RealVal(p.getX()));
				pList.add(new RealVal(p.getY()));
				pathList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));					
			}
			polyList.add(new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, pathList));			
		}
		return new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, polyList);
	}
	
	/**
	 * Nesting depth of the list each parse method builds: a point is a flat [x, y], multipoints
	 * and lines are lists of pairs, and polygons and polylines are lists of paths of pairs.
	 * Unlisted types give 0.
	 */
	static int identifyFieldDepth(ShapeType type) {
		int depth = 0;
		switch (type) {
		case POINT:
			depth = 0;
			break;
		case LINE: /* no break */
		case MULTIPOINT:
			depth = 1;
			break;
		case POLYLINE: /* no break */
		case POLYGON:
			depth = 2;
			break;
		default:
			break;
		}
		return depth;
	}
	
	/**
	 * Z (1x) and M (2x) variants map to the same 2D type, and each reader's final skip drops their
	 * extra values. Type 0 (null shape) gives null; any other code throws.
	 */
	static ShapeType getShapeType(int esriShapeType) throws ShapeFileParserException {
		switch (esriShapeType) {
		case 0:
			return null;
		case 1:
		case 11:
		case 21:
			return ShapeType.POINT;
		case 3:
		case 13:
		case 23:
			return ShapeType.POLYLINE;
		case 5:
		case 15:
		case 25:
			return ShapeType.POLYGON;
		case 8:
		case 18:
		case 28:
			return ShapeType.MULTIPOINT;
		case 31:
			// Multipatch shapefile is treated as polygon
			return ShapeType.POLYGON;
		default:
			throw new ShapeFileParserException(new LocMsg(Messages.SHAPE_FILE_PARSE_ERROR));
		}
	}
	
	/**
	 * Rejects negative counts, and counts whose part entries (bytesPerPart each) plus 16-byte
	 * points cannot fit in what is left of the record. This runs before any array is sized from
	 * those counts.
	 */
	private static void checkRecordSize(int numParts, int numPoints, int bytesPerPart,
			int recordLengthWords, int bytesRead) throws IOException {
		// Record length is in 16-bit words, so doubling it gives bytes, and long math keeps huge
		// counts from overflowing. Example: 100 words = 200 bytes; with 44 read, 156 remain, so
		// two 4-byte parts allow at most 9 points (8 + 144 = 152).
		long available = (long) recordLengthWords * 2 - bytesRead;
		if (numParts < 0 || numPoints < 0
				|| (long) numParts * bytesPerPart + (long) numPoints * 16 > available)
			throw new IOException("Invalid part or point count in shape record");
	}
	
	/**
	 * Starts must be non-decreasing and within 0..numPoints. previous begins at 0, so a negative
	 * first start is rejected. Equal starts yield an empty part.
	 */
	private static void checkPartStartIndices(int[] partStartIndices, int numPoints) throws IOException {
		int previous = 0;
		for (int start : partStartIndices) {
			if (start < previous || start > numPoints)
				throw new IOException("Invalid part index in shape record");
			previous = start;
		}
	}
	
	/**
	 * Close failures are swallowed so one failing stream does not stop the others from closing. A
	 * null array and null entries are skipped.
	 */
	static void closeInputStreams(Closeable... closeables) {
		if( null != closeables ) {
		for (Closeable c : closeables) {
			try {
				if(c!=null)
					c.close();
			} catch (IOException ignored) {
			}
		}
		}
	}
	
	/**
	 * Read MultiPatch shape as Polyline.
	 * Multipatch data structure is different and complicated and is not supported fully;
	 * part types are read but not used.
	 */
	static Shape readMultipatch(PortableDataInputStream pis, int recordLength, int recordNumber) throws IOException {
		/*
		MultiPatch Extent (X 4 doubles) NumParts (Int 32) NumPoints
		(Int32) Parts (Array of NumParts Int32) PartTypes (Array of NumParts
		Int32) Points (Array of NumPoints Points)
		*/		
		int bytesRead = 4;
		// Skips the 32-byte extent (4 doubles). The 4 bytes already counted in bytesRead belong to
		// the record content before the extent.
		pis.skipBytes(32);
		bytesRead+=32;
		
		int numParts = pis.readSwappedInt();
		bytesRead+=4;		
		// A record with no parts yields null after skipping its remaining bytes, which keeps the
		// stream aligned on the next record.
		if( numParts==0) {
			pis.skipBytes(recordLength * 2 - bytesRead);
			return null;
		}
		int numPoints = pis.readSwappedInt();
		bytesRead+=4;
		// Each multipatch part costs 8 bytes: one start index and one part type.
		checkRecordSize(numParts, numPoints, 8, recordLength, bytesRead);
		
		int [] partStartIndices = new int[numParts];
		for(int i=0;i<numParts;i++)
			partStartIndices[i]=pis.readSwappedInt();	
		checkPartStartIndices(partStartIndices, numPoints);

		bytesRead+=numParts*4; //numParts Integers of 4 bytes
		
		// Part types are read only to move the stream past them.
		int [] partTypes = new int[numParts];
		for(int i=0;i<numParts;i++)
			partTypes[i]=pis.readSwappedInt();
		
		bytesRead+=numParts*4; //numParts Integers of 4 bytes
		
		Polyline polygon = new Polyline();
		for(int i=0;i<numParts;i++) {
			// Each part ends just before the next part's start, and the last part ends at
			// numPoints - 1. Example: starts {0, 3} with 5 points give points 0-2 and 3-4.
			int partEndIndex=0;
			if(i == numParts - 1)
				partEndIndex=numPoints-1;
			else
				partEndIndex=partStartIndices[i+1]-1;
			PolyShape.Path path = new PolyShape.Path();
			for(int k=partStartIndices[i];k<partEndIndex+1;k++){
				double x=pis.readSwappedDouble();
				double y=pis.readSwappedDouble();
				Point p = new Point(x,y);	
				path.addPoint(p);
			}		
			polygon.addPath(path);
		}
		bytesRead+=numPoints*2*8; //Points is Array of NumPoints (x,y) pairs of doubles 8 bytes each
		
		// The final skip consumes any bytes the record declares beyond the points, so the next
		// read starts at the next record.
		pis.skipBytes(recordLength * 2 - bytesRead);
		
		return polygon;
	}
	
	static Shape readPolygonShape(PortableDataInputStream pis, int recordLength, int recordNumber) throws IOException {
		/* Shape Polygon Extent (X 4 doubles) NumParts (Int 32) NumPoints
		(Int32) Parts (Array of NumParts Int32) Points (Array of NumPoints
		Points */
		
		int bytesRead=4;
		pis.skipBytes(32); //Skipping extent, 4 doubles of 8 bytes each
		
		bytesRead+=32;
		
		int numParts = pis.readSwappedInt();
		bytesRead+=4;
				
		if( numParts == 0) {
			pis.skipBytes(recordLength * 2 - bytesRead); //4 bytes header read 
			return null;
		}		
		int numPoints = pis.readSwappedInt();		
		bytesRead+=4;
		checkRecordSize(numParts, numPoints, 4, recordLength, bytesRead);
		
		int [] partStartIndices = new int[numParts];
		for(int i=0;i<numParts;i++)
			partStartIndices[i]=pis.readSwappedInt();	
		checkPartStartIndices(partStartIndices, numPoints);
		bytesRead+=numParts*4; //numParts Integers of 4 bytes
		
		Polygon polygon = new Polygon();
		for(int i=0;i<numParts;i++) {
			int partEndIndex=0;
			// If this is last part, end=num of points -1
			if(i == numParts - 1)
				partEndIndex=numPoints-1;
			else
				partEndIndex=partStartIndices[i+1]-1;
			PolyShape.Path path = new PolyShape.Path();
			for(int k=partStartIndices[i];k<partEndIndex+1;k++){
				double x=pis.readSwappedDouble();
				double y=pis.readSwappedDouble();
				Point p = new Point(x,y);	
				path.addPoint(p);
			}		
			polygon.addPath(path);
		}
		bytesRead+=numPoints*2*8; //Points is Array of NumPoints (x,y) pairs of doubles 8 bytes each
	
		pis.skipBytes(recordLength * 2 - bytesRead); //4 bytes header read, skip remaining bytes
		return polygon;
	}
	
	static Shape readPolyLineShape(PortableDataInputStream pis, int recordLength, int recordNumber) throws IOException {
		/* Shape Polyline Extent (X 4 doubles) NumParts (Int 32) NumPoints
		(Int32) Parts (Array of NumParts Int32) Points (Array of NumPoints
		Points */
		
		int bytesRead=4;
		pis.skipBytes(32);
		bytesRead+=32;
		
		int numParts = pis.readSwappedInt();
		bytesRead+=4;
				
		if(numParts==0){
			pis.skipBytes(recordLength * 2 - bytesRead);		
			return null;
		}		
		int numPoints = pis.readSwappedInt();		
		bytesRead+=4;
		checkRecordSize(numParts, numPoints, 4, recordLength, bytesRead);
		
		int [] partStartIndices = new int[numParts];
		for(int i=0;i<numParts;i++)
			partStartIndices[i]=pis.readSwappedInt();	
		checkPartStartIndices(partStartIndices, numPoints);
		bytesRead+=numParts*4; //4 byte integers
		
		Polyline polyline = new Polyline();
		for(int i=0;i<numParts;i++) {
			int partEndIndex=0;
			if(i == numParts - 1)
				partEndIndex=numPoints-1;
			else
				partEndIndex=partStartIndices[i+1]-1;
			PolyShape.Path path = new PolyShape.Path();
			for(int k=partStartIndices[i];k<partEndIndex+1;k++){
				double x=pis.readSwappedDouble();
				double y=pis.readSwappedDouble();
				Point p = new Point(x,y);	
				path.addPoint(p);
			}		
			polyline.addPath(path);
		}
		bytesRead+=numPoints*2*8;
		
		pis.skipBytes(recordLength * 2 - bytesRead);
		
		return polyline;
	}

	/**
	 * A point record has no extent or count, just two doubles; any remaining declared bytes are
	 * skipped.
	 */
	static Shape readPointShape(PortableDataInputStream pis, int recordLength, 
			int recordNumber) throws IOException {
		/*Shape Point X (Double) Y (Double)*/
		
		int bytesRead = 4;
		double x=pis.readSwappedDouble();
		double y=pis.readSwappedDouble();
		
		Point pointShape = new Point(x,y);
		
		bytesRead+=16;
		pis.skipBytes(recordLength * 2 - bytesRead);
	
		return pointShape;
	}
	
	static  Shape readMultipointShape(PortableDataInputStream pis, int recordLengthWords,
			int recordNumber) throws IOException {
		/*MultiPoint   Extent  (X 4 doubles)  NumPoints  (Int32)  Points  (Array  of
	     NumPoints Pair)*/
		
		int bytesRead = 4;
		
		// Extent - skipped
		pis.skipBytes(32);
		
		bytesRead+=32;		
		int numPoints = pis.readSwappedInt();	
		bytesRead+=4;
		
		// Multipoint records have no parts table, so only the 16-byte points are checked against
		// the record length.
		checkRecordSize(0, numPoints, 0, recordLengthWords, bytesRead);
		
		// Zero points produce an empty MultiPoint, not null.
		MultiPoint mpoint = new MultiPoint();
		for (int i=0; i<numPoints; i++){
			double x=pis.readSwappedDouble();
			double y=pis.readSwappedDouble();		
			mpoint.addPoint(new Point(x,y));		
		}
		bytesRead += numPoints*2*8;
				
		pis.skipBytes(recordLengthWords * 2 - bytesRead);
							
		return mpoint;
	}	
}
