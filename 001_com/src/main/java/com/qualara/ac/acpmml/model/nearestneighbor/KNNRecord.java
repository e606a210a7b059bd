package com.qualara.ac.acpmml.model.nearestneighbor;

import com.qualara.ac.acmetadata.Variable;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Class describing a record projected on KNN specific metadata.
 *
 */
public class KNNRecord implements Record {

	private static final long serialVersionUID = 6917457169790798240L;
	
	/**
	 * Holds one value per input variable, in the order the variables were given to parseKNNRecord.
	 * It is null until parseKNNRecord runs, so call that before getField or getNumFields.
	 */
	private List<DataVal> fields;

	/**
	 * Construct KNNINput record based on input var 
	 * @param inputVars
	 * @param inputRecord
	 */
	public void parseKNNRecord(List<Variable> inputVars, Record inputRecord) {
		// Each call replaces the previous projection instead of appending to it.
		fields = new ArrayList<DataVal>();
		for(Variable v : inputVars){
			fields.add(inputRecord.getField(v.getValueIndex())); 
		}
	}
	
	@Override
	public DataVal getField(int pos) {
		// Returns null for a position outside the projected fields instead of throwing.
		if(pos >= 0 && pos < fields.size()){
			return fields.get(pos);
		}
		return null;
	}

	@Override
	public int getNumFields() {
		return fields.size();
	}

}
