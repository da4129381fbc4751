package com.calletec.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The rotating banner strip of FragmentAroundMe (layout banner_view_flipper, inflated from the
 * vsBannerViewFlipperTop/Bottom stubs): three banner image views that the fragment flips in turn.
 */
public class InfoPages_ViewFlipper extends ViewFlipper {

	public InfoPages_ViewFlipper(Context context) {
		super(context);
	}

	public InfoPages_ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
