/*
 * Builds the item set for an association model from encoded input records. getInputItemSet routes
 * on the model's isTransaction flag. In the transaction path the basket and the last transaction
 * ID are fields kept between calls, so items from consecutive records with the same ID build up in
 * one basket.
 */
package com.qualara.ac.acpmml.model.associationmodel;

import com.qualara.ac.acbase.tuple.Tuple2;
import com.qualara.ac.acmetadata.Variable;
import com.qualara.math.MissingValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractRuleRecommendationAlgorithm implements RuleRecommendationAlgorithm {

	/**
	 * Running item set for the current transaction; it is replaced with an empty set whenever the
	 * transaction ID changes.
	 */
	protected ItemSet basket = null;
	protected double transactionID = MissingValue.getMissing();
	
	private ItemSet getInputItemSetForTransaction(AssociationModel as, double[] encodedInputRecord) {
		Variable transactionVar = as.getTransactionVar();
		int index = transactionVar.getValueIndex();
		double transID = encodedInputRecord[index];
		// Records are expected grouped by transaction: IDs 7, 7, 8 give one basket for the first
		// two records and a fresh one at the third.
		if (transID != transactionID) {
			// transaction ID has changed => reset the current transaction
			basket = new ItemSet();
			transactionID = transID;
		}
		List<Variable> predictors = as.getPredictors();
		int size = predictors.size();
		ArrayList<Integer> newItems = new ArrayList<Integer>();
		for (int i=0; i<size; i++) {
			Map<Integer, Tuple2<Variable, Integer>> itemSources = as.getItemSources();
			for (Map.Entry<Integer, Tuple2<Variable, Integer>> entry : itemSources.entrySet()) {
				int itemID = entry.getKey();
				Variable pred = entry.getValue().first;
				double itemValue = entry.getValue().second.intValue();
				// Predictors are matched by reference, and the item's Integer value is widened to
				// double so it compares directly with the encoded field value.
				if (pred == predictors.get(i)) {
					double inputItemValue = encodedInputRecord[pred.getValueIndex()];
					if (itemValue == inputItemValue) {
						newItems.add(itemID);
					}
				}
			}
		}
		int[] newItemIDs = new int[newItems.size()];
		for (int j=0; j<newItemIDs.length; j++) {
			newItemIDs[j] = newItems.get(j);
		}
		ItemSet newItemSet = new ItemSet(newItemIDs);
		basket.union(newItemSet);
		return basket;
	}
	
	private ItemSet getInputItemSetForNonTransaction(com.qualara.ac.acpmml.model.associationmodel.AssociationModel as, double[] encodedInputRecord) {
		//todo
		return null;
	}
	
	protected ItemSet getInputItemSet(com.qualara.ac.acpmml.model.associationmodel.AssociationModel as, double[] encodedInputRecord) {
		if (as.isTransaction()) {
			return getInputItemSetForTransaction(as, encodedInputRecord);
		} else {
			return getInputItemSetForNonTransaction(as, encodedInputRecord);
		}
	}
}
