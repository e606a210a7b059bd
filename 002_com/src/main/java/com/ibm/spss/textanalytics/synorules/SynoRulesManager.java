package com.ibm.spss.textanalytics.synorules;

import com.ibm.spss.textanalytics.Language;
import com.ibm.spss.textanalytics.grouping.Dictionary;
import com.ibm.spss.textanalytics.grouping.GrouperException;
import com.ibm.spss.textanalytics.grouping.mr.TermNormalizer;
import com.ibm.spss.textanalytics.grouping.mr.WordLink;
import com.ibm.spss.textanalytics.utils.MorphoUtils;
import com.ibm.spss.textanalytics.utils.TimeUtil;
import com.qualara.rosetta.spssml.SPSSMLHelperException;
import com.qualara.rosetta.spssml.SPSSMLLexGroupBean;
import com.qualara.rosetta.spssml.SPSSMLRawBean;
import com.qualara.rosetta.spssml.SPSSMLTermBean;
import com.qualara.rosetta.spssml.SPSSMLTextServiceBean;
import com.qualara.rosetta.spssml.SPSSMLXercesReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class manages the Synonyms Rules (and their links to Words).
 */
public class SynoRulesManager {
	
	/**
	 * The result of SynoRules appying on a String.
	 * @see SynoRulesManager.applySynoRules()
	 */
	public class SynoRuleResult {
		/** True if the String results of a substitution */
		public boolean isFullySubstitued = false;
		/** Number of SynoRules applied */
		public int nbRulesApplied = 0;
		/** Offset in the string */
		public int offset = 0;
		/** Offset start of the matched string */
		public int offset_start = 0;
		/** Offset end of the matched string */
		public int offset_end;
		/** To ensure each SynoRule is applied only once on a given String */
		public Map<Integer, Set<SynoRule>> mapOffsetToRulesAlreadyApplied = new HashMap<Integer, Set<SynoRule>>();
		/** Resulting form */
		public String form;
		/** 
		 * Result of a match (when SynoRule is substituted, this describes the match)
		 */
		private class SynoRuleResultMatch {
			SynoRule synorule;
			int offset_start;
			int offset_end;
			/**
			 * Describes a match
			 * @param synorule SynoRule which caused the match
			 * @param offset_start 
			 * @param offset_end
			 */
			public SynoRuleResultMatch(SynoRule synorule, int offset_start, int offset_end) {
				this.synorule = synorule;
				this.offset_start = offset_start;
				this.offset_end = offset_end;
			}
		}
		/** List of the SynoRule matches */
		public List<SynoRuleResultMatch> lSynoRuleResultMatches = new ArrayList<SynoRuleResultMatch>();
			
		/**
		 * Returns true if a substitution has occurred at a certain location
		 * 
		 * @param offset location to look for
		 * @return true if a substitution has occurred at a certain location
		 */
		boolean isAlreadyApplied(int offset) {
			Set<SynoRule> lSynoRulesAlreadyApplied = mapOffsetToRulesAlreadyApplied.get(offset);
			if (lSynoRulesAlreadyApplied == null) {
				return false;
			}
			else {
				return true;
			}
		}
		
		/**
		 * Look if a substitution (longer or equals) has occurred at a certain location  
		 * 
		 * @param offset_start 
		 * @param offset_end
		 * @return true if a substitution (longer or equals) has occurred at a certain location 
		 */
		boolean isLongerMatchAlreadyApplied(int offset_start, int offset_end) {
			for (SynoRuleResultMatch match : lSynoRuleResultMatches) {
				// Inclusive containment: a span equal to a recorded span also counts.
				if ((offset_start >= match.offset_start) && (offset_end <= match.offset_end)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 *  Look if a SynoRules has been applied at a certain location
		 *  
		 * @param offset
		 * @param synoRule
		 * @return true if the SynoRules has been applied at this location
		 */
		boolean isAlreadyApplied(int offset, SynoRule synoRule) {
			Set<SynoRule> lSynoRulesAlreadyApplied = mapOffsetToRulesAlreadyApplied.get(offset);
			if (lSynoRulesAlreadyApplied == null) {
				return false;
			}
			else {
				if (lSynoRulesAlreadyApplied.contains(synoRule)) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		
		
		/**
		 * Add a SynoRule which was applied at a certain location
		 * 
		 * @param offset_start 
		 * @param synoRule Rule applied
		 */
		void addSynoRuleApplied(int offset_start, SynoRule synoRule) {
			// Keyed by start offset. Several rules may be recorded at the same start.
			Set<SynoRule> synoRules = mapOffsetToRulesAlreadyApplied.get(offset_start);
			if (synoRules == null) {
				synoRules = new HashSet<SynoRule>();
				synoRules.add(synoRule);
				mapOffsetToRulesAlreadyApplied.put(offset_start, synoRules);
			}
			else {
				synoRules.add(synoRule);
			}
		}
		
		/**
		 * Add a match of a SynoRule which was applied at a certain location
		 * 
		 * @param synorule Rule applied
		 * @param offset_start 
		 * @param offset_end 
		 */
		void addMatch(SynoRule synorule, int offset_start, int offset_end) {
			lSynoRuleResultMatches.add(new SynoRuleResultMatch(synorule, offset_start, offset_end));
		}
		
		/**
		 * Return last SynoRules applied (there might be several SynoRules applied to generate a result)
		 * 
		 * @return Last SynoRules applied
		 */
		public SynoRule getLastSynoRuleApplied() {
			// Requires at least one recorded match; an empty list throws
			// IndexOutOfBoundsException.
			return lSynoRuleResultMatches.get(lSynoRuleResultMatches.size() -1).synorule;
		}
	}
	
	private static final Logger log = Logger.getLogger(SynoRulesManager.class);
	
	/**
	 * Whether it is ok to put the Ignorables Words in the maps (word to SynoRules), if set to true, they are ignored 
	 */
    public static boolean IGNORE_INORABLES_WHEN_INDEXING_SYNO_RULES = true;
	
	/**
	 * Language of the SynoRules
	 */
	private String lang;
	
	/**
	 * SynoRuleWordManager, managing the words of the SynoRules
	 */
	private SynoRuleWordManager synoRuleWordManager = new SynoRuleWordManager();
	
	/**
	 * Set of strings follow (of each SynoRule)
	 */
	private Set<String> follows = new HashSet<String>();
	
	/**
	 * Set of strings target (of each SynoRule)
	 */
	private Set<String> targets = new HashSet<String>();
	
	/** 
	 * TermNormalizer (for lemmatization)
	 */
	private TermNormalizer termNormalizer = null;
	
	/**
	 * Test entry point
	 * @param args the path of the SPSSML file holding the SynoRules
	 */
	public static void main( String[] args ) {
		
		try {
			BufferedReader stream = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
			SPSSMLRawBean bean = new SPSSMLRawBean();
			SPSSMLXercesReader xercesReader = new SPSSMLXercesReader();
			try {
				xercesReader.readSPSSML( stream, bean );
			} finally {
				stream.close();
			}
			SynoRulesManager mySynoRulesManager = new SynoRulesManager();
			Dictionary myDictionary = new Dictionary(Language.en);
			TermNormalizer myTermNormalizer = new TermNormalizer(myDictionary);
			Iterable<WordLink> componentLinks = new ArrayList<WordLink>();
			myTermNormalizer.load(componentLinks);
			mySynoRulesManager.initFromSPSSML(bean, myTermNormalizer);
			mySynoRulesManager.applySynoRules();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (GrouperException e) {
			e.printStackTrace();
		} 
		catch (SPSSMLHelperException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Initialise the SynoRules from an SPSSML bean; a TermNormalizer is required to put the SynoRules in lemmatized form
	 * 
	 * @param bean SPSSML bean holding the SynoRules
	 * @param termNormalizer TermNormalizer, required to put the SynoRules in lemmatized form
	 * @throws GrouperException
	 */
	public void initFromSPSSML(SPSSMLRawBean bean, TermNormalizer termNormalizer)  throws GrouperException {
		setLang(bean.getLang());
		// Must be assigned before getSynoRulesFromSPSSML, which passes this normalizer to the
		// lemma-based rules.
		this.termNormalizer = termNormalizer;
		if (termNormalizer != null) {
			synoRuleWordManager.setDictionary(termNormalizer.getDictionary());
		}
		List<SynoRule> lSynoRules = getSynoRulesFromSPSSML(bean);
		log.info("Number of Synonym Rules loaded from SPSSML: " + lSynoRules.size());
		// Without a normalizer, the word index is not built from the loaded rules. Targets and
		// follows are still filled.
		if (termNormalizer != null) {
			synoRuleWordManager.initFromSynoRules(lSynoRules);
		}
		// Replaces the sets as a whole, dropping entries added earlier by addSimpleRule.
		setTargets(getTargets(lSynoRules));
		setFollows(getFollows(lSynoRules));
	}
	
	public SynoRuleWordManager getSynoRuleWordManager() {
		return synoRuleWordManager;
	}
	
	/**
	 * Convenient Test method to add a SynoRule
	 * @param source
	 * @param target
	 */
	public void addSimpleRule(String source, String target) {
		SynoRule rule = new SynoRule(source, target);
		synoRuleWordManager.addSynoRule(rule);
		targets.add(rule.getTarget());
		follows.add(rule.getSource());
	}

	/**
	 * Test method
	 * 
	 * @throws IOException
	 */
	private void applySynoRules() throws IOException {
		
		ConceptsManager conceptsManager = new ConceptsManager();
		conceptsManager.addConcept("swma 1 yr");
		System.err.println("Number of extracted concepts: " + conceptsManager.getNbConcepts());
		Date start = new Date();
		applySynoRules(conceptsManager);
		System.out.println("Overall time to apply synonym rules: "  + TimeUtil.getElapsedTime(start));
		String path = "synonyms.txt";
		BufferedWriter synofile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
		conceptsManager.computeFollowTerms();
		int nblead = 0;
		for (Concept concept : conceptsManager.getConcepts()) {
			if (concept.isLeadterm()) {
				nblead++;
				synofile.write(concept.toString());
				System.out.println(concept.toString());
			}
		}
		synofile.close();
		System.err.println("Number of leadterms: "  + nblead);
	}	
	
	/**
	 * Apply SynoRules
	 */
	void applySynoRules(ConceptsManager conceptsManager) {
		for (Concept concept : conceptsManager.getConcepts()) {				
			SynoRuleResult result = applySynoRules(concept.getForm());
			// applySynoRules(String) always sets form, so every concept gets a lead term, which
			// may be its own form.
			if (result.form != null) {
				conceptsManager.setLeadterm(concept, result.form);
			}
		}
	}
	
	 /**
     * Apply SynoRules repetitively until no more SynoRule can be applied.
     * 
     * @param concept Concept String
     * @return SynoRuleResult result of the SynoRules application
     */
	@SuppressWarnings("unused")
	public SynoRuleResult applySynoRules(String concept) {
		SynoRuleResult result = new SynoRuleResult();
		String current = concept;
		String previous = "";
		// Apply SynoRules iteratively
		while (!current.equalsIgnoreCase(previous) && !result.isFullySubstitued && (result.nbRulesApplied < 6)) {
			previous = current;
			result.offset = 0;
			current = applySynoRules(current, result);	
			if (current.startsWith("!")) {
				result.isFullySubstitued = true;
			}
		}
		// Removes every "!", including any in the input concept.
		current = current.replace("!", "");
		result.form = current;

		return result;
	}
	
	 /**
     * Run one pass of SynoRules on a form
     * 
     * @param concept form String
     * @param result SynoRuleResult recursive result
     * @return strng result
     */
    private String applySynoRules(String concept, SynoRuleResult result) { 
    	SynoRuleResult myLemmaResult = new SynoRuleResult();
    	// A fresh result starts at 0 applied rules, so an unchanged count means no rule matched in
    	// this pass.
    	int nbRulesApplied = myLemmaResult.nbRulesApplied;
    	String form = applyBestSynoRules(concept, myLemmaResult);
    	if (nbRulesApplied == myLemmaResult.nbRulesApplied) {
    		return concept;
    	}
    	result.nbRulesApplied += myLemmaResult.nbRulesApplied;
    	result.offset = myLemmaResult.nbRulesApplied;
    	result.mapOffsetToRulesAlreadyApplied.putAll(myLemmaResult.mapOffsetToRulesAlreadyApplied);
    		// Exact-match rules ran on the original form, so the result needs no rebuilding;
    		// otherwise the form came from the lemma and is rebuilt from the original words. A
    		// match is always recorded here, because the count only grows together with addMatch.
    		if (myLemmaResult.getLastSynoRuleApplied().isExactMatch()) {
    			return form;
    	}
    	return computeCorrectForm(concept, form, myLemmaResult);
    }

	
	/**
     * Apply SynoRules on a string: the potential SynoRules are tried in turn until one is applied.
     * 
     *  Exact-match rules are tried on the form, the others on its lemmatized form
     *  
     * @param form
     * @param result
     * @return
     */
    private String applyBestSynoRules(String form, SynoRuleResult result) { 
		String current = form;
		String currentLemma = current;
		if (termNormalizer != null) {
			currentLemma = termNormalizer.lemmatiseFromDictionary(current);
		}
	    List<SynoRule> lRulesWithWord = synoRuleWordManager.getPotentialSynoRules(current, termNormalizer);
	    if (lRulesWithWord != null) {
			int nbRulesApplied = result.nbRulesApplied;
			// The first rule that applies wins, so the order of the potential rules is their
			// priority.
			for (SynoRule synoRule : lRulesWithWord) {
	    		current = applySynoRule(synoRule, current, currentLemma, result);
				if (nbRulesApplied != result.nbRulesApplied) {
					return current;
				}
	    	}
	    }	
    	return current;
    }
    
    /**
     * Correct the form of the final concept: SynoRules may match the lemma of a concept (rule is not written using a strict form).
     * The result of the application of a SynoRules is the lemmatized concept. 
     * Hence, to retrieve its digest form, this function reconstructs the concept form only using bit of the original concept.
     * 
	 * @param concept Concept to correct
	 * @param form Form to correct
	 * @param myLemmaResult Result of the SynoRuleApplication
	 * @return String
	 */
	private String computeCorrectForm(String concept, String form, SynoRuleResult myLemmaResult) {
		// Needs termNormalizer to be set. This is reached only for rules that are not exact-match.
		String lemma = termNormalizer.lemmatiseFromDictionary(concept);
		String[] wordsConcept = null;
		String[] wordsLemma = null;
		String sresult = "";
		wordsConcept = MorphoUtils.tokenizeOnPunctuationWithPunctuationsAndSpaces(concept);
		wordsLemma = MorphoUtils.tokenizeOnPunctuationWithPunctuationsAndSpaces(lemma);
		// Lemma tokens give the offsets and concept tokens give the text, so they must pair one to
		// one. Otherwise the lemma-based form is returned as is.
		if (wordsConcept.length != wordsLemma.length) {
			log.warn("applySynoRulesOnLemma unexpected length: lemma=" + lemma + " concept=" + concept + " offset_start=" + myLemmaResult.offset_start + " offset=" + myLemmaResult.offset + " form=" + form);
			return form;
		}

		int iword = 0;
		int currentOffset = 0;
		// Copies the original tokens until their lemma lengths reach the match start. With lemma
		// tokens "swma"," ","1"," ","yr" (lengths 4,1,1,1,2) and offset_start 7, four tokens are
		// copied.
		while ((currentOffset < myLemmaResult.offset_start) && (iword < wordsLemma.length)) {
			if (iword < wordsLemma.length) {
				currentOffset = currentOffset + wordsLemma[iword].length();
			}
			sresult += wordsConcept[iword];
			iword++;
		}
		// offset is offset_start plus the target length, so this takes just the inserted target.
		// For "swma 1 yr" with "yr" at 7..9 replaced by "year", this is form.substring(7, 11) =
		// "year".
		sresult += form.substring(myLemmaResult.offset_start, myLemmaResult.offset);
		// Skips the original tokens whose lemma covers the replaced span up to offset_end. In the
		// example, the token of length 2 brings the offset to 9. Spans that do not fall on token
		// boundaries are rounded to whole tokens.
		while ((currentOffset < myLemmaResult.offset_end) && (iword < wordsLemma.length ))  {
			if (iword < wordsLemma.length) {
				currentOffset = currentOffset + wordsLemma[iword].length();
			}
			iword++;
		}
		while (iword < wordsConcept.length) {
			sresult += wordsConcept[iword];
			iword++;
		}
		return sresult;
	}
	/**
     * Application of a single SynoRule at the current offset
     * 
     * @param synoRule SynoRule to apply
     * @param exactForm Form
     * @param lemmaForm Lemmatized form
     * @param result SynoRuleResult
     * @return String Result
     */
    private String applySynoRule(SynoRule synoRule, String exactForm, String lemmaForm, SynoRuleResult result) {
    	
    	Pattern pattern  = synoRule.getPattern();
    	if (result.offset >= exactForm.length()) {
			return exactForm;
		}
    	String concept = exactForm;
    	if (!synoRule.isExactMatch()) {
    	    concept = lemmaForm;
    	}
	    // matches() needs the pattern to cover the whole remainder. reset and find then run the
	    // match again so the group offsets can be read.
	    Matcher matcher = pattern.matcher(concept.substring(result.offset));
	    if (matcher.matches()) { 
	        matcher.reset(concept.substring(result.offset));
	    	matcher.find();
	    	String target = synoRule.getTarget();
    		if (target.startsWith("!")) {
    			// Marks every word of a "!" target, e.g. "!a b" becomes "!a !b". The markers are
    			// all stripped after the loop.
    			target = target.replace(" ", " !");
    		}
	    	// Search at which token offset the match starts
	    	int igroup = 1;
	    	// Picks the first group that took part in the match, falling back to the last group.
	    	// The pattern must have at least one capturing group, or start(1) throws.
	    	while (igroup < matcher.groupCount()) {
				if (matcher.group(igroup) != null) {
					break;
				}
				igroup++;
			}
	    	// Leaves the text as it is if a rule already started at this position, or if the span
	    	// lies inside a target inserted earlier. This keeps the output of a substitution from
	    	// being substituted again.
	    	if ((result.isAlreadyApplied(result.offset + matcher.start(igroup))) ||
	    		(result.isLongerMatchAlreadyApplied(result.offset + matcher.start(igroup), result.offset + matcher.end(igroup)))) {
	    		result.offset = matcher.start(igroup) + target.length();
	    		return exactForm;
	    	}
	    	// Only the group is replaced. For "swma 1 yr" with the group "yr" at 7..9 and target
	    	// "year", the result is "swma 1 year".
	    	concept = concept.substring(0,result.offset + matcher.start(igroup)) + target
	    			+ concept.substring(result.offset + matcher.end(igroup));
	    	result.addSynoRuleApplied(result.offset + matcher.start(igroup), synoRule);
	    	// Records the span of the inserted target (7..11 in the example), not the span it
	    	// replaced.
	    	result.addMatch(synoRule, result.offset + matcher.start(igroup) , result.offset + matcher.start(igroup) + target.length()); 
	    	result.offset = matcher.start(igroup) + target.length();
	    	// offset_start and offset_end hold the replaced group in the pre-substitution text.
	    	// computeCorrectForm maps them onto the lemma tokens.
	    	result.offset_start = matcher.start(igroup);
	    	result.offset_end = matcher.end(igroup);
	    	result.nbRulesApplied++;
    		return concept;
	    }
	    return exactForm;
    }
	

	/**
	 * Load SynoRules from an SPSSML bean, for a particular language
	 * 
	 * @param bean SPSSML bean holding the SynoRules
	 * @return List of the SynoRules
	 */
	public List<SynoRule> getSynoRulesFromSPSSML(SPSSMLRawBean bean)  {
		
		setLang(bean.getLang());
		List<SynoRule> lSynoRules = new ArrayList<SynoRule>();
		
		// Iterate through the SPSSML raw bean
		// Go to lexicon
		for(Object textServiceObj: bean.getTextServices()) {
			SPSSMLTextServiceBean textServiceBean = (SPSSMLTextServiceBean) textServiceObj;
			// Only the "Extractor" text service and "SYNONYM_TERMS" groups are read, and the names
			// are compared ignoring case.
			if (textServiceBean.getName().equalsIgnoreCase("Extractor")) {
				for(Object lexGroupObj: textServiceBean.getLexGroups()) {
					SPSSMLLexGroupBean lexGroupBean = (SPSSMLLexGroupBean) lexGroupObj;
					if (lexGroupBean.getRole().equalsIgnoreCase("SYNONYM_TERMS")) {
						boolean first = true;
						String target = null;
						String source = null;
						boolean foundFullySubstitued = false;

						// Iterate through the lexicon terms (bunch of source + target, for one lemma)
						for(Object termObj: lexGroupBean.getTms()) {
							SPSSMLTermBean termBean = (SPSSMLTermBean) termObj;
							// The first term is the target, the following ones are the sources
							if (first) {
								target = termBean.getF();
								// Replace several consecutive space by a single one
								target = target.replaceAll("\\s++"," ");
								first = false;
							}
							else {
								source = termBean.getF();
								source = source.replaceAll("\\s++"," ");
								// Each source gives an exact-match rule on the original form.
								// Unless the source starts with "!", it also gives a rule that
								// uses the normalizer.
								SynoRule newSynoRuleExactMatch = new SynoRule(null, source, target);
								lSynoRules.add(newSynoRuleExactMatch);		
								if (target.startsWith("!")) {
									if (source.equals(target)) {
										foundFullySubstitued = true;
									}
								}
								// Maps the target onto itself, so a form already holding the
								// target can match without changing. A pass that leaves the form
								// unchanged ends the loop in applySynoRules(String).
								if (isRecursive(source, target)) {
									SynoRule recursiveSynoRuleExactMatch = new SynoRule(null, target, target);
									lSynoRules.add(recursiveSynoRuleExactMatch);																	
								}
								if (!source.startsWith("!")) {
									SynoRule newSynoRule = new SynoRule(termNormalizer, source, target);
									lSynoRules.add(newSynoRule);									
								}
							}
						}
						// A "!" target that is not also listed as a source gets a rule from its
						// unmarked text, e.g. "abc" to "!abc".
						if (target.startsWith("!")) {
							if (!foundFullySubstitued) {
								SynoRule newSynoRuleExactMatch = new SynoRule(termNormalizer, target.substring(1), target);
								lSynoRules.add(newSynoRuleExactMatch);								
							}
						}
					}
				}
			}
		}
		return lSynoRules;
	}
	
	/**
	 * True if a SynoRule with this source and this target would provide recursivity
	 * @param source
	 * @param target
	 * @return true if a SynoRule with this source and this target would provide recursivity
	 */
	private boolean isRecursive(String source, String target) {

		// Relies on the whitespace runs already collapsed to single spaces.
		String[] sourceWords = source.split(" ");
		String[] targetWords = target.split(" ");
		// Only a target with more words than its source can re-trigger it. "ms" to "ms office" is
		// recursive; "ms office" to "office" is not.
		if (targetWords.length <= sourceWords.length) {
			return false;
		}
		// Check if a word from the source is in the target
		Set<String> ltargetWords = new HashSet<String>(Arrays.asList(targetWords));
		List<String> lsourceWords = Arrays.asList(sourceWords);
		for (String sourceWord : lsourceWords) {
			if (ltargetWords.contains(sourceWord)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Return the set of the targets of the SynoRules
	 * 
	 * @param lSynoRules List of SynoRules 
	 * @return Set<String> set of the targets of the SynoRules
	 */
	private Set<String> getTargets(List<SynoRule> lSynoRules) {
		Set<String> s = new HashSet<String>();
		for (SynoRule rule : lSynoRules) {
			s.add(rule.getTarget());
		}
		return s;
	}
	
	/**
	 * Return the set of the sources of the SynoRules
	 * 
	 * @param lSynoRules List of SynoRules 
	 * @return Set<String> set of the sources of the SynoRules
	 */
	private Set<String> getFollows(List<SynoRule> lSynoRules) {
		Set<String> s = new HashSet<String>();
		for (SynoRule rule : lSynoRules) {
			s.add(rule.getSource());
		}
		return s;
	}


	/**
	 * Set SynoRules targets
	 * 
	 * @param targets SynoRules targets
	 */
	private void setTargets(Set<String> targets) {
		this.targets = targets;
	}

	/**
	 * Return the set of SynoRules targets
	 * 
	 * @return Set SynoRules targets
	 */
	public Set<String> getTargets() {
		return targets;
	}
	
	/**
	 * Set SynoRules follows
	 * 
	 * @param follows SynoRules follows
	 */
	private void setFollows(Set<String> follows) {
		this.follows = follows;
	}
	
	/**
	 * Return the set of SynoRules follows
	 * 
	 * @return Set<String> of SynoRules follows
	 */
	public Set<String> getFollows() {
		return follows;
	}


	public String getLang() {
		return lang;
	}


	private void setLang(String lang) {
		this.lang = lang;
	}
}
