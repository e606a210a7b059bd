package com.ibm.spss.textanalytics;

import java.util.List;

/**
 * One page of a longer list of results. Pages are numbered from 1.
 */
public class PagedResult<T> {

	private int totalElem;
	private int perPage;
	private int pageNum;
	private int lastPage;
	private List<T> list;

	public PagedResult(int totalElem, int perPage, int pageNum, int lastPage) {
		this.totalElem = totalElem;
		this.perPage = perPage;
		this.pageNum = pageNum;
		this.lastPage = lastPage;
	}

	/**
	 * Number of the last page for nbElems elements; 1 when there are none.
	 */
	public static int lastPageNum(int perPage, int nbElems) {
		if (nbElems <= 0 || perPage <= 0) {
			return 1;
		}
		return (nbElems + perPage - 1) / perPage;
	}

	public List<T> getList() { return list; }
	public void setList(List<T> list) { this.list = list; }
	public int getTotalElem() { return totalElem; }
	public void setTotalElem(int totalElem) { this.totalElem = totalElem; }
	public int getPerPage() { return perPage; }
	public int getPageNum() { return pageNum; }
	public int getLastPage() { return lastPage; }
	public void setLastPage(int lastPage) { this.lastPage = lastPage; }
}
