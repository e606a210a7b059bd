/*
 * Converts bounding boxes between three forms: Properties with four named corner keys, a 2x2
 * Double array, and nested Tuple2 pairs. It also defines the CoordinateMetadata value class and
 * its Builder. In the array form, row 0 is the upper-left point and row 1 the lower-right, with
 * column 0 as x and column 1 as y. Builder changes one private instance, and build() returns a
 * copy. Instances already built therefore keep their own dependency list when the builder changes
 * later, though they share metaData and envelope references with it.
 */
package com.qualara.esri.helpers;

import com.ibm.json.java.JSONObject;
import com.qualara.esri.services.CoordinateSystemSearchService;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CoordinateSystemHelper {
	
	/**
	 * Created eagerly; the constructor is private, so get() always returns this one instance.
	 */
	private static CoordinateSystemHelper THIS = new CoordinateSystemHelper();
	
	private CoordinateSystemHelper(){}
	
	public static CoordinateSystemHelper get() {
		return THIS;
	}
	
	private final String GEO_ENVELOPE_LEFTUPPERX = "leftUpperX";
	private final String GEO_ENVELOPE_LEFTUPPERY = "leftUpperY";
	private final String GEO_ENVELOPE_RIGHTLOWERX = "rightLowerX";
	private final String GEO_ENVELOPE_RIGHTLOWERY = "rightLowerY";
	
	/**
	 * Values must be stored as Number objects and read with get, not as strings. A missing key
	 * gives a NullPointerException on unboxing, and a String value gives a ClassCastException.
	 */
	public Double[][] convertBoundingBoxToArray(final Properties properties){
		
		final Double[][] doubleArray = new Double[2][2];
		doubleArray[0][0] = ((Number)properties.get(GEO_ENVELOPE_LEFTUPPERX)).doubleValue();
		doubleArray[0][1] = ((Number)properties.get(GEO_ENVELOPE_LEFTUPPERY)).doubleValue();
		doubleArray[1][0] = ((Number)properties.get(GEO_ENVELOPE_RIGHTLOWERX)).doubleValue();
		doubleArray[1][1] = ((Number)properties.get(GEO_ENVELOPE_RIGHTLOWERY)).doubleValue();
		return doubleArray;
	}
	
	/**
	 * Produces the same layout as the Properties overload, read from the tuple's upper-left and
	 * lower-right points.
	 */
	public Double[][] convertBoundingBoxToArray(final Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> boundingBox){
		
		final Double[][] doubleArray = new Double[2][2];
		doubleArray[0][0] = boundingBox._1()._1(); // leftUpperX
		doubleArray[0][1] = boundingBox._1()._2(); // leftUpperY
		doubleArray[1][0] = boundingBox._2()._1(); // rightLowerX
		doubleArray[1][1] = boundingBox._2()._2(); // rightLowerY
		return doubleArray;
	}
	
	/**
	 * Only the outer length is checked: an empty array returns null. Otherwise it needs at least
	 * two rows of two entries each, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public Tuple2<Tuple2<Double, Double>,Tuple2<Double, Double>> convertArrayToTuple(final Double[][] boundingBox){
		
		if(boundingBox.length > 0) {
			Tuple2<Double, Double> leftUpPnt = new Tuple2<Double, Double>(boundingBox[0][0], boundingBox[0][1]);
			Tuple2<Double, Double> rightLowPnt = new Tuple2<Double, Double>(boundingBox[1][0], boundingBox[1][1]);
			return new Tuple2<Tuple2<Double,Double>, Tuple2<Double,Double>>(leftUpPnt, rightLowPnt);
		}
		
		return null;
	}
	
	static class CoordinateMetadata implements CoordinateSystemSearchService.CoordinateSystem {
		
		private Integer wkid;
		private Integer relationWkid;
		private Boolean isProjectionSystem;
		private String csName;
		private String wkt;
		private JSONObject metaData;
		private Tuple2<Tuple2<Double,Double>,Tuple2<Double,Double>> envelope;
		/**
		 * Starts as an empty list, so the copy constructor and the Builder can append to it
		 * without a null check.
		 */
		private List<Tuple2<String, String>> dependingTransMethods = new ArrayList<>();
		
		public CoordinateMetadata() {}
		
		/**
		 * Shallow copy: the list is copied into this instance's own list, while metaData and
		 * envelope are shared with the source.
		 */
		public CoordinateMetadata(final CoordinateMetadata c) {
			this.wkid = c.wkid;
			this.relationWkid = c.relationWkid;
			this.isProjectionSystem = c.isProjectionSystem;
			this.csName = c.csName;
			this.wkt = c.wkt;
			this.metaData = c.metaData;
			this.envelope = c.envelope;
			this.dependingTransMethods.addAll(c.dependingTransMethods);
		}
		
		@Override
		public int getWellKnowId() {
			// An unset id reads as 0, so 0 and "never set" cannot be told apart.
			return this.wkid == null ? 0 : this.wkid;
		}
		
		@Override
		public boolean isProjectionSystem() {
			// An unset flag reads as false.
			return this.isProjectionSystem != null && this.isProjectionSystem;
		}
		
		@Override
		public String getCoordinateName() {
			return this.csName;
		}
		
		@Override
		public String getWellKnowText() {
			return this.wkt;
		}
		
		@Override
		public JSONObject getMetaData() {
			return this.metaData;
		}
		
		@Override
		public Tuple2<Tuple2<Double,Double>,Tuple2<Double,Double>> getEnvelope() {
			return this.envelope;
		}
		
		/**
		 * Returns the internal list itself, so a caller's changes alter this instance and its
		 * hashCode.
		 */
		@Override
		public List<Tuple2<String, String>> dependingTransMethods(){
			return this.dependingTransMethods;
		}
		
		@Override
		public int getRelationShip() {
			return this.relationWkid == null ? 0 : this.relationWkid;
		}

		/**
		 * Compares all eight fields with null-safe equality. hashCode combines the same fields, so
		 * equal objects hash alike.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof CoordinateMetadata))
				return false;
			CoordinateMetadata other = (CoordinateMetadata) obj;
			if (wkid == null) {
				if (other.wkid != null)
					return false;
			} else if (!wkid.equals(other.wkid))
				return false;
			if (relationWkid == null) {
				if (other.relationWkid != null)
					return false;
			} else if (!relationWkid.equals(other.relationWkid))
				return false;
			if (isProjectionSystem == null) {
				if (other.isProjectionSystem != null)
					return false;
			} else if (!isProjectionSystem.equals(other.isProjectionSystem))
				return false;
			if (csName == null) {
				if (other.csName != null)
					return false;
			} else if (!csName.equals(other.csName))
				return false;
			if (wkt == null) {
				if (other.wkt != null)
					return false;
			} else if (!wkt.equals(other.wkt))
				return false;
			if (metaData == null) {
				if (other.metaData != null)
					return false;
			} else if (!metaData.equals(other.metaData))
				return false;
			if (envelope == null) {
				if (other.envelope != null)
					return false;
			} else if (!envelope.equals(other.envelope))
				return false;
			if (dependingTransMethods == null) {
				if (other.dependingTransMethods != null)
					return false;
			} else if (!dependingTransMethods.equals(other.dependingTransMethods))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((wkid == null) ? 0 : wkid.hashCode());
			result = prime * result + ((relationWkid == null) ? 0 : relationWkid.hashCode());
			result = prime * result + ((isProjectionSystem == null) ? 0 : isProjectionSystem.hashCode());
			result = prime * result + ((csName == null) ? 0 : csName.hashCode());
			result = prime * result + ((wkt == null) ? 0 : wkt.hashCode());
			result = prime * result + ((metaData == null) ? 0 : metaData.hashCode());
			result = prime * result + ((envelope == null) ? 0 : envelope.hashCode());
			result = prime * result + ((dependingTransMethods == null) ? 0 : dependingTransMethods.hashCode());
			return result;
		}


		@Override
		public String toString() {
			// relationWkid and metaData are left out of the text.
			return "CoordinateMetadata [wkid=" + wkid + ", isProjectionSystem=" + isProjectionSystem + ", csName="
					+ csName + ", wkt=" + wkt + ", envelope=" + envelope + ", dependTransMethods=" + dependingTransMethods + "]";
		}
	}

	public static class Builder {
		
		private CoordinateMetadata c = new CoordinateMetadata();
		
		public Builder setWkid(int wkid) {
			this.c.wkid = wkid;
			return this;
		}
		
		public Builder setIsProjectionSystem(boolean isProjectionSystem) {
			this.c.isProjectionSystem = isProjectionSystem;
			return this;
		}
		
		public Builder setCoordinateName(String csName) {
			this.c.csName = csName;
			return this;
		}
		
		public Builder setWkt(String wkt) {
			this.c.wkt = wkt;
			return this;
		}

		public Builder setMetaData(JSONObject metaData) {
			this.c.metaData = metaData;
			return this;
		}
		
		public Builder setEnvelope(Tuple2<Tuple2<Double,Double>,Tuple2<Double,Double>> envelope) {
			this.c.envelope = envelope;
			return this;
		}
		
		/**
		 * Appends rather than replaces, so repeated calls add up. A null argument makes addAll
		 * throw NullPointerException.
		 */
		public Builder setDependingTransMehtods(List<Tuple2<String, String>> dependingTransMethods) {
			this.c.dependingTransMethods.addAll(dependingTransMethods);
			return this;
		}
		
		public Builder setRelationShip(int relationShip) {
			this.c.relationWkid = relationShip;
			return this;
		}
		
		/**
		 * Returns a copy, so further setter calls on this builder do not reach objects already
		 * built, apart from the shared metaData and envelope references.
		 */
		public CoordinateMetadata build() {
			return new CoordinateMetadata(this.c);
		}
	}
}
