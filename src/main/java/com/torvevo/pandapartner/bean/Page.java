/*
 * Tracks paging for list loads, starting on page 1 with 10 items per page; nextPage, setFirstPage
 * and isFirstPage move and test the current page.
 */
package com.torvevo.pandapartner.bean;

public class Page {
	private int currentPage = 1;
	private int perPage = 10;
	private int total;
	private int totalPage;

	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getPerPage() {
		return perPage;
	}
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Only increments; total and totalPage are stored as given and not consulted here.
	 */
	public void nextPage() {
		currentPage++;
	}

	public void setFirstPage() {
		currentPage = 1;
	}

	public boolean isFirstPage() {
		return currentPage == 1;
	}
}
