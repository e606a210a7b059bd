package com.ibm.spss.instrumentation;

import com.ibm.spss.instrumentation.util.CredentialsInfo;
import com.ibm.spss.instrumentation.util.OSInfo;

import java.util.List;
import java.util.prefs.Preferences;

public class InstrumentManager {
	
	private SegmentCfgParser segmentCfgParser;
	private SegmentSender segmentSender;
	private SegmentFileHandler segmentFileHandler;

	private String mInstrumentInfoPath;
	private CredentialsInfo mCredentialsInfo;
	private int mApplicationTypeId = 1;

	private static final String USERID_PREFIX = "IBMid-";
	private static final String MACINEID_PREFIX = "MACHINEid-";
	private static final String CONSENT_KEY = "isconsent";
	private static final String TEMP_FOLDER_NAME = "SPSSONPREM";


	

	/**
	 *
	 * This class should be called after the config path and client ID are set.
	 */
	private static class SegmentInstrumentManagerHolder {
		private static InstrumentManager instance = new InstrumentManager();
	}

	public static InstrumentManager getInstance() {
           return SegmentInstrumentManagerHolder.instance;
	}
	
	
    /**
     * This api should be called every time to add an event.
	 * Parameters are not fixed. Only the first parameter is the event's name.
     * 
     * RETURN: false if something went wrong when adding the segment data
     */
	public boolean addSegmentData(String event, String[] propertyValues) {

		// Without stored consent nothing is recorded and true is returned, so an opted-out user
		// looks like a success to callers.
		if (!isConsent()) {
			return true;
		}
		handleIfNull(false);

		// The record is laid out as the event name followed by the property values, in the given
		// order.
		String[] recordArr = new String[propertyValues.length+1];
		recordArr[0] = event;
		System.arraycopy(propertyValues, 0, recordArr, 1, propertyValues.length);

		SegmentData segmentData = SegmentUtils.readSegmentDataFromString(recordArr,segmentCfgParser);
		return segmentFileHandler.addSegmentData(segmentData);
	}

	
	/**
	 * This api saves data if user doesn't want to send data to Segment now
	 * 
     * RETURN: false if something went wrong when saving the segment data
	 */
	public boolean saveSegmentData() {

		if (!isConsent()) {
			return true;
		}
		handleIfNull(false);
		// Each saved file is named by the current time in milliseconds.
		return segmentFileHandler.createSegmentFile(String.valueOf(System.currentTimeMillis()));
	}

	
	
	/**
	 * This api should be called every time to send events.
     * Even no events, if this is called and a user id has already been 
     * generated, this will be send to Segment server.
     * 
     * RETURN: false if something went wrong when sending segment data to Segment
	 */
	public boolean sendSegmentData() {

		if (!isConsent()) {
			return true;
		}
		handleIfNull(true);

		String uniqueId;
		// Type 0 is identified by the machine id with the MACINEID_PREFIX prefix, and every other
		// type by the credentials id with the USERID_PREFIX prefix.
		if(mApplicationTypeId==0){
			uniqueId = OSInfo.getMachineId();
		}else {
			uniqueId = mCredentialsInfo.getUniqueId();
		}
		// With no id, nothing is flushed or sent and the stored files are kept.
		if (uniqueId == null || uniqueId.isEmpty()) {
			return false;
		}
		
		if(mApplicationTypeId==0){
			uniqueId = MACINEID_PREFIX+uniqueId;
		}else {
			uniqueId = USERID_PREFIX+uniqueId;
		}
		
		boolean sendResultSuccess = false;
		// Pending events are written to a file first, so this call sends them too.
		saveSegmentData();
		List<String> fileNames = segmentFileHandler.getFileList();
		for(String filename: fileNames){
			try{
			List<SegmentData> segmentDatas = segmentFileHandler.readSegmentDataFromFile(filename);
			if (segmentSender.sendRecordList(segmentDatas,uniqueId)) {
				sendResultSuccess = true;
				segmentFileHandler.deleteSegmentFile(filename);
			} else {
				// A file is deleted only after its send succeeds. The first failed send stops the
				// loop and leaves the remaining files for a later call.
				break;
			}
			}catch(Exception ex){
				// A file that throws is kept, and the loop moves on to the next one.
				ex.printStackTrace();
			}
		}
		// True if at least one file was sent, even when a later one failed.
		return sendResultSuccess;
	}


	

	
	
	public void setSegmentCfgParser(SegmentCfgParser segmentCfgParser) {
		this.segmentCfgParser = segmentCfgParser;
	}

	public void setSegmentSender(SegmentSender segmentSender) {
		this.segmentSender = segmentSender;
	}

	public void setSegmentFileHandler(SegmentFileHandler segmentFileHandler) {
		this.segmentFileHandler = segmentFileHandler;
	}
	
	public void setInstrumentInfoPath(String instrumentInfoPath) {
		mInstrumentInfoPath = instrumentInfoPath;
    }

	public String getInstrumentInfoPath() {
		return mInstrumentInfoPath;
    }




	public CredentialsInfo getCredentialsInfo() {

		if (!isConsent()) {
			return null;
		}

		handleIfNull(false);
		return mCredentialsInfo;
	}

	
	
	public void setApplicationTypeId(int typeId) {

		mApplicationTypeId = typeId;
	}
	
	public int getApplicationClientId() {
		return mApplicationTypeId;
	}
	

	/**
	 *
	 * This is a private constructor.
	 */
	private InstrumentManager() {
		init();
	}


	/**
	 * Creates the config parser and the segment file handler.
	 */
	private void init() {

		segmentCfgParser = new SegmentCfgParser();
		segmentFileHandler = new SegmentFileHandler(segmentCfgParser);
	}


	/**
	 *
	 * Creates any collaborators that are still missing.
	 */
	private void handleIfNull(boolean isSendCase) {

		if (isSendCase) {
			if (null == segmentSender) {
				// The write key is chosen by the application type at the time of the first send.
				segmentSender = new SegmentSender(SegmentConstants.getSegmentWriteKey(mApplicationTypeId));
			}
		}
		
		if (null == segmentFileHandler) {
			segmentCfgParser = new SegmentCfgParser();
			segmentFileHandler = new SegmentFileHandler(segmentCfgParser);
		}
		
		// The credentials and the folder name are set only once. A later change of application
		// type does not move the folder.
		if (null == mCredentialsInfo) {
			mCredentialsInfo = new CredentialsInfo(mInstrumentInfoPath+"/credentials");
			if(mApplicationTypeId == 0){
				segmentFileHandler.setFolderName(TEMP_FOLDER_NAME);
				}else{
					segmentFileHandler.setFolderName(mCredentialsInfo.getUniqueId());	
				}
		}
	}

	private boolean isConsent() {

		// Reads the user preference node at the instrument path; a missing key means no consent.
		return Preferences.userRoot().node(mInstrumentInfoPath).getBoolean(CONSENT_KEY, false);
	}
}
