package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;
import com.ibm.spss.textanalytics.utils.LRUCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * Map-side co-occurrence counting of lead term pairs.
 * <br>
 * <br>For each document, every pair of lead terms whose document frequency reaches the
 * <br>minimum document support is counted in an LRU cache. When an entry is evicted from
 * <br>the cache, and at the end for all remaining entries, an output record
 * <br>"nbDocCooc \tltermpair \tnbDocLTerm1 \tnbDocLTerm2 \tSIM=similarity" is built.
 */

public class CoocBuilder_MR 
{
	/**
	 * Fraction of all documents a lead term must appear in to be paired. Being a public static, a
	 * change affects every later map call.
	 */
	public static float MIN_DOC_SUPPORT = 0.01f; // 1%
	/**
	 * Cache capacity in entries. A value of 0 or less turns the cache off.
	 */
	static int MAX_CACHE_SIZE = 10000;
	private LRUCache<String, CoocInfo>	lruCache;
	private ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
	/**
	 * Read once per instance, so changing MAX_CACHE_SIZE later does not affect builders that
	 * already exist.
	 */
	private boolean useCache = MAX_CACHE_SIZE>0;
		
	  /**
	   * A StorageException is printed and swallowed, so the builder is still created and the
	   * failure only shows when a map method opens the reader.
	   */
	  public CoocBuilder_MR (String repository)
	  {
		  try {
			  extractionReader.setStoragePath(repository);
		  }
		  catch (StorageException e) {
			  e.printStackTrace();
		  }
	  }
	  
	  private int calculateMinNbDoc (int nbTotalDoc)
	  {
		  // The cast truncates: 250 docs * 0.01 = 2.5 gives 2. Below 100 docs the threshold is 0,
		  // so every term passes.
		  return (int) (nbTotalDoc*MIN_DOC_SUPPORT);
	  }
	
	  // nbDocCooc : nb docs where lTerm1 and lTerm2 occur
	  // nbDocTerm1: nb docs where lTerm1 occurs
	  // nbDocTerm2: nb docs where lTerm2 occurs
	  private static class CoocInfo
	  {
		  int nbDocCooc;
		  int nbDocTerm1;
		  int nbDocTerm2;
		  
		  CoocInfo (int nbDocCooc, int nbDocTerm1, int nbDocTerm2)
		  {
			  this.nbDocCooc = nbDocCooc;
			  this.nbDocTerm1 = nbDocTerm1;
			  this.nbDocTerm2 = nbDocTerm2;
		  }
	  }
	  
	  
	  /**
	   * Counts, per document, each ordered pair of lead terms that both meet the threshold. Output
	   * records are built on cache eviction and again for the cache contents at the end, and
	   * returned.
	   */
	  public List<String> 	map() throws IOException, StorageException 
	  {
		  List<String> records = new ArrayList<String>();
		  ExtractionIndexReaderLucene  ltr = extractionReader.getLeadTermReader();
		  ltr.open();
		  try {
	
		  IndexReader rdr = ltr.getReader();

		  //compute min nb of docs based on nb of doc in input
		  int nbTotalDoc = rdr.maxDoc();
		  int minNbDoc = calculateMinNbDoc(nbTotalDoc);
		  
		  // A fresh cache on every call, so counts never carry over between runs.
		  lruCache = new LRUCache<String, CoocInfo>(MAX_CACHE_SIZE);
		  for(int i=0;i<rdr.maxDoc();i++)
		  {
			  	// Documents without a "content" term vector return null and are skipped.
			  	Terms terms = rdr.getTermVector(i, "content");
			  	if (terms != null) 
			  	{
			  		TermsEnum termsEnum = terms.iterator(null);
			  		BytesRef termText;
			  		while ((termText = termsEnum.next()) != null) 
			  		{
				        String leadTerm = termsEnum.term().utf8ToString();
				        // docFreq is counted across the whole index, not within this document.
				        int nbDoc = rdr.docFreq(new Term("content",termText));
				        if (nbDoc<minNbDoc) continue;
				        
				        TermsEnum termsEnum2 = terms.iterator (null);
				        // Seeking to the current term and then calling next() starts after it.
				        // Each pair is taken once, in term-vector order, and a term is never
				        // paired with itself.
				        termsEnum2.seekExact(termText);
				    	BytesRef termText2;
				    	while ((termText2 = termsEnum2.next()) != null) 
				    	{
				    		String leadTerm2 = termsEnum2.term().utf8ToString();
					        int nbDoc2 = rdr.docFreq(new Term("content",termText2));
					        if (nbDoc2<minNbDoc) continue;
					        
				    		String cooc = leadTerm+"_"+leadTerm2;
				    		if (cooc.equals("music_store"))
				    				cooc=cooc;
				    		
				    		// An empty record means nothing is emitted for this pair.
				    		String mapOutputRecord ="";
				    		if (useCache)
				    		{
				    			//check if ltermPair already exists in Cache
				    			CoocInfo coocInfo = lruCache.get(cooc);
				    			if (coocInfo == null) 
				    			{
				    				// The first sighting counts one co-occurring document. Both
				    				// term frequencies are stored only at this point.
				    				coocInfo = new CoocInfo(1,nbDoc, nbDoc2);
				    				lruCache.put(cooc, coocInfo); //we put coocInfo with docFreq
									// Eviction can only follow the insertion of a new key. The
									// same pair can later come back and be emitted again, so each
									// record holds a partial count that must be summed.
									Map.Entry<String, CoocInfo> removedEntry = lruCache.getRemovedEldestEntry();
									if (removedEntry != null)
									{
										CoocInfo removedCoocInfo = removedEntry.getValue();
										mapOutputRecord =mapWriteOutput(removedCoocInfo.nbDocCooc,removedEntry.getKey(), removedCoocInfo.nbDocTerm1, removedCoocInfo.nbDocTerm2);
									}
								} 
				    			else 
				    			{
									coocInfo.nbDocCooc++;
									lruCache.put(cooc, coocInfo);
									// Updating an existing key does not add an entry, so nothing
									// should be evicted.
									assert lruCache.getRemovedEldestEntry() == null;
								}
				   
				    		}
				    		else
				    		{
				    			// Without the cache, every pair in every document gives its own
				    			// record with a count of 1.
				    			mapOutputRecord =mapWriteOutput(1,cooc, nbDoc, nbDoc2);
				    		}
				    		
				    		if (!mapOutputRecord.isEmpty())
				    			records.add(mapOutputRecord);
				    		if (!mapOutputRecord.isEmpty() && mapOutputRecord.contains("food_variety"))
				    			System.out.println(mapOutputRecord);
				    	}
			  		}
			  	}
		  }
		  
		    if (useCache)
		    {
				//write remaining entries of the cache
				for (Map.Entry<String, CoocInfo> entry : lruCache.entrySet()) 
				{
					CoocInfo coocInfo = entry.getValue();
					String mapOutputRecord =mapWriteOutput(coocInfo.nbDocCooc, entry.getKey(), coocInfo.nbDocTerm1, coocInfo.nbDocTerm2);
					records.add(mapOutputRecord);
				    		
					if (mapOutputRecord.contains("food_variety"))
				    			System.out.println(mapOutputRecord);
				}
			}
			
		  } finally {
		ltr.close();
		  }
		return records;
	  }
	
	  public void 	map_withLuceneIterator() throws IOException, StorageException 
	  {
		  ExtractionIndexReaderLucene  ltr = extractionReader.getLeadTermReader();
		  ltr.open();
	
		  IndexReader rdr = ltr.getReader();

		  //compute min nb of docs based on nb of doc in input
		  int nbTotalDoc = rdr.maxDoc();
		  int minNbDoc = calculateMinNbDoc(nbTotalDoc);
		  
		  lruCache = new LRUCache<String, CoocInfo>(MAX_CACHE_SIZE);
		  for(int i=0;i<rdr.maxDoc();i++)
		  {
			  	Terms terms = rdr.getTermVector(i, "content");
			  	if (terms != null) 
			  	{
			  		TermsEnum termsEnum = terms.iterator(null);
			  		BytesRef termText;
			  		while ((termText = termsEnum.next()) != null) 
			  		{
				        String leadTerm = termsEnum.term().utf8ToString();
				        int nbDoc = rdr.docFreq(new Term("content",termText));
				        if (nbDoc<minNbDoc) continue;
				        
				        TermsEnum termsEnum2 = terms.iterator (null);
				        termsEnum2.seekExact(termText);
				    	BytesRef termText2;
				    	while ((termText2 = termsEnum2.next()) != null) 
				    	{
				    		String leadTerm2 = termsEnum2.term().utf8ToString();
				    		int nbDoc2 = rdr.docFreq(new Term("content",termText2));
				    		String cooc = leadTerm+"_"+leadTerm2;
				    	}
			  		}
			  	}
		  }
		  
		ltr.close();
	  }
	  
	  public void 	map_withLuceneIterator_anotherTest() throws IOException, StorageException 
	  {
		  extractionReader.open();
		  
		  ExtractionIndexReaderLucene  ltr = extractionReader.getLeadTermReader();
		
		  IndexReader rdr = ltr.getReader();

		  //compute min nb of docs based on nb of doc in input
		  int nbTotalDoc = rdr.maxDoc();
		  int minNbDoc = calculateMinNbDoc(nbTotalDoc);
		  
		  lruCache = new LRUCache<String, CoocInfo>(MAX_CACHE_SIZE);
		  for(int i=0;i<rdr.maxDoc();i++)
		  {
			  	Set<TermInfo> termInfos = extractionReader.getLeadTermInfoSetByDoc(i,minNbDoc);
			  	for (TermInfo termInfo:termInfos)
			  		System.out.println(termInfo);
			  	System.out.println();
		  }
		  
		ltr.close();
	  }
	  
	  public void 	map_inMemoryIteration() throws IOException, StorageException 
	  {
		  ExtractionIndexReaderLucene  ltr = extractionReader.getLeadTermReader();
		  ltr.open();
	
		  IndexReader rdr = ltr.getReader();

		  //compute min nb of docs based on nb of doc in input
		  int nbTotalDoc = rdr.maxDoc();
		  int minNbDoc = calculateMinNbDoc(nbTotalDoc);
		  
		  lruCache = new LRUCache<String, CoocInfo>(MAX_CACHE_SIZE);
		  for(int i=0;i<rdr.maxDoc();i++)
		  {
			  	Terms terms = rdr.getTermVector(i, "content");
			  	if (terms != null) 
			  	{
			  		TermsEnum termsEnum = terms.iterator(null);
			  		BytesRef termText;
			  		List<String> leadTerms = new ArrayList<String>();
			  		while ((termText = termsEnum.next()) != null) 
			  		{
				        String leadTerm = termsEnum.term().utf8ToString();
				        leadTerms.add(leadTerm);
			  		}
			  		
			  		for (int j=0;j<leadTerms.size(); j++)
			  		{
			  			String leadTerm = leadTerms.get(j);
				        int nbDoc = rdr.docFreq(new Term("content",leadTerm));
				        
				        for (int k=j+1; k<leadTerms.size(); k++)
				        {
				        	String leadTerm2 = leadTerms.get(k);
					        int nbDoc2 = rdr.docFreq(new Term("content",leadTerm2));
					        
				    		String cooc = leadTerm+"_"+leadTerm2;           				    
				        }
			  		}
			  	}
		  }
		  
		ltr.close();
	  }
	
	/**
	 * Returns cooc² / (df1 * df2) as a rounded percentage. With df1=10, df2=20 and cooc=5: 25/200
	 * = 0.125, which gives 13. Because cooc cannot exceed either frequency, the result stays
	 * between 0 and 100.
	 */
	static int computeCoWordSimilarity(int docFreqTerm1, int docFreqTerm2, int docFreqTerm1and2) 
	{
		// squared co-occurrence count divided by the product of the single term doc frequencies
		float fSim = ( (float)docFreqTerm1and2*docFreqTerm1and2 / ((float)docFreqTerm1 * docFreqTerm2));// - co-word similarity measure
		return Math.round(fSim * 100);
	}
	
	private String 	mapWriteOutput(int nbDocLTCooc, String lTermPair, int nbDocLTerm1, int nbDocLTerm2) {
		
		int similarity = computeCoWordSimilarity(nbDocLTerm1, nbDocLTerm2, nbDocLTCooc);
		
		// Tab-separated fields: cooc count, pair key, df1, df2, then SIM=.
		return nbDocLTCooc+"\t"+lTermPair+"\t"+nbDocLTerm1+"\t"+nbDocLTerm2+"\t"+"SIM="+similarity;
	}
}
