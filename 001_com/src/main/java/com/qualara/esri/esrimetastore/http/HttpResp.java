package com.qualara.esri.esrimetastore.http;

import java.util.Map;

import com.qualara.esri.esriFile.mapservicesrestclient.impl.RestResponse;

/**
 * Status, body and headers of one HTTP answer: the same holder as the map-service client's answer.
 */
public class HttpResp extends RestResponse {

	public HttpResp(int status, byte[] content, Map<String, String> headers) {
		super(status, content, headers);
	}
}
