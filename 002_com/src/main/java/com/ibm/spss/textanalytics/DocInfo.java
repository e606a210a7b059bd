/*
 * Holds one row of a document list and converts it to and from a JSON object keyed rank, docid,
 * userDocid and besthl. toJSON serializes toJSONObject, and fromJSON rebuilds through the
 * JSONObject constructor.
 */
package com.ibm.spss.textanalytics;

import com.ibm.json.java.JSONObject;

/**
 * Row of a document list: its rank, internal and user ids, and its best highlighted snippet.
 */
public class DocInfo implements JSONable {

	protected int rank;
	protected String docid;
	protected String userDocid;
	protected String besthl;

	public DocInfo() {
	}

	public DocInfo(int rank, String docid, String userDocid, String besthl) {
		this.rank = rank;
		this.docid = docid;
		this.userDocid = userDocid;
		this.besthl = besthl;
	}

	public DocInfo(JSONObject obj) {
		// A missing rank leaves 0. Any JSON number is accepted and truncated by intValue, so 3.0
		// gives 3. Missing string keys give null.
		Object val = obj.get("rank");
		if (val != null)
			this.rank = ((Number) val).intValue();
		this.docid = (String) obj.get("docid");
		this.userDocid = (String) obj.get("userDocid");
		this.besthl = (String) obj.get("besthl");
	}

	public int getRank() { return rank; }
	public String getDocid() { return docid; }
	public String getUserDocid() { return userDocid; }
	public String getBesthl() { return besthl; }

	@Override
	public JSONable fromJSON(Object json) {
		// json must be a JSONObject like the one toJSONObject returns; any other type fails the
		// cast.
		return new DocInfo((JSONObject) json);
	}

	@Override
	public String toJSON() {
		return toJSONObject().toString();
	}

	@Override
	public Object toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("rank", rank);
		json.put("docid", docid);
		json.put("userDocid", userDocid);
		json.put("besthl", besthl);
		return json;
	}
}
