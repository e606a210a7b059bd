package com.ibm.spss.textanalytics.category;

import com.ibm.spss.textanalytics.utils.StringUtil;

/**
 * Node of a parsed category rule. TERM and TYPE are leaves holding their text (a term, possibly
 * with wildcards, or a type name); NOT and TL have one operand (left); OR, AND and SEQUENCE two.
 */
public class DescriptorExpr {

	public enum ExprType {
		TERM, TYPE, TL, OR, AND, NOT, SEQUENCE
	}

	/**
	 * Characters with a meaning in the rule syntax; a backslash makes them part of a term.
	 */
	public static final String DESCRIPTOR_OPERATOR_CHARS = "&|!()[]+";

	private final ExprType type;
	private final String text;
	private final DescriptorExpr left;
	private final DescriptorExpr right;

	public DescriptorExpr(ExprType type, String text) {
		this.type = type;
		this.text = text;
		this.left = null;
		this.right = null;
	}

	public DescriptorExpr(ExprType type, DescriptorExpr left, DescriptorExpr right) {
		this.type = type;
		this.text = null;
		this.left = left;
		this.right = right;
	}

	/**
	 * Puts a backslash before the operator characters of a term, so that the parser reads them
	 * as part of the term. Wildcards and spaces are kept.
	 */
	public static String backslashOperatorChars(String term) {
		return StringUtil.escape(term, DESCRIPTOR_OPERATOR_CHARS);
	}

	public ExprType getType() { return type; }
	public String getText() { return text; }
	public DescriptorExpr getLeft() { return left; }
	public DescriptorExpr getRight() { return right; }

	/**
	 * Whether this node or a node below it is of the given type.
	 */
	public boolean contains(ExprType t) {
		return type == t || (left != null && left.contains(t)) || (right != null && right.contains(t));
	}

	public boolean isAND() {
		return type == ExprType.AND;
	}

	public boolean isTerm() {
		return type == ExprType.TERM;
	}

	/**
	 * The rule in the parser's syntax; for a TERM its text.
	 */
	@Override
	public String toString() {
		switch (type) {
			case TERM: return text;
			case TYPE: return "<" + text + ">";
			case TL: return "[" + left + "]";
			case NOT: return "!" + left;
			case AND: return "(" + left + " & " + right + ")";
			case OR: return "(" + left + " | " + right + ")";
			default: return left + " + " + right;
		}
	}

	/**
	 * The tree as nested lists: leaves as in toString, other nodes as "(TYPE operand...)".
	 */
	public String toStringAsLisp() {
		if (type == ExprType.TERM || type == ExprType.TYPE) {
			return toString();
		}
		return "(" + type + " " + left.toStringAsLisp() + (right == null ? "" : " " + right.toStringAsLisp()) + ")";
	}
}
