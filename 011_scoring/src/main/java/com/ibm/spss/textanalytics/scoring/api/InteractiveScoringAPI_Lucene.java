/*
 * Runs interactive category scoring over a Lucene-backed repository and answers queries about the
 * stored matches. scoreCategories builds an SPSSML model from the category store, scores each
 * non-empty record with SPSSTextScorer and writes category and descriptor matches per document
 * through a DocumentMatchWriter. It can then rank the matched documents of each category into
 * relevances. The query methods score category trees by id or as given and build category
 * co-occurrence tables, using readers that the create* methods open lazily, keep in fields and
 * that close() shuts and nulls. The pseudo-categories __ROOT__, __NOCON__ and __UNCAT__ are
 * written next to real categories and are filtered out or counted from document statistics when
 * read back. Descriptor document sets and category score trees are memoised in LRU maps.
 */
package com.ibm.spss.textanalytics.scoring.api;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.catbuilder.CategoryInfo;
import com.ibm.spss.textanalytics.catbuilder.CategoryReader;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryAPIException;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI;
import com.ibm.spss.textanalytics.catbuilder.api.CategoryBuilderAPI_Lucene;
import com.ibm.spss.textanalytics.catbuilder.lucene.CategoryReaderLucene;
import com.ibm.spss.textanalytics.catbuilder.scoring.ScorerSPSSMLBuilder;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractorException;
import com.ibm.spss.textanalytics.extractor.NbDocStats;
import com.ibm.spss.textanalytics.extractor.RecordLucene;
import com.ibm.spss.textanalytics.extractor.RecordReaderLucene;
import com.ibm.spss.textanalytics.scoring.CatDocRelevanceWriterLucene;
import com.ibm.spss.textanalytics.scoring.CategoryWebTableRow;
import com.ibm.spss.textanalytics.scoring.DocMatchInfo;
import com.ibm.spss.textanalytics.scoring.DocumentMatchReader;
import com.ibm.spss.textanalytics.scoring.DocumentMatchReaderLucene;
import com.ibm.spss.textanalytics.scoring.DocumentMatchWriter;
import com.ibm.spss.textanalytics.scoring.DocumentMatchWriterLucene;
import com.ibm.spss.textanalytics.scoring.SPSSScoringParameter;
import com.ibm.spss.textanalytics.scoring.SPSSTextScorer;
import com.ibm.spss.textanalytics.scoring.ScoreDoc;
import com.ibm.spss.textanalytics.scoring.ScoreRecord;
import com.ibm.spss.textanalytics.scoring.ScoreResult;
import com.ibm.spss.textanalytics.tla.TLAReaderLucene;
import com.ibm.spss.textanalytics.utils.MapUtils;
import com.ibm.spss.textanalytics.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;

public class InteractiveScoringAPI_Lucene implements InteractiveScoringAPI {
	static final Logger logger = Logger.getLogger(InteractiveScoringAPI_Lucene.class);

	/**
	 * Combined with the session id in scoreCategories to name the scorer's working directory under
	 * [root]/tmp.
	 */
	public static final String  INTERACTIVESCORING_WORKDIR_NAME = "interactiveScoring";

	/**
	 * Combined with the session id in scoreCategories to locate the extraction binaries directory
	 * under [root]/tmp.
	 */
	public static final String  EXTRACTION_WORKINGDIR_NAME = "tadirector-tads";
	
	/**
	 * The reader and writer fields below are created on demand by the create* methods and set back
	 * to null by close(), so each operation gets fresh objects.
	 */
	private DocumentMatchReader documentMatchReader;
	private DocumentMatchWriter documentMatchWriter;
	private ExtractionReaderLucene extractionReader;
	private TLAReaderLucene tlaReader;
	private CategoryReaderLucene categoryReader;
	/**
	 * Set by the constructor and by createDocumentMatchReader/Writer and scoreCategories;
	 * createExtractionReader, createTLAReader and createCategoryReader read it, so it must be set
	 * before they are called.
	 */
	private String repository;
	private String interactiveScoringWorkingDirectory;
	private String extractionWorkingDirectory;
	/**
	 * Passed to scoreDocuments from scoreCategories; changed only through setDocumentEncoding.
	 */
	private String documentEncoding = "UTF-8";

	/**
	 * Static, so it is shared by every instance; scoreDocuments clears it before each scoring run.
	 */
	private static Set<String> descriptorsSeen = new HashSet<String>();

	CategoryBuilderAPI_Lucene categoryStore = new CategoryBuilderAPI_Lucene(); // not really used

	/**
	 * Leaves repository null; a scoring or query call that takes a repository argument sets it
	 * before any reader is built.
	 */
	public InteractiveScoringAPI_Lucene() {}
	
	public InteractiveScoringAPI_Lucene(String repository) {
		this.repository = repository;
	}
	
	/**
	 * Also makes storageDir the current repository. If a writer already exists it is only reopened
	 * with openMode, and storageDir is not applied to it.
	 */
	public void createDocumentMatchWriter(String storageDir, OpenMode openMode) throws StorageException {
	    repository = storageDir;
		
		if (documentMatchWriter == null) {
		    documentMatchWriter = new DocumentMatchWriterLucene(storageDir);
		}
		documentMatchWriter.open(openMode);
	}
	
    /**
     * The reader is opened before the writer; a failure opening the reader means the writer is
     * never created.
     */
    public void createReaderWriter(String storageDir, OpenMode openMode) throws StorageException {
        createDocumentMatchReader(storageDir);
        createDocumentMatchWriter(storageDir, openMode);
    }
	
    /**
     * Same lazy pattern as the writer: a reader that already exists is reopened, and storageDir
     * only affects a newly created reader.
     */
    public void createDocumentMatchReader(String storageDir) throws StorageException {
        repository = storageDir;
        if (documentMatchReader == null) {
            documentMatchReader = new DocumentMatchReaderLucene(storageDir);
        }
        documentMatchReader.open();
	}
    
    /**
     * The storage path is taken from repository only when the reader is first created; later calls
     * just reopen it.
     */
    public void createExtractionReader() throws StorageException {
        if (getExtractionReader() == null) {
            setExtractionReader(new ExtractionReaderLucene());
            getExtractionReader().setStoragePath(repository);
        }
        getExtractionReader().open();
    }
    
    /**
     * Returns false without creating or opening anything when the repository has no
     * "leadtermpattern" index; calculateRelevance then counts no pattern occurrences.
     */
    public boolean createTLAReader() throws StorageException {
        if (!StorageManagerLucene.indexExists(repository, "leadtermpattern")) {
            return false;
        }
        if (getTlaReader() == null) {
            setTlaReader(new TLAReaderLucene());
            getTlaReader().setStoragePath(repository);
        }
        getTlaReader().open();
        return true;
    }
    
    public void createCategoryReader() throws StorageException {
        if (categoryReader == null) {
            categoryReader = new CategoryReaderLucene(repository);
        }
        categoryReader.open();
    }
    
	/**
	 * Closes in a fixed order. A StorageException from any close stops the sequence: later objects
	 * stay open, no field is nulled, the error is logged and false is returned.
	 */
	public boolean close() {
		try {
			if (documentMatchReader!=null) documentMatchReader.close();
			if (documentMatchWriter!=null) documentMatchWriter.close();
			if (getExtractionReader()!=null) getExtractionReader().close();
			if (getTlaReader()!=null) getTlaReader().close();
			if (categoryReader!=null) categoryReader.close();
			// Nulling after closing makes the next create* call build new objects instead of
			// reopening closed ones.
			documentMatchReader = null;
			documentMatchWriter = null;
			setExtractionReader(null);
			setTlaReader(null);
			categoryReader = null;
		} catch (StorageException e) {
			logger.error("Unable to close readers/writers: " + e);
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the repository and both working directories, then either returns document statistics
	 * only or builds SPSSML, scores every record into the match store and optionally writes
	 * relevances. CategoryAPIException and StorageException are rethrown wrapped.
	 */
	public ScoreCategoriesResult scoreCategories(String repository,
			ScoreConfig scoreConfig, String linguisticResourcesSPSSML)  throws InteractiveScoringAPIException
	{
		ScoreCategoriesResult result = new ScoreCategoriesResult();
		String spssml="";
		this.repository = repository;
		File repositoryFile = new File(repository);
		Path repositoryAbsolutePath=repositoryFile.toPath();
		
		/*
		 * Working directories are derived from the repository path:
		 * repository = [root]/taData/[session-id]
		 * parent.parent = [root]
		 * interactive scoring: [root]/tmp/interactiveScoring-[session-id]
		 * extraction: [root]/tmp/tadirector-tads-[session-id]/tads/xtr/textAnalytics/bin
		 */
		Path rootdir=repositoryAbsolutePath.getParent().getParent();
		// Example: repository /data/taData/abc gives rootdir /data and sessionId abc, so the
		// scorer works in /data/tmp/interactiveScoring-abc and extraction in
		// /data/tmp/tadirector-tads-abc/tads/xtr/textAnalytics/bin. The path needs at least two
		// levels above the session directory, otherwise getParent returns null.
		Path sessionId=repositoryAbsolutePath.getFileName();
		this.interactiveScoringWorkingDirectory=
				rootdir.toString()+File.separator+
				"tmp"+File.separator+
						INTERACTIVESCORING_WORKDIR_NAME+"-"+
						sessionId;
		
		this.extractionWorkingDirectory=
				rootdir.toString()+File.separator+
				"tmp"+File.separator+
						EXTRACTION_WORKINGDIR_NAME+"-"+
						sessionId+
					File.separator+"tads"+File.separator+"xtr" +
						File.separator+"textAnalytics"+File.separator+
						"bin";

		logger.debug("InteractiveScoringWorkingDirectory: "+interactiveScoringWorkingDirectory);
		logger.debug("extractionWorkingDirectory: "+extractionWorkingDirectory);
		
		
		try {
		    // The statistics-only path reads counts from the extraction index and the existing
		    // match store and does not rescore anything.
		    if (scoreConfig.isDocumentStatisticsOnly()) {
		        createExtractionReader();
		        NbDocStats nbDocStats = extractionReader.getNbDocStats();		        
                result.nbDocuments = nbDocStats.getNbNonEmptyDocs();
                // Empty documents are the total minus the non-empty ones, e.g. 150 records with
                // 120 non-empty gives 30 empty.
                result.nbEmptyDocuments = nbDocStats.getNbDocs() - nbDocStats.getNbNonEmptyDocs();
                result.nbDocumentsWithoutExtractedConcepts = nbDocStats.getNbNoConceptsExtractedDocs();
                try {
                    // catch if no document matches exist
                    createDocumentMatchReader(repository);
                    // Uncategorized is non-empty documents minus the document ids in the match
                    // store, e.g. 120 − 90 = 30; the long difference is cast to int.
                    long nbMatchedDocIs = documentMatchReader.getNbDocIds();
                    long nbUncategorized = nbDocStats.getNbNonEmptyDocs() - nbMatchedDocIs;
                    result.nbDocumentsUncategorized = (int)nbUncategorized;
                } catch (StorageException e) {
                    // When the match store cannot be opened, every non-empty document is reported
                    // as uncategorized.
                    result.nbDocumentsUncategorized = nbDocStats.getNbNonEmptyDocs();
                }
                // Closes the readers here because this path returns before the scoring steps,
                // which close them in their own finally blocks.
                close();
                return result;
		    }
		    
	        ScorerSPSSMLBuilder spssmlBuilder = new ScorerSPSSMLBuilder();
	        // The SPSSML version and term model are forced on the caller's config, overriding
	        // whatever it held.
	        scoreConfig.setSPSSMLVersion(CategoryBuilderAPI.ExportCategoriesConfig.SPSSMLVersion.v17_18);
	        scoreConfig.setTermModel(CategoryBuilderAPI.ExportCategoriesConfig.TermModel.AUTO);
	        
	        // Build SPSSML from repository
            logger.info("Building SPSSML ...");
	        long start = System.currentTimeMillis();
            // debug is a local constant, so both the linguistic-resources SPSSML and the generated
            // SPSSML are written under [root]/tmp on every scoring run.
            boolean debug = true;
            if (debug) writeSpssmlToFile(linguisticResourcesSPSSML, "spssml_lingresources.xml");
            
            spssml = spssmlBuilder.exportCategoriesToSPSSML(repository, scoreConfig, linguisticResourcesSPSSML, 1, Integer.MAX_VALUE);
            if (debug) writeSpssmlToFile(spssml, "spssml_debug.xml");
            logger.info((System.currentTimeMillis() - start) + " msec");

            //
            // Score documents
            //
		    scoreDocuments(scoreConfig, result, spssml, null, documentEncoding);
    		
		    //
		    // Calculate the relevance 
            //
            if (scoreConfig.isCalculateRelevance()) {
                // scoreDocuments has closed every reader and the writer by now; calculateRelevance
                // opens the ones it needs again.
                calculateRelevance();
            }
            
		} catch (CategoryAPIException e) {
			throw new InteractiveScoringAPIException(e);
		} catch (StorageException e) {
			throw new InteractiveScoringAPIException(e);
		}
	
		return result;
			
	}
	
	/**
	 * Stores documents already scored elsewhere. The writer is opened with CREATE, every document
	 * from the iterator counts as non-empty, and a document without score records only raises
	 * nbDocumentsUncategorized, which is added to rather than reset. Readers and writer are closed
	 * whatever happens.
	 */
	public void saveScoreDoc(Iterator<ScoreDoc> scoreDocIt, ScoreCategoriesResult result) throws InteractiveScoringAPIException {
	    try {
	        createDocumentMatchWriter(repository, OpenMode.CREATE);
            int nbNonEmptyDocuments = 0;    	        
    	    // store score info in db
    	    while (scoreDocIt.hasNext()) {
    	        ScoreDoc scoreDoc = scoreDocIt.next();
    	        nbNonEmptyDocuments++;	    	            
    	        Iterator<ScoreRecord> scoreRecordIt = scoreDoc.getScoreRecordsIterator();
    	        // Unlike scoreDocuments, no __ROOT__ or __UNCAT__ entry is written here, so such
    	        // documents leave no trace in the match store.
    	        if (!scoreRecordIt.hasNext()) {
    	            result.nbDocumentsUncategorized++;
    	            continue;
    	        }
    	        writeScoreResult(documentMatchWriter, Long.toString(scoreDoc.getDocId()), scoreRecordIt);
    	    }
            result.nbDocuments = nbNonEmptyDocuments;
	    } catch (StorageException e) {
	        throw new InteractiveScoringAPIException(e);
	    } catch (Exception e) {
	        throw new InteractiveScoringAPIException(e);
	    } finally {
	        close();
	    }
	}
	
	 // debug
    private void writeSpssmlToFile(String spssml, String filename) {
        Charset charset = Charset.forName("UTF-8");
        String fileName = interactiveScoringWorkingDirectory + File.separator + ".." + File.separator + filename;
        try (BufferedWriter writer  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName),charset.newEncoder()))) {
            writer.write(spssml, 0, spssml.length());
        } catch (IOException x) {
            System.err.format("IOException: %s%n", x);
        }
    }
    
	/**
	 * Configures and compiles the scorer from the SPSSML, then reads every record of the
	 * repository, scores it and writes its matches, including the pseudo-categories, to a freshly
	 * created match store.
	 */
	private void scoreDocuments(ScoreConfig scoreConfig, ScoreCategoriesResult result, String spssml, String documentInputPath, String documentEncoding) throws InteractiveScoringAPIException {
	    SPSSTextScorer scorer = new SPSSTextScorer();
	    SPSSScoringParameter scoringParameter = new SPSSScoringParameter();
		scoringParameter.setInteractiveScoring(true);
		// Only the first module language drives the parameter and each scoring call, so
		// getModuleLanguages must hold at least one entry.
		scoringParameter.setLanguage(scoreConfig.getModuleLanguages()[0]);
		scoringParameter.setModelType("Categories");
		scoringParameter.setScoringMode("Records");
		scoringParameter.setExcludedSubcategoriesDescriptors("Ignore");
		scoringParameter.setCategoryPath("Abbreviated");


		scorer.setRootDir(interactiveScoringWorkingDirectory);
		scorer.setExtractionWorkingDir(extractionWorkingDirectory);
		scorer.setScoringParameter(scoringParameter);

		scorer.setModuleLangs(scoreConfig.getModuleLanguages());
		
		RecordReaderLucene myRecordReader = null;
		try {
            // The model text is handed to the scorer as UTF-8 bytes; an
            // UnsupportedEncodingException is wrapped below.
            InputStream is = new ByteArrayInputStream(spssml.getBytes("UTF-8"));
            scorer.setInputStream(is);
		    
			scorer.setMode("interactive");
			System.out.print("Compiling ...");
	        long start = System.currentTimeMillis();
			// init compiles the SPSSML model; its duration is printed to standard output rather
			// than logged.
			scorer.init();
			System.out.println((System.currentTimeMillis()-start) + " msec");
			
			// record reader
			myRecordReader = new RecordReaderLucene(repository); /* Init a RecordReader, path to db files can be set */
			// clear list of descriptors seen
            descriptorsSeen.clear();
            ScoreResult scoreResult = null;
            int irecords = 0;
            RecordLucene doc = null;
            // Set to the largest int, so in practice the loop ends only when the reader runs out
            // of records.
            int maxRecords=Integer.MAX_VALUE;
			
            // store the document matches
            createDocumentMatchWriter(repository, OpenMode.CREATE);
            int nbNonEmptyDocuments = 0;
            // getNextRecord runs before the count test, and irecords counts every record read,
            // whitespace-only ones included.
            for (irecords=0;(doc=myRecordReader.getNextRecord())!=null && irecords < maxRecords;irecords++) {
                String docText = doc.getText();
                // Whitespace-only records are neither counted nor written, so they appear in no
                // category, not even __ROOT__.
                if (StringUtil.isWhitepace(docText)) continue;
                nbNonEmptyDocuments++;
                if (nbNonEmptyDocuments % 100 == 0) logger.debug(nbNonEmptyDocuments + " scored documents");
                String docId = doc.getId();
                // Example: the third record (irecords 2) with an empty id is stored as document
                // "2".
                docId = docId.isEmpty() ? Integer.toString(irecords) : docId;   // fall back to the record index when there is no doc id

                // Every non-empty document gets a __ROOT__ entry with an empty path, which is what
                // makes the root pseudo-category cover all documents.
                documentMatchWriter.writeCat("__ROOT__", "", docId, Collections.emptySet(), Collections.emptySet());
                // A document with no extracted concepts is still scored; it is marked __NOCON__
                // and may also end up under __UNCAT__.
                if (doc.isEmpty()) {
                    result.nbDocumentsWithoutExtractedConcepts++;
                    documentMatchWriter.writeCat("__NOCON__", "__NOCON__", docId,  Collections.emptySet(), Collections.emptySet());
                }

                scoreResult = scorer.scoreSystemTOneDocument(docId, docText, scoreConfig.getModuleLanguages()[0]);
                // treat uncategorized documents
                Iterator<ScoreRecord> scoreRecordIt = scoreResult.getScoreRecords();
                // No score records means no category or descriptor matched, so the document is
                // filed under __UNCAT__ instead.
                if (!scoreRecordIt.hasNext()) {
                    result.nbDocumentsUncategorized++;
                    documentMatchWriter.writeCat("__UNCAT__", "__UNCAT__", docId,  Collections.emptySet(), Collections.emptySet());
                } else { 
                    // hasNext above has advanced scoreRecordIt, so the records are written from a new iterator
                    writeScoreResult(documentMatchWriter, docId, scoreResult.getScoreRecords());
                }
            }
            
            // Nulled after closing so the finally block does not close the reader a second time.
            myRecordReader.close();
            myRecordReader = null;
	        result.nbDocuments = nbNonEmptyDocuments;
        } catch (ExtractorException e) {
            throw new InteractiveScoringAPIException(e);
        } catch (StorageException e) {
            throw new InteractiveScoringAPIException(e);
        } catch (UnsupportedEncodingException e) {
            throw new InteractiveScoringAPIException(e);
        } finally {
            // Runs on success and failure alike, so the match writer is always closed once the
            // scoring ends.
            close();
            if (myRecordReader != null) {
                try {
                    myRecordReader.close();
                } catch (Exception e) {
                    logger.error("Unable to close record reader: " + e);
                }
            }
		}
	}
	
	/**
	 * Writes one document's score records: category records by id with their path, descriptor
	 * records by name. Descriptors are deduplicated per call through a local set, while each
	 * category record is written as it comes.
	 */
	public static void writeScoreResult(DocumentMatchWriter documentMatchWriter, String docId, Iterator<ScoreRecord> scoreRecordIterator) throws StorageException {
        Set<String> descriptorsSeen = new HashSet<String>();
        while (scoreRecordIterator.hasNext()) {
            ScoreRecord scoreRecord = scoreRecordIterator.next();
            Set<String> matchedTermStrings = new HashSet<String>();                
            // unescape commas in the matched concepts and patterns
            List<String> conceptMatches = scoreRecord.getConceptMatches();
            if (conceptMatches != null) {
                for (String conceptMatch : conceptMatches) {
                    // Turns a doubled backslash followed by a comma back into a plain comma, e.g.
                    // the stored a\\,b becomes a,b.
                    matchedTermStrings.add(conceptMatch.replace("\\\\,", ","));
                }
            }

            Set<String> matchedTLStrings = new HashSet<String>();
            List<String> tlaMatches = scoreRecord.getTlaMatches();                
            if (tlaMatches != null) {
                for (String tlaMatch : tlaMatches) {                            
                    matchedTLStrings.add(tlaMatch.replace("\\\\,", ","));
                }
            }
            scoreRecord.getNbOcc();

            String target = scoreRecord.getTarget();
            // Collapses doubled backslashes first, then turns backslash-quote into a quote, e.g.
            // men\'s becomes men's.
            target = target.replace("\\\\", "\\");
            target = target.replace("\\'", "'");
            // Category records carry an id and use the unescaped target as the path; every other
            // record is treated as a descriptor named by the target.
            if (scoreRecord.isCategory()) {
                String categoryNamePath = target;
                String categoryId = scoreRecord.getId();                    
                documentMatchWriter.writeCat(categoryId, categoryNamePath, docId, matchedTermStrings, matchedTLStrings);
            } else {
                // add only the first time
                String descriptor = target;
                // add returns false for a descriptor already written for this document, so each
                // descriptor is stored once per document.
                if (descriptorsSeen.add(descriptor)) {
                    documentMatchWriter.writeDesc(descriptor, docId, matchedTermStrings, matchedTLStrings);
                }
            }
        }
	}
	
	public int getNbDocuments() {
		return 0;
	}

	/**
	 * Both caches are cleared first so the scores reflect the current match store, even when the
	 * id list turns out empty. Results keep the order of catIds, with one entry per id, repeated
	 * ids included.
	 */
	public List<CatScoreInfoTree> getCategoryScoresFromIds(String repository,
			Collection<String> catIds) throws InteractiveScoringAPIException {
		categoryTreeScoreCache.clear();
		descriptorDocIdCache.clear();

		List<CatScoreInfoTree> results = new ArrayList<CatScoreInfoTree>();
		// A null or empty list returns an empty result without opening any reader.
		if (catIds==null || catIds.isEmpty()) return results;
		
		CategoryReader.CategoryConfig categoryConfig = new CategoryReader.CategoryConfig();
		categoryConfig.showSubcats = true;
		categoryConfig.showSubcatIds = true;
		categoryConfig.showNbSubcatsR = false;
		categoryConfig.showDescriptors = true;
		categoryConfig.sortField = CategoryReader.CategoryConfig.SortField.NONE;
		categoryConfig.showId = true;
		categoryConfig.showParentId = true;
		
		
		try {
			createDocumentMatchReader(repository);
		    createCategoryReader();
		    // The reader's own tree cache is turned off and emptied so category trees are read
		    // fresh from the store.
		    categoryReader.USE_CATEGORY_TREE_CACHE = false;
		    categoryReader.clearCategoryTreeCache();
		    
    		NbDocStats nbDocStats = null;
    		
    		int i=0;
    		for (String catId : catIds) {
    			i++;
    			CatScoreInfoTree catScoreInfo = null;
    			if (catId.equals("__ROOT__") || 
    			        catId.equals("__UNCAT__")||
    			        catId.equals("__NOCON__")) {
                    // Document statistics are loaded on the first pseudo-category only and the
                    // extraction reader is closed at once; later pseudo ids reuse the loaded
                    // statistics.
                    if (nbDocStats == null) {
                        createExtractionReader();
                        nbDocStats = extractionReader.getNbDocStats();
                        extractionReader.close();
                    }
    				catScoreInfo = new CatScoreInfoTree();
    				catScoreInfo.catId=catId;
    				if (catId.equals("__ROOT__")) {
                        // __ROOT__ covers all non-empty documents; with no subcategories, the
                        // direct and recursive counts are equal.
                        catScoreInfo.nbMatchesR = nbDocStats.getNbNonEmptyDocs();
                        catScoreInfo.nbMatches = catScoreInfo.nbMatchesR;
                    } else if (catId.equals("__NOCON__")) {
                        catScoreInfo.nbMatchesR = nbDocStats.getNbNoConceptsExtractedDocs();
                        catScoreInfo.nbMatches = catScoreInfo.nbMatchesR;
    				} else { // "__UNCAT__"
                        // create documentMatchReader only when required
                        createDocumentMatchReader(repository);
                        // Same subtraction as the statistics path of scoreCategories, e.g. 120
                        // non-empty documents and 90 matched ids give 30.
                        long nbMatchedDocIs = documentMatchReader.getNbDocIds();
                        long nbUncategorized = nbDocStats.getNbNonEmptyDocs() - nbMatchedDocIs;
                        catScoreInfo.nbMatchesR = (int)nbUncategorized;
                        catScoreInfo.nbMatches = (int)nbUncategorized;
    				}
                } else {
    			    // Real categories are read as full trees with subcategories and descriptors,
    			    // then scored recursively from their descriptor matches.
    			    CategoryInfo categoryTree = categoryReader.getCategoryTree(catId, categoryConfig);
    			    catScoreInfo = getCategoryTreeScoreR(categoryTree, new HashSet<String>());
    			}
    			results.add(catScoreInfo);
    		}
		} catch (StorageException e) {
			throw new InteractiveScoringAPIException(e);
		} finally {
		    // Closes the match, category and any extraction readers even when a lookup fails.
		    close();
		}
		return results;
	}
	
	/**
	 * Scores trees supplied by the caller, so only the match reader is needed. The caches are not
	 * cleared here, so a category id scored earlier on this instance returns its cached tree.
	 */
	public List<CatScoreInfoTree> getCategoryScoresFromTrees(String repository,
			List<CategoryInfo> categoryTrees) throws InteractiveScoringAPIException {
		List<CatScoreInfoTree> results = new ArrayList<CatScoreInfoTree>();
		try {
			createDocumentMatchReader(repository);
    		for (CategoryInfo categoryTree : categoryTrees) {
    			CatScoreInfoTree catScoreInfo = getCategoryTreeScoreR(categoryTree, new HashSet<String>());
    			results.add(catScoreInfo);
    		}
		} catch (StorageException e) {
			throw new InteractiveScoringAPIException(e);
		} finally {
			close();
		}
		return results;
	}
	
	/**
	 * Writes children before their parent, indented by one space per level: the name, then the
	 * documents of the category's own descriptors and of its subtree.
	 */
	private void toTree(CatScoreInfoTree catTree, int level, StringBuilder sb) {
		for (CatScoreInfoTree subCat : catTree.getSubcats()) {
			toTree(subCat, level+1, sb);
		}
		for (int i=0;i<level;i++) sb.append(" ");
		// Example: Carrot at level 2 matching 3 documents prints "  Carrot 3 3", before its
		// parent's line.
		sb.append(catTree.catName + " " + catTree.nbMatches + " " + catTree.nbMatchesR);
		sb.append(System.lineSeparator());		
	}

	/**
	 * Turns the memoisation in getCategoryTreeScoreR on or off; it is read on every call.
	 */
	public boolean USE_CATSCOREINFOTREECACHE = true; 
	/**
	 * Read only when the cache map below is built at construction, so changing it later does not
	 * resize the cache.
	 */
	public int MAX_CATSCOREINFOTREECACHE_SIZE = 500;

	/**
	 * Pairs a computed score tree with the document ids of its whole subtree, so a cache hit can
	 * still feed the parent's union of documents.
	 */
	private static class CatScoreInfoTreeAndDocSet {
		CatScoreInfoTree scoreTree;
		Set<String> docSet;
		public CatScoreInfoTreeAndDocSet(CatScoreInfoTree scoreTree, Set<String> docSet) {
			this.scoreTree = scoreTree;
			this.docSet = docSet;
		}
	}
	
	/**
	 * Keyed by category id; createLRUMap bounds it to MAX_CATSCOREINFOTREECACHE_SIZE entries,
	 * which is already set because field initialisers run in order.
	 */
	private Map<String, CatScoreInfoTreeAndDocSet> categoryTreeScoreCache = MapUtils.<String, CatScoreInfoTreeAndDocSet>createLRUMap(MAX_CATSCOREINFOTREECACHE_SIZE);
	
	/**
	 * Use caching for the getDocIdsForDescriptor
	 */
	public boolean USE_DESCRIPTOR_DOCID_CACHE = true;
	/**
	 * Like the tree cache size, only read when the map below is created.
	 */
	public int MAX_DESCRIPTOR_DOCID_CACHE_SIZE = 500;
	/**
	 * Maps a descriptor to the set of document ids that match it, sparing repeated store lookups
	 * for descriptors shared by several categories.
	 */
	private Map<String, Set<String>> descriptorDocIdCache = MapUtils.<String, Set<String>>createLRUMap(MAX_DESCRIPTOR_DOCID_CACHE_SIZE);
	/**
	 * Joins the two category paths of a co-occurrence pair into one map key in
	 * calculateWebTableRows.
	 */
	public static final char PATH_PAIR_KEY_SEPARATOR = '\t';
	
	/**
	 * Scores a category bottom-up: subcategories first, then its own descriptors. The document ids
	 * of the whole subtree are added to matchingDocIds for the caller's union, and the returned
	 * tree is the one stored in the cache.
	 */
	private CatScoreInfoTree getCategoryTreeScoreR(CategoryInfo catTree, Set<String> matchingDocIds) throws StorageException {

		
		String catId = catTree.getId();
		if (catId.equals("-3cdd6128:15ea87d907c:-7e4c")) {
		    int i = 1;
		}
		

		CatScoreInfoTree catScoreInfo = null;
		if (USE_CATSCOREINFOTREECACHE) {
			// A cache hit adds the cached document set to the caller's and returns the same tree
			// object, so repeated ids share one instance.
			CatScoreInfoTreeAndDocSet cachedResult = categoryTreeScoreCache.get(catId);
			if (cachedResult!=null) {
				matchingDocIds.addAll(cachedResult.docSet);
				return cachedResult.scoreTree;
			}
		}
		catScoreInfo = new CatScoreInfoTree();

		// Calculate score info for subcategories

		Set<String> matchingDocIdsForSubTree = new HashSet<String>();
		Set<String> matchingDocIdsForSubcats = new HashSet<String>();
		// Each subcategory fills its own set, and the sets are merged so a document matched by two
		// subcategories is counted once.
		for (CategoryInfo subCat : catTree.getSubcats()) {
			Set<String> matchingDocIdsForSubcat = new HashSet<String>();
			CatScoreInfoTree subCatScoreInfo = getCategoryTreeScoreR(subCat, matchingDocIdsForSubcat);
			catScoreInfo.addSubcat(subCatScoreInfo);
			matchingDocIdsForSubcats.addAll(matchingDocIdsForSubcat);
		}
		matchingDocIdsForSubTree.addAll(matchingDocIdsForSubcats);
		
		// Calculate direct descriptors for category
		Set<String> matchingDocIdsForCategory = new HashSet<String>();
		for (String descriptor : catTree.getDescriptors()) {
		    Set<String> docIds = null;
		    if (USE_DESCRIPTOR_DOCID_CACHE) {
		        docIds = descriptorDocIdCache.get(descriptor);
		    }
		    // The descriptor is recorded on the result whether or not its documents come from the
		    // cache.
		    catScoreInfo.addDescriptor(descriptor);
			if (docIds == null) {
	            // On a cache miss the document ids come from the match store, and their count is
	            // recorded as this descriptor's number of matches.
	            List<String> docIdsForDescriptor = documentMatchReader.getDocIdsForDescriptor(descriptor);
    			catScoreInfo.addDescriptorNbMatches(docIdsForDescriptor.size());
    			matchingDocIdsForCategory.addAll(docIdsForDescriptor);
				if (USE_DESCRIPTOR_DOCID_CACHE) {
					// A copy of the list, as a set, is what gets cached.
					docIds = descriptorDocIdCache.put(descriptor, new HashSet<String>(docIdsForDescriptor));
				}
			} else {
				catScoreInfo.addDescriptorNbMatches(docIds.size());
				matchingDocIdsForCategory.addAll(docIds);
			}
		}
		matchingDocIdsForSubTree.addAll(matchingDocIdsForCategory);
		// Callers pass an empty set, so after this it holds exactly the subtree's documents.
		matchingDocIds.addAll(matchingDocIdsForSubTree);

		// Document sets are used so that documents matched by several descriptors or subcategories are counted once
		catScoreInfo.catId=catTree.getId();
		catScoreInfo.catName=catTree.getName();
		// Example: descriptors matching documents {1,2} and {2,3} with one subcategory matching
		// {3,4} give nbMatches 3 and nbMatchesR 4.
		catScoreInfo.nbMatches=matchingDocIdsForCategory.size();
		catScoreInfo.nbMatchesR=matchingDocIdsForSubTree.size();
		
		
		if (USE_CATSCOREINFOTREECACHE) {
			// cache a copy of matchingDocIds;
			Set<String> matchingDocs = new HashSet<String>(matchingDocIds);
			CatScoreInfoTreeAndDocSet cacheValue = new CatScoreInfoTreeAndDocSet(catScoreInfo, matchingDocs);
			categoryTreeScoreCache.put(catScoreInfo.catId, cacheValue);
		}			
		return catScoreInfo; 	
	}

	/**
	 * Collects the documents of the selected categories, counts how often pairs of categories
	 * share them and returns one sorted page of rows. A StorageException goes to error, which
	 * throws instead of returning.
	 */
	public PagedResult<CategoryWebTableRow> getCategoryWebInfoForCategories(
			String repository,
			CategoryWebTableSortConfig sortConfig,
			List<String> userSelectedCatUIDs,
			int _pageNum, int _perPage) throws InteractiveScoringAPIException {
		PagedResult<CategoryWebTableRow> result = new PagedResult<CategoryWebTableRow>(0, _perPage, _pageNum, 1);

		try {
			createDocumentMatchReader(repository);
			Set<String> docIds = getDocIdsForCategories(userSelectedCatUIDs);
			List<CategoryWebTableRow> rows = calculateWebTableRows(docIds);
			result = sortAndSelectRows(sortConfig, rows,
					_pageNum, _perPage);
			close();
		} catch (StorageException e) {
			error( "Unable to get CategoryWebTableRows for selected categories : " + e.getMessage());
		}
		return result;
	}

	/**
	 * A document found under several selected categories is kept once, so the later pair counts do
	 * not double it.
	 */
	private Set<String> getDocIdsForCategories(
			Collection<String> userSelectedCatUIDs) throws StorageException {
		Set<String> docIds = new HashSet<String>();
		for (String userSelectedCatUID : userSelectedCatUIDs) {
			docIds.addAll(documentMatchReader.getDocIdsForCategory(userSelectedCatUID));
		}
		return docIds;
	}
	
    /**
     * Confidence grows with the number of matches and falls with the document's total occurrences.
     * Example: 2 term matches, no relation matches and 4 term occurrences give 2 × (1000 + 1000/4)
     * = 2500.
     */
    private int computeConfidence(int nbTermMatches, int nbOccTerms, int nbRelationMatches, int nbOccRelations) {
        int confidence_ = 0;
        int frequency_ = nbTermMatches + nbRelationMatches;
        if (frequency_ == 0) {
            // A document with no matches still gets the weight of a single one, so its confidence
            // is at least 1000.
            frequency_ = 1; // at least one for zero matches
        }            
        if (nbOccTerms + nbOccRelations == 0) {
            confidence_ = frequency_ * 1000;
        } else {
            // Integer division: with more than 1000 occurrences the bonus is 0 and confidence is
            // frequency × 1000.
            confidence_ = frequency_ * (1000 + (1000/(nbOccTerms + nbOccRelations)));
        }
        return confidence_;
    }

    /**
     * Data structure for sorting a list of documents which match a category. Confidence is for ordering
     * the documents.
     */
    private static class DocIdConfidence {
        int docId;
        int confidence;
        
        DocIdConfidence(int docId, int confidence) {
            this.docId = docId;
            this.confidence = confidence;
        }
        
        public static Comparator<DocIdConfidence> BY_DESCENDING_CONFIDENCE = new Comparator<DocIdConfidence>() {
            @Override
            public int compare(DocIdConfidence doc1, DocIdConfidence doc2) {
                // Puts the larger confidence first.
                return doc2.confidence - doc1.confidence;
            }       
        };
    }
    
    /**
     * For every real category in the match store, computes a confidence for each matched document,
     * sorts them and writes ranks to the relevance store, where tied documents share a rank marked
     * with "=". Document ids must be integer strings.
     */
    public void calculateRelevance() throws StorageException {
        CatDocRelevanceWriterLucene catDocRelevanceWriter = null;
        try {
        createExtractionReader();
        boolean tlaPatternIndexExists = createTLAReader();
        createDocumentMatchReader(repository);

        logger.info("Calculating relevance");
        catDocRelevanceWriter = new CatDocRelevanceWriterLucene(repository);
        catDocRelevanceWriter.open();
        
        // Iterate over categories in documentMatchReader
        int nbRelevancesWritten = 0;
        for (String catId : documentMatchReader.getCatIds()) {
            // skip the fake categories
            if (catId.equals("__ROOT__") ||
                    catId.equals("__NOCON__") ||
                    catId.equals("__UNCAT__")) {
                continue;
            }
            List<DocIdConfidence> confidences = new ArrayList<DocIdConfidence>();
            for (DocMatchInfo docMatchInfo : documentMatchReader.getDocMatchesForCategory(catId)) {
                String docId = docMatchInfo.getDocId();
                List<String> termMatches = docMatchInfo.getTermMatches();
                List<String> patternMatches = docMatchInfo.getTLMatches();
                
                // A document id that is not an integer makes parseInt throw NumberFormatException,
                // which leaves through the finally block below.
                int docIdAsInt = Integer.parseInt(docId);
                int sumNbOccTerms = extractionReader.getSumNbOccForDoc(docIdAsInt);
                int sumNbOccPatterns = 0;
                // Pattern occurrences are counted only when createTLAReader found the pattern
                // index; otherwise they stay 0.
                if (tlaPatternIndexExists) {
                    sumNbOccPatterns = tlaReader.getSumNbOccTermPatternForDoc(docIdAsInt, true);
                }              
                int confidence = computeConfidence(termMatches.size(), sumNbOccTerms, patternMatches.size(), sumNbOccPatterns);
                confidences.add(new DocIdConfidence(docIdAsInt, confidence));
            }
            // sort the matched documents for category in descending confidence
            Collections.sort(confidences, DocIdConfidence.BY_DESCENDING_CONFIDENCE);
            //
            // Calculate the actual relevance from the confidence. There can be ties and you don't
            // want the relevance to increase with each extra document if they are all ranked first.
            // So the approach is counting documents with the same confidence as ex-aequos :
            //     5 5 5 4 3 3 => 1= 1= 1= 2 3= 3=
            //
            int relevance = 0;
            // Confidences are at least 1000, so the first document never equals -1. Its turn
            // flushes the empty buffer, which writes nothing, and raises the rank to 1.
            int lastConfidence = -1;
            List<DocIdConfidence> exAequo = new ArrayList<DocIdConfidence>();
            for (DocIdConfidence docIdConfidence : confidences) {
                int confidence = docIdConfidence.confidence;
                // Trace for confidences 2500, 2500, 1000: both 2500s gather in the buffer; 1000
                // flushes them as "1=" and raises the rank to 2; the final flush writes the 1000
                // as "2".
                if (confidence == lastConfidence) {
                    exAequo.add(docIdConfidence);
                } else {                   
                    // not an ex-aequo, deal with what is previously in the exAequo buffer 
                    nbRelevancesWritten += writeExAequoBuffer(catDocRelevanceWriter, exAequo, catId, relevance);
                    relevance++;
                    exAequo.clear();
                    exAequo.add(docIdConfidence);
                }
                lastConfidence = confidence;
            } 
            // clear the exAequo buffer
            nbRelevancesWritten += writeExAequoBuffer(catDocRelevanceWriter, exAequo, catId, relevance);
        }
        extractionReader.close();
        if (tlaReader != null) tlaReader.close();
        documentMatchReader.close();
        catDocRelevanceWriter.close();
        // Nulled after closing so the finally block does not close the relevance writer again.
        catDocRelevanceWriter = null;
        logger.info("Calculating relevance ... wrote " + nbRelevancesWritten + " relevances to store");
        } finally {
            close();
            // Only reached when an exception left the writer open before it was closed above.
            if (catDocRelevanceWriter != null) catDocRelevanceWriter.close();
        }
    }    
    
    /**
     * Writes every buffered document under the same rank: a plain number for a lone document, the
     * number followed by "=" when two or more tie. Returns how many were written, 0 for an empty
     * buffer.
     */
    private int writeExAequoBuffer(CatDocRelevanceWriterLucene catDocRelevanceWriter, List<DocIdConfidence> exAequo, String catId, int relevance) throws StorageException {
        int written = 0;
        if (!exAequo.isEmpty()) {
            String relevanceStr = relevance + "";
            if (exAequo.size() > 1) {
                relevanceStr = relevance+"=";
            }
            for (DocIdConfidence docConf : exAequo) {
                written++;
                catDocRelevanceWriter.write(catId, docConf.docId, relevanceStr);
            }
        }
        return written;
    }

	
	
	/**
	 * Like getCategoryWebInfoForCategories, but the document set is the union of the selected
	 * descriptors' matches. If the match reader cannot be opened, the default empty page is
	 * returned instead of an error.
	 */
	public PagedResult<CategoryWebTableRow> getCategoryWebInfoForDescriptors(
			String repository,
			CategoryWebTableSortConfig sortConfig, 
			String userSelectedCatUID,
			List<String> userSelectedDescriptors,
			int _pageNum, int _perPage) throws InteractiveScoringAPIException {
		PagedResult<CategoryWebTableRow> result = 
				new PagedResult<CategoryWebTableRow>(0, _perPage, _pageNum, 1);
		try {
		    createDocumentMatchReader(repository);
		} catch (StorageException e) {
            close();
            return result;
        }

		try {
			Set<String> docIds = new HashSet<String>();
			for (String userSelectedDescriptor : userSelectedDescriptors) {
					docIds.addAll(documentMatchReader.getDocIdsForDescriptor(userSelectedDescriptor));
			}
			List<CategoryWebTableRow> rows = calculateWebTableRows(docIds);
			result = sortAndSelectRows(sortConfig, rows,
					_pageNum, _perPage);
		} catch (StorageException e) {
			error( "Unable to get CategoryWebTableRows for selected descriptors : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}
	
	/**
	 * Static and mutable, so a change applies to every instance; it caps pairs counted for one
	 * document.
	 */
	public static int MAX_WEB_TABLE_ROWS = 100000;
	
	/**
	 * Builds one row for each pair of real category paths that share at least one selected
	 * document, with the document count for each path and the shared count. A path that never
	 * appears together with another path produces no row.
	 */
	private List<CategoryWebTableRow> calculateWebTableRows(
			Collection<String> selectionDocIds) throws StorageException
	{
		Map<String, Integer> catNameOrPath2nbDocs = new HashMap<String, Integer>();
		Map<String, Integer> catPair2nbDoc = new HashMap<String, Integer>();
		
		for (String docId : selectionDocIds) {
			// Built per document and keyed by category id, so each category contributes one path
			// to this document's pairs.
			Map<String, String> catId2path = new HashMap<String, String>();
			List<DocumentMatchReader.CatIdWithPath> catIdsWithPath = documentMatchReader.getCatIdWithPathsForDoc(docId);
			for (DocumentMatchReader.CatIdWithPath catIdWithPath : catIdsWithPath) {
				String path = catIdWithPath.getPath();
				String catId = catIdWithPath.getCatId();
                if (catId.equals("__ROOT__") ||
                        catId.equals("__NOCON__") ||
                        catId.equals("__UNCAT__")) {
                    continue;
                }
				catId2path.put(catId, path);
				Integer nbDoc = catNameOrPath2nbDocs.get(path);
				if (nbDoc == null)
					catNameOrPath2nbDocs.put(path, 1);
				else
					catNameOrPath2nbDocs.put(path, nbDoc + 1);
			}
			// Sorting fixes the order inside each key, so A with B and B with A land on the same
			// entry, e.g. paths B and A give the key A, tab, B.
			List<String> catPaths = new ArrayList<String>(catId2path.values());
			Collections.sort(catPaths);
			int nbPairs = 0;
			for (int ii=0;ii<catPaths.size();ii++) {
				String path1 = catPaths.get(ii);
				for (int jj=ii+1;jj<catPaths.size();jj++) {
					String path2 = catPaths.get(jj);
					// paths are ordered, so path1.compareTo(path2) <= 0
					assert(path1.compareTo(path2)<1);
					String pathPairKey = path1 + PATH_PAIR_KEY_SEPARATOR + path2;
					Integer nbSharedDocs = catPair2nbDoc.get(pathPairKey);
					if (nbSharedDocs == null)
						nbSharedDocs = new Integer(0);
					catPair2nbDoc.put(pathPairKey, nbSharedDocs + 1);	
					// Post-increment compares the count before adding one; once a document's pairs
					// pass MAX_WEB_TABLE_ROWS, the inner loop stops for the current path1.
					if (nbPairs++>MAX_WEB_TABLE_ROWS)
						break;
				}
			}
		}
		
		List<CategoryWebTableRow> rows = 
				new ArrayList<CategoryWebTableRow>(catPair2nbDoc.keySet().size());
		for (String catPathPair : catPair2nbDoc.keySet()) {
			// Splits the key back into its two paths at the tab separator.
			List<String> pair = StringUtil.splitWithEscape(catPathPair, PATH_PAIR_KEY_SEPARATOR);
			String catPath1 = pair.get(0);
			String catPath2 = pair.get(1);
			
			CategoryWebTableRow row = new CategoryWebTableRow();
			row.setCatPath1(catPath1);
			row.setCatPath2(catPath2);
			// Both lookups succeed because each path in a pair was counted in catNameOrPath2nbDocs
			// for the same document.
			int nbDocsCat1 = catNameOrPath2nbDocs.get(catPath1);
			int nbDocsCat2 = catNameOrPath2nbDocs.get(catPath2);
			int nbSharedDocs = catPair2nbDoc.get(catPathPair);
			assert(nbSharedDocs<=nbDocsCat1);
			assert(nbSharedDocs<=nbDocsCat2);
			row.setNbDocsCat1(nbDocsCat1);
			row.setNbDocsCat2(nbDocsCat2);
			row.setNbSharedDocs(nbSharedDocs);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Sorts rows in place by the configured field and returns page _pageNum (1-based) of _perPage
	 * rows. Example: page 3 with 10 per page skips 20 rows and keeps rows 21 to 30. With sort
	 * field NONE the rows stay in hash-map order.
	 */
	private PagedResult<CategoryWebTableRow> sortAndSelectRows(
			CategoryWebTableSortConfig sortConfig, List<CategoryWebTableRow> rows,
			int _pageNum, int _perPage) {
		
		PagedResult<CategoryWebTableRow> result = 
				new PagedResult<CategoryWebTableRow>(0, _perPage, _pageNum, 1);
		
		List<CategoryWebTableRow> outputRows = new ArrayList<CategoryWebTableRow>();
		result.setList(outputRows);
		int indexOfFirstItem = (_pageNum - 1 ) * _perPage;
		CategoryWebTableSortConfig.SortFieldParamValue sortField = sortConfig.getSortField();
		if (sortField != CategoryWebTableSortConfig.SortFieldParamValue.NONE) {
			// Shared-document count is the comparator for any sort field the switch does not
			// handle.
			Comparator<CategoryWebTableRow> comparator = CategoryWebTableRow.BY_NB_SHARED_DOC;
			switch (sortField) {
			case nbSharedDocs:
				comparator = CategoryWebTableRow.BY_NB_SHARED_DOC; 
				break;
			case category1:
				comparator = CategoryWebTableRow.BY_CATEGORY_1; 
				break;
			case category2:
				comparator = CategoryWebTableRow.BY_CATEGORY_2; 
				break;
			default:
				break;
			}
			if (sortConfig.getSortOrder() == CategoryWebTableSortConfig.SortOrderParamValue.descending) {
				// Descending order reverses the chosen comparator rather than using a separate
				// one.
				comparator = Collections.reverseOrder(comparator);
			}
			Collections.sort(rows, comparator);
		}
		int k=0;
		int j=0;
		for (CategoryWebTableRow row : rows) {
			// Skips rows until indexOfFirstItem have been passed.
			if (j++<indexOfFirstItem) continue;
			// Stops once _perPage rows have been taken, so a page is never longer than that.
			if (k++>=_perPage) break;
			outputRows.add(row);
		}		
		result.setLastPage(PagedResult.lastPageNum(_perPage , rows.size()));
		result.setTotalElem(rows.size());
		return result;
	}
	
    /**
     * Logs the message, closes the match reader and always throws. A failure while closing is
     * swallowed so the original message is the one thrown. documentMatchReader must be set, as it
     * is in both callers.
     */
    protected void error(String msg) throws InteractiveScoringAPIException {
        logger.error(msg);
        try {
            documentMatchReader.close();
        } catch (StorageException e) {
            
        }
        throw new InteractiveScoringAPIException(msg);
    }
    
	public String getDocumentEncoding() {
		return documentEncoding;
	}

	public void setDocumentEncoding(String documentEncoding) {
		this.documentEncoding = documentEncoding;
	}


	/**
	 * Scores the repository args[0] ([root]/taData/[session]) against its category store and
	 * prints the scores of the sample tree.
	 */
	public static void main(String[] args) throws InteractiveScoringAPIException {
	    CategoryInfo catTree = 
	            new CategoryInfo("Vegetables", 
	                    Arrays.asList("vegetable", "veggie"),
	                    new CategoryInfo("Root vegetables", Arrays.asList("root vegetables"),
	                            new CategoryInfo("Carrot", Arrays.asList("carrot"))
	                            ), 
	                    new CategoryInfo("Cabbage", Arrays.asList("cabbage")),
	                    new CategoryInfo("Salad", Arrays.asList("salad", "salad vegetables"),
	                            new CategoryInfo("Tomato", Arrays.asList("tomato")), 
	                            new CategoryInfo("Lettuce", Arrays.asList("lettuce")))
	                    );     
	    String repository = args[0];
	    InteractiveScoringAPI_Lucene scorer = new InteractiveScoringAPI_Lucene(repository);
	    // Scoring fills the match store; the sample tree is then scored against the stored
	    // descriptor matches rather than the repository's own categories.
	    scorer.scoreCategories(repository, new ScoreConfig(), "");
	    StringBuilder sb = new StringBuilder();
	    for (CatScoreInfoTree scores : scorer.getCategoryScoresFromTrees(repository, Arrays.asList(catTree))) {
	        scorer.toTree(scores, 0, sb);
	    }
	    System.out.print(sb);
	}

	public ExtractionReaderLucene getExtractionReader() {
        return extractionReader;
    }
    public void setExtractionReader(ExtractionReaderLucene extractionReader) {
        this.extractionReader = extractionReader;
    }
    public TLAReaderLucene getTlaReader() {
        return tlaReader;
    }
    public void setTlaReader(TLAReaderLucene tlAReader) {
        this.tlaReader = tlAReader;
    }
}
