package com.ibm.spss.ml

/**
 * AttributeType is a plain Long, so the kinds listed below get no compile-time checking. Any Long
 * is accepted wherever an AttributeType is expected, and the numeric code for each kind is not
 * fixed here.
 */
package object attribute {
  /**
   * Possible types of attribute values.
   * <li><code>Binary</code> Attribute values have Real order but must be binary (0 and 1 or missing)
   * <li><code>Continuous</code> Attribute values have Real order but are continuous in this region
   * <li><code>Discrete</code> Attribute values have Real order but are discrete and ordered in this context.
   * One example is ordinal attributes.
   * <li><code>Flag</code> Attribute values have String values, only two of which are valid.
   * One of these two values is designated as the True value and the other must be the False value.
   * <li><code>Nominal</code> Attribute values have String values, any number of which are legal. Also called categorical.
   * <li><code>Ordinal</code> attribute values have Real order and a finite number of possible values.
   * <li><code>Typeless</code> Attribute values have no order, although the may have an arbitrary identifying Real value.
   * An example would be time-order data for which we want to ignore the order.
   * <li><code>Default</code> Attribute values have a default order and data type determined by the field type.
   * <li><code>Missing</code> Attribute values have no order.
   */
  type AttributeType = Long
}
