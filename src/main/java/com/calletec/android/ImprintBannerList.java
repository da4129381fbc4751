package com.calletec.android;

import java.util.ArrayList;

/** A list of banners. */
public class ImprintBannerList extends ArrayList<ImprintBanner> {

	private static final long serialVersionUID = 1L;
}
