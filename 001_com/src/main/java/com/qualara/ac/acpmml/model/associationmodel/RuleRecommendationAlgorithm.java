/*
 * Contract for choosing the association rules that apply to an encoded input record.
 */
package com.qualara.ac.acpmml.model.associationmodel;

import com.qualara.datarecord.Record;

import java.util.List;

public interface RuleRecommendationAlgorithm {
	public List<AssociationRule> RecommendRule(AssociationModel as, Record encodedInputRecord) ;

}
