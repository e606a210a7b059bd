package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.spsstoaqlconverter.UserTerm;
import com.ibm.spss.textanalytics.spsstoaqlconverter.UserTermsManager;
import com.ibm.spss.textanalytics.utils.FileContentProvider;
import com.qualara.rosetta.spssml.SPSSMLHelperException;
import com.qualara.rosetta.spssml.SPSSMLRawBean;
import com.qualara.rosetta.spssml.SPSSMLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * All tables are static and filled by init; typeConcept reads the exact-match map and the left and
 * right sets directly, so init must run first.
 */
public class ConceptTyper {
	private static final Logger log = Logger.getLogger(ConceptTyper.class);
	
	private static Map<String, String> mapExactMatchToTypeName = null;
	private static Set<String> lregexpNotExactLeft = null, lregexpNotExactRight = null;
	private static Pattern regexpNotExactPattern = null;
	private static Pattern regexpPartialPattern = null;
	private static List<TypeNameAndRegexp> lPriorityToTypeNameAndRegExp = null;
	private static Map<String,String> userTermToType = null;
		
	public static String getPerfStatus() {
		return "";
	}

	/**
	 * spssml.xml is read from the parent of rootDir. Base types load before the language's user
	 * types.
	 */
	public static void init(String rootDir, String lang) {
		
		//Load user terms setting file (spssml.xml)
		loadUserTerms (rootDir + "/../" + "spssml.xml" , lang);
		
		List<TypeTuple> ltypeTuple = new ArrayList<TypeTuple>();
		
		String path = rootDir + "/temp/type_base.txt";
		List<String> ltuples = FileContentProvider.getFileAsList(path);
		if (ltuples != null)
			loadTuples(ltuples, ltypeTuple);
		
		path = rootDir + "/temp/type_user_" + lang + ".txt";
		ltuples = FileContentProvider.getFileAsList(path);
		if (ltuples != null)
			loadTuples(ltuples, ltypeTuple);
		
		// Collections.sort is stable, so at equal priority base tuples stay ahead of user tuples.
		// Lower numbers come first.
		Collections.sort(ltypeTuple, new Comparator<TypeTuple>() {
			
			@Override
			public int compare(TypeTuple tup1, TypeTuple tup2) {
				return tup1.priorityLevel - tup2.priorityLevel;
			}
		});
		init(ltypeTuple);
		
	}
	
	//Load all the user terms we have defined in the spssml.xml
	private static void loadUserTerms (String SPSSMLPath, String lang) {
		
		// On a missing or unreadable file the stack trace is printed and userTermToType keeps its
		// previous value, null on the first call, so typeConcept skips the user-term step.
		//Load the spssml file
		try (FileInputStream spssmlStream = new FileInputStream( SPSSMLPath )) {
			SPSSMLRawBean spssmlBean = SPSSMLUtils.loadSPSSML(spssmlStream);
			
			//Get a manager
			UserTermsManager myUserTermManager = new UserTermsManager();
			ArrayList<UserTerm> userTerms = myUserTermManager.getUserTermsFromSPSSML(spssmlBean, lang);
			
			// Reformat the loaded array to simplify research for a term
			userTermToType = new HashMap<String,String>();
			for ( UserTerm userTerm : userTerms )
				//Only "entire" terms are kept, as typeConcept is called on cleansed concepts
				if (userTerm.isEntire())
					userTermToType.put(userTerm.getForm(), userTerm.getTypeName());
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SPSSMLHelperException e) {
			e.printStackTrace();
		}
		
	}

	private static void loadTuples(List<String> ltuples, List<TypeTuple> ltypeTuple) {
		
		for(String tuple: ltuples) {
			// Tuple layout: (priority, 'regexp', 'typename')
			String[] fields = tuple.split(", '");
			// For the line (3, 'ab\'c', 'Person'), splitting on ", '" gives "(3", "ab\'c'" and
			// "Person')": "(" is dropped for the priority, one trailing quote for the regexp and
			// "')" for the type. Splitting needs ", '" to appear only between fields.
			int priorityLevel = Integer.parseInt(fields[0].substring(1));
			String regexp = fields[1].substring(0, fields[1].length() - 1).replace("\\\\", "\\").replace("\\'", "'");
			String typename = fields[2].substring(0, fields[2].length() - 2);
			ltypeTuple.add(new TypeTuple(priorityLevel, typename, regexp));
		}
	}
	
	public static void init(List<TypeTuple> lTypeTuple) {
		log.info("initTypeConceptv2 started...");

		mapExactMatchToTypeName = new HashMap<String, String>();
		lPriorityToTypeNameAndRegExp = new ArrayList<TypeNameAndRegexp>();
		lregexpNotExactLeft = new HashSet<String>();
		lregexpNotExactRight = new HashSet<String>();
		Set<String> lregexpNotExactMiddle = new HashSet<String>();
		Set<String> lregexpPartial = new HashSet<String>();
		
		for (TypeTuple tup: lTypeTuple) {
			Integer priorityLevel = tup.priorityLevel;
			String typeName = tup.typeName;
			String regexps = tup.regexp;
			// Escaped bars are protected as <OR> so that only unescaped "|" separates
			// alternatives.
			String[] lregexps = regexps.replace("\\|", "<OR>").split("\\|");
			for(String regexp: lregexps) {
			// Anything without "*" or "[ -]" counts as an exact word match.
			if (! regexp.contains("*") && ! regexp.contains("[ -]")) { // exact match: exclude regexps such as "(fg |[p ]?)(va |al ),\b)" or "\b((disp[a-z]*)\b[ -]([\"']?[a-z &$,.()*0-9]+[\"']?))\b"
				regexp = regexp.replace("\\", "").replace("<OR>", "\\|");
				if (regexp.length() > 3) {
					// After backslashes are removed, "\b(foo)\b" becomes "b(foo)b", and trimming
					// two characters from each end leaves the key "foo".
					String key = regexp.substring(2, regexp.length() - 2);
					// The first type stored for a key wins, and tuples arrive in priority order,
					// so the lowest priority number keeps the word.
					if (! mapExactMatchToTypeName.containsKey(key))
						mapExactMatchToTypeName.put(key, typeName);
				}
				else {
					System.out.println("warning strange exact match=" + regexp);
				}
			}
			else { // not exact match
				regexp =  regexp.trim().replace("<OR>", "\\|");
				// The ".* (" and ") .*" wrappers are stripped first, so the "sticked" form still
				// shows whether the core needed spaces around it.
				String cleanRegWithSticked = regexp.replace(".* (", "").replace(") .*", "");
				String cleanReg = cleanRegWithSticked.replace(".*(", "").replace(").*", "");

	
				// A start-anchored rule records only its first word and an end-anchored rule only
				// its last word. typeConcept tests a concept's first and last word against these
				// sets.
				if (cleanReg.startsWith("^")) {
					lregexpNotExactLeft.add(cleanReg.replace("^(", "").replace("\\", "").trim().split("[ -]")[0]);
				}
				else if (cleanReg.endsWith("$")) {
					String[] words = cleanReg.replace(")$", "").replace("\\", "").trim().split("[ -]");
					lregexpNotExactRight.add(words[words.length - 1]);
				}
				else {
					//not sticked
					lregexpNotExactMiddle.add(cleanRegWithSticked.trim());
				}
				
				// These patterns can match inside a single word. They are joined below into the
				// filter for one-word concepts.
				if (regexp.contains("[^ ]*") || regexp.contains(").*") || regexp.contains(".*(")) {
					lregexpPartial.add(regexp);
				}
			}
			}
			log.debug("Starting compile regex for typeName=" + typeName	+ " priorityLevel=" + priorityLevel);
			log.debug("reggexp=" + (regexps.length() <= 20? regexps: regexps.substring(0, 20)));
			
			TypeNameAndRegexp typeNameAndRegexp = new  TypeNameAndRegexp(priorityLevel, typeName, regexps);
			
			lPriorityToTypeNameAndRegExp.add(typeNameAndRegexp);
			
			log.debug("Compile regex completed");
		}
		
		log.debug("compile the entire regexp to speed up the process as 80% of concept are Unknown... nbexps=" + lregexpNotExactMiddle.size());
		
		StringBuilder allregexpNotExactMiddle = new StringBuilder();
		StringBuilder allregexpNotExactMiddleSticked = new StringBuilder();
		
		// Spaced cores become ".* (?:a|b) .*". Cores still containing ".*" go into a separate
		// "(?:...)" group that is joined on as an extra alternative.
		if (lregexpNotExactMiddle.size() > 0) {
			boolean sticked_added = false;
			boolean added = false;
			Iterator<String> it = lregexpNotExactMiddle.iterator();
			allregexpNotExactMiddle.append(".* (?:");
			allregexpNotExactMiddleSticked.append("(?:");
			String regex = it.next();
			if (regex.contains(".*")) {
				sticked_added = true;
				allregexpNotExactMiddleSticked.append(regex);
			}
			else {
				added = true;
				allregexpNotExactMiddle.append(regex);
			}
			while (it.hasNext()) {
				regex = it.next();
				if (regex.contains(".*")) {
					if (sticked_added)
						allregexpNotExactMiddleSticked.append("|");
					allregexpNotExactMiddleSticked.append(regex);
					sticked_added = true;
				}
				else {
					if (added)
						allregexpNotExactMiddle.append("|");
					allregexpNotExactMiddle.append(regex);
					added = true;
				}
			}
			allregexpNotExactMiddle.append(") .*");
			allregexpNotExactMiddleSticked.append(")");
			if (sticked_added) {
				allregexpNotExactMiddle.append("|" + allregexpNotExactMiddleSticked);
			}
		}

		StringBuilder allregexpNotExact = new StringBuilder();
		allregexpNotExact.append(allregexpNotExactMiddle);
		
		log.debug("Starting compile regexpNotExactPattern...");
		if (allregexpNotExact.length() > 0) {
			if (allregexpNotExact.length() > 20)
				log.debug("reggexp=" + allregexpNotExact + "...");
			// Left null on a first init with no middle rules; typeConcept then skips this test.
			regexpNotExactPattern = Pattern.compile(allregexpNotExact.toString());
			log.debug("Compile regex completed");
		}

		if (lregexpPartial.size() > 0) {
			StringBuilder allregexpPartial = new StringBuilder();
			Iterator<String> it = lregexpPartial.iterator();
			allregexpPartial.append(it.next());
			while (it.hasNext()) {
				allregexpPartial.append("|");
				allregexpPartial.append(it.next());
			}

			log.debug("Starting compile regexpPartialPattern...");
			if (allregexpPartial.length() > 20)
				log.debug("reggexp=" + allregexpPartial.substring(0, 20) + "...");
			regexpPartialPattern = Pattern.compile(allregexpPartial.toString());
			log.debug("Compile regex completed");
		}
		else {
			regexpPartialPattern = null;
		}

		log.info("initTypeConceptv2 completed");
	}
	
	/**
	 * Lookup order is exact user term, a cheap pre-filter, then a full scan of the typed regexps.
	 * The pre-filter gives "Unknown" early for most concepts.
	 */
	public static String typeConcept(String cleansedConcept) {
		//From here cleansedConcept represents suggestion for user term
		String type = null;
		
		//Check if we have it in user terms setting
		if(userTermToType !=null && (type = userTermToType.get( cleansedConcept )) != null)
			//Term has been found in user terms setting
			return type;


			//Check if term formed of 1 word
			if (! cleansedConcept.contains(" ") && ! cleansedConcept.contains("-")) {
				//Check if by default the term type is defined
				boolean bRegexpPartialPattern = false;
				// A one-word concept that matches the partial pattern goes on to the full scan. If
				// there is no partial pattern, the exact map is skipped and the scan runs.
				if (regexpPartialPattern != null) {
					Matcher regexpPartialMatcher = regexpPartialPattern
							.matcher(cleansedConcept);
					bRegexpPartialPattern = regexpPartialMatcher.matches();
					if (! bRegexpPartialPattern) {
						//Check if we have a base rule for one word term
						String typeName = null;
						if ((typeName = mapExactMatchToTypeName.get(cleansedConcept)) != null)
							return typeName;
						else
							//No base rule for this term
							return "Unknown";
					}
				}
			}
			
			else
			{
				//From here term is formed of more than 1 word
				
				Matcher regexpNotExactMatcher = null;
				if (regexpNotExactPattern != null){ 
					regexpNotExactMatcher = regexpNotExactPattern.matcher(cleansedConcept);
				}
				
				//Check if the term (or part of it) is covered by any rule
				String[] words = cleansedConcept.split("[ -]");
				// Go on to the full scan only if the whole concept, its first word, its last word
				// or a middle rule hits.
				if (!mapExactMatchToTypeName.containsKey(cleansedConcept)
						&& !lregexpNotExactLeft.contains(words[0])
						&& !lregexpNotExactRight.contains(words[words.length - 1])
						&& (regexpNotExactMatcher == null || ! regexpNotExactMatcher.find())) {
					
					//The term (or part of it) is not covered by any rule
					if (cleansedConcept.contains("-"))
						//Retry with replacing - by space only if - is in the concept and the first try above was unsuccessful
						return typeConcept(cleansedConcept.replace('-', ' '));
					else
						return "Unknown";
				}
			}
		
		/* At this point, some rule may apply to the concept: run every typed regexp
		 * and keep the type whose matched group holds the most words.
		*/ 
		
		int bestMatchNbWords = 0;
		String matchedTypeName = "Unknown";

		// A later type replaces an earlier one only with strictly more words, so the lower
		// priority number wins ties.
		for(TypeNameAndRegexp typeNameAndRegexp: lPriorityToTypeNameAndRegExp) {
			if(typeNameAndRegexp.getRegexp().isEmpty())
				continue;
			Matcher matcher = typeNameAndRegexp.getPattern().matcher(cleansedConcept);
			if (matcher.matches()) {
				int igroup;
				// The first non-null capture group counts as the matched text. Words are counted
				// as spaces plus one, so "new york city" gives 3.
				for (igroup = 1; igroup < matcher.groupCount(); igroup++)
					if (matcher.group(igroup) != null)
						break;
				String match = matcher.group(igroup);
				int matchNbWords = 1;
				for (int i = 0; i < match.length(); i++) {
					if (match.charAt(i) == ' ')
						matchNbWords++;
				}
				if (matchNbWords > bestMatchNbWords) {
					matchedTypeName = typeNameAndRegexp.getTypeName();
					bestMatchNbWords = matchNbWords;
				}
			}
		}

		// A retry with hyphens turned into spaces happens at most once, since the new string has
		// no hyphen.
		if (matchedTypeName.equals("Unknown") && cleansedConcept.contains("-"))
			return typeConcept(cleansedConcept.replace('-', ' '));
		return matchedTypeName;

	}
}
