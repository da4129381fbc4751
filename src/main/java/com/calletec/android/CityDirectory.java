/*
 * Holds one directory's display data as mutable fields with plain getters and setters. Nothing is
 * checked or defaulted, so each String and list stays null until its setter runs. The only
 * non-null starting value is townListExpanded, which is false.
 */
package com.calletec.android;

import java.util.ArrayList;

/** A city directory (book) with the towns it covers. */
public class CityDirectory {

	private String name;
	private String coverImageURL;
	private String sectionID;
	private String neartestCity;
	private String telcoName;
	private String telcoURL;
	/**
	 * Both lists are stored as the reference passed to the setter and handed back as that same
	 * object. A caller that changes a list after setting it therefore changes what this object
	 * returns.
	 */
	private ArrayList<String> coverTownList;
	private ArrayList<String> includeTownList;
	/**
	 * Starts false, as a Java boolean field does, until setTownListExpanded is called.
	 */
	private boolean townListExpanded;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCoverImageURL() { return coverImageURL; }
	public void setCoverImageURL(String coverImageURL) { this.coverImageURL = coverImageURL; }
	public String getSectionID() { return sectionID; }
	public void setSectionID(String sectionID) { this.sectionID = sectionID; }
	public String getNeartestCity() { return neartestCity; }
	public void setNeartestCity(String neartestCity) { this.neartestCity = neartestCity; }
	public String getTelcoName() { return telcoName; }
	public void setTelcoName(String telcoName) { this.telcoName = telcoName; }
	public String getTelcoURL() { return telcoURL; }
	public void setTelcoURL(String telcoURL) { this.telcoURL = telcoURL; }
	public ArrayList<String> getCoverTownList() { return coverTownList; }
	public void setCoverTownList(ArrayList<String> coverTownList) { this.coverTownList = coverTownList; }
	public ArrayList<String> getIncludeTownList() { return includeTownList; }
	public void setIncludeTownList(ArrayList<String> includeTownList) { this.includeTownList = includeTownList; }
	public boolean isTownListExpanded() { return townListExpanded; }
	public void setTownListExpanded(boolean townListExpanded) { this.townListExpanded = townListExpanded; }
}
