package com.calletec.android;

/** The signed-in user; a user id of 0 means nobody is signed in, a business id above 0 an admin. */
public class GlobalLoginUser {

	private int userID;
	private int businessID;

	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public int getBusinessID() { return businessID; }
	public void setBusinessID(int businessID) { this.businessID = businessID; }
}
