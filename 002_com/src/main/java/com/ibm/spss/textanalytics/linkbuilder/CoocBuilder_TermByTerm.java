/*
 * Builds term-to-term co-occurrence links from the positions, offsets and payloads of the
 * "content" field of a Lucene lead-term index, and writes each link that passes the filters
 * through a LinkWriterLucene. The constructor points the reader and the writer at the repository.
 * buildCoocLinks opens the reader and hands the field's terms to calculateCoocs_TermByTerm, which
 * closes both when it finishes. For each pair of terms, the main loop filters by the type name
 * stored in each term's first payload and by support counts, then intersects the two document
 * lists. It counts co-occurrences per document, per character or term window, or per sentence or
 * paragraph, and scores them with a co-word or Dice measure scaled to 0–1000. The main loop
 * rewrites the support thresholds in the shared params object, and one BreakIterator is reused:
 * its text is reset to each document before use. The V2 and V3 methods, and the static chunk-pair
 * helpers, only count and print pairs.
 */
package com.ibm.spss.textanalytics.linkbuilder;

import com.ibm.spss.textanalytics.ExtendedBreakIterator;
import com.ibm.spss.textanalytics.LinkType;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TextUnit;
import com.ibm.spss.textanalytics.catbuilder.CategoryBuilderParams;
import com.ibm.spss.textanalytics.catbuilder.lucene.LinkWriterLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;
import com.ibm.spss.textanalytics.extractor.LeadTermMappingReaderLucene;

import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DocsAndPositionsEnum;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;

public class CoocBuilder_TermByTerm {
    /**
     * Holds the type name decoded from a term's first payload, with that occurrence's position and
     * offsets. getTermType consumes that position with nextPosition, so the values are kept here
     * and handed to the window counters as the first entry.
     */
    private static class TypeAndPos {
        int firstPos;
        String typeName;
        int firstStartOffset;
        int firstEndOffset;

        /**
         * A value of -1, or a null type name, means the field was not read from a posting.
         */
        TypeAndPos() {
            this.firstPos = -1;
            this.typeName = null;
            this.firstStartOffset = -1;
            this.firstEndOffset = -1;
        }
    }

    // multiple strings, based on the CoocTypePair idea
    static class CoocTypePairs {
        /**
         * Type names whose terms may not take part in any link; checked by isExcluded.
         */
        private Set<String> excludedTypes = new HashSet<>();
        /**
         * Maps each type to the types it may pair with; add enters both directions,
         * addTypeCombination only the first-to-second direction.
         */
        private Map<String, Set<String>> type2othertypes = new HashMap<>();
        /**
         * Stays true until a pair or an exclusion is registered; while it is true the main loop
         * skips every type check.
         */
        boolean allowAnyPair = true;

        /**
         * Registering both orderings lets getOtherTypes answer for either type of the pair,
         * whichever term is visited first.
         */
        void add(CoocTypePair filter) {
            // add both orderings as keys
            addType(filter.type1, filter.type2);
            addType(filter.type2, filter.type1);
        }

        /**
         * Returns an immutable empty set for an unknown type, so callers can test isEmpty without
         * a null check.
         */
        Set<String> getOtherTypes(String type) {
            Set<String> otherTypes = type2othertypes.get(type);
            return otherTypes == null ? Collections.<String>emptySet() : otherTypes;
        }

        /**
         * Creates the set on the first use of type1; the put that follows stores the new set and
         * is harmless for an existing one. Any call turns off allowAnyPair.
         */
        private void addType(String type1, String type2) {
            Set<String> otherTypes = type2othertypes.get(type1);
            if ( otherTypes == null ) {
                otherTypes = new HashSet<>();
            }
            otherTypes.add(type2);
            type2othertypes.put(type1, otherTypes);
            allowAnyPair = false;
        }

        /**
         * Adds only the first-to-second direction, unlike add, and asserts that the combination
         * names exactly two types.
         */
        private void addTypeCombination(CategoryBuilderParams.CategoryParams.TypeNameCombination typePair) {
            List<String> typeNames = typePair.getTypeNames();
            assert (typeNames.size() == 2);
            addType(typeNames.get(0), typeNames.get(1));
        }

        /**
         * Any exclusion turns off allowAnyPair, so an empty exclusion list leaves every pairing
         * allowed.
         */
        void addExcludedType(String typeName) {
            excludedTypes.add(typeName);
            allowAnyPair = false;
        }

        boolean allowAnyPair() {
            return allowAnyPair;
        }

        boolean usingExclusion() {
            return !excludedTypes.isEmpty();
        }

        boolean isExcluded(String typeName) {
            return excludedTypes.contains(typeName);
        }
    }

    /**
     * Registers only the excluded type names from params and no allowed pairs, so usingExclusion
     * is true exactly when that list is non-empty.
     */
    private CoocTypePairs createCoocTypePairs() {
        CoocTypePairs coocTypePairs = new CoocTypePairs();
        for (String typeName : params.eExcludedCoocTypeNames) {
            coocTypePairs.addExcludedType(typeName);
        }
        return coocTypePairs;
    }

    /**
     * One unordered pair of type names; contains matches either member.
     */
    static class CoocTypePair {
        String type1;
        String type2;

        CoocTypePair(String type1, String type2) {
            this.type1 = type1;
            this.type2 = type2;
        }

        boolean contains(String type) {
            return type1.equals(type) || type2.equals(type);
        }
    }

    /**
     * Mutated during link building: when a percentage threshold is set, iMinCoocSupport and
     * iMaxCoocSupport are overwritten with counts derived from the number of text units.
     */
    CoocBuilderParams params = new CoocBuilderParams();
    private ExtractionReaderLucene extractionReader = null;
    /**
     * Stays null when the storage path cannot be set, which makes buildCoocLinks return without
     * doing anything.
     */
    private LinkWriterLucene linkWriter;


    /**
     * Storage errors are printed rather than thrown; if setStoragePath fails, the writer is never
     * created.
     */
    public CoocBuilder_TermByTerm(String repository, CoocBuilderParams params) {
        extractionReader = new ExtractionReaderLucene();
        this.params = params;
        try {
            extractionReader.setStoragePath(repository);
            linkWriter = new LinkWriterLucene(repository, "cooclink_termbyterm");
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the reader before reading the index fields; the reader and the writer are closed
     * inside calculateCoocs_TermByTerm.
     */
    public void buildCoocLinks() {
        if (linkWriter == null) {
            return;
        }
        try {
            extractionReader.open();
            Fields fields = extractionReader.getLeadTermReader().getIndexFields();
            Terms terms = fields.terms("content");
            calculateCoocs_TermByTerm(terms);
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only counts lead terms found in at least two documents and the pairs they form with the
     * entries after them, then prints both totals; no links are written.
     */
    public void calculateCoocs_TermByTerm_V2() {
        try {
            extractionReader.open();
            int pairs = 0;
            int nbterms = 0;

            Iterator<LeadTermMappingReaderLucene.TermTypePairWithDocIndex> it = extractionReader.getFollowTermReader().getLeadTermTypePairs();
            while (it.hasNext()) {
                LeadTermMappingReaderLucene.TermTypePairWithDocIndex triple = it.next();
                String term1 = triple.getTerm();
                int i = triple.getDocIndex();
                // Terms present in fewer than two documents are not counted and do not start an
                // inner scan.
                if (extractionReader.getLeadTermNbDoc(term1) < 2) {
                    continue;
                }
                nbterms++;
                // Starting the inner iterator at the next document index pairs each entry only
                // with the entries after it, so no pair is counted twice.
                Iterator<LeadTermMappingReaderLucene.TermTypePairWithDocIndex> it2 = extractionReader.getFollowTermReader().getLeadTermTypePairs(i + 1);
                while (it2.hasNext()) {
                    LeadTermMappingReaderLucene.TermTypePairWithDocIndex triple2 = it2.next();
                    String term2 = triple2.getTerm();
                    pairs++;
                    if (pairs % 1000 == 0) {
                    }
                }
            }
            System.out.println("NB terms;" + nbterms +" Pairs:" + pairs);
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every lead-term entry into a list and then counts index pairs i < j over the whole
     * list. For n entries this gives n(n-1)/2; for example, 4 entries give 6. nbterms counts only
     * terms in two or more documents.
     */
    public void calculateCoocs_TermByTerm_V3() {
        try {
            extractionReader.open();
            int pairs = 0;
            int nbterms = 0;

            Iterator<LeadTermMappingReaderLucene.TermTypePairWithDocIndex> it = extractionReader.getFollowTermReader().getLeadTermTypePairs();
            long nbLeadTerms = extractionReader.getNbLeadTerms();

            // The list capacity comes from the lead-term count cast to int.
            List<LeadTermMappingReaderLucene.TermTypePairWithDocIndex> terms = new ArrayList<>((int) extractionReader.getNbLeadTerms());
            while (it.hasNext()) {
                LeadTermMappingReaderLucene.TermTypePairWithDocIndex triple = it.next();
                String term1 = triple.getTerm();
                int i = triple.getDocIndex();
                terms.add(triple);
                if (extractionReader.getLeadTermNbDoc(term1) < 2) {
                    continue;
                }
                nbterms++;
            }

            // The inner index starts at i + 1, so each unordered pair of list entries is counted
            // once.
            for (int i = 0; i < terms.size(); i++) {
                LeadTermMappingReaderLucene.TermTypePairWithDocIndex triple = terms.get(i);
                String term1 = triple.getTerm();
                for (int j = i + 1; j < terms.size(); j++) {
                    LeadTermMappingReaderLucene.TermTypePairWithDocIndex triple2 = terms.get(j);
                    String term2 = triple2.getTerm();
                    pairs++;
                }
            }

            System.out.println("NB terms;" + nbterms +" Pairs:" + pairs);
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }


    /**
     * Visits every ordered term pair (term1, term2) in which term2 sorts after term1. It filters
     * by type and support, intersects the two terms' document lists to count co-occurrences,
     * scores the pair and writes a HAS_COOC link when the score reaches iMinCoocValue. Progress
     * and each accepted link are printed.
     */
    private void calculateCoocs_TermByTerm(Terms terms) throws IOException, StorageException {
        long start = System.currentTimeMillis();
        int nbLinksAdded = 0;
        int nbLinkPairsAdded = 0;
        CoocTypePairs allowedTypePairs = createCoocTypePairs();
        assert (linkWriter != null);
        // The writer is opened before the try, and the finally block closes it together with the
        // reader.
        linkWriter.open();
        try {
        // Returns null for the DOCUMENT text unit; every use of the iterator is guarded by a check
        // on the text unit.
        BreakIterator breakIterator = createBreakIterator();
        // The total number of text units in the index is the base for the percentage thresholds.
        final int nbTextUnits = countTextUnits(breakIterator);
        // need to convert percentages into actual frequency counts
        if (params.iMinCoocSupportPercent > 0) {
            // Turns the minimum support percentage into a count of text units, with a floor of 2.
            params.iMinCoocSupport = Math.round(params.iMinCoocSupportPercent / 100 * nbTextUnits);
            if (params.iMinCoocSupport < 2) {
                params.iMinCoocSupport = 2;
            }
        }
        // Turns the maximum support percentage into a count of text units when a percentage is
        // set.
        if (params.iMaxCoocSupportPercent > 0) {
            if (params.iMaxCoocSupportPercent == 100) {
                params.iMaxCoocSupport = nbTextUnits;
            }
            params.iMaxCoocSupport = Math.round(params.iMaxCoocSupportPercent / 100 * nbTextUnits);
        }

        // True when no window applies: the window unit is NONE or the window size is -1 or
        // Integer.MAX_VALUE.
        boolean ignoreWindowSize = params.eCoocWindowUnit ==
                CoocBuilderParams.CoocWindowUnit.NONE ||
                params.iCoocWindowSize == -1 ||
                params.iCoocWindowSize == Integer.MAX_VALUE;
        long nbTermsTotal = terms.size();
        long nbTerms = 0L;
        Bits liveDocs = null;
        // setup termenum for iterating over all terms
        TermsEnum termsEnum1 = null;
        DocsAndPositionsEnum docsAndPositions1 = null;
        DocsAndPositionsEnum docsAndPositions2 = null;
        // Two independent enums over the same terms: termsEnum1 drives the outer loop, and
        // termsEnum2 is repositioned onto each outer term.
        termsEnum1 = terms.iterator(termsEnum1);
        TermsEnum termsEnum2 = terms.iterator(null);
        BytesRef term1 = null;
        long lastPercent = 0;
        // Prints a line only when the rounded percentage grows; with 200 terms each term adds
        // 0.5%, so a line appears about every other term.
        while ((term1 = termsEnum1.next()) != null) {
            double percent = ((double)++nbTerms / (double)nbTermsTotal) *100;
            long iPercent = Math.round(percent);
            if (iPercent > lastPercent) {
                System.out.println(iPercent+"% ...");
                lastPercent = iPercent;
            }
            String form1 = term1.utf8ToString();
            Set<String> otherTypes = null;
            // get term frequency -- if possible and disregard terms with low nb occurrences
            long nbOccTerm1 = termsEnum1.totalTermFreq();
            // totalTermFreq returns -1 when the index does not record frequencies, and the check
            // is skipped in that case.
            if (nbOccTerm1 >= 0 && (nbOccTerm1 < params.iMinCoocSupport)) {
                continue;
            }
            // A term found in fewer text units than the minimum support, or in more than the
            // maximum, cannot take part in any link, so all of its pairs are skipped.
            int nbTextUnitsTerm1 = countTextUnitsForATerm(breakIterator, form1, termsEnum1);
            if (nbTextUnitsTerm1 < params.iMinCoocSupport || nbTextUnitsTerm1 > params.iMaxCoocSupport) {
                continue;
            }

            // we will eventually need to write the link from term1&type1
            TypeAndPos typeAndPos1 = null;
            String type1 = null;

            // iterate over all terms following form1
            termsEnum2.seekExact(term1);
            // After seekExact(term1), next() yields only the terms after term1, so each unordered
            // term pair is visited once.
            BytesRef term2 = null;
            // The type of term1 is read on the first pass of the inner loop. It is read again on a
            // later pass only if no earlier pass has reached the end of the loop body, because any
            // continue before that point leaves the flag set.
            boolean checkTerm1Type = true;
            while ((term2 = termsEnum2.next()) != null) {
                String form2 = term2.utf8ToString();

                // fresh doc enums for both terms, positioned before their first doc
                docsAndPositions1 = termsEnum1.docsAndPositions(liveDocs, null, DocsAndPositionsEnum.FLAG_OFFSETS | DocsAndPositionsEnum.FLAG_PAYLOADS);
                docsAndPositions2 = termsEnum2.docsAndPositions(liveDocs, null, DocsAndPositionsEnum.FLAG_OFFSETS | DocsAndPositionsEnum.FLAG_PAYLOADS);
                // Fresh enums for each term2 pass put both terms on their first document; the
                // asserts require each term to occur in at least one document.
                int d1 = docsAndPositions1.nextDoc();
                int d2 = docsAndPositions2.nextDoc();
                assert (d1 != DocsAndPositionsEnum.NO_MORE_DOCS);
                assert (d2 != DocsAndPositionsEnum.NO_MORE_DOCS);

                // A break in this block abandons term1 for every remaining term2, because the
                // checks depend only on term1's type.
                if (checkTerm1Type) {
                    typeAndPos1 = getTermType(docsAndPositions1);
                    type1 = typeAndPos1.typeName;
                    if (type1.equals("Unknown")) {
                        if (allowedTypePairs.allowAnyPair()) {
                            // do nothing -- we will accept all type pairings/combos
                        } else if (allowedTypePairs.usingExclusion()) {
                            if (allowedTypePairs.isExcluded(type1)) {
                                break;
                            }
                        } else {
                            // not allowing any type pairing or type exclusion
                            otherTypes = allowedTypePairs.getOtherTypes(type1);
                            // An empty set means term1's type has no registered partner types, so
                            // no pair with term1 can pass.
                            if (otherTypes.isEmpty()) {
                                // this is not an eligible term according to the typeFilters
                                break;
                            }
                        }
                    } else {
                        // form1 does not have a valid default type
                        break;
                    }
                }

                // form 2 type
                TypeAndPos typeAndPos2 = getTermType(docsAndPositions2);
                // Read from the fresh term2 enum, so typeAndPos2 holds term2's first occurrence in
                // its first document.
                String type2 = typeAndPos2.typeName;
                if (!type2.equals("Unknown")) {
                    // term2 does not have a valid default type so reject it
                    continue;
                }
                // The checks on term2's type follow the same mode as term1's: no filter, exclusion
                // list, or allowed partner types.
                if (!allowedTypePairs.allowAnyPair()) {
                    if (allowedTypePairs.usingExclusion()) {
                        if (allowedTypePairs.isExcluded(type2)) {
                            // term2 has type that is excluded so reject it
                            continue;
                        }
                    } else {
                        // if otherTypes does not contain term2type and we are no using typePair exclusion
                        if (!otherTypes.contains(type2)) {
                            continue;
                        }
                    }
                }

                // get term frequency if possible
                int tf2 = termsEnum2.docFreq();
                // Same low-frequency filter as for term1. No maximum is applied to term2 here; the
                // upper bound is checked on the co-occurrence count.
                long nbOccTerm2 = termsEnum2.totalTermFreq();
                if ((nbOccTerm2 >= 0) && (nbOccTerm2 < params.iMinCoocSupport)) {
                    continue;
                }
                // Counted with the same text unit that is used for the co-occurrence counts, so
                // both feed the similarity measures on the same scale.
                int nbTextUnitsTerm2 = countTextUnitsForATerm(breakIterator, form2, termsEnum2);
                if (nbTextUnitsTerm2 < params.iMinCoocSupport) {
                    continue;
                }

                // Remembered so that the cached first occurrence is passed only for the first
                // document, the only one in which getTermType consumed a position.
                int startingDoc1 = d1;
                int startingDoc2 = d2;
                // now iterate over the doc vectors of both terms counting coocs in shared docs
                int nbCoocs = 0;
                boolean compareDocVectors = true;
                // Walks both sorted document lists in step, like a merge join. For example, docs
                // [2,5,9] and [5,7,9] meet in 5 and 9, and the smaller id advances whenever the
                // ids differ.
                while (compareDocVectors) {
                    if (d1 == d2) {
                        if (d1 == DocsAndPositionsEnum.NO_MORE_DOCS) {
                            // we're done with iterating
                            break;
                        }

                        // both terms in same doc
                        if (   params.eCoocTextUnit == TextUnit.DOCUMENT
                            && ignoreWindowSize) {
                            // simplest case: no need to count nbWinCoocs
                            // because we have a doc then disregard postition and offset windows
                            nbCoocs += 1;
                        }
                        else if (   params.eCoocTextUnit == TextUnit.DOCUMENT
                                 && params.eCoocWindowUnit == CoocBuilderParams.CoocWindowUnit.TERMS) {
                            // check to see if positional window is satisfied
                            int pos1 = checkTerm1Type && startingDoc1 == d1 ? typeAndPos1.firstPos : -1;
                            int pos2 = startingDoc2 == d2 ? typeAndPos2.firstPos : -1;
                            // The cached first position is passed because nextPosition cannot
                            // return an occurrence that has already been consumed; -1 makes the
                            // counter read every position from the enum.
                            int posWindowCoocs = calculateInDocCoocs_Positions(form1, form2, docsAndPositions1, pos1, docsAndPositions2, pos2);
                            nbCoocs += posWindowCoocs;
                            if (posWindowCoocs > 1) {
                                System.out.println("POSWINDOW\t" + form1 + "\t" + posWindowCoocs + "\t" + "in same doc " + d1 + "\t" + form2);
                            }
                        }
                        else if (   params.eCoocTextUnit == TextUnit.DOCUMENT
                                 && params.eCoocWindowUnit != CoocBuilderParams.CoocWindowUnit.CHARACTERS) {
                            // Reached for a DOCUMENT text unit with a window unit that is neither
                            // TERMS nor CHARACTERS while a window size applies.
                            throw new UnsupportedOperationException("Unrecognised CoocParameters setting");
                        }
                        else {
                            // Handles character windows over whole documents and every sentence or
                            // paragraph text unit.
                            assert (   params.eCoocWindowUnit == CoocBuilderParams.CoocWindowUnit.CHARACTERS
                                    || params.eCoocWindowUnit == CoocBuilderParams.CoocWindowUnit.NONE);
                            // ... for text-unit iteration
                            int startOffset1 = checkTerm1Type && startingDoc1 == d1 ? typeAndPos1.firstStartOffset : -1;
                            int startOffset2 = startingDoc2 == d2 ? typeAndPos2.firstStartOffset : -1;
                            int endOffset1 = checkTerm1Type && startingDoc1 == d1 ? typeAndPos1.firstEndOffset : -1;
                            int endOffset2 = startingDoc2 == d2 ? typeAndPos2.firstEndOffset : -1;
                            // The cached offsets play the same role as the cached position in the
                            // positional branch; -1 tells the counter to read every occurrence
                            // from the enum.
                            int sentenceCoocs = calculateInDocCoocs_Offsets(
                                    breakIterator, form1, form2,
                                    docsAndPositions1, startOffset1, endOffset1,
                                    docsAndPositions2, startOffset2, endOffset2);
                            nbCoocs += sentenceCoocs;
                        }
                        // advance to the next doc for this term pair
                        d1 = docsAndPositions1.nextDoc();
                        // After a shared document both terms move to their next document; the walk
                        // ends as soon as either list is exhausted.
                        if (d1 == DocsAndPositionsEnum.NO_MORE_DOCS) {
                            compareDocVectors = false;
                        }
                        else {
                            d2 = docsAndPositions2.nextDoc();
                            if (d2 == DocsAndPositionsEnum.NO_MORE_DOCS) {
                                compareDocVectors = false;
                            }
                        }
                    }
                    else if (d1 < d2) {
                        // d1 is the smaller id and d2 cannot be exhausted here, so only term1
                        // moves forward.
                        assert(d2 != DocsAndPositionsEnum.NO_MORE_DOCS);
                        // advance to next doc for term 1 and continue comparisons
                        d1 = docsAndPositions1.nextDoc();
                        if (d1 == DocsAndPositionsEnum.NO_MORE_DOCS) {
                            compareDocVectors = false;
                        }
                    }
                    else {
                        // advance to next doc for term 2 and continue comparisons
                        assert(d1 != DocsAndPositionsEnum.NO_MORE_DOCS);
                        // d2 is the smaller id, so only term2 moves forward.
                        d2 = docsAndPositions2.nextDoc();
                        if (d2 == DocsAndPositionsEnum.NO_MORE_DOCS) {
                            compareDocVectors = false;
                        }
                    }
                }

                // only need to check for the 1st doc in the vector of docs
                checkTerm1Type=false;

                // Calculate link similarity to be >= minimum Confidence
                // but first check support values to be >= minimum Support
                if (nbCoocs < params.iMinCoocSupport ||
                    nbCoocs > params.iMaxCoocSupport) {
                    continue;
                }

                // Scores run from 0 to 1000; a measure other than COWORD or DICE leaves the score
                // at 0.
                int iSim = 0;
                if (params.eCoocMeasure == CoocBuilderParams.CoocMeasure.COWORD) {
                    iSim = computeCoWordSimilarity(nbTextUnitsTerm1, nbTextUnitsTerm2, nbCoocs);
                }
                else if (params.eCoocMeasure == CoocBuilderParams.CoocMeasure.DICE) {
                    iSim = computeDice(nbTextUnitsTerm1, nbTextUnitsTerm2, nbCoocs);
                }
                if (iSim >= params.iMinCoocValue) {
                    System.out.println(form1 + "\t" + iSim + "\t" + nbCoocs + "\t" + form2);
                    nbLinksAdded++;
                    if (nbLinksAdded % 100 == 0) {
                        System.out.println("\t" + nbLinksAdded + " links added");
                    }
                    // The link stores both forms with the type names read from their first
                    // payloads, the score and the raw co-occurrence count.
                    linkWriter.write(form1, type1, LinkType.HAS_COOC, iSim, nbCoocs, form2, type2);
                }

            }

        }

        } finally {
            // The reader and the writer are closed whether or not an exception propagates.
            try {
                // The nested finally closes the writer even when closing the reader throws.
                extractionReader.close();
            } finally {
                linkWriter.close();
            }
        }
        long end = System.currentTimeMillis();
        // Reports the number of links written and the elapsed time in milliseconds.
        System.out.println("CALCULATED " + nbLinksAdded + " links  (" + nbLinkPairsAdded + " link pairs) in " + (end-start) + " msecs");
    }

    /**
     * Consumes the first position of the enum's current document and decodes its payload as a
     * UTF-8 type name. Returns null when that position has no payload.
     */
    TypeAndPos getTermType(DocsAndPositionsEnum docsAndPositions) throws IOException {
        BytesRef payload = null;
        int pos = docsAndPositions.nextPosition();
        payload = docsAndPositions.getPayload();
        if (payload != null) {
            String termTypeName = payload.utf8ToString();
            TypeAndPos res = new TypeAndPos();
            res.typeName = termTypeName;
            res.firstPos = pos;
            res.firstStartOffset = docsAndPositions.startOffset();
            res.firstEndOffset = docsAndPositions.endOffset();
            return res;
        }
        return null;
    }

    /**
     * Counts co-occurrences of two terms in the current document by merging their offset lists,
     * which are sorted by position. A pair of occurrences counts when one ends before the other
     * starts, lies within the character window unless the window is ignored, and, for sentence or
     * paragraph units, falls in the same text unit. Each matched occurrence is then skipped.
     */
    private int calculateInDocCoocs_Offsets(BreakIterator sentenceOrLineIterator,
                                            String termForm1, String termForm2,
                                            DocsAndPositionsEnum docsAndPositions1,
                                            int startOffset1, int endOffset1,
                                            DocsAndPositionsEnum docsAndPositions2,
                                            int startOffset2, int endOffset2) throws IOException {
        int nbWindowCoocs = 0;
        // validate the offset parameters
        assert((startOffset1 == -1 && endOffset1 == -1) || (startOffset1 > -1 && endOffset1 > 1));
        // Both enums must sit on the same, valid document before any position is read.
        assert((startOffset2 == -1 && endOffset2 == -1) || (startOffset2 > -1 && endOffset2 > 1));

        // validate the docs to be the same
        assert(docsAndPositions1.docID() == docsAndPositions2.docID());
        assert(docsAndPositions1.docID() != DocsAndPositionsEnum.NO_MORE_DOCS);
        // Stays Integer.MAX_VALUE for DOCUMENT units, so offsets are clamped only when the
        // document text is loaded.
        int docLen = Integer.MAX_VALUE;
        boolean ignoreWindowSize = params.eCoocWindowUnit ==
                CoocBuilderParams.CoocWindowUnit.NONE ||
                params.iCoocWindowSize == -1 ||
                params.iCoocWindowSize == Integer.MAX_VALUE;
        // The shared iterator is pointed at this document's text before preceding is called on it.
        if (params.eCoocTextUnit != TextUnit.DOCUMENT) {
            assert params.eCoocTextUnit == TextUnit.SENTENCE
                    || params.eCoocTextUnit == TextUnit.PARAGRAPH;
            // Need to ensure that all char offsets are within the actual length
            Document doc = extractionReader.getLeadTermReader().getReader().document(docsAndPositions1.docID());
            String docText = doc.get("content");
            sentenceOrLineIterator.setText(docText);
            docLen = docText.length();
        }

        // create start and end offset arrays
        int freq1 = docsAndPositions1.freq();
        // freq() is the number of occurrences in the current document, so each array holds one
        // slot per occurrence.
        int freq2 = docsAndPositions2.freq();
        int[] startOffsets1 = new int[freq1];
        int[] endOffsets1 = new int[freq1];
        int j = 0;
        // Slot 0 takes the occurrence already consumed by getTermType, and the loop reads the
        // remaining freq - 1 occurrences from the enum.
        if (startOffset1 > -1) {
            j=1;
            startOffsets1[0] = startOffset1;
            endOffsets1[0] = endOffset1 < docLen ? endOffset1 : docLen-1;
        }
        // Each end offset is clamped to docLen - 1 so that it stays inside the text given to the
        // iterator.
        for (; j < freq1;j++) {
            int pos = docsAndPositions1.nextPosition();
            assert(pos >= 0);
            int startOffset = docsAndPositions1.startOffset();
            int endOffset = docsAndPositions1.endOffset();
            startOffsets1[j] = startOffset;
            endOffsets1[j] = endOffset < docLen ? endOffset : docLen-1;
        }
        int[] startOffsets2 = new int[freq2];
        int[] endOffsets2 = new int[freq2];
        int k = 0;
        // Term2's array is filled the same way as term1's, with the cached first occurrence in
        // slot 0 when one is given.
        if (startOffset2 > -1) {
            k=1;
            startOffsets2[0] = startOffset2;
            endOffsets2[0] = endOffset2 < docLen ? endOffset2 : docLen-1;
        }
        for (; k < freq2; k++) {
            int pos = docsAndPositions2.nextPosition();
            assert(pos >= 0);
            startOffsets2[k] = docsAndPositions2.startOffset();
            int endOffset = docsAndPositions2.endOffset();
            endOffsets2[k] = endOffset < docLen ? endOffset : docLen-1;
        }

        // iterate over all the offsets of the two terms in this document
        int idx1=0; // start at the zero-th offset of term 1
        int idx2=0; // start at the zero-th offset of term 2
        int startOffset_1=-1;
        int startOffset_2=-1;
        int endOffset_1=-1;
        int endOffset_2=-1;
        int term1OnlyTextUnits = 0;
        int term2OnlyTextUnits = 0;

        // For example, with sentence breaks at 0 and 20, occurrence [5,8] of term1 and [12,17] of
        // term2 match, because preceding(13) returns 0, which is below 8. With term2 at [25,30],
        // preceding(26) returns 20, which is not below 8, so term1's occurrence is skipped.
        while (idx1 < freq1 && idx2 < freq2) {
            startOffset_1 = startOffsets1[idx1];
            startOffset_2 = startOffsets2[idx2];
            endOffset_1 = endOffsets1[idx1];
            endOffset_2 = endOffsets2[idx2];
            assert (startOffset_1 >= 0);
            assert (startOffset_2 >= 0);

            // one occurrence must end before the other starts, within the character window
            // and, unless the text unit is the whole document, within the same text unit
            if (endOffset_1 < startOffset_2 &&
                    (ignoreWindowSize ||
                            Math.abs(startOffset_2 - endOffset_1) <= params.iCoocWindowSize) &&
                    (params.eCoocTextUnit == TextUnit.DOCUMENT || (sentenceOrLineIterator.preceding(startOffset_2+1) < endOffset_1))) {
                // ok its within the same sentence or paragraph
                nbWindowCoocs++;
                // look for next
                idx1++;
                idx2++;
            }
            else if (endOffset_2 < startOffset_1 &&
                        (ignoreWindowSize ||
                                Math.abs(startOffset_1 - endOffset_2) <= params.iCoocWindowSize) &&
                        (params.eCoocTextUnit == TextUnit.DOCUMENT ||
                                sentenceOrLineIterator.preceding(startOffset_1+1) < endOffset_2)) {
                // ok its within the same sentence or paragraph
                nbWindowCoocs++;
                // look for next
                idx1++;
                idx2++;
            }
            else {
                // no cooc for this pair of occurrences: skip the one that comes first
                if (endOffset_1 < startOffset_2) {
                    // term 1 occurrence ends before term 2 starts so advance term 1
                    idx1++;
                    term1OnlyTextUnits++;
                }
                else {
                    // otherwise advance term 2
                    idx2++;
                    term2OnlyTextUnits++;
                }
            }
        }

        // Returns the number of matched occurrence pairs; each occurrence of either term takes
        // part in at most one match.
        return nbWindowCoocs;
    }

    /**
     * For DOCUMENT units the number of documents containing the term is returned at once.
     * Otherwise the text units are summed over every document with the term, which loads each of
     * those documents' text.
     */
    int countTextUnitsForATerm(BreakIterator iterator, String termForm1, TermsEnum termsEnum) throws IOException {
        if (params.eCoocTextUnit == TextUnit.DOCUMENT) {
            return termsEnum.docFreq();
        }

        int nbTextUnitsForTerm = 0;
        // Null live-docs bits mean no document is filtered out of the walk.
        DocsAndPositionsEnum docsAndPositions1 = termsEnum.docsAndPositions(null, null, DocsAndPositionsEnum.FLAG_OFFSETS | DocsAndPositionsEnum.FLAG_PAYLOADS);
        int doc = -1;
        while ((doc = docsAndPositions1.nextDoc()) != DocsAndPositionsEnum.NO_MORE_DOCS) {
            nbTextUnitsForTerm += countTextUnitsForATermInADoc(iterator, termForm1, docsAndPositions1);
        }
        return nbTextUnitsForTerm;
    }

    /**
     * Counts the distinct text units of one document in which the term occurs. An occurrence
     * starts a new unit when it begins at or after the break that follows the previous counted
     * occurrence.
     */
    int countTextUnitsForATermInADoc(BreakIterator iterator, String termForm1,
                                      DocsAndPositionsEnum docsAndPositions1) throws IOException {
        int previousBreakPosition = 0;
        int textUnitsForTermInDoc = 0;
        int docLen = -1;
        int freq = docsAndPositions1.freq();
        if (params.eCoocTextUnit == TextUnit.DOCUMENT) {
            return freq;
        }

        for(int j=0; j<freq; j++) {
            if (j==0) {
                assert params.eCoocTextUnit == TextUnit.SENTENCE
                        || params.eCoocTextUnit == TextUnit.PARAGRAPH;
                Document doc = extractionReader.getLeadTermReader().getReader().document(docsAndPositions1.docID());
                String docText = doc.get("content");
                iterator.setText(docText);
                docLen = docText.length();
            }
            // A single occurrence is exactly one text unit, so the remaining positions are not
            // read; the text is still loaded into the iterator first.
            if (j == 0 && freq == 1) {
                return freq;
            }
            docsAndPositions1.nextPosition();
            int startOffset = docsAndPositions1.startOffset();
            int endOffset = docsAndPositions1.endOffset();
            // For example, with breaks at 0, 20 and 45 and occurrences starting at 5, 12 and 30: 5
            // counts and sets the next break to 20, 12 is skipped, and 30 counts and sets it to
            // 45, giving 2.
            if (startOffset >= previousBreakPosition) {
                textUnitsForTermInDoc++;
                previousBreakPosition = iterator.following(endOffset);
            }
        }
        return textUnitsForTermInDoc;
    }

    /**
     * For DOCUMENT units this is maxDoc. Otherwise each document's text is split with the given
     * iterator, and the units are summed.
     */
    private int countTextUnits(BreakIterator breakIterator) throws IOException {
        IndexReader reader = extractionReader.getLeadTermReader().getReader();
        int maxDoc = reader.maxDoc();
        int nbTextUnits = 0;
        if (params.eCoocTextUnit == TextUnit.DOCUMENT) {
            nbTextUnits += maxDoc;
        }
        else {
            for (int i = 0; i < maxDoc; i++) {
                Document doc = reader.document(i);
                String docText = doc.get("content");
                breakIterator.setText(docText);
                int docUnits = 0;
                // Each call to next that does not return DONE moves past one boundary, so the
                // count equals the number of text units in the document.
                while (breakIterator.next() != BreakIterator.DONE) {
                    docUnits++;
                }
                nbTextUnits += docUnits;
            }
        }
        return nbTextUnits;
    }

    /**
     * Picks a locale-aware sentence iterator for SENTENCE and the paragraph iterator for both
     * PARAGRAPH and LINE; any other unit gets null.
     */
    private BreakIterator createBreakIterator() {
        BreakIterator breakIterator = null;
        Locale baseLocaleForLanguage = params.getLanguage().getLocale();
        if (params.eCoocTextUnit == TextUnit.SENTENCE) {
            breakIterator = BreakIterator.getSentenceInstance(baseLocaleForLanguage);
        }
        else if (   params.eCoocTextUnit == TextUnit.PARAGRAPH
                 || params.eCoocTextUnit == TextUnit.LINE) {
            breakIterator = ExtendedBreakIterator.getParagraphInstance();
        }
        return breakIterator;
    }

    /**
     * Squared co-occurrence count divided by the product of the two frequencies, times 1000. For
     * example, 5 co-occurrences with frequencies 10 and 20 give 25 / 200 = 0.125, which becomes
     * 125.
     */
    static int computeCoWordSimilarity(int docFreqTerm1, int docFreqTerm2, int docFreqTerm1and2) {
        assert (docFreqTerm1and2 <= docFreqTerm1);
        assert (docFreqTerm1and2 <= docFreqTerm2);
        float fSim = (float) docFreqTerm1and2 * docFreqTerm1and2 /
                    ((float) docFreqTerm1 * docFreqTerm2);
        return Math.round(1000 * fSim);
    }

    /**
     * Twice the co-occurrence count over the sum of the two frequencies, times 1000; the float
     * cast stops integer division. For example, 5 co-occurrences with frequencies 10 and 20 give
     * 10 / 30 ≈ 0.333, which becomes 333.
     */
    static int computeDice(int docFreqTerm1, int docFreqTerm2, int docFreqTerm1and2) {
        assert (docFreqTerm1and2 <= docFreqTerm1);
        assert (docFreqTerm1and2 <= docFreqTerm2);
        float fSim = 2 * (docFreqTerm1and2 / ((float) docFreqTerm1 + docFreqTerm2 ) );
        return Math.round(1000 * fSim);
    }

    static int computeLogLikelihood(int docFreqTerm1, int docFreqTerm2, int docFreqTerm1and2) {
        assert (docFreqTerm1and2 <= docFreqTerm1);
        assert (docFreqTerm1and2 <= docFreqTerm2);
        int nbTextUnitsWithoutTerm1orTerm2 = -1;
        int O_11 = docFreqTerm1and2;
        int O_12 = docFreqTerm1 - docFreqTerm1and2;
        int O_21 = docFreqTerm2 - docFreqTerm1and2;
        int O_22 = nbTextUnitsWithoutTerm1orTerm2;
        int R_1 = docFreqTerm1;
        int C_1 = docFreqTerm2;


        float fSim = 2 * (docFreqTerm1and2 / ((float) docFreqTerm1 + docFreqTerm2 ) );
        return Math.round(1000 * fSim);
    }

    /**
     * Counts pairs of occurrences of two terms in the current document whose positions differ by
     * at most iCoocWindowSize + 1. The counter merges the two position lists, which are sorted,
     * and skips past each matched occurrence.
     */
    int calculateInDocCoocs_Positions(String termForm1, String termForm2,
                                             DocsAndPositionsEnum docsAndPositions1,
                                             int pos1,
                                             DocsAndPositionsEnum docsAndPositions2,
                                             int pos2) throws IOException {
        int nbWindowCoocs = 0;
        // validate the settings
        assert(params.eCoocWindowUnit == CoocBuilderParams.CoocWindowUnit.TERMS);
        assert(params.eCoocTextUnit == TextUnit.DOCUMENT);


        // validate the docs
        assert(docsAndPositions1.docID()!= DocsAndPositionsEnum.NO_MORE_DOCS);
        assert(docsAndPositions2.docID() != DocsAndPositionsEnum.NO_MORE_DOCS);
            if (termForm1.equals("good") && termForm2.equals("headphones")) {
                int i=1;
            }

        // create position arrays
        int freq1 = docsAndPositions1.freq();
        // Each array holds one slot per occurrence in the current document.
        int freq2 = docsAndPositions2.freq();
        int[] positions1 = new int[freq1];
        int j = 0;
        // Slot 0 reuses the position consumed by getTermType, if there is one, and the loop reads
        // the rest from the enum.
        if (pos1 > -1) {
            j=1;
            positions1[0] = pos1;
        }
        for (; j<freq1;j++) {
            int pos = docsAndPositions1.nextPosition();
            assert(pos >= 0);
            positions1[j] = pos;
        }

        int[] positions2 = new int[freq2];
        int k = 0;
        if (pos2 > -1) {
            k=1;
            positions2[0] = pos2;
        }
        for (; k<freq2;k++) {
            int pos = docsAndPositions2.nextPosition();
            assert(pos >= 0);
            positions2[k] = pos;
        }

        // iterate over all the positions of the two terms in this document
        int idxPos1=0; // start at the zero-th position of term 1
        int pos_1=-1;
        int pos_2=-1;
        int idxPos2=0; // start at the zero-th position of term 2

        // For example, with a window size of 1, positions1 [2,3,9] and positions2 [4], the first
        // comparison has a difference of 2, which is within 2 and counts. Term1 then skips to 9,
        // the first position not below 4, term2 is exhausted, and the result is 1.
        while (idxPos1 < freq1 && idxPos2 < freq2) {
            pos_1 = positions1[idxPos1];
            pos_2 = positions2[idxPos2];
            int diff;
            assert (pos_1 != pos_2);
                diff = pos_2 - pos_1;
                // The +1 lets a window size of n accept up to n terms between the two occurrences;
                // adjacent terms differ by 1.
                if (Math.abs(diff) <= params.iCoocWindowSize + 1) {
                    // ok its within the term window
                    nbWindowCoocs++;
                    // look for next
                    if (pos_1 < pos_2) {
                        // dillute pos_1 until at least 2 > pos_2
                        while (pos_1 < pos_2) {
                            if  (++idxPos1 < freq1) {
                                pos_1 = positions1[idxPos1];
                            }
                            else {
                                break;
                            }
                        }
                        idxPos2++;
                    } else {
                        // dillute pos_2 until at least 1 > pos_1
                        while (pos_2 < pos_1) {
                            if (++idxPos2 < freq2 ) {
                                pos_2 = positions2[idxPos2];
                            }
                            else {
                                break;
                            }
                        }
                        idxPos1++;
                    }
                } else {
                    // outside the window: advance the term whose position comes first
                    if (diff < 0) {
                        // A negative difference means term2's occurrence comes first, so term2
                        // moves forward.
                        idxPos2++;
                    }
                    else {
                        idxPos1++;
                    }
                }
            }

            return nbWindowCoocs;
    }

    /**
     * Running pair counter shared by both calculatePairs overloads; only testCutUpList resets it.
     */
    static int nbPairs = 0;
    /**
     * Cuts the list into consecutive chunks of two and pairs every chunk with every other chunk in
     * both orders. Trailing elements that do not fill a chunk are left out; a 5-element list uses
     * only the first 4.
     */
    public static void testCutUpList(List<String> terms) {
        nbPairs = 0;
        int chunkSize=2;

        // The bound size - chunkSize keeps every subList end within the list.
        for (int i = 0; i <= terms.size() - chunkSize; i+=chunkSize) {
            // hop chunks
            int chunkEnd = i + chunkSize;
            List<String> chunk = terms.subList(i, chunkEnd);
            for (int j = 0; j <= terms.size() - chunkSize; j+=chunkSize) {
                if (j != i) {
                    List<String> chunk2 = terms.subList(j, j + chunkSize);
                    System.out.println(chunk + "\t" + chunk2);
                    calculatePairs(chunk, chunk2);
                }
            }
            System.out.println();
        }
        System.out.println("nbParis:" + nbPairs);
    }

    /**
     * Prints and counts every cross pair of the two chunks, adding size1 × size2 to both the local
     * count and the shared counter.
     */
    public static int calculatePairs(List<String> chunk1, List<String> chunk2) {
        int localNbPairs = 0;
        for (int i = 0; i < chunk1.size(); i++) {
            for (int j = 0; j < chunk2.size(); j++) {
                nbPairs++;
                localNbPairs++;
                System.out.println(chunk1.get(i) + "_" + chunk2.get(j));
            }
        }
        return localNbPairs;
    }

    /**
     * Prints and counts each unordered pair within one list, n(n-1)/2 in all; 4 elements give 6.
     */
    public static int calculatePairs(List<String> chunk) {
        int localNbPairs = 0;
        for (int i = 0; i < chunk.size(); i++) {
            for (int j = i + 1; j < chunk.size(); j++) {
                nbPairs++;
                localNbPairs++;
                System.out.println(chunk.get(i) + "_" + chunk.get(j));
            }
        }
        return localNbPairs;
    }


    /**
     * For [a,b,c,d], the chunk test pairs [a,b] with [c,d] in both orders and prints nbParis:8;
     * the single-list count then prints 6.
     */
    public static void main(String[] args) {
        String[] tms1 = {"a", "b", "c", "d"};
        List<String> terms = Arrays.asList(tms1);
        testCutUpList(terms);

        System.out.println(calculatePairs(terms));
    }
}
