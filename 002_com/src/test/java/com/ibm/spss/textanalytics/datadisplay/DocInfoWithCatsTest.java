/*
 * Checks that a document row with a matched category id, a category path and a relevance survives
 * a JSON round trip, compared through toString and the relevance getter.
 */
package com.ibm.spss.textanalytics.datadisplay;

import com.ibm.json.java.JSONObject;

import org.junit.Assert;
import org.junit.Test;

public class DocInfoWithCatsTest {

	@Test
	public final void jsonRoundTrip() throws Exception {
		DocInfoWithCats row = new DocInfoWithCats(3, "17", "doc-17", "a <b>red</b> apple");
		row.addMatchedCategoryId("c1");
		row.addMatchedCategoryPath("Fruit/Apple");
		row.setRelevance("1=");
		DocInfoWithCats back = (DocInfoWithCats) new DocInfoWithCats()
				.fromJSON(JSONObject.parse(row.toJSON()));
		Assert.assertEquals(row.toString(), back.toString());
		Assert.assertEquals("1=", back.getRelevance());
	}
}
