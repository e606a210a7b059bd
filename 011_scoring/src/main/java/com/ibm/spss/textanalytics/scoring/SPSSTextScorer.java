package com.ibm.spss.textanalytics.scoring;

import com.ibm.avatar.algebra.datamodel.AbstractTupleSchema;
import com.ibm.avatar.algebra.datamodel.ScalarList;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.category.DescriptorParseException;
import com.ibm.spss.textanalytics.category.DescriptorParser;
import com.ibm.spss.textanalytics.extractor.ConceptTyper;
import com.ibm.spss.textanalytics.extractor.ExtractorException;
import com.ibm.spss.textanalytics.scoring.spsstoaqlconverter.TaxonomyManager;
import com.ibm.spss.textanalytics.utils.StringUtil;
import com.ibm.spss.textanalytics.utils.WildCardUtils;
import com.qualara.rosetta.spssml.SPSSMLHelperException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scores documents against a category model (the SPSSML of ScorerSPSSMLBuilder). The concepts of
 * a document are its runs of one to MAX_CONCEPT_WORDS words within a sentence, compared in lower
 * case. Each descriptor is evaluated over them: a term matches the concepts equal to it (a
 * wildcard term those it matches), a type the concepts ConceptTyper gives that type, AND, OR and
 * NOT combine, and a TL [...] matches within one sentence, where a + b needs b after a. Each
 * matched descriptor gives one tuple (Id, Name, occ, typeName, match) of the result
 * "scoring.MatchingTargets"; its matches are the matched concepts and, for a TL, "[a+b]".
 */
public class SPSSTextScorer {

	public static final String MATCHING_TARGETS = "scoring.MatchingTargets";
	public static final int MAX_CONCEPT_WORDS = 4;

	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:['\\-][\\p{L}\\p{N}]+)*");
	private static final AbstractTupleSchema SCHEMA = new AbstractTupleSchema("Id", "Name", "occ", "typeName", "match");

	private String rootDir;
	private String extractionWorkingDir;
	private SPSSScoringParameter scoringParameter;
	private String[] moduleLangs;
	private InputStream inputStream;
	private String mode;
	private TaxonomyManager taxonomyManager;
	private final Map<String, DescriptorExpr> descriptors = new LinkedHashMap<String, DescriptorExpr>();

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public void setExtractionWorkingDir(String extractionWorkingDir) {
		this.extractionWorkingDir = extractionWorkingDir;
	}

	public void setScoringParameter(SPSSScoringParameter scoringParameter) {
		this.scoringParameter = scoringParameter;
	}

	public void setModuleLangs(String[] moduleLangs) {
		this.moduleLangs = moduleLangs;
	}

	/** The model, an SPSSML document. */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Reads the model: its categories and their descriptors. The model is also written as
	 * spssml.xml beside the root dir, where ConceptTyper reads the user terms of its linguistic
	 * resources; the type rules are those of the root dir (see ConceptTyper.init).
	 */
	public void init() throws ExtractorException {
		try {
			ByteArrayOutputStream model = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = inputStream.read(buffer)) > 0;)
				model.write(buffer, 0, n);
			new File(rootDir).mkdirs();
			Files.write(new File(rootDir, ".." + File.separator + "spssml.xml").toPath(), model.toByteArray());
			ConceptTyper.init(rootDir, scoringParameter.getLanguage());

			taxonomyManager = new TaxonomyManager(new ByteArrayInputStream(model.toByteArray()), scoringParameter);
			DescriptorParser parser = new DescriptorParser();
			parser.setPreserveBackslash(false);
			descriptors.clear();
			for (String descriptor : taxonomyManager.getDescriptors())
				descriptors.put(descriptor, parser.parse(descriptor));
		} catch (IOException e) {
			throw new ExtractorException(e);
		} catch (SPSSMLHelperException e) {
			throw new ExtractorException(e);
		} catch (DescriptorParseException e) {
			throw new ExtractorException(e);
		}
	}

	/** A run of words of a sentence: words start to end (exclusive) and its form. */
	private static class Concept {
		int sentence, start, end;
		String form;
	}

	/** Whether an expression holds, with the concepts and TL matches that made it hold. */
	private static class Match {
		boolean ok;
		List<Concept> concepts = new ArrayList<Concept>();
		List<String> tls = new ArrayList<String>();

		Match(boolean ok) {
			this.ok = ok;
		}

		Match add(Match m) {
			if (m.ok) {
				concepts.addAll(m.concepts);
				tls.addAll(m.tls);
			}
			return this;
		}
	}

	/** Scores one document: the result holds one TupleList, empty when no descriptor matched. */
	public ScoreResult scoreSystemTOneDocument(String id, String text, String lang) throws ExtractorException {
		List<Concept> concepts = concepts(text);
		int nbSentences = concepts.isEmpty() ? 0 : concepts.get(concepts.size() - 1).sentence + 1;
		Map<String, String> types = new HashMap<String, String>();
		TupleList tuples = new TupleList(SCHEMA);
		for (Map.Entry<String, DescriptorExpr> descriptor : descriptors.entrySet()) {
			DescriptorExpr expr = descriptor.getValue();
			if (expr == null)
				continue;
			Match match = eval(expr, concepts, -1, nbSentences, types);
			if (!match.ok)
				continue;
			Set<String> forms = new LinkedHashSet<String>();
			for (Concept concept : match.concepts)
				forms.add(concept.form);
			forms.addAll(match.tls);
			ScalarList<Text> matches = new ScalarList<Text>();
			for (String form : forms)
				matches.add(new Text(form));
			String typeName = expr.isTerm() ? type(expr.getText().toLowerCase(), types) : "";
			tuples.add(new Tuple(new Text(descriptor.getKey()), new Text(descriptor.getKey()),
					Math.max(1, match.concepts.size()), new Text(typeName), matches));
		}
		Map<String, List<TupleList>> results = new HashMap<String, List<TupleList>>();
		results.put(MATCHING_TARGETS, Collections.singletonList(tuples));
		return new ScoreResult(results, taxonomyManager);
	}

	private static List<Concept> concepts(String text) {
		List<int[]> words = new ArrayList<int[]>();
		BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.ENGLISH);
		sentences.setText(text);
		int sentence = 0;
		int sentenceEnd = sentences.next();
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			while (sentenceEnd != BreakIterator.DONE && m.start() >= sentenceEnd) {
				sentenceEnd = sentences.next();
				sentence++;
			}
			words.add(new int[] { m.start(), m.end(), sentence });
		}
		List<Concept> concepts = new ArrayList<Concept>();
		for (int i = 0; i < words.size(); i++) {
			for (int j = i; j < words.size() && j < i + MAX_CONCEPT_WORDS; j++) {
				// a concept runs over words of one sentence separated by spaces only
				if (j > i && (words.get(j)[2] != words.get(i)[2] || !text.substring(words.get(j - 1)[1], words.get(j)[0]).trim().isEmpty()))
					break;
				Concept concept = new Concept();
				concept.sentence = words.get(i)[2];
				concept.start = i;
				concept.end = j + 1;
				concept.form = StringUtil.trimAndNormaliseSpacing(text.substring(words.get(i)[0], words.get(j)[1])).toLowerCase();
				concepts.add(concept);
			}
		}
		return concepts;
	}

	private static String type(String form, Map<String, String> types) {
		String type = types.get(form);
		if (type == null) {
			type = ConceptTyper.typeConcept(form);
			types.put(form, type);
		}
		return type;
	}

	/** Evaluates expr over the concepts of sentence, or of the whole document when sentence < 0. */
	private static Match eval(DescriptorExpr expr, List<Concept> concepts, int sentence, int nbSentences, Map<String, String> types) {
		Match match;
		Match left, right;
		switch (expr.getType()) {
		case TERM:
		case TYPE:
			match = new Match(false);
			String text = StringUtil.trimAndNormaliseSpacing(expr.getText()).toLowerCase();
			Pattern wildcard = expr.isTerm() && text.contains("*") ? Pattern.compile(WildCardUtils.wildCard2Regex(text)) : null;
			for (Concept concept : concepts) {
				if (sentence >= 0 && concept.sentence != sentence)
					continue;
				boolean ok = !expr.isTerm() ? type(concept.form, types).equalsIgnoreCase(expr.getText())
						: wildcard != null ? wildcard.matcher(concept.form).matches() : concept.form.equals(text);
				if (ok)
					match.concepts.add(concept);
			}
			match.ok = !match.concepts.isEmpty();
			return match;
		case NOT:
			return new Match(!eval(expr.getLeft(), concepts, sentence, nbSentences, types).ok);
		case AND:
			left = eval(expr.getLeft(), concepts, sentence, nbSentences, types);
			right = eval(expr.getRight(), concepts, sentence, nbSentences, types);
			return new Match(left.ok && right.ok).add(left).add(right);
		case OR:
			left = eval(expr.getLeft(), concepts, sentence, nbSentences, types);
			right = eval(expr.getRight(), concepts, sentence, nbSentences, types);
			return new Match(left.ok || right.ok).add(left).add(right);
		case SEQUENCE:
			left = eval(expr.getLeft(), concepts, sentence, nbSentences, types);
			right = eval(expr.getRight(), concepts, sentence, nbSentences, types);
			boolean inOrder = false;
			for (Concept l : left.concepts)
				for (Concept r : right.concepts)
					inOrder |= r.start >= l.end;
			// a negated side has no concepts, so only its absence counts
			inOrder |= left.concepts.isEmpty() || right.concepts.isEmpty();
			return new Match(left.ok && right.ok && inOrder).add(left).add(right);
		default: // TL
			match = new Match(false);
			for (int s = 0; s < nbSentences; s++) {
				Match inSentence = eval(expr.getLeft(), concepts, s, nbSentences, types);
				if (!inSentence.ok)
					continue;
				match.ok = true;
				Collections.sort(inSentence.concepts, new Comparator<Concept>() {
					@Override
					public int compare(Concept c1, Concept c2) {
						return c1.start - c2.start;
					}
				});
				List<String> forms = new ArrayList<String>();
				for (Concept concept : inSentence.concepts)
					forms.add(concept.form);
				match.concepts.addAll(inSentence.concepts);
				match.tls.add("[" + StringUtil.join(forms, "+") + "]");
			}
			return match;
		}
	}
}
