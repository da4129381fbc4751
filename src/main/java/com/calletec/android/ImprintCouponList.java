package com.calletec.android;

import java.util.ArrayList;

/** The deals of one listing. */
public class ImprintCouponList extends ArrayList<ImprintCoupon> {

	private static final long serialVersionUID = 1L;
}
