/*
 * Holds a list of SubLayer entries read from a JSON array, and lets callers iterate over them.
 * fromJsonString fills the list on this same object and returns it, so the instance is the result
 * of parsing. equals, hashCode and toString all look only at the list, which stays null until a
 * non-empty array is parsed.
 */
package com.qualara.esri.esriFile.parser.data;

import com.qualara.json.JArray;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.strings.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 子图层列表数据结构
 *  
 *
 */
public class SubLayers implements JsonReader<SubLayers>, Iterable<SubLayer> {
	
	/**
	 * Records parse failures as warnings instead of passing them to the caller.
	 */
	private static final Logger log = Logger.getLogger(SubLayers.class);
	
	/**
	 * Null until fromJsonString reads an array with at least one element; each such parse replaces
	 * the list rather than adding to it.
	 */
	protected List<SubLayer> subLayers;

	@Override
	public Iterator<SubLayer> iterator() {
		// Returns an empty iterator until a non-empty array has been parsed.
		if(subLayers != null) {
			return subLayers.iterator();
		}
		
		return new ArrayList<SubLayer>().iterator();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null list hashes as 0, so two unparsed instances agree with equals.
		result = prime * result + ((subLayers == null) ? 0 : subLayers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SubLayers other = (SubLayers) obj;
		if (subLayers == null) {
			if (other.subLayers != null)
				return false;
		} else if (!subLayers.equals(other.subLayers))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SubLayers [subLayers=" + subLayers + "]";
	}

	@Override
	public SubLayers fromJsonString(String json) {
		// Empty or null input gives null, not an empty instance.
		if(StringUtils.isEmpty(json)) {
			return null;
		}
		JsonDeflater deflater = new JsonDeflater();
		JArray jArray = null;
		try {
			jArray = deflater.deflateArray(new StringReader(json));
		} catch (Exception e) {
			// Any parse error is swallowed here, and the caller only sees null.
			log.warn("Erron on Layers", e);
			return null;
		}
		
		// An empty array returns this with the list left as it was, null if nothing was parsed
		// before.
		if(jArray != null && jArray.getSize() > 0) {
			subLayers = new ArrayList<>();
			for(int i=0;i<jArray.getSize(); i++) {
				// Each array element is handed back as text and parsed on its own; elements whose
				// parse gives null are dropped, so three elements with one bad one leave two
				// entries.
				SubLayer subLayer = new SubLayer().fromJsonString(jArray.getString(i));
				if(subLayer != null) {
					subLayers.add(subLayer);
				}
				
			}
			
		}
		
		
		return this;
	}
	
	
	
	
	

}
