/*
 * A lazily created singleton owning one list of SelectableItem entries, which callers fill through
 * the live list from getItems and look up by id.
 */
package com.alrolio.tftc.wallet.model;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemStore {

	private static SelectableItemStore instance;

	private List<SelectableItem> items = new ArrayList<SelectableItem>();

	private SelectableItemStore() {

	}

	public static SelectableItemStore getInstance() {

		if (instance == null) {
			instance = new SelectableItemStore();
		}
		synchronized (instance) {
			return instance;
		}
	}

	/**
	 * Linear scan that returns the first item with that id, or null for an empty list or no match.
	 */
	public SelectableItem findById(int id) {

		for (SelectableItem item : items) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public List getItems() {
		return items;
	}

	public void clear() {
		items.clear();
	}

}
