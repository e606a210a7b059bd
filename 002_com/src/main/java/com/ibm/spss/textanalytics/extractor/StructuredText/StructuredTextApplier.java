package com.ibm.spss.textanalytics.extractor.StructuredText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Manage the Structured Text Component on the application of each rule.
 *
 */
@SuppressWarnings("unused")
public class StructuredTextApplier {
	private StructuredTextManager structuredTextManager;
	private String docText;
	private boolean CLEANSED_TEXT_OPTION = true;
	/** Containing the cleansed text only for the sections to process. */
	private String cleansedText = null;
	private List<StructuredTextChunk> ltextchunks;
	private List<StructuredTypeElem> ltypelems;
	
	public StructuredTextApplier() {
	}
	
	/**
	 * Instantiates a new structured text applier.
	 *
	 * @param structuredTextManager the structured text manager
	 * @param docText in input
	 */
	public StructuredTextApplier(StructuredTextManager structuredTextManager, String docText) {
		this.structuredTextManager = structuredTextManager;
		this.docText = docText;
		ltextchunks = new ArrayList<StructuredTextChunk>();
		ltypelems = new ArrayList<StructuredTypeElem>();
		
		// With no sections configured, both lists stay empty and cleansedText stays null, so
		// getTextToProcess returns the whole document.
		if (structuredTextManager.getlStructuredTextElems().isEmpty()) {
			return;
		}
		
		for (StructuredTextElem structuredTextElem : structuredTextManager.getlStructuredTextElems()) {
			for (StructuredTextChunk structuredTextChunk : structuredTextElem.getTextChunk(docText)) {
				// Build an ordered list of the relevant chunks from this document
				ltextchunks.add(structuredTextChunk);
			}
		}
		// Order the ltextchunks
		Comparator<StructuredTextChunk> sorter = new Comparator<StructuredTextChunk>() {
            @Override
            public int compare(StructuredTextChunk left, StructuredTextChunk right) {
                return left.getStart() - right.getStart();
            }
        };
		// Chunks from all elements are merged here, so sorting by start offset puts them in
		// document order; the cleansed offsets and the cleansed text below depend on that order.
		Collections.sort(ltextchunks, sorter);

		// Manage mapping with cleansed text		
		// Loop on ltextchunks
		int cleansedStartOffset = 0; /** Start offset in the cleansed text to process, for the current structured text section. */
		for (StructuredTextChunk structuredTextChunk : ltextchunks) {
			// Each chunk's cleansed offset is the sum of the lengths of the chunks before it; for
			// example, chunks of length 10 and 5 get offsets 0 and 10.
			structuredTextChunk.setCleansedStartOffset(cleansedStartOffset);
			if (structuredTextManager.isProcessTypeElems()) {
				StructuredTextElem structuredTextElem = structuredTextChunk.getStructuredTextElem();
				// Typed elements are gathered only when the manager asks for them and the chunk's
				// element has a type name.
				if (!structuredTextElem.getTypeName().isEmpty()) {
					for (StructuredTypeElem structuredTypeElem : structuredTextElem.getTypedElements(structuredTextChunk)) {
						ltypelems.add(structuredTypeElem);
					}
				}
			}
			cleansedStartOffset += structuredTextChunk.getLength();
		}

		StringBuffer sbuffer = new StringBuffer();
		if (CLEANSED_TEXT_OPTION) {
			// Each chunk is written as ":" plus its text plus a newline, and " \n\n" closes the
			// whole text.
			for (StructuredTextChunk structuredTextChunk: ltextchunks) {
				sbuffer.append(":");
				// Chunk start and end are used as a substring range of docText, so they must lie
				// within it with start not after end.
				sbuffer.append(docText.substring(structuredTextChunk.getStart(), structuredTextChunk.getEnd()));
				sbuffer.append("\n");
			}
			sbuffer.append(" \n\n");
			cleansedText = sbuffer.toString();
		}
	}
	
	/**
	 * Gets the text to process.
	 * Only include the sections that must always be processed.
	 *
	 * @return the text to process that is including only the selected sections.
	 */
	public String getTextToProcess() {
		if (CLEANSED_TEXT_OPTION) {
			// Only when processing the sections
			if (cleansedText!=null) {
				// Text after cleansing
				return cleansedText;
			}
		}
		
		// Return the document in full
		return docText;
	}
	
	
	/**
	 * Gets the typed elements.
	 *
	 * @return the typed elements
	 */
	public Iterator<StructuredTypeElem> getTypedElements() {
		return ltypelems.iterator();
	}


	/**
	 * Checks if subtext spawned by (start,end) matches a filtered text section.
	 *
	 * @param start the start of the subtext in the full text document.
	 * @param end the end of the subtext in the full text document.
	 *
	 * @return true, if it a legal match (i.e. either all fields are processed or the subtext is fully within one section, false otherwise.
	 */
	public boolean isValidMatch(int start, int end) {
		boolean valid = false;
		
		// An empty section list or the cleansed-text mode accepts every match; only otherwise must
		// the span fit inside one chunk.
		if (structuredTextManager.getlStructuredTextElems().isEmpty()) {
			// No section restriction, everything is processed.
			return true; 
		} else if (CLEANSED_TEXT_OPTION) {
			// For "cleansed text", it is valid by default.
			// No more check needed
			return true;
		}
	
		// The matching must belong to one chunk only: the correct section
	    for(StructuredTextChunk structuredTextChunk: ltextchunks) {
	    	// The span must lie entirely within a single chunk; a span that crosses two adjacent
	    	// chunks is rejected.
	    	if ((start >= structuredTextChunk.getStart())&&(end <= structuredTextChunk.getEnd())) { 
	    		/* in chunk */
	    		valid = true;
	    		break;
	    	}
	    }
		
		return valid;
	}

	public Iterator<StructuredTextChunk> getTextChunks() {
		return ltextchunks.iterator();
	}

}
