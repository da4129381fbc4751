/*
 * Holds one keyword search as an unchangeable record of user id, word, city and post time, all set
 * in the constructor and read through getters.
 */
package com.calletec.android;

/** One keyword search: who searched, for what, where and when. */
public class SearchHistory {

	private int userID;
	private String word;
	private String city;
	private String postTime;

	public SearchHistory(int userID, String word, String city, String postTime) {
		this.userID = userID;
		this.word = word;
		this.city = city;
		this.postTime = postTime;
	}

	public int getUserID() { return userID; }
	public String getWord() { return word; }
	public String getCity() { return city; }
	public String getPostTime() { return postTime; }
}
