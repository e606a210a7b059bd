/*
 * Builds a model that maps each extraction type to a set of lead terms for a category definition.
 * buildMaximalModel collects every lead term of every type. buildMinimalModel collects only what
 * the referenced terms, wildcards and type descriptors reach, plus terms that contain them. Both
 * build methods assign the shared reader field, so getExtractionReader returns null, and
 * addExtendingTerms and getWildcardMatches cannot query, until one of them has run.
 */
package com.ibm.spss.textanalytics.catbuilder.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryAPIException;
import com.ibm.spss.textanalytics.catbuilder.mr.CategoryBuildContext;
import com.ibm.spss.textanalytics.category.DescriptorExpr;
import com.ibm.spss.textanalytics.category.DescriptorParseException;
import com.ibm.spss.textanalytics.extractor.ExtractionReader;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderRAM;
import com.ibm.spss.textanalytics.extractor.LeadTermMappingReaderLucene;
import com.ibm.spss.textanalytics.utils.MorphoUtils;
import com.ibm.spss.textanalytics.utils.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Computes a minimal set of lead terms for a given category or category set
 */
public class CategoryTermModelBuilder {

	final static Logger logger = Logger.getLogger(CategoryTermModelBuilder.class);
	/** Will load  lead-term index into RAM when there are at most this many lead terms */
    public static long MAX_LEAD_TERMS_IN_MEMORY = 750000l;
	
	public static class CategoryTermModel
	{
		/**
		 * Terms within one type are deduplicated by the set, but the same term may still be stored
		 * under several types.
		 */
		private Map<String, Set<String>> type2Terms = new HashMap<String, Set<String>>();
		
		public Set<String> getTypes() {
			return type2Terms.keySet();
		}
	

		/**
		 * On a miss this creates and stores an empty set, so even a lookup adds the type to
		 * getTypes; callers add terms straight into the returned set.
		 */
		public Set<String> getTerms(String type) {
			Set<String> terms = type2Terms.get(type);
			if (terms == null)
			{
				terms = new HashSet<String>();
				type2Terms.put(type, terms);
			}
			return terms;
		}

		/**
		 * Sums set sizes, so a term stored under two types counts twice: {A:{x,y}, B:{x}} gives 3.
		 */
		public int getNbTerms()
		{
			int nbTerms = 0;
			for (String type : getTypes() )
			{
				Set<String> terms = type2Terms.get(type);
				if (terms != null)
				{
					nbTerms += terms.size();
				}
			}
			return nbTerms;
		}
	}
	
	CategoryBuildContext context = null;
	ExtractionReader reader = null;
	/**
	 * buildMaximalModel casts this to TermAndTypeReferencesWithIds, so any other implementation
	 * makes that method throw ClassCastException.
	 */
	private DescriptorExpr.TermAndTypeReferences termAndTyperReferences;

	public CategoryTermModelBuilder(CategoryBuildContext context,
			DescriptorExpr.TermAndTypeReferences categoryTermModelContext) {
		this.context = context;
		this.termAndTyperReferences = categoryTermModelContext;
	}

	public DescriptorExpr.TermAndTypeReferences getCategoryTermModelContext()
	{
		return termAndTyperReferences;
	}
	/**
	 * This flag controls whether terms that have no type in the lead term file
	 * are still added to the minimal model definition.
	 */
	public static boolean INCLUDE_UNEXTRACTED_TERMS = false;
	
	public ExtractionReader getExtractionReader() {
		return this.reader;
	}
	
	public CategoryTermModel buildMaximalModel()
	throws CategoryAPIException {
		CategoryTermModel model = new CategoryTermModel();
		try {
			// Uses the context's reader directly and opens it only if needed; each type is
			// registered in the id map before its lead terms, filtered by minNbOccForTerms, are
			// copied in.
			reader = this.context.getExtractionReader();
			if (!reader.isOpen()) {
				reader.open();
			}
			for (String typeName : reader.getTypes())
			{
				((DescriptorExpr.TermAndTypeReferencesWithIds)termAndTyperReferences).getOrCreateTypeId(typeName); // enter type into id map
				Set<String>terms = model.getTerms(typeName);
				
				Iterator<String>leadTermIter = reader.getLeadTermsByType(typeName, minNbOccForTerms);
				while(leadTermIter.hasNext())
				{
					terms.add(leadTermIter.next());
				}
			}
			
			return model;

		} catch (StorageException e) {
			throw new CategoryAPIException(e);
		}
	}
	
	/**
	 * Public static threshold passed to getLeadTermsByType by both builds, so a change affects
	 * every builder.
	 */
	public static int minNbOccForTerms = 1;

	public CategoryTermModel buildMinimalModel()
			throws CategoryAPIException {

		CategoryTermModel model = new CategoryTermModel();
		Map<DescriptorExpr, Set<String>> wildcard2Types = new HashMap<DescriptorExpr, Set<String>>();
		
		try {
			long nbLeadTerms = this.context.getNbLeadTerms();
			// With the default limit, 750000 lead terms gives the RAM copy, which must be
			// initialised before any lookup; 750001 falls through to the disk index and logs a
			// warning.
			if (MAX_LEAD_TERMS_IN_MEMORY >= nbLeadTerms)
			{
				this.reader = new ExtractionReaderRAM(this.context.getExtractionReader());
				((ExtractionReaderRAM)this.reader).init();
			}
	        else
	        {
				reader = this.context.getExtractionReader();
				if (!reader.isOpen()) {
					reader.open();
				}
				logger.warn("Using disk-based index to construct minimal model because " + nbLeadTerms +"  > " + MAX_LEAD_TERMS_IN_MEMORY);
	        }
			for (String leadTerm : this.termAndTyperReferences.getTerms()) {

				TermInfo leadTermInfo = reader.getLeadTermInfo(leadTerm);
				// Referenced terms with no lead-term info are logged and left out of the model
				// entirely.
				if (leadTermInfo == null)
				{
					logger.warn("TermInfo  for term: " +  leadTerm + " "  + " not found");
					continue;
				}
				String typeName = leadTermInfo.getType();
				// A term without a type is skipped unless INCLUDE_UNEXTRACTED_TERMS is set, in
				// which case it is filed under the literal type "NotFound".
				if (typeName == null) {
					if ((!INCLUDE_UNEXTRACTED_TERMS))
					{
						continue;
					}
					else
					{
						typeName = "NotFound";
						logger.warn("Type for term: " +  leadTerm    + " "  + " not found");							
					}
				}

				Set<String> terms = model.getTerms(typeName);
				terms.add(leadTerm);
				addExtendingTerms(leadTerm, model);
				// Follow terms are not added themselves; only the terms that extend them are.
				List<String> followTerms = leadTermInfo.getFollowTerms();
				for (String followTerm : followTerms) {
					addExtendingTerms(followTerm, model);
				}
			}

			// Copied into a new set so the implicit types added below do not touch the references'
			// own collection.
			Set<String> implicitTypeReferences = new HashSet<String>(this.termAndTyperReferences.getTypeDescriptors());
			for (DescriptorExpr wildCardDescriptor : this.termAndTyperReferences
					.getWildCards()) {
				// Records which types each wildcard matched, so a negated wildcard can later pull
				// in those types.
				Set<String> wildcardTypes = wildcard2Types.get(wildCardDescriptor);
				if (wildcardTypes == null)
				{
					wildcardTypes = new HashSet<String>();
					wildcard2Types.put(wildCardDescriptor, wildcardTypes);
				}
				for (LeadTermMappingReaderLucene.TermTypePair pair : reader.getLeadTermsMatching(
						wildCardDescriptor, null))
				{
					String typeName = pair.getType();
					Set<String> terms = model.getTerms(typeName);
					terms.add(pair.getTerm());
					wildcardTypes.add(typeName);
				}
			}
			
			// check the terms that occur in TLs
			for (DescriptorExpr termOrwc : this.termAndTyperReferences
					.getNegatedTermsInTLs()) {
				if (termOrwc.isTerm())
				{
					String termForm = termOrwc.toString();
					// find term in model
					for (String typeName: model.getTypes())
					{
						Set<String> terms = model.getTerms(typeName);
						if (terms.contains(termForm))
						{
							implicitTypeReferences.add(typeName); 
							break;
						}
					}
				}
				else
				{
					// Relies on every non-term negated expression also being among the wildcards
					// above; otherwise get returns null here.
					for (String typeName: wildcard2Types.get(termOrwc))
					{						
						implicitTypeReferences.add(typeName); 
					}
				}
			}
			
			
			
			// Each implicit type is expanded completely, including the extensions of every term
			// and of its follow terms, so this loop can dominate the model's size.
			for (String typeName: implicitTypeReferences)
			{
				Set<String>terms = model.getTerms(typeName);
				Iterator<String>leadTermIter = reader.getLeadTermsByType(typeName, minNbOccForTerms);
				while(leadTermIter.hasNext())
				{
					String term = leadTermIter.next();
					terms.add(term);
					addExtendingTerms(term, model);
					for (String followTerm : reader.getFollowTerms(term)) {
						addExtendingTerms(followTerm, model);
					}					
				}
			}

			return model;

		} catch (StorageException e) {
			throw new CategoryAPIException(e);
		}
	}

	
	/**
	 * Adds all terms containing the given term, plus the terms ending with
	 * the left part of each such extension.
	 */
	private void addExtendingTerms(String leadTerm, CategoryTermModel model)
			throws StorageException {
		// A set is used so that pairs found through both the full pattern and the left pattern are
		// filed only once.
		Set<LeadTermMappingReaderLucene.TermTypePair>extensions = new HashSet<LeadTermMappingReaderLucene.TermTypePair>();
		
		// For lead term x the pattern is "* x *"; for each match, a non-empty left extension from
		// MorphoUtils.getLeftExtension is queried again as "* left".
		String wildcard = "* " + leadTerm + " *";
		List<LeadTermMappingReaderLucene.TermTypePair> pairs = getWildcardMatches(wildcard);
		for (LeadTermMappingReaderLucene.TermTypePair pair : pairs)
		{
			extensions.add(pair);
			String extendingTerm = pair.getTerm();
			String leftSubTerm = MorphoUtils.getLeftExtension(extendingTerm, leadTerm);
			if (!leftSubTerm.isEmpty()) {
				String leftWildcard = "* " + leftSubTerm ;
				extensions.addAll(getWildcardMatches( leftWildcard));
			}
		}
		
		for (LeadTermMappingReaderLucene.TermTypePair pair : extensions)
		{
			String typeName = pair.getType();
			Set<String> terms = model.getTerms(typeName);
			String extendingTerm = pair.getTerm();
			terms.add(extendingTerm);
		}
	}


	private List<LeadTermMappingReaderLucene.TermTypePair> getWildcardMatches(String wildcard)
			throws StorageException {
		// Operator characters are backslash-escaped so the term text is matched literally instead
		// of being parsed as descriptor syntax.
		String escapedWildcard = DescriptorExpr.backslashOperatorChars(wildcard);
		if (escapedWildcard.contains("+")) {
            int i = 1;
        }
		try {
			DescriptorExpr wildCardExpr = this.context.getDescriptorParser().parse(escapedWildcard);
			return reader.getLeadTermsMatching(
					wildCardExpr, null);
		} catch (DescriptorParseException e)
		{
			// A parse failure is only logged, and the caller then receives an empty list, so that
			// term simply contributes no extensions.
			logger.error("Error whilst parsing wildcard expression " + wildcard + " :" + e);
		}
		return Collections.emptyList(); 
	}


	private void addWildcardMatches(String wildcard,
			CategoryTermModel model) throws StorageException {
		// Only &, | and ! are escaped here; matches come from the context's reader rather than the
		// reader field, and parse errors are printed, not rethrown.
		String escapedWildcard = StringUtil.escape(wildcard, "&|!");
		try {
			DescriptorExpr wildCardExpr = this.context.getDescriptorParser().parse(escapedWildcard);
			for (LeadTermMappingReaderLucene.TermTypePair pair : this.context.getExtractionReader().getLeadTermsMatching(
						wildCardExpr, null))
			{
				String typeName = pair.getType();
				Set<String> terms = model.getTerms(typeName);
				terms.add(pair.getTerm());
			}
		} catch (DescriptorParseException e) {
			e.printStackTrace();
		}
	}

}
