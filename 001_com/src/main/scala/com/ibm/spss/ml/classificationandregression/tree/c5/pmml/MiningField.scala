/*
 * Pairs a field name with its usage type and measurement type.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

case class MiningField(name: String, usageType: UsageType.UsageType, opType: OpType.OpType)
