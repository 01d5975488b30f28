/*
 * A lazily created singleton that keeps a page number, starting at 1, and a raw list of loaded
 * items shared by all callers. getItems returns the live list, so callers add to it directly, and
 * clear empties it and resets the page to 1.
 */
package com.alrolio.tftc.wallet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页信息缓存
 *
 */
public class PagingState {

	private static PagingState instance;
	/** 分页page */
	private int pageNumber = 1;

	@SuppressWarnings("rawtypes")
	private List items = new ArrayList();

	/**
	 * PagingState construction
	 */
	private PagingState() {

	}

	public static PagingState getInstance() {

		if (instance == null) {
			instance = new PagingState();
		}
		synchronized (instance) {
			return instance;
		}
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void clear() {
		items.clear();
		pageNumber = 1;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	@SuppressWarnings("rawtypes")
	public List getItems() {
		return items;
	}

}
