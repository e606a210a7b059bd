package com.ibm.spss.textanalytics.catbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of category building.
 */
public class CategoryBuilderParams {

	public static class CategoryParams {

		/** Type names that may be combined, e.g. the two types of a co-occurrence link. */
		public static class TypeNameCombination {
			private final List<String> typeNames;

			public TypeNameCombination(String... typeNames) {
				this.typeNames = new ArrayList<String>(Arrays.asList(typeNames));
			}

			public List<String> getTypeNames() {
				return typeNames;
			}
		}
	}
}
