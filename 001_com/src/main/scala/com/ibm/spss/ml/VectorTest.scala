/*
 * Declares VectorTest as a VectorTransform subclass with no members of its own.
 */
package com.ibm.spss.ml

class VectorTest extends VectorTransform
