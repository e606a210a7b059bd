package com.ibm.spss.textanalytics.category;

import com.ibm.spss.textanalytics.utils.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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

	/**
	 * The terms, type names and wildcard terms (those with a "*") that category rules refer to,
	 * gathered by add(). A term negated inside a TL is also kept apart; it is a TERM node, counted
	 * among the terms or the wildcards too.
	 */
	public static class TermAndTypeReferences {
		private final Set<String> terms = new LinkedHashSet<String>();
		private final Set<String> typeDescriptors = new LinkedHashSet<String>();
		private final Set<DescriptorExpr> wildCards = new LinkedHashSet<DescriptorExpr>();
		private final Set<DescriptorExpr> negatedTermsInTLs = new LinkedHashSet<DescriptorExpr>();

		public void add(DescriptorExpr rule) {
			add(rule, false, false);
		}

		private void add(DescriptorExpr e, boolean inTL, boolean negated) {
			if (e.type == ExprType.TERM) {
				if (e.text.contains("*"))
					wildCards.add(e);
				else
					terms.add(e.text);
				if (inTL && negated)
					negatedTermsInTLs.add(e);
			} else if (e.type == ExprType.TYPE) {
				typeDescriptors.add(e.text);
			} else {
				add(e.left, inTL || e.type == ExprType.TL, negated || e.type == ExprType.NOT);
				if (e.right != null)
					add(e.right, inTL, negated);
			}
		}

		public Set<String> getTerms() {
			return terms;
		}

		public Set<String> getTypeDescriptors() {
			return typeDescriptors;
		}

		public Set<DescriptorExpr> getWildCards() {
			return wildCards;
		}

		public Set<DescriptorExpr> getNegatedTermsInTLs() {
			return negatedTermsInTLs;
		}
	}

	/**
	 * References that also number the type names, in the order they are first asked for.
	 */
	public static class TermAndTypeReferencesWithIds extends TermAndTypeReferences {
		private final Map<String, Integer> typeIds = new HashMap<String, Integer>();

		public int getOrCreateTypeId(String typeName) {
			Integer id = typeIds.get(typeName);
			if (id == null) {
				id = typeIds.size();
				typeIds.put(typeName, id);
			}
			return id;
		}
	}
}
