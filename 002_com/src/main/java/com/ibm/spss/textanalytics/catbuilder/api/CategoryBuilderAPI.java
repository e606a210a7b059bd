package com.ibm.spss.textanalytics.catbuilder.api;

/**
 * Category building on a repository.
 */
public interface CategoryBuilderAPI {

	/**
	 * Settings of a category export to SPSSML.
	 */
	public static class ExportCategoriesConfig {
		public enum SPSSMLVersion {
			v17_18
		}

		/** Which lead terms the exported model lists for the extraction (see CategoryTermModelBuilder). */
		public enum TermModel {
			AUTO
		}

		private SPSSMLVersion spssmlVersion = SPSSMLVersion.v17_18;
		private TermModel termModel = TermModel.AUTO;

		public void setSPSSMLVersion(SPSSMLVersion spssmlVersion) {
			this.spssmlVersion = spssmlVersion;
		}

		public void setTermModel(TermModel termModel) {
			this.termModel = termModel;
		}
	}
}
