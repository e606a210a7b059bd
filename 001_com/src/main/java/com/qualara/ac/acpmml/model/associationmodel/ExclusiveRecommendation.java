/*
 * Plugs into the rule recommendation contract; RecommendRule returns null for any association
 * model and encoded record.
 */
package com.qualara.ac.acpmml.model.associationmodel;

import com.qualara.datarecord.Record;

import java.util.List;

public class ExclusiveRecommendation implements
		RuleRecommendationAlgorithm {

	@Override
	public List<AssociationRule> RecommendRule(AssociationModel as,
			Record encodedInputRecord) {
		return null;
	}

}
