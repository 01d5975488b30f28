/*
 * Holds a city name and a growable district list; the list itself is returned, so
 * ProvinceXmlHandler adds districts straight into it.
 */
package com.alrolio.tftc.view.widget.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of a province and its districts.
 */
public class CityItem {

	private final String name;
	private final List<DistrictItem> districtList = new ArrayList<DistrictItem>();

	public CityItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DistrictItem> getDistrictList() {
		return districtList;
	}
}
