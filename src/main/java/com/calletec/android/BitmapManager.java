package com.calletec.android;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/** Loads banner images into their views in the background (through Glide). */
public enum BitmapManager {
	INSTANCE;

	/** Without both a width and a height the image keeps its own size; fit scales it into the view. */
	public void loadBitmap(String url, ImageView imageView, int width, int height, boolean fit, Bitmap placeholder) {
		if (placeholder != null)
			imageView.setImageBitmap(placeholder);
		RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(imageView).load(url);
		if (width > 0 && height > 0)
			request = request.apply(new RequestOptions().override(width, height));
		if (fit)
			request = request.apply(new RequestOptions().fitCenter());
		request.into(imageView);
	}
}
