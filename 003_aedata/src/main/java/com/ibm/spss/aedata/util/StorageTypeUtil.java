/*
 * Converts between StorageType enum values and lowercase type names in both directions, and
 * decides whether one storage type may transfer to another purely by identity.
 */
package com.ibm.spss.aedata.util;

import com.pasw.framework.common.data.StorageType;

/**
 * utility for storage type
 *
 */
@Copyright()
public class StorageTypeUtil {

	private static final String STRING_TYPE_STRING = "string";
	private static final String INTEGER_TYPE_STRING = "integer";
	private static final String REAL_TYPE_STRING = "real";
	private static final String TIME_TYPE_STRING = "time";
	private static final String DATE_TYPE_STRING = "date";
	private static final String TIME_STAMP_TYPE_STRING = "timestamp";
	/**
	 * Spelled as it stands; getStorageTypeString returns it for unknown, and getStorageType maps
	 * it back to unknown only through its final else branch.
	 */
	private static final String UNKOWN_TYPE_STRING = "unkown";
	
	
	/**
	 * If two storage type can transfer 
	 * @param storageTypeFrom
	 * @param storageTypeTo
	 * @return
	 */
	public static boolean canTranster(StorageType storageTypeFrom, StorageType storageTypeTo){
		// Only identical types count as transferable, so integer to real returns false.
		return storageTypeFrom == storageTypeTo;
	}
	
	
	/**
	 * transfer storageTypeString to StorageType enum object
	 * @param storageTypeName
	 * @return
	 */
	public static StorageType getStorageType(String storageTypeName){
		
		// Matching is exact and case-sensitive, so "Integer" or " integer" map to unknown, and a
		// null name throws NullPointerException from equals.
		if(storageTypeName.equals(STRING_TYPE_STRING)){
			return StorageType.string;
		}else if(storageTypeName.equals(INTEGER_TYPE_STRING)){
			return StorageType.integer;
		}else if(storageTypeName.equals(REAL_TYPE_STRING)){
			return StorageType.real;
		}else if(storageTypeName.equals(TIME_TYPE_STRING)){
			return StorageType.time;
		} else if(storageTypeName.equals(DATE_TYPE_STRING)){
			return StorageType.date;
		}else if(storageTypeName.equals(TIME_STAMP_TYPE_STRING)){
			return StorageType.timestamp;
		}else{
			return StorageType.unknown;
		}
		
	}
	
	/**
	 * transfer StorageType enum to StorageTypeString
	 * @param storageType
	 * @return
	 */
	public static String getStorageTypeString(StorageType storageType){
		String storageTypeString = null;
		
		// A null storageType throws NullPointerException at the switch, and any constant without a
		// case here leaves the result null.
		switch(storageType){
		case string:{
			storageTypeString = STRING_TYPE_STRING;
			break;
		}
		case integer:{
			storageTypeString = INTEGER_TYPE_STRING;
			break;
		}
		case real:{
			storageTypeString = REAL_TYPE_STRING;
			break;
		}
		case time:{
			storageTypeString = TIME_TYPE_STRING;
			break;
		}
		case date:{
			storageTypeString = DATE_TYPE_STRING;
			break;
		}
		case timestamp:{
			storageTypeString = TIME_STAMP_TYPE_STRING;
			break;
		}
		case unknown:{
			storageTypeString = UNKOWN_TYPE_STRING;
			break;			
		}
		}
		
		return storageTypeString;
	}
	
}
