package com.alrolio.tftc.view.widget;

import com.alrolio.tftc.view.widget.model.CityItem;
import com.alrolio.tftc.view.widget.model.DistrictItem;
import com.alrolio.tftc.view.widget.model.ProvinceItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the area list (the asset province_data.xml) into provinces, cities and districts:
 * province elements hold city elements, which hold district elements; each has a name attribute,
 * and a district also a zipcode attribute.
 */
public class ProvinceXmlHandler extends DefaultHandler {

	private final List<ProvinceItem> dataList = new ArrayList<ProvinceItem>();
	private ProvinceItem province;
	private CityItem city;

	public List<ProvinceItem> getDataList() {
		return dataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = attributes.getValue("name");
		if (qName.equals("province")) {
			province = new ProvinceItem(name);
			dataList.add(province);
		} else if (qName.equals("city")) {
			city = new CityItem(name);
			province.getCityList().add(city);
		} else if (qName.equals("district")) {
			city.getDistrictList().add(new DistrictItem(name, attributes.getValue("zipcode")));
		}
	}
}
