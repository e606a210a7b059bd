/*
 * A plain mutable row with getters and setters, plus three comparators that sort rows by
 * shared-document count or by either category path.
 */
package com.ibm.spss.textanalytics.scoring;

import java.util.Comparator;

/**
 * A row of the category co-occurrence table: two categories (by path), their numbers of documents
 * and the number of documents they share.
 */
public class CategoryWebTableRow {

	private String catPath1;
	private String catPath2;
	/**
	 * The counts are plain ints that stay 0 until set.
	 */
	private int nbDocsCat1;
	private int nbDocsCat2;
	private int nbSharedDocs;

	/**
	 * Sorts ascending, fewest shared documents first; Integer.compare avoids the overflow that
	 * subtracting counts could cause.
	 */
	public static final Comparator<CategoryWebTableRow> BY_NB_SHARED_DOC = new Comparator<CategoryWebTableRow>() {
		@Override
		public int compare(CategoryWebTableRow r1, CategoryWebTableRow r2) {
			return Integer.compare(r1.nbSharedDocs, r2.nbSharedDocs);
		}
	};

	/**
	 * Uses the case-sensitive lexicographic order of catPath1, so "B" sorts before "a". Both rows
	 * need a non-null catPath1.
	 */
	public static final Comparator<CategoryWebTableRow> BY_CATEGORY_1 = new Comparator<CategoryWebTableRow>() {
		@Override
		public int compare(CategoryWebTableRow r1, CategoryWebTableRow r2) {
			return r1.catPath1.compareTo(r2.catPath1);
		}
	};

	/**
	 * Same ordering, on catPath2; a null catPath2 fails in compareTo.
	 */
	public static final Comparator<CategoryWebTableRow> BY_CATEGORY_2 = new Comparator<CategoryWebTableRow>() {
		@Override
		public int compare(CategoryWebTableRow r1, CategoryWebTableRow r2) {
			return r1.catPath2.compareTo(r2.catPath2);
		}
	};

	public String getCatPath1() {
		return catPath1;
	}

	public void setCatPath1(String catPath1) {
		this.catPath1 = catPath1;
	}

	public String getCatPath2() {
		return catPath2;
	}

	public void setCatPath2(String catPath2) {
		this.catPath2 = catPath2;
	}

	public int getNbDocsCat1() {
		return nbDocsCat1;
	}

	public void setNbDocsCat1(int nbDocsCat1) {
		this.nbDocsCat1 = nbDocsCat1;
	}

	public int getNbDocsCat2() {
		return nbDocsCat2;
	}

	public void setNbDocsCat2(int nbDocsCat2) {
		this.nbDocsCat2 = nbDocsCat2;
	}

	public int getNbSharedDocs() {
		return nbSharedDocs;
	}

	public void setNbSharedDocs(int nbSharedDocs) {
		this.nbSharedDocs = nbSharedDocs;
	}
}
