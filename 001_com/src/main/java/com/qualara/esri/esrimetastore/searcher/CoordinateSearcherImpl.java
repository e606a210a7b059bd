/*
 * Builds in-memory lookup tables of geographic and projected coordinate systems from the
 * projection engine's code lists, then answers lookups by numeric id, by well-known text or by
 * name. Each lookup first resolves an id from the tables. It then asks the engine again for that
 * system to compute an envelope and a JSON metadata object, and packs the result through
 * CoordinateSystemHelper.Builder. Geographic tables are checked before projected ones, so an id or
 * name held by both resolves as geographic. The four Properties tables are filled only in the
 * constructor, and the getters hand them out directly, so a caller's edits change later lookups.
 */
package com.qualara.esri.esrimetastore.searcher;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeDatum;
import com.esri.sde.sdk.pe.engine.PeGCSExtent;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeInteger;
import com.esri.sde.sdk.pe.engine.PeMetadata;
import com.esri.sde.sdk.pe.engine.PeParameter;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.engine.PeSpheroid;
import com.esri.sde.sdk.pe.factory.PeFactory;
import com.esri.sde.sdk.pe.factory.PeFactoryCodelist;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.qualara.esri.helpers.CoordinateSystemHelper.Builder;
import com.qualara.esri.services.CoordinateSystemSearchService;
import com.qualara.esri.services.CoordinateSystemSearchService.CoordinateSearcher;
import com.qualara.esri.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class CoordinateSearcherImpl implements CoordinateSearcher {
	
	private static final Logger logger = Logger.getLogger(CoordinateSearcherImpl.class);
	
	private Properties gcsWktById = new Properties(); // key : well known id and value : well knwon text 
	private Properties gcsIdByName = new Properties(); // key : coordinate system name and value : well known id
	
	/**
	 * Same shape as the geographic pair: id to WKT, and name to id, for projected systems.
	 */
	private Properties projcsWktById = new Properties();
	private Properties projcsIdByName = new Properties();
		
	public CoordinateSearcherImpl() {
		init();
	}
	
	/**
	 * Loads code list 1 into the geographic tables and code list 2 into the projected ones. If the
	 * engine returns null for a list, a warning is logged and that pair of tables stays empty, so
	 * every lookup of that kind misses. Keys come from getCode() on the built object rather than
	 * from the list entry itself.
	 */
	private void init() {
		// geographic coordinate system
		int[] codes = PeFactoryCodelist.getList(1, new PeInteger());
		if(codes != null) {
			for(int item : codes) {
				// query by well known id
				PeGeogcs gcs = PeFactory.geogcs(item);
				// for geographics
				gcsWktById.setProperty(String.valueOf(gcs.getCode()), gcs.toString());
				// setProperty overwrites, so when two codes share a name the name table keeps the
				// id loaded last.
				gcsIdByName.setProperty(gcs.getName(), String.valueOf(gcs.getCode()));
			}
		}else {
			logger.warn("Could not load the Geographic coordinate system elements.");
		}
		
		// projection coordinate system
		codes = PeFactoryCodelist.getList(2, new PeInteger());
		if(codes != null) {
			for(int item : codes) {
				// query by well known id
				PeProjcs pcs = PeFactory.projcs(item);
				// for projections
				projcsWktById.setProperty(String.valueOf(pcs.getCode()), pcs.toString());
				projcsIdByName.setProperty(pcs.getName(), String.valueOf(pcs.getCode()));
			}
		}else {
			logger.warn("Could not load the Projection coordinate system elements.");
		}
	}
	
	/**
	 * It would be generate the boundary box for the esri coordinate system.
	 */
	private Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> generateBoundingBox(boolean isProjected, String wkid) {
		// Builds the system again from its id, because only the id string is kept.
		// Integer.parseInt throws NumberFormatException on a non-numeric id. The callers pass
		// table values, which were written with String.valueOf of an int.
		PeCoordsys coordSys = null;
		if(isProjected) {
			coordSys = PeFactory.projcs(Integer.parseInt(wkid));
		}else {
			coordSys = PeFactory.geogcs(Integer.parseInt(wkid));
		}
		PeMetadata metadata = PeFactory.metadata(coordSys.getType(), coordSys.getCode());
		PeGCSExtent ext = metadata.getGCSExtent();
		
		// Corners are (x, y) pairs: upper-left is (left longitude, north latitude) and lower-right
		// is (right longitude, south latitude). This is the layout that
		// CoordinateSystemHelper.convertBoundingBoxToArray expects.
		Tuple2<Double, Double> leftUpPnt = new Tuple2<Double, Double>(ext.getLLon(), ext.getNLat());
		Tuple2<Double, Double> rightLowPnt = new Tuple2<Double, Double>(ext.getRLon(), ext.getSLat());
		return new Tuple2<Tuple2<Double,Double>, Tuple2<Double,Double>>(leftUpPnt, rightLowPnt);
	}
	
	/**
	 * Projected systems yield "projection", "parameters" and "unit". Geographic systems yield
	 * "datum" (with the spheroid nested under the key "spheriod"), "primem" and "unit". Each key
	 * is left out when the engine returns null for that part.
	 */
	private JSONObject generateMetaData(boolean isProjected, String wkid) {
		JSONObject obj = new JSONObject();
		
		if(isProjected) {
			PeProjcs coordSys = PeFactory.projcs(Integer.parseInt(wkid));
			
			if(coordSys.getProjection() != null) {
				obj.put("projection", coordSys.getProjection().getName());
			}	
			if(coordSys.getParameters() != null) {
				PeParameter[] params = coordSys.getParameters();
				JSONArray jArray = new JSONArray();
				for(PeParameter p : params) {
					// Null entries in the parameter array are skipped, so the JSON array can be
					// shorter than the engine's array.
					if(p != null) {
						JSONObject param = new JSONObject();
						param.put("name", p.getName()); 
						param.put("value", p.getValue());
						jArray.add(param);
					}
				}
				obj.put("parameters", jArray);
			}
			if(coordSys.getUnit() != null) {
				JSONObject unit = new JSONObject();
				unit.put("display", coordSys.getUnit().getName());
				unit.put("value", coordSys.getUnit().getUnitFactor());
				obj.put("unit", unit);
			}
						
		}else { 
			PeGeogcs coordSys = PeFactory.geogcs(Integer.parseInt(wkid));
			
			if(coordSys.getDatum() != null) {
				PeDatum datum = coordSys.getDatum();
				JSONObject jDatum = new JSONObject();
				jDatum.put("name", datum.getName());
				if(datum.getSpheroid() != null) {
					PeSpheroid spheroid = datum.getSpheroid();
					JSONObject jSpheroid = new JSONObject();
					jSpheroid.put("axis", spheroid.getAxis()); 
					jSpheroid.put("esquared", spheroid.getESquared());
					jSpheroid.put("flattening", spheroid.getFlattening());
					jSpheroid.put("semiminorAxis", spheroid.getSemiminorAxis());
					jDatum.put("spheriod", jSpheroid);
				}
				obj.put("datum", jDatum);
			}
			if(coordSys.getPrimem() != null) {
				JSONObject jPrimem = new JSONObject();
				jPrimem.put("name", coordSys.getPrimem().getName());
				jPrimem.put("value", coordSys.getPrimem().getLongitude());
				obj.put("primem", jPrimem);
			}
			if(coordSys.getUnit() != null) {
				JSONObject unit = new JSONObject();
				unit.put("display", coordSys.getUnit().getName());
				unit.put("value", coordSys.getUnit().getUnitFactor());
				obj.put("unit", unit);
			}
						
		}			
		
		return obj;
	}

	/**
	 * Takes the text between the first double quote and the first quote-comma pair. For example,
	 * with 'GEOGCS["Abc",DATUM...' staIdx is 7 and endIdx is 11, so substring(8, 11) gives "Abc".
	 * If either marker is missing, a warning is logged and an empty name is returned.
	 */
	private String parseCoordinateName(final String wkt) {
		int staIdx = wkt.indexOf("\"");
		int endIdx = wkt.indexOf("\",");
		if(staIdx >= 0 && endIdx>= 0) {
			return wkt.substring(staIdx + 1, endIdx);
		}else{
			logger.warn("Occur the IO Exception during parse the Coordinate Sytem name form Well-known Text.");
		}
		return "";
	}
	
	/**
	 * Returns null when the id is in neither table. The stored WKT is returned, and the name is
	 * parsed out of it rather than read from the name table.
	 */
	@Override
	public CoordinateSystem query(int wkid) {
		
		String condition = String.valueOf(wkid);
		
		if(gcsWktById.containsKey(condition)) {
			String wkt = gcsWktById.getProperty(condition);
			String	csName = parseCoordinateName(wkt);
			return new Builder().setWkid(wkid)
					.setIsProjectionSystem(false)
					.setCoordinateName(csName)
					.setWkt(wkt)
					.setEnvelope(generateBoundingBox(false, condition))
					.setMetaData(generateMetaData(false, condition)).build();
		}else if(projcsWktById.containsKey(condition)) {
			String wkt = projcsWktById.getProperty(condition);
			String	csName = parseCoordinateName(wkt);
			return new Builder().setWkid(wkid)
					.setIsProjectionSystem(true)
					.setCoordinateName(csName)
					.setWkt(wkt)
					.setEnvelope(generateBoundingBox(true, condition))
					.setMetaData(generateMetaData(true, condition)).build();
		}else {
			return null;
		}
			
	}

	/**
	 * Matches on the name parsed from the given text, not on the whole text, and returns the
	 * caller's text as the WKT.
	 */
	@Override
	public CoordinateSystem query(String wkt) {
		
		String csName = parseCoordinateName(wkt);
		
		if(gcsIdByName.containsKey(csName)) {
			String wkid = gcsIdByName.getProperty(csName);
			return new Builder().setWkid(Integer.parseInt(wkid))
					.setIsProjectionSystem(false)
					.setCoordinateName(csName)
					.setWkt(wkt)
					.setEnvelope(generateBoundingBox(false, wkid))
					.setMetaData(generateMetaData(false, wkid)).build();
		}else if(projcsIdByName.containsKey(csName)) {
			String wkid = projcsIdByName.getProperty(csName);
			return new Builder().setWkid(Integer.parseInt(wkid))
					.setIsProjectionSystem(true)
					.setCoordinateName(csName)
					.setWkt(wkt)
					.setEnvelope(generateBoundingBox(true, wkid))
					.setMetaData(generateMetaData(true, wkid)).build();
		}else { // unknown coordinate system.
			// A name with no match still gives a result: wkid is -1, envelope and metadata are
			// null, and the projection flag is true only if the text contains "PROJCS".
			return new Builder().setWkid(-1)
				.setIsProjectionSystem(wkt.indexOf("PROJCS") != -1)
				.setCoordinateName(csName)
				.setWkt(wkt)
				.setEnvelope(null)
				.setMetaData(null).build();
		}		
	}
	
	/**
	 * Needs an exact, case-sensitive name match; otherwise it returns null. Unlike query(String),
	 * this returns the stored WKT.
	 */
	@Override
	public CoordinateSystem queryByCsName(String csName) {
		
		if(gcsIdByName.containsKey(csName)) {
			String wkid = gcsIdByName.getProperty(csName);
			return new Builder().setWkid(Integer.parseInt(wkid))
					.setIsProjectionSystem(false)
					.setCoordinateName(csName)
					.setWkt(gcsWktById.getProperty(wkid))
					.setEnvelope(generateBoundingBox(false, wkid))
					.setMetaData(generateMetaData(false, wkid)).build();
		}else if(projcsIdByName.containsKey(csName)) {
			String wkid = projcsIdByName.getProperty(csName);
			return new Builder().setWkid(Integer.parseInt(wkid))
					.setIsProjectionSystem(true)
					.setCoordinateName(csName)
					.setWkt(projcsWktById.getProperty(wkid))
					.setEnvelope(generateBoundingBox(true, wkid))
					.setMetaData(generateMetaData(true, wkid)).build();
		}else {
			return null;
		}		
	}

	@Override
	public Properties getGeographics(boolean isWkidAsKey) {
		// true gives id to WKT, false gives name to id; either way the live table is returned.
		return isWkidAsKey ? gcsWktById : gcsIdByName;
	}

	@Override
	public Properties getProjections(boolean isWkidAsKey) {
		return isWkidAsKey ? projcsWktById : projcsIdByName;
	}

	@Override
	public Iterator<CoordinateSystem> projectionIterator() {

		final Set<Object> keySet = projcsWktById.keySet();
		final Iterator<Object> it = keySet.iterator();
		
		return new Iterator<CoordinateSystemSearchService.CoordinateSystem>() {
			
			@Override
			public void remove() {
				// The iterator is read-only; removing would have to go through the table itself.
				throw new UnsupportedOperationException();
			}
			
			@Override
			public CoordinateSystem next() {
				String wkid = (String)it.next();
				return query(Integer.valueOf(wkid));
			}
			
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}
		};
	}

	@Override
	public Iterator<CoordinateSystem> geographicIterator() {

		final Set<Object> keySet = gcsWktById.keySet();
		final Iterator<Object> it = keySet.iterator();
		
		return new Iterator<CoordinateSystemSearchService.CoordinateSystem>() {
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public CoordinateSystem next() {
				String wkid = (String)it.next();
				return query(Integer.valueOf(wkid));
			}
			
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}
		};
	}
}
