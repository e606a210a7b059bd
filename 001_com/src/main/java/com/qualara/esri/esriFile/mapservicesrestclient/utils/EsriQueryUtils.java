package com.qualara.esri.esriFile.mapservicesrestclient.utils;

import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.esri.esriFile.mapservicesrestclient.api.ApiContext;
import com.qualara.esri.esriFile.parser.data.ErrorMsg;
import com.qualara.esri.esriFile.parser.type.EsriFieldType;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.strings.StringUtils;

import java.util.Locale;

/**
 * Esri RestClient helper methods.
 */
public class EsriQueryUtils {

	/**
	 * Creates an {@link ApiContext} for the given query URL, pagination and locale.
	 */
    public static ApiContext createApiContext(final String url, final int pagination, final Locale loc) {
    	// An anonymous subclass whose instance initializer runs the setters, so the returned
    	// context is fully populated before anyone uses it.
    	return new ApiContext() {
    		{	setQuueryURL(url);
    			setPagination(pagination); 
    			locale = loc;
    		}
    	};	
    }
    
    /**
     * Checks to see if the response is actually a failed query.
     * An empty response, or one that parses as an {@link ErrorMsg}, counts as failed.
     * @param json
     * @return
     */
    public static boolean isFailedQuery(String json) {
    	// A null or empty reply counts as failed, because there is nothing to parse.
    	if(StringUtils.isEmpty(json)){
    		return true;
    	}
    	// Any reply that parses as an error object is treated as failed, even if it carries other
    	// data.
    	ErrorMsg errorMsg = (new ErrorMsg()).fromJsonString(json);
    	return errorMsg != null;
    }    
    
	/**
	 * Converts an Esri field type to a storage type and measure.
	 * 
	 * @param esriType
	 * @return
	 */
	public static Tuple2<Storage, Measure> convertASType(EsriFieldType esriType) {

		 Storage type = null;
		 Measure measure = null;
		 // esriType must not be null, since a switch on a null enum throws NullPointerException.
		 switch(esriType) {
		 case esriFieldTypeDate:
			 type = Storage.DATE;
			 measure = Measure.CONTINUOUS;
			 break;
		 case esriFieldTypeDouble:
		 case esriFieldTypeSingle:
			 type = Storage.REAL;
			 measure = Measure.CONTINUOUS;
			 break;
		 case esriFieldTypeInteger:
		 case esriFieldTypeOID:
		 case esriFieldTypeSmallInteger:
			 type = Storage.INT;
			 measure = Measure.CONTINUOUS;
			 break;
		 case esriFieldTypeGlobalID:
		 case esriFieldTypeGUID:
		 case esriFieldTypeString:
			 type = Storage.STRING;
			 measure = Measure.DISCRETE;
			 break;
		 // Every type not listed, including ones added later, falls back to UNKNOWN storage and
		 // the UNKNONWN measure instead of failing.
		 default:
			 type = Storage.UNKNOWN;
			 measure = Measure.UNKNONWN;
		 }
		 return new Tuple2<Storage, Measure>(type,measure);
	 }    
}
