package com.alrolio.tftc.view.widget.model;

/**
 * A district of a city, with its postal code.
 */
public class DistrictItem {

	private final String name;
	private final String code;

	public DistrictItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
