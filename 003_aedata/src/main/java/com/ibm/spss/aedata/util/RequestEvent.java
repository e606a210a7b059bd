/*
 * Carries a request name and one of three event kinds, both fixed at construction since no setters
 * exist.
 */
package com.ibm.spss.aedata.util;

@Copyright()
public class RequestEvent {
	
	private String requestname;
	private EventType type;
	
	public enum EventType{
		requestBegain,
		requestFailed,
		requestEnd,
	}
	
	public RequestEvent(String requestName, EventType type){
		this.requestname=requestName;
		this.type = type;
		
	}

	public String getRequestName() {
		return requestname;
	}

	public EventType getType() {
		return type;
	}
	
	

}
