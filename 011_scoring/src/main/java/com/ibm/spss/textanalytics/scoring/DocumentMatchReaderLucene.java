/*
 * Reads a Lucene index kept in a "docMatch" subfolder of a storage path. In it each index document
 * holds a docid, an optional catId, catPath, desc and descIsRule, and term vectors for matchTerms
 * and matchTLs. open() must run first: it sets the reader and the merged field view that the
 * lookups share, and lookups made before it return empty results, null or NONE. Most queries seek
 * one exact term in catId, desc or docid, walk its live postings and read stored fields or term
 * vectors of each hit. getMatchStatus tells whether a term or text link is reached through rule
 * descriptors, category descriptors, or both.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

/**
 * One docid can appear in several index documents, each with at most one catId or desc read back
 * by get, so docid-keyed methods collect one value per such document.
 */
public class DocumentMatchReaderLucene extends StorageManagerLucene implements DocumentMatchReader
{
    // this class reads the documents found in the docMatch folder
    private IndexReader reader = null;
    
    /**
     * Merged view of all segments' fields, set by open(); each query tests it for null before
     * reading terms.
     */
    private Fields indexFields;
    private IndexSearcher indexSearcher;
    /**
     * Subfolder joined to the storage path in open(); storeExists spells "docMatch" itself, so a
     * rename must touch both places.
     */
    private String dirname = "docMatch";

    /** Wraps two TermsEnums, used for checking if TL or Term is in term matches or TL matches **/
    public class InCategoryFlagsCache {
        /**
         * Both enums are built once in the constructor and reused across lookups, unlike the outer
         * getTLMatchStatus and getTermMatchStatus, which build a fresh enum per call; construct
         * only after open(), or both stay null and every status is NONE.
         */
        TermsEnum tlMatchesTermsEnum = null;
        TermsEnum termMatchesEnum = null;
        public InCategoryFlagsCache() throws StorageException{
            termMatchesEnum = getTermMatchesEnum();
            tlMatchesTermsEnum = getTLMatchesEnum();
        }

        /**
         * Normalises the key to bracketed form before seeking, so "a+b" and "[a+b]" both look up
         * "[a+b]".
         */
        public MatchStatus getTLMatchStatus(String textLink) throws StorageException{
        	if (!isConceptPatternWrappedInBrackets(textLink)) {
            	textLink = wrapConceptPatterninBrackets(textLink);
            }
            return getMatchStatus(tlMatchesTermsEnum, textLink);
        }

        /**
         * Term keys are sought exactly as given, with no bracket wrapping.
         */
        public MatchStatus getTermMatchStatus(String textLink) throws StorageException{
            return getMatchStatus(termMatchesEnum, textLink);
        }
    }

    /**
     * IN_RULE when the hit documents' descriptors are flagged as rules, IN_CATEGORY when they are
     * not, BOTH when both kinds occur, NONE when no descriptor-bearing live document holds the
     * key.
     */
    public enum MatchStatus {IN_RULE, IN_CATEGORY, BOTH, NONE}
    
    /**
     * 
     * @param storagePath the folder which contains the docMatch store
     * @throws StorageException if the storage path cannot be set
     */
    public DocumentMatchReaderLucene(String storagePath) throws StorageException
    {
        super();
        // Only the path is recorded here; no index is read until open().
        setStoragePath(storagePath);
    }
    
    /**
     * checks whether a document match store exists in a specified folder
     * @param repository
     * 			: the folder to look in
     * @return true if docMatch folder exists and contains a valid Lucene index
     * @throws StorageException
     * 			: if the folder cannot be opened 
     */
    public static boolean storeExists(String repository) throws StorageException{
    	File dirPath = new File(repository  + File.separatorChar + "docMatch");
    	// A missing folder returns false without touching Lucene at all.
    	if (!dirPath.exists()){
    		return false;
    	}
    	try {
			Directory directory = FSDirectory.open(dirPath);
			try {
				// indexExists looks for a commit point; the finally block releases the directory
				// whether the check succeeds or throws.
				return DirectoryReader.indexExists(directory);
			} finally {
				directory.close();
			}
		} catch (IOException e) {
			throw new StorageException("error while looking for index at " + dirPath + " : " + e);
		}
    }
    
    @Override
	public void close() throws StorageException {
		try {
			// reader is null when open() never succeeded, so there is nothing to release.
			if (reader != null){
				reader.close();
			}
		} catch (IOException e) {
			throw new StorageException("error while closing " + dirname);
		}
	}

	@Override
	public void open() throws StorageException {
		File dirPath = new File(getStoragePath()  + File.separatorChar + dirname);
		try {
			Directory directory = FSDirectory.open(dirPath);
			// Throws IOException when the folder holds no index, which surfaces as a
			// StorageException naming the folder.
			reader = DirectoryReader.open(directory);
		    indexFields = MultiFields.getFields(reader);
		    if (this.reader!=null){
		    	indexSearcher = new IndexSearcher(reader);
		    }
		} catch (IOException e) {
			throw new StorageException("error while opening " + dirPath);
		}
	}
	
	@Override
	public boolean isOpen(){
		return false;
	}

	@Override
	public void ensureOpen() throws StorageException {}
    
    @Override
    public List<String> getDocIdsForDescriptor(String descId) throws StorageException {
    	// The false flag makes getDocIds seek the "desc" field.
    	return this.getDocIds(false,descId);
    }
    
    /**
     * Seeks catIdOrDesc exactly in the catId or desc field and returns the stored docid of every
     * live document holding it, in document-number order; for example catId "c1" on documents 3
     * and 7 with docids "d1" and "d9" gives ["d1","d9"].
     */
    private List<String> getDocIds(boolean isCat, String catIdOrDesc) throws StorageException {
    	List<String> results = new ArrayList<String>();
    	
        try {
        	if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms(isCat?"catId":"desc");
			// A field absent from the index yields an empty list instead of an error.
			if (terms==null)
				return results;
	        
			TermsEnum termsEnum = terms.iterator(null);
			// already ensure that we can find a matching document
			if (termsEnum.seekExact(new BytesRef(catIdOrDesc))){
				// get matching documents for the current term
				Bits liveDocs = MultiFields.getLiveDocs(reader);
				DocsEnum pre = null;
				// Passing liveDocs filters out deleted documents; the null argument means no enum
				// is reused.
				DocsEnum docsEnum = termsEnum.docs(liveDocs, pre);
		        int docNum = -1;
		        // for each matching document found
		        while ( (docNum = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS) {
		        	Document d = reader.document(docNum);
		        	// A document without a stored docid contributes a null entry.
		        	results.add(d.get("docid"));
		        }
			}
        
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return results;
    }

    @Override
    public Set<String> getDocIds() throws StorageException
    {
    	// Walks the docid term dictionary, so each distinct docid appears once even when several
    	// index documents share it.
    	Set<String> results = new HashSet<>();
    	
        try {
        	if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms("docid");
			if (terms==null)
				return results;
	        
			TermsEnum termsEnum = terms.iterator(null);
			
			while ( termsEnum.next() != null){
				BytesRef term = termsEnum.term();
				results.add(term.utf8ToString());
			}
			
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return results;
    }
    
    @Override
    public long getNbDocIds() throws StorageException {
    	long nb = 0;
    	try {
        	if (indexFields==null)
        		return nb;
		        	
			Terms terms = indexFields.terms("docid");
			if (terms==null)
				return nb;
	        
			nb = terms.size();
			// Terms.size() returns -1 when the codec does not store the count; the fallback then
			// enumerates every docid term through getDocIds().
			if (nb==-1){
		    	// size unknown : count the doc ids
		    	Set<String> docIds = getDocIds();
		    	nb = docIds.size();
			}
			
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return nb;
    }
    
    @Override
	public List<String> getCatIds() throws StorageException {
    	// Returns the distinct catId terms in the index's sorted term order, one entry each, with
    	// no per-document repetition.
    	List<String> results = new ArrayList<String>();
    	
        try {
        	if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms("catId");
			if (terms==null)
				return results;
	        
			TermsEnum termsEnum = terms.iterator(null);
	        BytesRef text;
	        while((text = termsEnum.next()) != null) {
	        	results.add(text.utf8ToString());
			}
			
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return results;
	}

    @Override
    public List<DocMatchInfo> getDocMatchesForDescriptor(String desc) throws StorageException {
    	return getDocMatches(false, desc);
    }
    
    @Override
    public List<DocMatchInfo> getDocMatchesForCategory(String catId) throws StorageException {
    	return getDocMatches(true, catId);
    }
    
    /**
     * Same exact-term seek as getDocIds, but for each live hit also reads that document's term and
     * TL match vectors into a DocMatchInfo.
     */
    private List<DocMatchInfo> getDocMatches(boolean isCat, String descOrCatId) throws StorageException {
    	List<DocMatchInfo> results = new ArrayList<DocMatchInfo>();
    	
    	if ((descOrCatId==null || descOrCatId.isEmpty())){
    		int i = 1;
    	}
		try {
			String descOrCatIdField = (isCat?"catId":"desc");
			if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms(descOrCatIdField);
			if (terms==null)
				return results;
	        
			TermsEnum termsEnum = terms.iterator(null);
			// already ensure that we can find a matching document
			if (termsEnum.seekExact(new BytesRef(descOrCatId))){
				// get matching documents for the current term
				Bits liveDocs = MultiFields.getLiveDocs(reader);
				DocsEnum pre = null;
				DocsEnum docsEnum = termsEnum.docs(liveDocs, pre);
		        int docNum = -1;
		        // for each matching document found
		        while ( (docNum = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS) {
		        	Document d = reader.document(docNum);
		        	String docId = d.get("docid");
		        	// docNum comes from the same reader, so the term vectors read belong to this
		        	// exact index document.
		        	DocMatchInfo docMatch = new DocMatchInfo(docId, getTermMatches(docNum), getTLMatches(docNum));
		        	results.add(docMatch);
		        }
			}
		} catch (IOException e) {
			throw new StorageException(e);
		}
    	return results;
    }
    
    private List<String> getTermMatches(int docNum) throws IOException {
    	return getMatches(docNum,"matchTerms");
    }
    
    private List<String> getTLMatches(int docNum) throws IOException {
    	return getMatches(docNum,"matchTLs");
    }
    
    /**
     * Reads the stored term vector of one document for the given field; when the document has no
     * vector for it, getTermVector gives null and the result is an empty list; otherwise each
     * distinct term appears once, in sorted order.
     */
    private List<String> getMatches(int docNum, String fieldName) throws IOException {
    	List<String> result = new ArrayList<String>();
    	Terms matches = reader.getTermVector(docNum, fieldName);
    	if (matches!=null){
		    TermsEnum termsEnum = matches.iterator(null);
		    BytesRef match;
		    while ((match = termsEnum.next()) != null) {
		    	result.add(match.utf8ToString());
		    }
    	}
    	return result;
    }

	@Override
	public int getMatchingDocsForCategory(CategoryInfo category) throws StorageException {
		List<String> docIdsForDescriptor;
		// Example: descriptors A matching 3 documents and B matching 2 make addDescriptorNbMatches
		// receive 3, then 2, in descriptor order.
		for (String descriptor : category.getDescriptors()){
			docIdsForDescriptor = this.getDocIdsForDescriptor(descriptor);
			category.addDescriptorNbMatches(docIdsForDescriptor.size());
			category.addMatchingDocsIds(docIdsForDescriptor);
		}
		// The count is taken after all descriptors are added, so it also includes any ids the
		// category already held before this call.
		category.setNbDocs(category.getMatchingDocsIds().size());
		return category.getMatchingDocsIds().size();
	}

	@Override
	public List<String> getDocIdsForCategory(String catId)
			throws StorageException {
		// The true flag makes getDocIds seek the "catId" field.
		return getDocIds(true, catId);
	}

	@Override
	public List<String> getDescsForDoc(String docId) throws StorageException {
		return null;
	}

	@Override
	public List<String> getCatIdsForDoc(String docId) throws StorageException {
		// One catId per live index document carrying this docid; documents without a catId add a
		// null entry.
		return this.getCatOrDescIds(true,docId);
	}
	
	@Override
	public List<CatIdWithPath> getCatIdWithPathsForDoc(String docId) throws StorageException {
    	List<CatIdWithPath> results = new ArrayList<CatIdWithPath>();
    	
        try {
        	if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms("docid");
				
			TermsEnum termsEnum = terms.iterator(null);
			// already ensure that we can find a matching document
			if (termsEnum.seekExact(new BytesRef(docId))){
				// get matching documents for the current term
				Bits liveDocs = MultiFields.getLiveDocs(reader);
				DocsEnum pre = null;
				DocsEnum docsEnum = termsEnum.docs(liveDocs, pre);
		        int docNum = -1;
		        // for each matching document found
		        while ( (docNum = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS) {
		        	Document d = reader.document(docNum);
		        	String catId = d.get("catId");
		        	if (catId!=null && !catId.isEmpty()){
			        	// null -> no category for this doc
			        	String catPath = d.get("catPath");
			        	results.add(new CatIdWithPath(catId,catPath));
		        	}
		        }
			}
        
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return results;
	}
	
	@Override
	public List<String> getDescriptorsForDoc(String docId) throws StorageException {
		return this.getCatOrDescIds(false,docId);		
	}
	
    /**
     * Finds every live document whose docid term equals docId and collects its catId or desc
     * stored value; entries are null for documents lacking that field.
     */
    private List<String> getCatOrDescIds(boolean isCat, String docId) throws StorageException {
    	List<String> results = new ArrayList<String>();
    	
        try {
        	if (indexFields==null)
        		return results;
		        	
			Terms terms = indexFields.terms("docid");
				
			TermsEnum termsEnum = terms.iterator(null);
			// already ensure that we can find a matching document
			if (termsEnum.seekExact(new BytesRef(docId))){
				// get matching documents for the current term
				Bits liveDocs = MultiFields.getLiveDocs(reader);
				DocsEnum pre = null;
				DocsEnum docsEnum = termsEnum.docs(liveDocs, pre);
		        int docNum = -1;
		        // for each matching document found
		        while ( (docNum = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS) {
		        	Document d = reader.document(docNum);
		        	results.add(d.get(isCat?"catId":"desc"));
		        }
			}
        
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return results;
    }
    
	@Override
	public DocMatchInfo getDocMatchInfoForCategories(String docId, Set<String> catIds) throws StorageException {
		return this.getDocMatchInfo(true,docId,catIds);
	}
	
	@Override
	public DocMatchInfo getDocMatchInfoForDescriptors(String docId, Set<String> descriptors) throws StorageException {
		return this.getDocMatchInfo(false,docId,descriptors);
	}
	
	/**
	 * Unions the term and TL matches of every live document for docId whose catId or desc is in
	 * the given set; the sets remove repeats. Example: rows (c1, terms {a,b}) and (c2, terms
	 * {b,c}) give {a,b,c} for {c1,c2} and {a,b} for {c1}.
	 */
	private DocMatchInfo getDocMatchInfo(boolean isCat, String docId, Set<String> catIdsOrDescriptors) throws StorageException {
		Set<String> termMatches = new HashSet<String>();
    	Set<String> TLMatches = new HashSet<String>();
    	
        try {
        	// With no open index the result is a DocMatchInfo with empty match sets, not an
        	// exception.
        	if (indexFields!=null){
				Terms terms = indexFields.terms("docid");
					
				TermsEnum termsEnum = terms.iterator(null);
				// already ensure that we can find a matching document
				if (termsEnum.seekExact(new BytesRef(docId))){
					// get matching documents for the current term
					Bits liveDocs = MultiFields.getLiveDocs(reader);
					DocsEnum pre = null;
					DocsEnum docsEnum = termsEnum.docs(liveDocs, pre);
			        int docNum = -1;
			        // for each matching document found
			        while ( (docNum = docsEnum.nextDoc()) != DocsEnum.NO_MORE_DOCS) {
			        	Document d = reader.document(docNum);
			        	String catIdOrDescriptor = d.get(isCat?"catId":"desc");			        	
			        	//  if doc has a matching catId or descriptor
			        	if (catIdsOrDescriptors.contains(catIdOrDescriptor)){
			        		// A document whose field is absent gives null, which matches only if
			        		// the given set holds null.
			        		termMatches.addAll(getTermMatches(docNum));
			        		TLMatches.addAll(getTLMatches(docNum));
			        	}
			        }
				}
			}
        
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return new DocMatchInfo(docId, termMatches, TLMatches);
	}
	
	/**
	 * return the records of all live documents, with their term matches and TL matches
	 * @return the list of records
	 * @throws StorageException if the index cannot be read
	 */
	public List<DocMatchRecordInfo> getDocMatchRecordInfos() throws StorageException {
		// Scans every document number below maxDoc instead of searching, so the list includes rows
		// that have no catId or desc.
		List<DocMatchRecordInfo> records = new ArrayList<DocMatchRecordInfo>();

		try {
			Bits liveDocs = MultiFields.getLiveDocs(reader);
			int docs = reader.maxDoc();
			for (int i=0;i<docs;i++){
				// getLiveDocs returns null when the index has no deletions, which is why
				// hasDeletions is tested before liveDocs.get(i).
				if ( (reader.hasDeletions()? liveDocs.get(i):true) ==false)
					continue; // document is deleted 
				
				Document d = reader.document(i);
				DocMatchRecordInfo r = new DocMatchRecordInfo();
				r.setCatId(d.get("catId"));
			   	r.setCatPath(d.get("catPath"));
				r.setDescIsRule(d.get("descIsRule"));
				r.setDesc(d.get("desc"));
				// Match lists come from term vectors, not stored fields, so they are read by
				// document number.
				r.setTermMatches(getTermMatches(i));
				r.setTLMatches(getTLMatches(i));
				r.setDocId(d.get("docid"));
				records.add(r);
			}
		} catch (IOException e) {
			throw new StorageException(e);
		}
		return records;
	}
	
	@Override
	public void checkDocMatchIndex(  ) throws StorageException
	   {

	      // Runs the same full scan as getDocMatchRecordInfos and reports on standard output how
	      // many distinct docids carry at least one catId.
	      Set<String> docIdWithCat = new HashSet<String>();

	      try {
	         Bits liveDocs = MultiFields.getLiveDocs(reader);
	         int docs = reader.maxDoc();
	         for (int i = 0; i < docs; i++) {
	            /*
	             * When documents are deleted, the Bits has a value.
	             */
	            if ( (reader.hasDeletions() ? liveDocs.get(i) : true) == false) {
	               continue; // document is deleted
	            }

	            Document d = reader.document(i);
	            DocMatchRecordInfo r = new DocMatchRecordInfo();
	            r.setCatId(d.get("catId"));
	            r.setCatPath(d.get("catPath"));
	            r.setDescIsRule(d.get("descIsRule"));
	            r.setDesc(d.get("desc"));
	            r.setTermMatches(getTermMatches(i));
	            r.setTLMatches(getTLMatches(i));
	            r.setDocId(d.get("docid"));
	            // Only documents with a non-empty docid and a non-null catId count, and the set
	            // collapses repeated docids across index documents.
	            if (!r.getDocId().isEmpty() && r.getCatId() != null) {
	               docIdWithCat.add(r.getDocId());
	            }
	         }

	         int nbDocIdsWithAtLeastOneCat = docIdWithCat.size();
	         System.out.println("docs with at least one catId = " + nbDocIdsWithAtLeastOneCat);

	      } catch (IOException e) {
	         throw new StorageException(e);
	      }

	   }

	/**
	 * Returns a fresh enum over the desc field, or null when the index is not open or has no such
	 * field.
	 */
	private TermsEnum getDescriptorEnum() throws StorageException {
		TermsEnum descriptorEnum;
		try {
			if (indexFields==null)
        		return null;
		        	
			Terms terms = indexFields.terms("desc");
			if (terms==null)
				return null;
	        
			descriptorEnum = terms.iterator(null);
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return descriptorEnum;
	}
	
	/**
	 * Each call builds a new positioned enum, since a TermsEnum keeps a cursor and cannot be
	 * shared safely between independent seeks.
	 */
	private TermsEnum getTermMatchesEnum() throws StorageException {
		TermsEnum termMatchesEnum;
		try {
			if (indexFields==null)
        		return null;
		        	
			Terms terms = indexFields.terms("matchTerms");
			if (terms==null)
				return null;
	        
			termMatchesEnum = terms.iterator(null);
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return termMatchesEnum;
	}
	
	/**
	 * Same pattern as getTermMatchesEnum but for the matchTLs field.
	 */
	private TermsEnum getTLMatchesEnum() throws StorageException {
		TermsEnum matchTLEnum;
		try {
			if (indexFields==null)
        		return null;
		        	
			Terms terms = indexFields.terms("matchTLs");
			if (terms==null)
				return null;
	        
			matchTLEnum = terms.iterator(null);
		} catch (IOException e) {
			throw new StorageException(e);
		}
        return matchTLEnum;
	}
	
	/**
	 * True only when the term exists and at least one live document still contains it; an
	 * IOException is printed and reported as false.
	 */
	public boolean isInTermsEnum(TermsEnum termsEnum, String term){
		if (termsEnum==null)
			return false;
		
		try {
			if (termsEnum.seekExact(new BytesRef(term))) {
				// get matching documents for the current term
				Bits liveDocs = MultiFields.getLiveDocs(reader);
				DocsEnum pre = null;
				DocsEnum mappingDocs = termsEnum.docs(liveDocs, pre);
				// A term can exist in the dictionary while all its documents are deleted; the
				// liveDocs filter then yields no documents.
				if ( mappingDocs.nextDoc() == DocsEnum.NO_MORE_DOCS){
					return false;
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}
	
	public static String wrapConceptPatterninBrackets(String tl){
        // Example: "a+b" becomes "[a+b]".
        return '[' + tl + ']';
    }
	
	public static boolean isConceptPatternWrappedInBrackets(String tl){
        // Expects a non-empty string, since charAt(0) throws on "".
        return tl.charAt(0) == '[' && tl.charAt(tl.length() - 1) == ']';
    }
	
	/**
	 * Example: "a_+_b" becomes "a+b", while "a_b" stays unchanged.
	 */
	public static String stripUnderscoresFromTL(String tl){
        //Only replace "_+_" with "+", other underscores are kept
		return tl.replaceAll("_\\+_","+");
	}
	
	public static String addUnderscoresToTL(String tl){
		// Inverse of stripUnderscoresFromTL: "a+b" becomes "a_+_b"; the plus is escaped because
		// replaceAll takes a regex.
		return tl.replaceAll("\\+","_+_");
	}
	
	public MatchStatus getTLMatchStatus(String textLink) throws StorageException {
		// A new enum per call; for many lookups InCategoryFlagsCache reuses one instead.
		TermsEnum termsEnum = getTLMatchesEnum();
        if (!isConceptPatternWrappedInBrackets(textLink)) {
        	textLink = wrapConceptPatterninBrackets(textLink);
        }
		return getMatchStatus(termsEnum, textLink);
	}

	public MatchStatus getTermMatchStatus(String textLink) throws StorageException {
		TermsEnum termsEnum = getTermMatchesEnum();
		return getMatchStatus(termsEnum, textLink);
	}
	
	/**
	 * Seeks textLink exactly, then scans its live documents, ignoring those with no desc. Each
	 * remaining document is a rule or category hit according to descIsRule. Boolean.valueOf treats
	 * only "true", in any case, as true, so null means category. The first mix of both kinds
	 * returns BOTH at once. Example: a rule hit, then a category hit, returns BOTH; only category
	 * hits return IN_CATEGORY; an absent term returns NONE.
	 */
	public MatchStatus getMatchStatus(TermsEnum termsEnum, String textLink) throws StorageException {
		MatchStatus matchStatus = MatchStatus.NONE;
		if (termsEnum!=null){
			try {
				if (termsEnum.seekExact(new BytesRef(textLink))) {
					// get matching documents for the current term
					Bits liveDocs = MultiFields.getLiveDocs(reader);
					DocsEnum pre = null;
					DocsEnum mappingDocs = termsEnum.docs(liveDocs, pre);
					int docNum; 
					while((docNum = mappingDocs.nextDoc()) != DocsEnum.NO_MORE_DOCS){
						Document d = reader.document(docNum);
						String descriptor = d.get("desc");
						if (descriptor!=null && !descriptor.isEmpty()){
							String descriptorIsCategoryRuleStr = d.get("descIsRule");
							boolean descriptorIsCategoryRule = Boolean.valueOf(descriptorIsCategoryRuleStr);
							if (descriptorIsCategoryRule) {
								// Seeing a rule hit after a category hit is the point where both
								// kinds are known, so scanning stops early.
								if (matchStatus == MatchStatus.IN_CATEGORY) {
									return MatchStatus.BOTH;
								} else {
									matchStatus = MatchStatus.IN_RULE;
								}
							} else {
								if (matchStatus == MatchStatus.IN_RULE) {
									return MatchStatus.BOTH;
								} else {
									matchStatus = MatchStatus.IN_CATEGORY;
								}
							}
						}
					}
					return matchStatus;
				}
			} catch (IOException e) {
				throw new StorageException(e);
			}
		}
		return matchStatus;
	}
}
