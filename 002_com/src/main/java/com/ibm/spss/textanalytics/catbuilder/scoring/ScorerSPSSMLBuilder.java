/*
 * Builds the scoring SPSSML as one string. exportCategoriesToSPSSML takes the language and the
 * inner content of the resources document, opens the category store, and passes each selected top
 * category to writeCategory, which recurses into subcategories. addDescriptor turns each parsed
 * descriptor into beans and registers plain terms in a map shared across the whole export, so each
 * distinct term text gets a single tm element and id. The term list comes before the categories in
 * the output, yet is only complete after every category has been walked.
 */
package com.ibm.spss.textanalytics.catbuilder.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;
import com.ibm.spss.textanalytics.catbuilder.CategoryReader;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryAPIException;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;
import com.ibm.spss.textanalytics.catbuilder.lucene.CategoryReaderLucene;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.category.DescriptorParseException;
import com.ibm.spss.textanalytics.category.DescriptorParser;
import com.ibm.spss.textanalytics.utils.StringUtil;
import com.ibm.spss.textanalytics.utils.XMLUtils;
import com.qualara.rosetta.spssml.SPSSMLDescriptorsBean;
import com.qualara.rosetta.spssml.SPSSMLHelperException;
import com.qualara.rosetta.spssml.SPSSMLTermBean;
import com.qualara.rosetta.spssml.SPSSMLTermDescriptorBean;
import com.qualara.rosetta.spssml.SPSSMLTypeDescriptorBean;
import com.qualara.rosetta.spssml.SPSSMLUtils;
import com.qualara.rosetta.spssml.SPSSMLWildCardDescriptorBean;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the categories of a repository's category store as the SPSSML model a scorer reads: the
 * text services of the linguistic resources, then a "Categories" text service with the terms the
 * descriptors refer to and one category element per category, nested as the tree. A category's
 * descriptors element lists its descriptors in its descs attribute (commas escaped) and holds
 * each one as a descriptor bean tree.
 */
public class ScorerSPSSMLBuilder {

	public static final String CATEGORIES_TEXT_SERVICE = "Categories";

	/**
	 * Captures everything between the opening spssml tag and the last closing tag. DOTALL lets the
	 * match span lines.
	 */
	private static final Pattern SPSSML_CONTENT = Pattern.compile("<spssml[^>]*>(.*)</spssml>", Pattern.DOTALL);

	private final DescriptorParser parser = new DescriptorParser();

	/**
	 * Exports the top categories firstCategory to lastCategory (from 1, in store order) with their
	 * subtrees.
	 */
	public String exportCategoriesToSPSSML(String repository, CategoryBuilderAPI.ExportCategoriesConfig config,
			String linguisticResourcesSPSSML, int firstCategory, int lastCategory) throws CategoryAPIException {
		CategoryReaderLucene categoryReader = null;
		try {
			String lang = "";
			String resources = "";
			// For empty or whitespace-only resources, lang stays "" and no resource text services
			// are copied.
			if (!StringUtil.isWhitepace(linguisticResourcesSPSSML)) {
				// The document is parsed only to read its lang attribute. A parse failure surfaces
				// as CategoryAPIException.
				lang = SPSSMLUtils.loadSPSSML(new ByteArrayInputStream(linguisticResourcesSPSSML.getBytes("UTF-8"))).getLang();
				Matcher m = SPSSML_CONTENT.matcher(linguisticResourcesSPSSML);
				if (m.find())
					resources = m.group(1);
			}
			categoryReader = new CategoryReaderLucene(repository);
			categoryReader.open();
			Map<String, SPSSMLTermBean> terms = new LinkedHashMap<String, SPSSMLTermBean>();
			StringBuffer categories = new StringBuffer();
			List<String> topIds = categoryReader.getSubcatIds("");
			// The range is clamped to 1 through the number of top categories. With 3 top
			// categories, first 0 and last 10 exports categories 1 to 3, and first greater than
			// last exports none.
			for (int i = Math.max(firstCategory, 1); i <= Math.min(lastCategory, topIds.size()); i++)
				writeCategory(categoryReader.getCategoryTree(topIds.get(i - 1), new CategoryReader.CategoryConfig()), terms, categories);

			StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			buf.append("<spssml version=\"17.0\" lang=\"" + XMLUtils.encodeHTMLCharacters(lang) + "\">\n");
			buf.append(resources);
			buf.append("<textService name=\"" + CATEGORIES_TEXT_SERVICE + "\">\n<lexGroup role=\"DESCRIPTOR_TERMS\">\n");
			// LinkedHashMap keeps terms in first-seen order, so their ids come out ascending.
			for (SPSSMLTermBean term : terms.values())
				buf.append("<tm id=\"" + term.getId() + "\" f=\"" + XMLUtils.encodeHTMLCharacters(term.getF()) + "\"/>\n");
			buf.append("</lexGroup>\n").append(categories).append("</textService>\n</spssml>\n");
			return buf.toString();
		} catch (StorageException e) {
			throw new CategoryAPIException(e);
		} catch (SPSSMLHelperException e) {
			throw new CategoryAPIException(e);
		} catch (DescriptorParseException e) {
			throw new CategoryAPIException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CategoryAPIException(e);
		} finally {
			// A failure to close is dropped so it cannot replace the returned result or an
			// exception already thrown.
			try {
				if (categoryReader != null)
					categoryReader.close();
			} catch (StorageException e) {
				// nothing more to release
			}
		}
	}

	private void writeCategory(CategoryInfo category, Map<String, SPSSMLTermBean> terms, StringBuffer buf) throws DescriptorParseException {
		buf.append("<category id=\"" + XMLUtils.encodeHTMLCharacters(category.getId()) + "\" name=\""
				+ XMLUtils.encodeHTMLCharacters(category.getName()) + "\">\n");
		SPSSMLDescriptorsBean descriptors = new SPSSMLDescriptorsBean();
		// Top-level descriptors are joined by OR: the category matches when any one of them does.
		descriptors.setOp(SPSSMLDescriptorsBean.OP_OR);
		descriptors.setId(category.getId());
		// descs keeps the raw descriptor texts, with commas inside a descriptor escaped so the
		// list can be split back apart.
		descriptors.setDescs(StringUtil.joinWithEscape(category.getDescriptors(), ','));
		for (String descriptor : category.getDescriptors()) {
			DescriptorExpr expr = parser.parse(descriptor);
			// When parse returns null, the descriptor still appears in descs but gets no bean.
			if (expr != null)
				addDescriptor(descriptors, expr, terms);
		}
		descriptors.write(buf);
		// Subcategory elements are nested inside the parent element, before its closing tag.
		for (CategoryInfo subcat : category.getSubcats())
			writeCategory(subcat, terms, buf);
		buf.append("</category>\n");
	}

	/** Adds the bean tree of expr to parent; a term is written by the id of its term element. */
	private void addDescriptor(SPSSMLDescriptorsBean parent, DescriptorExpr expr, Map<String, SPSSMLTermBean> terms) {
		switch (expr.getType()) {
		case TERM:
			// Text containing "*" becomes a wildcard descriptor holding the text as is, and is not
			// added to the term list.
			if (expr.getText().contains("*")) {
				SPSSMLWildCardDescriptorBean wd = new SPSSMLWildCardDescriptorBean();
				wd.setF(expr.getText());
				parent.addDescript(wd, true);
			} else {
				SPSSMLTermBean term = terms.get(expr.getText());
				if (term == null) {
					term = new SPSSMLTermBean();
					// Ids follow the map size: the first new term gets the prefix plus 1, the
					// second the prefix plus 2. Repeated text reuses the same bean and therefore
					// the same id.
					term.setId(SPSSMLTermDescriptorBean.ID_PREFIX + (terms.size() + 1));
					term.setF(expr.getText());
					terms.put(expr.getText(), term);
				}
				SPSSMLTermDescriptorBean td = new SPSSMLTermDescriptorBean();
				td.setT(term);
				parent.addDescript(td, true);
			}
			break;
		case TYPE:
			SPSSMLTypeDescriptorBean yd = new SPSSMLTypeDescriptorBean();
			yd.setY(expr.getText());
			parent.addDescript(yd, true);
			break;
		// Every other type is an operator node whose type name becomes op. Its left operand and,
		// when present, its right operand are added by recursion; a single-operand operator has no
		// right.
		default:
			SPSSMLDescriptorsBean rule = new SPSSMLDescriptorsBean();
			rule.setOp(expr.getType().name());
			addDescriptor(rule, expr.getLeft(), terms);
			if (expr.getRight() != null)
				addDescriptor(rule, expr.getRight(), terms);
			parent.addDescriptor(rule, true);
		}
	}
}
