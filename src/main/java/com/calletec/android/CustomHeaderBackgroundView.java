/*
 * Custom view that fills two triangles against its right edge in a chosen color, leaving a
 * right-pointing notch between them. The color comes from the triangleColor XML attribute or from
 * the setter. Each onDraw rebuilds the shape from the current measured size.
 */
package com.calletec.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CustomHeaderBackgroundView extends View{

	//member variables
	private int bgTriangleColor;
	
	//constructor
	public CustomHeaderBackgroundView(Context context){
		super(context);
		
		// Color 0 is fully transparent, so nothing is visible until a color is set.
		this.bgTriangleColor =0;
		
	}
	
	public CustomHeaderBackgroundView(Context context, AttributeSet attrs){
		super(context,attrs);
		
		// Color comes from the res-auto triangleColor attribute; without it the color stays 0.
		// Color.parseColor throws if the value is not a valid color string.
		if (attrs!=null && attrs.getAttributeValue("http://schemas.android.com/apk/res-auto","triangleColor")!=null)
			this.bgTriangleColor = Color.parseColor(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto","triangleColor"));
		else
			this.bgTriangleColor =0;
		
	}
	
	/**
	 * Uses the same attribute parsing as the two-argument constructor, for inflation with a
	 * default style.
	 */
	public CustomHeaderBackgroundView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		
		if (attrs!=null && attrs.getAttributeValue("http://schemas.android.com/apk/res-auto","triangleColor")!=null)
			this.bgTriangleColor = Color.parseColor(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto","triangleColor"));
		else
			this.bgTriangleColor =0;
		
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		//call super on draw
		super.onDraw(canvas);
		
		//get view height and width
		int canvasH 		= getMeasuredHeight();
		int canvasW 		= getMeasuredWidth();
		
		//create paint object
		Paint paint = new Paint();
		// A new Paint defaults to fill style, so the path is filled rather than outlined.
		paint.setColor(bgTriangleColor); //change color from attrs

		//Path 
		float scale = this.getResources().getDisplayMetrics().density;
		// The notch depth is 10 density-independent pixels converted to pixels, so at density 2.0
		// it is 20 px.
		int lengthOfHS	=(int)(10 * scale);
		
		// The path runs (W-L,0) to (W,H/2) to (W-L,H) to (W,H) to (W,0). With W=300, H=50 and L=20
		// the vertices are (280,0), (300,25), (280,50), (300,50) and (300,0). This fills a top
		// triangle and a bottom triangle that meet at (300,25).
		Path path = new Path();
		path.moveTo(canvasW-lengthOfHS,0);
		path.lineTo(canvasW, (int)((canvasH)*.5));
		path.lineTo(canvasW-lengthOfHS, canvasH);
		path.lineTo(canvasW, canvasH);
		path.lineTo(canvasW, 0);
		path.lineTo(canvasW-lengthOfHS, 0);
		path.close();
		canvas.drawPath(path, paint);
		
	}

	public int getTriangleColor(){
		return this.bgTriangleColor;
	}
	
	/**
	 * Only stores the value and does not request a redraw, so the new color appears at the next
	 * onDraw.
	 */
	public void setTriangleColor(int bgColor){
		 this.bgTriangleColor = bgColor;
		 
	}
	
}
