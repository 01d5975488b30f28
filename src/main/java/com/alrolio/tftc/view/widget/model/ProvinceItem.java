/*
 * Holds a province name and its city list; the list itself is returned, so ProvinceXmlHandler
 * appends each parsed city directly.
 */
package com.alrolio.tftc.view.widget.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities.
 */
public class ProvinceItem {

	private final String name;
	private final List<CityItem> cityList = new ArrayList<CityItem>();

	public ProvinceItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<CityItem> getCityList() {
		return cityList;
	}
}
