package com.alrolio.tftc.wallet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页信息缓存
 * 
 *
 */
public class PageStore {

	/**
	 * 引用变量（单例）
	 */
	private static PageStore instance;

	/** 分页page */
	private int pageNumber = 1;

	/**
	 * 分页信息缓存
	 */

	@SuppressWarnings("rawtypes")
	private List items = new ArrayList();

	/**
	 * 构造方法
	 */
	private PageStore() {
		// Pages count from 1. clear() sets the page back to 1 and empties the cached list.
		pageNumber = 1;
	}

	/**
	 * 单例对象创建方法
	 * 
	 * @return 单例对象
	 */
	public static PageStore getInstance() {

		if (instance == null) {
			instance = new PageStore();
		}
		synchronized (instance) {
			return instance;
		}
	}

	/**
	 * 设置页码
	 * 
	 * @param pageNumber
	 *            页码
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * 获取缓存
	 * 
	 * @return 缓存
	 */
	@SuppressWarnings("rawtypes")
	public List getItems() {
		// Returns the live list. Callers append to it directly, and it keeps its contents until
		// clear().
		return items;
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		items.clear();
		pageNumber = 1;
	}

	/**
	 * 获取页码
	 * 
	 * @return 页码
	 */
	public int getPageNumber() {
		return pageNumber;
	}

}
