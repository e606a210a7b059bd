/*
 * Pairs a value string with its property state and display string.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import com.ibm.spss.ml.classificationandregression.tree.c5.pmml.PropertyType.PropertyType

case class Value(value: String, property: PropertyType, dispValue: String)
