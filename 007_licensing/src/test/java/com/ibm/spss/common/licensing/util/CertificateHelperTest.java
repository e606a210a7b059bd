/*
 * Checks that CertificateHelper rejects a license server answer both without a certificate and
 * with a well-formed DSA signature made with a key generated here, and shows the order and shape
 * of the name and value pairs that are signed.
 */
package com.ibm.spss.common.licensing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.spss.common.licensing.LicenseManager;

public class CertificateHelperTest {

	/**
	 * A refusal answer with no certificate field.
	 */
	private static final String REFUSAL = "{\"apiVersion\":\"1\",\"responseType\":\"checkUserLicense\",\"transactionID\":\"7\","
			+ "\"licenses\":[{\"feature\":\"x-base\",\"licensed\":false,\"status\":\"notLicensed\",\"expiryDays\":0}]}";

	@Test
	public void rejectsAResponseSignedWithAnotherKeyOrWithoutCertificate() throws Exception {
		// The helper is built for the API version that LicenseManager uses.
		CertificateHelper helper = new CertificateHelper(Integer.parseInt(LicenseManager.LIC_API_VERSION));

		JSONObject response = JSONObject.parse(REFUSAL);
		assertFalse(helper.isCertificateValid(response));

		// A well-formed signature over exactly the signed content, made with a key of our own
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Signature signature = Signature.getInstance("SHA1withDSA");
		signature.initSign(keys.getPrivate());
		// Each pair goes into the signature as its name and then its value, as UTF-8 bytes, in the
		// order sortJsonContent gives. The signed content therefore matches exactly, and only the
		// key can cause the rejection.
		for (CertificateHelper.NameValuePair pair : helper.sortJsonContent(response)) {
			signature.update(pair.name.getBytes("UTF-8"));
			signature.update(pair.value.getBytes("UTF-8"));
		}
		// The certificate is added after signing; sortJsonContent leaves it out in any case, as
		// the next test shows.
		response.put("certificate", Base64.getEncoder().encodeToString(signature.sign()));
		assertFalse(helper.isCertificateValid(response));
	}

	@Test
	public void signedContentIsSortedWithArraysFlattenedAndCertificateLeftOut() throws Exception {
		JSONObject json = JSONObject.parse("{\"b\":\"s\",\"certificate\":\"c\",\"l\":[\"y\",\"x\"],\"a\":1,\"o\":{\"n\":null}}");
		List<String> pairs = new ArrayList<String>();
		for (CertificateHelper.NameValuePair pair : new CertificateHelper(1).sortJsonContent(json)) {
			pairs.add(pair.name + "=" + pair.value);
		}
		// Keys come out sorted a, b, l, n. The string "s" keeps its quotes, while 1 and null are
		// bare. The array l gives one l_array pair per element, ordered "x" before "y". The nested
		// object o gives its member n under n's own name, and certificate is dropped.
		assertEquals(Arrays.asList("a=1", "b=\"s\"", "l_array=\"x\"", "l_array=\"y\"", "n=null"), pairs);
	}
}
