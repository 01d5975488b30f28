/*
 * Holds a selected flag that starts false plus a label, value and id; only the flag can be changed
 * through this class.
 */
package com.alrolio.tftc.wallet.model;

public class SelectableItem {

	private boolean selected = false;

	private String label;

	private String value;

	private int id;

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public int getId() {
		return id;
	}

}
