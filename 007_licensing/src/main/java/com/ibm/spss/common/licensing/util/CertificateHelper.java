/*
 * Verifies a signed JSON licence message. The message's fields are flattened into name/value
 * pairs, sorted, and fed in that order into a java.security.Signature. The result is checked
 * against the Base64 signature in the certificate field, using the public key of a built-in X.509
 * certificate. The constructor chooses which built-in certificate to use, and isCertificateValid
 * chooses the algorithm from apiVersion. The signed byte stream depends exactly on the flattening
 * rules in addJsonValue and on the comparator order, so changing either changes which messages
 * verify.
 */
package com.ibm.spss.common.licensing.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.spss.common.licensing.LicenseManager;
import com.ibm.spss.common.licensing.resources.LicensingResUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CertificateHelper{
	/**
	 * Entries are chosen by position, so reordering this array changes which key each constructor
	 * index selects.
	 */
	private final String[] BASE64PUBLICCERTS = new String[] {
			"",
			//DSA public key certificate
			"MIIE7jCCBJGgAwIBAgIEQ+y8bTANBglghkgBZQMEAwIFADByMQswCQYDVQQGEwJVSzESMBAGA1UECBMJSGFtcHNoaXJlMRAwDgYDVQQHEwdIdXJzbGV5MQwwCgYDVQQKEwNJQk0xDTALBgNVBAsTBFNQU1MxIDAeBgNVBAMTF0lCTSBTUFNTIExpY2Vuc2UgU2VydmVyMB4XDTE2MTExNjE2MjczOVoXDTE3MDIxNDE2MjczOVowcjELMAkGA1UEBhMCVUsxEjAQBgNVBAgTCUhhbXBzaGlyZTEQMA4GA1UEBxMHSHVyc2xleTEMMAoGA1UEChMDSUJNMQ0wCwYDVQQLEwRTUFNTMSAwHgYDVQQDExdJQk0gU1BTUyBMaWNlbnNlIFNlcnZlcjCCA0gwggI6BgcqhkjOOAQBMIICLQKCAQEAwRW8ZuhBIg1qv+WZiJ9v4ZfEndKYiZ0AQtl1dwVnoN9BFbxm6EEiDWq/5ZmIn2/hl8Sd0piJnQBC2XV3BWeg3kEVvGboQSINar/lmYifb+GXxJ3SmImdAELZdXcFZ6DdQRW8ZuhBIg1qv+WZiJ9v4ZfEndKYiZ0AQtl1dwVnoNxBFbxm6EEiDWq/5ZmIn2/hl8Sd0piJnQBC2XV3BWeg20EVvGboQSINar/lmYifb+GXxJ3SmImdAELZdXcFZ6DaQRW8ZuhBIg1qv+WZiJ9v4ZfEndKYiZ0AQtl1dwVnoNijPoSVr2INsyfnXLecqAUu0sSqTljiGacCZjlmnvARPQIhAOlVBBCqDA4cbhwZtow4aNkMCzwPDToyhUjtnJsBYo0zAoIBAQCFnkEH0OCs4Js1puqFL+DPGyTeQJ7vtyu1JIcQ3ekTB49qkVKLTwGNULpDSJIh/2gRVv+fKmLp0Y2uF+a53pNybE8ohY407fwVMIn5NYf7/YbKBCkpQi14kdiVapTJujGDIQ5s2htHDTQiWOmrIecE570Kmk8gnRQUvjYNpL+szaJT5FI1sJbAYlHEXE3yGAsDKtozM/Dsm8VsSFKzBVKvQV+gmX9blGN9xTzFTvYFauHn5ueeRtdKnUNShFHfdIjH1ePqWerU0rP20jii/u7kx7ohm/GLx5b5HLa6enuXgtyYzfwqEO0xlGtMTzAt7faxUyc3I9e4a6jKYrJQbQ4+A4IBBgACggEBAKYHs3FPEFbDhrSpV+3TkLn8IYEPEyW6qEBKBzJ7gVN8gURqnVcITO19b8OnIn4Ws8w/rQQhPpqW9aMA4SSXCUBIvfIs/RlPDwmbzPN5SiAi308sOOJFAA4AyUcigUrPWX/Dcj3bxJB8pcE4nhV4CV5Y7ZWKFsoHbreYeHHkCB31mWMwhl0J9d50MMNLTNBX3UK+RHBArYXCxYPQ5k75v1cZo5oHhleecPcla8maCuFgX5QF4AwwuO3rt3DPOuDEhFIIWRBZnmzZLZlB9Qk7LiPkoYVQFa/HYbdtNawxvX2Fwi3tAjbQZ8EsAi6yU0hR16r8iQP0v2X3Y+6wYydCZG+jITAfMB0GA1UdDgQWBBQzwXT1VBQP2BTXWZAVItUn5Ev1szANBglghkgBZQMEAwIFAANIADBFAiEAyHmGxmRLlIMQrxsBAgyYboVio/FQNNNl7I2hMDWctF0CIEa9c9K+5w1Kwj3AXfFdwmn+DZzpVO/XGkDRcSv+eLEh",
			//RSA public key certificate
			"MIIDczCCAlugAwIBAgIEKqbn4zANBgkqhkiG9w0BAQsFADBqMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHU2hhYW54aTEOMAwGA1UEBxMFWGknYW4xDDAKBgNVBAoTA0lCTTENMAsGA1UECxMEU1BTUzEcMBoGA1UEAxMTU1BTUyBMaWNlbnNlIFNlcnZlcjAeFw0xOTEwMzExMDI4NDVaFw0yOTEwMjgxMDI4NDVaMGoxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdTaGFhbnhpMQ4wDAYDVQQHEwVYaSdhbjEMMAoGA1UEChMDSUJNMQ0wCwYDVQQLEwRTUFNTMRwwGgYDVQQDExNTUFNTIExpY2Vuc2UgU2VydmVyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApXg5zFWcp6ZRi6m1KwrmYLbAl0TxZ29eT8GPeYb2Fm2MsBqoDycv7mCagD9vs/KNTR39NQa89mi5DDRJJ5Rv7gG3w2/CjWYr0EUF36PUr9LaaNqRICh24PibLgyDMpk/IqR2mItUyF2pLgnoOvpBz2X1XY8sC2DjQynOVJJyl2BX3LpuLzCZItAlVxdxQW9YEuEdhgMZJ+AjQfECY5WAgEEKwGHK+VOf2SJ/TB52z7BxtBmMK/c7AFOANd4Tpf/ft7nWC7TPntyKlygJljIrfXuShHHKmkJIvqcB1viQRgoa/1s5ePYMfWbQoPlIg8CHnBmcN5l+cmPOJEskUVy+4wIDAQABoyEwHzAdBgNVHQ4EFgQUB/wlAPzRQcTCkvJfiCnwz4rdG+IwDQYJKoZIhvcNAQELBQADggEBADY9rgHY5/yNYWzeLr1yeTgkak7rdq6XmBo1hgTLPKmXzZwKtC/aADPB3mpWbB7Tds15CS8Tw9NrYrmtff4t1vHKW1gxhnI9XjxuBPfUA562VlTFoMqrmIpZ1j+45Jw1YKuxuaGXgeaiypZT4tlJ/CJmf7C8YkRVIMPk9W4S2XOIjSk8Tl6RmWx4W7VwaYD10RFRuvi7gXiVqmlYowlYcDxhKNzf6Mu7n1MjWSQwpeNRgpUfiTCNyohxJBgzusFywaTnJf+6fj/RwzPVqCCXGMzsvmppRmydUaW4ot6syRaVw11LuTODKn+zOAebSpT3HsQxuAYuANTyu437xtAqFxw="
			};
	private String base64Certificate;

	/** Selects the public certificate used for verification.
	 * @param index - identifies the location in the array of keys; clamped to the valid range
	 * */
	public CertificateHelper(int index) {
		// Out-of-range indexes are clamped rather than rejected; for example, with three entries,
		// -3 becomes 0 and 7 becomes 2.
		if(index < 0)
			index = 0;
		else if (index >= BASE64PUBLICCERTS.length)
			index = BASE64PUBLICCERTS.length-1;
		this.base64Certificate = BASE64PUBLICCERTS[index];
	}
	
	/**
	 * Certificate parameter comes as encoded in Base64 from the JSON input string. This is decoded and verified against the public key.
	 * @param rootobj the parent JSON Object which will include the certificate field.
	 * @return boolean true==certificateVerified  false==certificateverification failure
	 */
	public boolean isCertificateValid(JSONObject rootobj) {
		Signature sig = null;
		// A missing apiVersion is null, and a switch on a null String throws NullPointerException,
		// which the catch below turns into false.
		String apiVersion = (String) rootobj.get("apiVersion");
		String certificate = (String) rootobj.get("certificate");

		try {
			//decode Base64 Encoded certificate String into RAW bytes
			byte[] decodedCert = Base64.getMimeDecoder().decode(certificate);

			// The pairs exclude the certificate field itself, because that field holds the
			// signature being checked.
			List<CertificateHelper.NameValuePair> parameterPairs = sortJsonContent(rootobj);
			byte[] decodedCertBytes = Base64.getMimeDecoder().decode(this.base64Certificate);
			InputStream in = new ByteArrayInputStream(decodedCertBytes);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			Certificate x509Cert = certFactory.generateCertificate(in);
			PublicKey publicKey = x509Cert.getPublicKey(); 
			
			String signAlgorithm = null;
			// "2" selects RSA, while "1" and any other value select DSA; the algorithm must match
			// the key type in the chosen built-in certificate, or initVerify throws and the result
			// is false.
			switch(apiVersion) {
			case "1": signAlgorithm="SHA1withDSA"; break;
			case "2": signAlgorithm="SHA256withRSA"; break;
			default: signAlgorithm="SHA1withDSA"; break;
			}
			
			sig = Signature.getInstance(signAlgorithm);
			
			sig.initVerify(publicKey);

			// Each pair feeds its name bytes and then its value bytes with no separator; for
			// example, the pair (count, 3) contributes the bytes of count3.
			for (NameValuePair nvPair : parameterPairs ) {
				sig.update(nvPair.name.getBytes("UTF-8"));
				sig.update(nvPair.value.getBytes("UTF-8"));
			}

			// A mismatched signature returns false, and malformed signature bytes throw
			// SignatureException, which also ends in false.
			return sig.verify(decodedCert);

		} 
		catch (Exception e)
		{
			// Any decode, certificate, algorithm or signature failure is logged and reported as an
			// invalid certificate.
			LicenseManager.getLogger().logError((String.format(LicensingResUtil.getString("IDS_SIGN_IN_DIALOG_TITLE"), e.getLocalizedMessage())));
		}

		return false;
	}

/**
 * Nested object keys are added under their own names without the parent's name, so {"a":{"b":1}}
 * yields the pair (b, 1).
 */
private void addJsonObject(Vector<NameValuePair> parameterPairs, JSONObject jsonObj){
	  Iterator<Map.Entry<String,Object>> itr = jsonObj.entrySet().iterator();
	  while(itr.hasNext()){
	      Map.Entry<String,Object > entry  = itr.next();
	      addJsonValue( parameterPairs, entry.getKey(), entry.getValue() );
	    }
	}

private void addJsonValue(Vector<NameValuePair> parameterPairs, String key, Object oValue){

	// A JSON null becomes the unquoted text null, which differs from the string "null", which is
	// quoted.
	if (oValue == null)
	{
		parameterPairs.add(new NameValuePair( key,"null" )); 
	}
	else if (oValue instanceof JSONArray)
	{
		JSONArray jObj = (JSONArray) oValue;

		// Each element is added under key_array; for example, {"ids":[1,2]} yields (ids_array, 1)
		// and (ids_array, 2), and a nested array appends _array again.
		for ( int i = 0; i < jObj.size(); i++)
		{
			addJsonValue(parameterPairs,key+"_array",jObj.get(i));
		}
	}
	else if (oValue instanceof JSONObject)
	{
		JSONObject jObj = (JSONObject) oValue;

		addJsonObject(parameterPairs,jObj);
	}
	else if (oValue instanceof String){
		// A string field named certificate is skipped at every depth, not only at the top level.
		if (key.compareTo("certificate")!=0){
			// Quoting keeps the string "5" and the number 5 apart, as "5" with quotes versus 5.
			parameterPairs.add(new NameValuePair(key, "\"" + oValue.toString() + "\""));
		}
	}
	else if (! (oValue instanceof JSONObject) ){
		parameterPairs.add(new NameValuePair(key, oValue.toString()));
	}
}

	/*
	 * Sort the JSON object as follows:
	 * 1. Fields sorted by name
	 * 2. If name is a conflict, we sort by value
	 * */
	public List<CertificateHelper.NameValuePair> sortJsonContent(JSONObject jsonObj ) {

		Vector<NameValuePair> parameterPairs = new Vector<NameValuePair>(jsonObj.size());
		
		addJsonObject(parameterPairs,jsonObj);
		
		// sort list
		Collections.sort(parameterPairs, new JsonObjectEntryComparator());

		return parameterPairs; 
	}



	/* Define the order by which the JSON elements are visited for purposes of calculating the certificate value */
	public class  JsonObjectEntryComparator implements Comparator<NameValuePair>
	{
		@Override
		public int compare(NameValuePair a1, NameValuePair a2)
		{    
			// Both comparisons use String.compareTo on UTF-16 code units, so uppercase sorts
			// before lowercase, as Zeta before alpha. Equal names, such as repeated ids_array
			// pairs, are ordered by their value text, so 1 comes before 2.
			if (a1.name.compareTo(a2.name) == 0){
				return a1.value.toString().compareTo(a2.value.toString());
			}else{
				return a1.name.compareTo(a2.name);
			}
		}
	}
	
	
	/**
	 * The value already includes the quotes added for strings, so sorting and signing both work on
	 * the same text.
	 */
	public class NameValuePair
	{
	    public String name;
	    public String value;

	    public NameValuePair(String name, String value)
	    {
	        this.name = name; 
	        this.value = value;
	    }
	}
}
