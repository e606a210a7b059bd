package com.ibm.spss.textanalytics.catbuilder.mr;

import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.category.DescriptorParser;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;

/**
 * What building the categories of a repository shares: its extraction store and a rule parser.
 */
public class CategoryBuildContext {

	private final ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
	private final DescriptorParser descriptorParser = new DescriptorParser();

	public CategoryBuildContext(String repository) throws StorageException {
		extractionReader.setStoragePath(repository);
	}

	/** The extraction store of the repository, not opened. */
	public ExtractionReaderLucene getExtractionReader() {
		return extractionReader;
	}

	/** The number of lead terms of the store, which is opened when needed. */
	public long getNbLeadTerms() throws StorageException {
		if (!extractionReader.isOpen())
			extractionReader.open();
		return extractionReader.getNbLeadTerms();
	}

	public DescriptorParser getDescriptorParser() {
		return descriptorParser;
	}
}
