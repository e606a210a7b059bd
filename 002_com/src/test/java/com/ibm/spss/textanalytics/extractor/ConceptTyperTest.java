/*
 * Sets up typing rules in root/temp/type_base.txt and user type terms in an spssml.xml in the
 * parent of root. It then initialises the static typer for English and checks the type each
 * concept gets, with Unknown when nothing matches.
 */
package com.ibm.spss.textanalytics.extractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConceptTyperTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public final void typesByRulesAndUserTerms() throws Exception {
		File root = dir.newFolder("root");
		new File(root, "temp").mkdir();
		// Each line holds an id, a quoted regex and a type name. Backslashes are doubled in the
		// Java string, so the file itself holds two before each b.
		Files.write(new File(root, "temp/type_base.txt").toPath(), Arrays.asList(
				"(1, '\\\\b(london)\\\\b', 'Location')",
				"(2, '^(bank of) .*', 'Organization')",
				"(3, '.* (street)$', 'Address')",
				"(4, '.* (new york) .*', 'Location')"), StandardCharsets.UTF_8);
		Files.write(new File(dir.getRoot(), "spssml.xml").toPath(), Arrays.asList(
				"<spssml lang='en'><textService name='Extractor'><types><type id='p' name='Product'/></types>",
				"<lexGroup role='TYPE_TERMS' type='p'><tm id='1' f='widget pro'/><tm id='2' f='gadget*'/></lexGroup>",
				"</textService></spssml>"), StandardCharsets.UTF_8);
		ConceptTyper.init(root.getPath(), "en");

		Assert.assertEquals("Location", ConceptTyper.typeConcept("london"));
		Assert.assertEquals("Organization", ConceptTyper.typeConcept("bank of england"));
		Assert.assertEquals("Address", ConceptTyper.typeConcept("baker street"));
		Assert.assertEquals("Location", ConceptTyper.typeConcept("i love new york city"));
		// The hyphenated form is expected to match the street rule, just like the spaced form.
		Assert.assertEquals("Address", ConceptTyper.typeConcept("baker-street"));
		// widget pro takes its type from the TYPE_TERMS lexGroup, whose type id p is named
		// Product.
		Assert.assertEquals("Product", ConceptTyper.typeConcept("widget pro"));
		// a wildcard user term is not entire, so it types nothing
		Assert.assertEquals("Unknown", ConceptTyper.typeConcept("gadget*"));
		Assert.assertEquals("Unknown", ConceptTyper.typeConcept("blue sky"));
	}
}
