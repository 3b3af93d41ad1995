/*
 * Holds a province, city or area as a code and name pair. There is no no-argument constructor, so
 * every instance is built with both values.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

/**
 * A row of the province_city_area database: a province, a city or an area, by code and name.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = -1287340965123478902L;

	private String area_code;
	private String area_name;

	public Area(String area_code, String area_name) {
		this.area_code = area_code;
		this.area_name = area_name;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
}
