/*
 * Builds a descriptor bean tree by hand, renders it with toUserForm, and checks that
 * DescriptorParser reads that form back into the same structure.
 */
package com.qualara.rosetta.spssml;

import com.ibm.spss.textanalytics.category.DescriptorParser;

import org.junit.Assert;
import org.junit.Test;

public class DescriptorBeansTest {

	private static SPSSMLTermDescriptorBean term(String form) {
		SPSSMLTermBean t = new SPSSMLTermBean();
		t.setF(form);
		SPSSMLTermDescriptorBean td = new SPSSMLTermDescriptorBean();
		td.setT(t);
		return td;
	}

	/**
	 * Nested operator beans go through addDescriptor and leaf beans through addDescript, both with
	 * true; any other child type fails the cast.
	 */
	private static SPSSMLDescriptorsBean op(String op, Object... children) {
		SPSSMLDescriptorsBean bean = new SPSSMLDescriptorsBean();
		bean.setOp(op);
		for (Object child : children) {
			if (child instanceof SPSSMLDescriptorsBean)
				bean.addDescriptor((SPSSMLDescriptorsBean) child, true);
			else
				bean.addDescript((AbstractSPSSMLDescriptorBean) child, true);
		}
		return bean;
	}

	@Test
	public final void userFormOfABeanTreeParsesBack() throws Exception {
		SPSSMLTypeDescriptorBean type = new SPSSMLTypeDescriptorBean();
		type.setY("Location");
		SPSSMLWildCardDescriptorBean wildcard = new SPSSMLWildCardDescriptorBean();
		wildcard.setF("* card");
		SPSSMLDescriptorsBean tl = op(SPSSMLDescriptorsBean.OP_TL,
				op(SPSSMLDescriptorsBean.OP_SEQUENCE, term("credit"), type));
		SPSSMLDescriptorsBean root = op(SPSSMLDescriptorsBean.OP_AND,
				op(SPSSMLDescriptorsBean.OP_OR, term("gold"), wildcard), tl,
				op(SPSSMLDescriptorsBean.OP_NOT, term("debit")));

		String userForm = root.toUserForm();
		// OR renders as |, AND as &, NOT as !(...), TL as brackets, SEQUENCE as + and a type as
		// <name>.
		Assert.assertEquals("((gold|* card)&[credit+<Location>]&!(debit))", userForm);
		// The parser nests the three-way AND as two binary ANDs grouped from the left.
		Assert.assertEquals(
				"(AND (AND (OR gold * card) (TL (SEQUENCE credit <Location>))) (NOT debit))",
				new DescriptorParser().parse(userForm).toStringAsLisp());
	}
}
