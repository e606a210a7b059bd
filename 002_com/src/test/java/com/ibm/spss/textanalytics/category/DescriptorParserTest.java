/*
 * Runs the rule parser over tables of inputs. Each valid rule must give the expected Lisp-form
 * tree, and printing that tree back as rule text and reparsing it must give the same tree. Each
 * malformed rule must fail with its exact message.
 */
package com.ibm.spss.textanalytics.category;

import org.junit.Assert;
import org.junit.Test;

public class DescriptorParserTest {

	/**
	 * Binary operators group to the left, as a|b|c and a+b+c show, and & binds tighter than |. A
	 * term of several words stays one leaf, and escaped operator characters stay inside it.
	 */
	private static final String[][] VALID = {
			{ "credit card", "credit card" },
			{ "<Location>", "<Location>" },
			{ "* apple*", "* apple*" },
			{ "[a + b]", "(TL (SEQUENCE a b))" },
			{ "[a+b+c]", "(TL (SEQUENCE (SEQUENCE a b) c))" },
			{ "[<y1> + !b]", "(TL (SEQUENCE <y1> (NOT b)))" },
			{ "a | b & c", "(OR a (AND b c))" },
			{ "(a | b) & !c", "(AND (OR a b) (NOT c))" },
			{ "a | b | c", "(OR (OR a b) c)" },
			{ "!(a & b)", "(NOT (AND a b))" },
			{ "[a & !b] | (c & d)", "(OR (TL (AND a (NOT b))) (AND c d))" },
			{ "apple\\&ginger pie | b\\(1\\)", "(OR apple\\&ginger pie b\\(1\\))" },
	};

	@Test
	public final void parsesRulesIntoTrees() throws DescriptorParseException {
		DescriptorParser parser = new DescriptorParser();
		for (String[] row : VALID) {
			DescriptorExpr expr = parser.parse(row[0]);
			Assert.assertEquals(row[0], row[1], expr.toStringAsLisp());
			// the rule form of the tree gives the same tree again
			Assert.assertEquals(row[0], row[1], parser.parse(expr.toString()).toStringAsLisp());
		}
		// With backslashes not kept, an escaped character loses its backslash in the leaf, so \!a
		// reads as the term !a and not as a NOT.
		parser.setPreserveBackslash(false);
		Assert.assertEquals("(OR !a b|c)", parser.parse("\\!a | b\\|c").toStringAsLisp());
	}

	/**
	 * Messages are compared character for character. Most begin with the rule text and a colon,
	 * while some give only the reason.
	 */
	private static final String[][] MALFORMED = {
			{ "(a", "(a: Mising right parenthesis" },
			{ "(a)(b)", "(a)(b): Missing operator" },
			{ "a)", "a): Unbalanced right parenthesis" },
			{ "a]", "a]: Unbalanced right square bracket" },
			{ "[a", "[a: Missing right square bracket" },
			{ "[a & b + c]", "[a & b + c]: AND not allowed in SEQ" },
			{ "a + b", "a + b: + can only occur with a TL expression (square brackets)" },
			{ "[[a]]", "[[a]]: [] not allowed in a a TL expression (square brackets)" },
			{ "[a + [b]]", "[a + [b]]: [] not allowed in a sequence" },
			{ "[a]]", "[a]]: [] not allowed in a TL" },
			{ "!!a", "!!a: ! operator not allowed after !" },
			{ "[a + (b & c)]", "AND not allowed in SEQ" },
			{ "a &", "AND requires at least 2 arguments" },
			{ "[]", "TL requires an argument" },
			{ "*<Location>", "Type cannot be followed or preceeded by wildcards" },
			{ "<Loc*>", "Typename cannot contain wildcards" },
	};

	@Test
	public final void malformedRulesGiveTheirMessage() {
		DescriptorParser parser = new DescriptorParser();
		for (String[] row : MALFORMED) {
			try {
				parser.parse(row[0]);
				Assert.fail(row[0] + " parsed");
			} catch (DescriptorParseException e) {
				Assert.assertEquals(row[1], e.getMessage());
			}
		}
	}

	@Test
	public final void rulesThatWouldLoseATermAreRefused() {
		DescriptorParser parser = new DescriptorParser();
		// Each rule must throw. If parse returns, the failure message shows the tree it built.
		for (String[] row : new String[][] {
				{ "a (b)", "a (b): Missing operator" },
				{ "(a)[b]", "(a)[b]: Missing operator" },
				{ "[(a]", "[(a]: Mising right parenthesis" },
				{ "([a)", "([a): Missing right square bracket" } }) {
			try {
				Assert.fail(row[0] + " parsed as " + parser.parse(row[0]).toStringAsLisp());
			} catch (DescriptorParseException e) {
				Assert.assertEquals(row[1], e.getMessage());
			}
		}
	}
}
