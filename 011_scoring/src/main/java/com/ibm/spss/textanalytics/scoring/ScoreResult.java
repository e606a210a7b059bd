/*
 * Turns the tuple lists stored under the "scoring.MatchingTargets" key into a stream of
 * ScoreRecord objects. The iterator walks each tuple list, reads the Id, Name and occ fields plus
 * the optional typeName and match fields, then asks the taxonomy manager which categories the
 * descriptor maps to. hasNext does all the work and leaves the result in currentScoreRecord, while
 * next only hands it back, so hasNext must run before each next. Category names are remembered per
 * iterator, so a category already handed out is not queued again for a later descriptor.
 */
package com.ibm.spss.textanalytics.scoring;

import com.ibm.avatar.algebra.datamodel.AbstractTupleSchema;
import com.ibm.avatar.algebra.datamodel.FieldGetter;
import com.ibm.avatar.algebra.datamodel.ScalarList;
import com.ibm.avatar.algebra.datamodel.TLIter;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.avatar.algebra.exceptions.FieldNotFoundException;
import com.ibm.spss.textanalytics.scoring.spsstoaqlconverter.MatchingTarget;
import com.ibm.spss.textanalytics.scoring.spsstoaqlconverter.TaxonomyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ScoreResult {
	static final Logger log = Logger.getLogger(ScoreResult.class);
	/**
	 * Lists of tuple lists keyed by view name; only the "scoring.MatchingTargets" entry is read,
	 * and a null map means no records.
	 */
	private Map<String, List<TupleList>> results = null;
	private TaxonomyManager taxonomyManager = null;
	
	public ScoreResult(Map<String, List<TupleList>> lresults, TaxonomyManager taxonomyManager) {
		this.results = lresults;
		this.taxonomyManager = taxonomyManager;
	}

	/**
	 * Leaves results null, so every iterator from this instance reports no records.
	 */
	public ScoreResult() {
	}

	public Iterator<ScoreRecord> getScoreRecords () {
		return new ScoreRecordIterator();
	}
	
	/**
	 * ScoreRecordIterator is an iterator of ScoreRecord. Its purpose is to handle the iteration on matching tuples from the AOG result.
	 */
	public class ScoreRecordIterator implements Iterator<ScoreRecord>{
		private List<TupleList> ltups = null;
		private Iterator<TupleList> ltupsIterator;
		private List<MatchingTarget> lMatchingTargets = null;
		private Iterator<MatchingTarget> matchingTargetsIterator = null;
		/**
		 * Category names already queued by this iterator; removeDuplicates checks it across all
		 * descriptors, not just the current one.
		 */
		private Set<String> lCategoryNames = new HashSet<>();
		private TupleList tups = null;
		private TLIter itr = null;
		private AbstractTupleSchema schema = null;
		
		/**
		 * Set or updated by hasNext; next returns this same object.
		 */
		ScoreRecord currentScoreRecord = null;
		
		ScoreRecordIterator() {
			if (null != ScoreResult.this.results) {
				ltups = ScoreResult.this.results.get("scoring.MatchingTargets");
				if (ltups != null){
					ltupsIterator = ltups.iterator();
					// The first tuple list is opened eagerly; later lists are opened in hasNext as
					// each one runs out.
					tups = ltupsIterator.next();
					schema = tups.getSchema();
					itr = tups.iterator();
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (null == ScoreResult.this.results) 
				return false;

			// Pending categories of the previous descriptor come first, each one rewriting the id
			// and target of the same record object rather than creating a new one.
			if (matchingTargetsIterator != null) {
				if (matchingTargetsIterator.hasNext()) {
					MatchingTarget matchingTarget = matchingTargetsIterator.next();
					currentScoreRecord.setId(matchingTarget.getId());
					currentScoreRecord.setTarget(matchingTarget.getName());
					return true;
				} else
					matchingTargetsIterator = null;
			}

			while (true) {
			// check tupleList
			while ((itr == null || !itr.hasNext()) && ltupsIterator != null && ltupsIterator.hasNext()) {
				tups = ltupsIterator.next();
				schema = tups.getSchema();
				itr = tups.iterator();
			}
			// Only null when no list was stored under the key.
			if (itr == null)
				return false;
			
			if (itr.hasNext()) {
				// Descriptor is in Name
				Tuple tup = itr.next();
				FieldGetter<Text> accessor = schema.textAcc("Id");
				String id = accessor.getVal(tup).getText();
				accessor = schema.textAcc("Name");
				String target = accessor.getVal(tup).getText();
				FieldGetter<Integer> intAccessor = schema.intAcc("occ");
				int nbOcc = intAccessor.getVal(tup);
				String typeName = "";
				// typeName is optional; when the column is missing the type stays "".
				try {
					accessor = schema.textAcc("typeName");
					typeName = accessor.getVal(tup).getText();
				} catch (FieldNotFoundException e) {
					// nothing to do
				}
				ArrayList<String> conceptMatches = null;
				ArrayList<String> tlaMatches = null;
				try {
					FieldGetter<ScalarList> matchAccessor = schema.scalarListAcc("match");
					ScalarList<Text> list = matchAccessor.getVal(tup);
					Iterator<Text> it = list.iterator();
					conceptMatches = new ArrayList<String>();
					tlaMatches = new ArrayList<String>();
					while (it.hasNext()) {
						String match = it.next().getText();
						// Bracketed text such as "[x]" is filed as a TLA match, anything else as a
						// concept match.
						if (match.startsWith("[")  &&  match.endsWith("]"))
							tlaMatches.add (match);
						else
							conceptMatches.add (match);
					}
				} catch (FieldNotFoundException e) {
					// nothing to do
				}
				currentScoreRecord = new ScoreRecord ();
				currentScoreRecord.init(target, id, nbOcc, typeName, conceptMatches, tlaMatches);

				List<MatchingTarget> lMatchingTargetsForDescriptor = null;
				lMatchingTargetsForDescriptor = ScoreResult.this.taxonomyManager.getCategoriesFromDescriptor(target);
				lMatchingTargets = removeDuplicates (lMatchingTargetsForDescriptor);
				// When every category for this descriptor was already seen, nothing is queued.
				if (lMatchingTargets.size() == 0)
					matchingTargetsIterator = null;
				else
					matchingTargetsIterator = lMatchingTargets.iterator();
				
				// if it is a categoriation model but not interactive mode
				// we just return one match among the multiple ones
				// so that we only return one category for each item.
				// (possible duplicates of categories are already removed)
				if (!ScoreResult.this.taxonomyManager.getScoringParameter().isInteractiveScoring() &&
						ScoreResult.this.taxonomyManager.getScoringParameter().isCategoryModel())
				{
					// In non-interactive category scoring the record takes the first new
					// category's id and name; with none left the record is dropped.
					if (null != matchingTargetsIterator) {
						MatchingTarget matchingTarget = matchingTargetsIterator.next();
						currentScoreRecord.setId(matchingTarget.getId());
						currentScoreRecord.setTarget(matchingTarget.getName());
					} else
						currentScoreRecord = null;
				}
				
				// Moves on to the next tuple instead of returning a record with no category.
				if (currentScoreRecord == null)
					continue; // to avoid visible empty record
				return true;
			}
			// Reached only once every tuple list is exhausted.
			return false;
			}
		}

		@Override
		public ScoreRecord next() {
			// Does not advance; before any successful hasNext this is null.
			return currentScoreRecord;
		}

		@Override
		public void remove() {
			// NA
		}

		/**
		 * Remove already occurring category in the list.
		 * Duplicates occurs when we have hierarchical category AND
		 * that the different extracted descriptor matches multiple instances of the
		 * same descriptor.
		 * @param lMatchingTargetsForDescriptor
		 * @return The same list without any duplicates (the first occurrence is kept)
		 */
		private List<MatchingTarget> removeDuplicates (List<MatchingTarget> lMatchingTargetsForDescriptor) {
			// For example, with A already seen earlier and an input of A, B, B, only the first B
			// is kept.
			List<MatchingTarget> lTargets = new ArrayList<> ();
			for (Iterator<MatchingTarget> matchingTargetsIterator = lMatchingTargetsForDescriptor.iterator(); matchingTargetsIterator.hasNext(); ) {
				MatchingTarget matchingTarget = matchingTargetsIterator.next ();
				String name = matchingTarget.getName();
				if (! lCategoryNames.contains (name)) {
					lTargets.add (matchingTarget);
					lCategoryNames.add (name);
				}
			}
			return lTargets;
		}
	}
}
