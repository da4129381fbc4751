package com.calletec.android;

import java.util.ArrayList;

/** The keyword searches, newest first. */
public class SearchHistoryList extends ArrayList<SearchHistory> {

	private static final long serialVersionUID = 1L;
}
