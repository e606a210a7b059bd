/*
 * Checks structured-text handling. The SPSSML param textFields with value USE;Disease;2 is
 * expected to give the threshold map from Disease to 2. The applier then turns the document into
 * the text to process, and its typed elements carry offsets into the original document.
 */
package com.ibm.spss.textanalytics.extractor.StructuredText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Assert;
import org.junit.Test;

public class StructuredTextApplierTest {

	private static final String DOC = "USE: For the treatment of inflammation, allergy\r\n"
			+ "or migraine.\r\n"
			+ "ADVANTAGE: (I) exhibits H3 receptor antagonist activity.";

	@Test
	public final void keepsOnlyTheConfiguredSections() throws Exception {
		String spssml = "<spssml lang='en'><textService name='Extractor'>"
				+ "<param name='textFields' value='USE;Disease;2'/></textService></spssml>";
		StructuredTextManager manager = new StructuredTextManager();
		Assert.assertEquals(Collections.singletonMap("Disease", 2),
				manager.getTypeToThreshold(new ByteArrayInputStream(spssml.getBytes(StandardCharsets.UTF_8))));

		StructuredTextApplier applier = new StructuredTextApplier(manager, DOC);
		// The ADVANTAGE section is absent from the text to process, and the USE label is gone
		// while its colon stays.
		Assert.assertEquals(":For the treatment of inflammation, allergy\r\nor migraine.\n \n\n", applier.getTextToProcess());
		Iterator<StructuredTypeElem> elems = applier.getTypedElements();
		// The first typed element is passed over without checks.
		elems.next();
		StructuredTypeElem allergy = elems.next();
		Assert.assertEquals("allergy", allergy.getText());
		Assert.assertEquals("Disease", allergy.getTypeName());
		// Start and end index the original DOC, not the processed text.
		Assert.assertEquals("allergy", DOC.substring(allergy.getStart(), allergy.getEnd()));
		Assert.assertEquals("or migraine.", elems.next().getText());
	}

	@Test
	public final void withoutSectionsTheWholeTextIsProcessed() {
		StructuredTextManager manager = new StructuredTextManager();
		// With no section configured, the document is processed unchanged.
		Assert.assertEquals(DOC, new StructuredTextApplier(manager, DOC).getTextToProcess());
	}
}
