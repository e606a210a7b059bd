package com.ibm.spss.textanalytics.scoring;

import com.ibm.spss.textanalytics.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Builds every output record once, in the constructor, from a ScoreResult, in the layout that
 * getDataModel declares for the same parameters.
 */
public class ModelerScoreResult {
	private static final Logger log = Logger.getLogger (ModelerScoreResult.class);
	
	// just store the score result as a vector of record -- this way we can determine the dimension of the result
	
	private SPSSScoringParameter scoringParameter;
	private ScoreResult scoreResult = null;
	
	public ModelerScoreResult (SPSSScoringParameter scoringParameter, ScoreResult scoreResult) {
		this.scoringParameter = scoringParameter;
		this.scoreResult = scoreResult;
		// Field initializers run before this body, whatever their place in the class, so lRecords
		// is already an empty Vector when init fills it.
		init ();
	}
	
	/**
	 * Used to format the result of the extractor to a dataset record (an array of fields). The fields 
	 * represents the output fields of the node.
	 * Depending on the output settings it is either
	 * - a field per category holding the true or false value (or the count for concept models)
	 * - or a record per matched target.
	 * 
	 * Note that the total order is guaranteed with the categories order in the vectors.
	 */
	private void init () {
		if (scoringParameter.isInteractiveScoring()) {
			Iterator<ScoreRecord> scoreRecordIt = scoreResult.getScoreRecords ();
			for (nbMatchedTargets=0; scoreRecordIt.hasNext(); nbMatchedTargets++) {
				ScoreRecord scoreRecord = scoreRecordIt.next ();
				ModelerScoreRecord record = new ModelerScoreRecord ();
				lRecords.add (record);
				// Field order must stay Category, Target, Id, NbOcc, Concepts, TLs, the header
				// order that getDataModel declares for interactive scoring.
				record.addField (scoreRecord.isCategory() ? "T" : "F");
				record.addField (scoreRecord.getTarget());
				record.addField (scoreRecord.getId());
				record.addField (Integer.toString(scoreRecord.getNbOcc()));
				// A null match list gives an empty string rather than a missing field, so every
				// record keeps six fields.
				String concepts = "";
				List<String> conceptMatches = scoreRecord.getConceptMatches();
				if (conceptMatches != null)
					concepts = StringUtil.joinWithEscape (conceptMatches, ',');
				record.addField (concepts);
				String tlas = "";
				List<String> tlaMatches = scoreRecord.getTlaMatches();
				if (tlaMatches != null)
					tlas = StringUtil.joinWithEscape (tlaMatches, ',');
				record.addField (tlas);
			}
		} else
			if (scoringParameter.isScoringAsFields()) {
				ModelerScoreRecord record = new ModelerScoreRecord ();
				lRecords.add (record);
				
	            // Create all categories in results with default values
	            HashMap<String, String> resultsAsFields = new HashMap<String, String> ();
	            // Unmatched categories get the false value, or "0" when a concept model outputs
	            // counts.
	            String defaultValue = scoringParameter.getFalseValue();
	            if (scoringParameter.isConceptModel() && scoringParameter.isFieldAsCounts())
	            	defaultValue = "0";
	            // Seeding every selected category gives the record one field per header column
	            // even when nothing matched.
	            Set<String> categories = scoringParameter.getSelectedCategoriesCodes().keySet();
	            for (Iterator<String> it = categories.iterator(); it.hasNext(); ) {
	            	resultsAsFields.put (it.next(), defaultValue);
	            }
	
	            // Overwrite default for matched categories
	        	Iterator<ScoreRecord> scoreRecordIt = scoreResult.getScoreRecords ();
	            // Here nbMatchedTargets counts matches, although only one record is produced.
	            for (nbMatchedTargets=0; scoreRecordIt.hasNext(); nbMatchedTargets++) {
					ScoreRecord scoreRecord = scoreRecordIt.next ();
	            	String target = scoreRecord.getTarget();
	            	String entry = scoringParameter.getTrueValue();
	            	if (scoringParameter.isConceptModel() && scoringParameter.isFieldAsCounts())
	            		entry = Integer.toString(scoreRecord.getNbOcc());
	            	// The target string must use the same codes as the selected-category keys so
	            	// that put replaces a seeded default.
	            	resultsAsFields.put (target, entry);
	            }
	
				// Output one field for each category, with field sorted in the correct vector order given by the sort of the category name's.
				// This should be the same as the header order computed in getDataModel.
				Set<String> fields = resultsAsFields.keySet();
				String[] cats = fields.toArray (new String[fields.size()]);
				// HashMap order is unspecified; sorting the keys gives the same order as
				// getDataModel, e.g. keys {"b", "a"} give fields a then b.
				Arrays.sort (cats);
				for (String cat: cats) {
					String value = resultsAsFields.get(cat);
					record.addField (value);
				}
			} else {
				Iterator<ScoreRecord> scoreRecordIt = scoreResult.getScoreRecords ();
				for (nbMatchedTargets=0; scoreRecordIt.hasNext(); nbMatchedTargets++) {
					ScoreRecord scoreRecord = scoreRecordIt.next ();
					ModelerScoreRecord record = new ModelerScoreRecord ();
					lRecords.add (record);
					record.addField(scoringParameter.getOutputCategoryName (scoreRecord.getTarget()));
					// Type and Count are added only for concept models, matching the Concept,
					// Type, Count header.
					if (scoringParameter.isConceptModel()) {
						record.addField(scoreRecord.getTypeName());
						record.addField(Integer.toString(scoreRecord.getNbOcc()));
					}
				}
			}
	}
	
	/**
	 * Return true if the given text represent a integer value.
	 */
	private static boolean isInteger (String s) {
		// Null, empty or out-of-range text also throws NumberFormatException, so it yields false.
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Return the data model for the node depending on the output settings, namely
	 * which extract the results can be.
	 * 
	 * @param scoringParameter
	 * @return The data model fields to create for the modeler node.
	 */
	public static ArrayList<ModelerScoreField> getDataModel (SPSSScoringParameter scoringParameter) {
		// Each mode's field order here must match the addField order in init for the same mode.
		ArrayList<ModelerScoreField> dataModel = new ArrayList<ModelerScoreField> ();
		if (scoringParameter.isInteractiveScoring()) {
			ModelerScoreField field;
			// Category
			field = new ModelerScoreField ("Category", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
			// TARGET
			field = new ModelerScoreField ("Target", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
			// Id
			field = new ModelerScoreField ("Id", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
			// NbOcc
			field = new ModelerScoreField ("NbOcc", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
			// CONCEPTS
			field = new ModelerScoreField ("Concepts", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
			// TLs
			field = new ModelerScoreField ("TLs", ModelerScoreField.Storage.STRING, "");
			dataModel.add(field);
		} else
			if (scoringParameter.isScoringAsFields()) {
				ModelerScoreField.Storage storage = ModelerScoreField.Storage.STRING;
				if (scoringParameter.isConceptModel() && scoringParameter.isFieldAsCounts())
					storage = ModelerScoreField.Storage.INT;
				// See if we have true and false values that are integers
				// If the case, force the dataset result to be only ints to avoid storage to be of type string
				else
					if (isInteger(scoringParameter.getTrueValue()) && isInteger(scoringParameter.getFalseValue()))
						storage = ModelerScoreField.Storage.INT;
	            Set<String> categories = scoringParameter.getSelectedCategoriesCodes().keySet();
				String[] cats = categories.toArray (new String[categories.size()]);
				// Same sort as in init, so header columns and record fields line up.
				Arrays.sort (cats);
				for (String cat: cats) {
					String name = scoringParameter.getOutputCategoryName (cat);
					ModelerScoreField field = new ModelerScoreField (name, storage, ModelerScoreField.Type_FLAG);
					field.setFalseValue (scoringParameter.getFalseValue());
					field.setTrueValue (scoringParameter.getTrueValue());
					dataModel.add (field);
				}
			} else
				if (scoringParameter.isConceptModel()) {
					// concept list
					ModelerScoreField field = new ModelerScoreField ("Concept", ModelerScoreField.Storage.STRING, "");
					dataModel.add(field);
					field = new ModelerScoreField ("Type", ModelerScoreField.Storage.STRING, "");
					dataModel.add(field);
					field = new ModelerScoreField ("Count", ModelerScoreField.Storage.INT, "");
					dataModel.add(field);
			} else {
				// a list of the category names
				ModelerScoreField field = new ModelerScoreField ("Category", ModelerScoreField.Storage.STRING, "");
				dataModel.add (field);
			}
		return dataModel;
	}
	
	/**
	 * Return an iterator over the records.
	 * Each record is a dataset record, with entries being data of the field.
	 * 
	 * @return an iterator over the records.
	 */
	public Iterator<ModelerScoreRecord> getModelerScoreRecords() {
		// Iterates the records already built by init; consuming it does not rebuild them.
		return new ModelerScoreRecordIterator();
	}
	
	public class ModelerScoreRecordIterator implements Iterator<ModelerScoreRecord> {
		private Iterator<ModelerScoreRecord> it;
		
		ModelerScoreRecordIterator () {
			it = lRecords.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public ModelerScoreRecord next() {
			return it.next ();
		}

		/**
		 * remove does nothing, so the record list is never changed through the iterator.
		 */
		@Override
		public void remove() {
			// NA
		}
	}
	
	/**
	 * In interactive and list modes this equals the number of records; in field mode it counts
	 * matches behind the single record.
	 */
	public int getNbMatchedTargets () { return nbMatchedTargets; }
	
	// list of modeler records
	private Vector<ModelerScoreRecord> lRecords = new Vector<> ();
	private int nbMatchedTargets = 0;
}
