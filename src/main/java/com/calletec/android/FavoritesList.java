package com.calletec.android;

import java.util.ArrayList;

/** The businesses saved by the users of this device. */
public class FavoritesList extends ArrayList<FavoriteItem> {

	private static final long serialVersionUID = 1L;
}
