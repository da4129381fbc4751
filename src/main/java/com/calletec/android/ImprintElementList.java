package com.calletec.android;

import java.util.ArrayList;

/** The address blocks of one listing. */
public class ImprintElementList extends ArrayList<ImprintElement> {

	private static final long serialVersionUID = 1L;
}
