package com.calletec.android;

/** The weather at home for the drawer: a condition code 0-47 picks an icon, a negative code uses the web link. */
public class WeatherItem {

	private String city;
	private int temperature;
	private String unit;
	private int code;
	private String webLink;

	public WeatherItem(String city, int temperature, String unit, int code, String webLink) {
		this.city = city;
		this.temperature = temperature;
		this.unit = unit;
		this.code = code;
		this.webLink = webLink;
	}

	public String getCity() { return city; }
	public int getTemperature() { return temperature; }
	public String getUnit() { return unit; }
	public int getCode() { return code; }
	public String getWebLink() { return webLink; }
}
