/*
 * Reads a scoring model with a streaming SAX parse and maps each descriptor to the categories it
 * counts toward. The handler keeps a stack of open categories and a parallel stack of their
 * slash-joined paths. On the outermost descriptors element inside a category, it splits the descs
 * attribute and adds targets from those stacks, following the Abbreviated path,
 * Ignore-subcategories and selected-categories settings that the constructor reads once from the
 * parameter. After construction, callers only look the result up through getDescriptors and
 * getCategoriesFromDescriptor.
 */
package com.ibm.spss.textanalytics.scoring.spsstoaqlconverter;

import com.ibm.spss.textanalytics.scoring.SPSSScoringParameter;
import com.qualara.rosetta.spssml.SPSSMLDescriptorsBean;
import com.qualara.rosetta.spssml.SPSSMLHelperException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The categories of a scoring model (as ScorerSPSSMLBuilder writes it) by descriptor. A category
 * is named by its path ("Vegetables/Salad/Tomato"), or by its name alone when the category path
 * is "Abbreviated". A descriptor belongs to its own category and, unless the descriptors of
 * subcategories are to be ignored, to all categories above it; when categories are selected, only
 * the selected ones among these.
 */
public class TaxonomyManager {

	private final SPSSScoringParameter scoringParameter;
	/**
	 * Insertion order keeps descriptors in the order they are first met in the model. A descriptor
	 * found in several categories keeps one key, and later targets are appended to its list.
	 */
	private final Map<String, List<MatchingTarget>> descriptorToTargets = new LinkedHashMap<String, List<MatchingTarget>>();

	public TaxonomyManager(InputStream spssml, SPSSScoringParameter scoringParameter) throws SPSSMLHelperException {
		this.scoringParameter = scoringParameter;
		final boolean abbreviated = "Abbreviated".equalsIgnoreCase(scoringParameter.getCategoryPath());
		final boolean ownCategoryOnly = "Ignore".equalsIgnoreCase(scoringParameter.getExcludedSubcategoriesDescriptors());
		final Map<String, String> selected = scoringParameter.getSelectedCategoriesCodes();
		DefaultHandler handler = new DefaultHandler() {
			private final Deque<MatchingTarget> categories = new ArrayDeque<MatchingTarget>();
			// Runs parallel to categories: the top is the full path of the innermost open
			// category, built from the parent's path, so Salad under Vegetables gives
			// Vegetables/Salad.
			private final Deque<String> paths = new ArrayDeque<String>();
			// Counts nested descriptors elements so that only the outermost one is read. The
			// post-increment test in startElement is true only when the count goes from 0 to 1.
			private int descriptorsDepth = 0;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (qName.equals("category")) {
					String name = atts.getValue("name");
					String path = paths.isEmpty() ? name : paths.peek() + "/" + name;
					paths.push(path);
					categories.push(new MatchingTarget(atts.getValue("id"), abbreviated ? name : path));
				} else if (qName.equals("descriptors") && descriptorsDepth++ == 0 && !categories.isEmpty()) {
					SPSSMLDescriptorsBean bean = new SPSSMLDescriptorsBean();
					// A missing descs attribute is passed on as empty text rather than null.
					bean.setDescs(atts.getValue("descs") == null ? "" : atts.getValue("descs"));
					List<String> descriptors = bean.getDescriptorsList(false);
					if (descriptors == null)
						return;
					for (String descriptor : descriptors) {
						List<MatchingTarget> targets = descriptorToTargets.get(descriptor);
						if (targets == null) {
							targets = new ArrayList<MatchingTarget>();
							descriptorToTargets.put(descriptor, targets);
						}
						// With Ignore, only the innermost open category gets the descriptor.
						// Otherwise every open category gets it, innermost first as the deque
						// iterates from its head, so carrot gives Carrot, Root vegetables,
						// Vegetables. An empty selection admits all of them; otherwise a category
						// is kept only if its shown name (the short form when Abbreviated) is a
						// key of the selection.
						for (MatchingTarget category : ownCategoryOnly ? Collections.singleton(categories.peek()) : categories)
							if (selected.isEmpty() || selected.containsKey(category.getName()))
								targets.add(category);
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("category")) {
					// Both stacks are popped together so they stay aligned with the open category
					// elements.
					categories.pop();
					paths.pop();
				} else if (qName.equals("descriptors")) {
					descriptorsDepth--;
				}
			}
		};
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Turns off external general and parameter entities, so the parser does not pull in
			// content from outside the model stream.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(spssml));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Parser setup, parse and read failures all surface as the one model-reading
			// exception, with the cause kept.
			throw new SPSSMLHelperException("cannot read the categories of the model", e);
		}
	}

	/** The descriptors of all categories, in model order. */
	public Set<String> getDescriptors() {
		// Returns the map's key set view, in first-seen order.
		return descriptorToTargets.keySet();
	}

	/** The categories of descriptor; empty when no category has it. */
	public List<MatchingTarget> getCategoriesFromDescriptor(String descriptor) {
		List<MatchingTarget> targets = descriptorToTargets.get(descriptor);
		// An unknown descriptor gives a shared empty list instead of null. A known descriptor
		// gives the map's own list.
		return targets == null ? Collections.<MatchingTarget>emptyList() : targets;
	}

	public SPSSScoringParameter getScoringParameter() {
		return scoringParameter;
	}
}
