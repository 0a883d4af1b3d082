/*
 * Draws a floating round button: a shadowed filled circle with a bitmap centred on it. The Builder
 * places it in a corner of the activity's content frame, with a size and margins given in dp. The
 * Builder collects the color, drawable, gravity and margins, and build() creates the view, sets
 * its base color and bitmap, and adds it to the layout. While the button is pressed, the fill
 * paint is tinted darker than the base color. On release or cancel, the paints are rebuilt from
 * the base color.
 */
package com.alvenor.hexchest.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

@SuppressLint("ClickableViewAccessibility")
public class ColorCircleView extends View
{ 
	/**
	 * Amount taken off each of red, green and blue while pressed; a channel never drops below 0.
	 */
	private static final int TOUCH_DARKEN_FACTOR = 30; 
	int color = Color.WHITE;
	 
	 
	/**
	 * Must be set before the first draw; build() takes it from the drawable.
	 */
	Bitmap bitmap;
	
	Paint fillPaint;
	Paint bitmapPaint;

	static
	{
		new OvershootInterpolator();
		new AccelerateInterpolator();
	}
	  
	public ColorCircleView(Context context)
	{
		super(context);
		setCircleColor(Color.WHITE);
	}
	
	/**
	 * Sets the color of the circle, then redraws it
	 * @param color The argb color to make the circle
	 */
	public void setCircleColor(int color)
	{ 
		setWillNotDraw(false);

		// Draws in a software layer so that the shadow set on fillPaint below is rendered around
		// the circle.
		setLayerType(LAYER_TYPE_SOFTWARE, null); 
		
		// Color.WHITE is -1, so the first non-white color is latched as the base. Later calls
		// leave it unchanged; the darkened touch color only tints the paint.
		if(this.color == -1)
			this.color = color;
		
		// Both paints are rebuilt on every call, which also drops any pressed tint left on
		// fillPaint.
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);
		
		fillPaint.setShadowLayer(10, 0, 3.5f, Color.argb(100, 0, 0, 0));
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 
		invalidate();
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{ 
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			setCircleColor(this.color);
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// For a base of 0xFF3366CC the channels are 51, 102 and 204. After subtracting 30 they
			// become 21, 72 and 174, and Color.rgb makes the pressed color fully opaque.
			int red = (this.color >> 16) & 0xFF;
			int green = (this.color >> 8) & 0xFF;
			int blue = (this.color >> 0) & 0xFF;

			red -= TOUCH_DARKEN_FACTOR;
			green -= TOUCH_DARKEN_FACTOR;
			blue -= TOUCH_DARKEN_FACTOR;

			// A channel below 30, such as 20, would become -10, so it is clamped to 0.
			if(red < 0)
				red = 0;

			if(green < 0)
				green = 0;

			if(blue < 0)
				blue = 0;
			
			fillPaint.setColor(Color.rgb(red, green, blue));
			invalidate();
		}
		
		// For a clickable view the superclass returns true on ACTION_DOWN, so the later UP or
		// CANCEL also reaches this view and restores the color.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{ 
		int midWidth = this.getWidth() / 2;
		int midHeight = this.getHeight() / 2;

		// Marks the view clickable so that the superclass handles the press sequence and any click
		// listener.
		setClickable(true);

		// The radius is width / 2.6, so a 144 px view gets about 55 px, which leaves room inside
		// the bounds for the 10 px shadow blur and the 3.5 px drop.
		canvas.drawCircle(midWidth, midHeight, (float) (this.getWidth() / 2.6), fillPaint);
		 
		// Centres the bitmap using integer offsets; a bitmap larger than the view gets negative
		// offsets and is cut off on each side.
		canvas.drawBitmap(bitmap, (this.getWidth() - bitmap.getWidth()) / 2, (this.getHeight() - bitmap.getHeight()) / 2, bitmapPaint);
	}
	
	
	@SuppressLint("RtlHardcoded")
	public static class Builder {
		 
		int gravity = Gravity.RIGHT | Gravity.BOTTOM;
	    int backgroundColor = Color.WHITE; 
	    Drawable drawable;
	    int size = 0;
	    float density = 0;
	    
	    private FrameLayout.LayoutParams params;
	    private final Activity activity;
	     
	    public Builder(Activity activity) {
	    	
	    	density = activity.getResources().getDisplayMetrics().density;

	    	// 72 dp at density 2.0 gives 144 px, used for both width and height.
	    	size = dpToPx(72, density);
	        
	    	params = new FrameLayout.LayoutParams(size, size);
	    	params.gravity = gravity;
	    	
	        this.activity = activity;
	    }

	    /**
	     * Rounds half up: 72 dp at density 1.5 is 108.0 + 0.5, which truncates to 108.
	     */
	    private int dpToPx(int dp, float density) { 
			int pixels = (int)((float)dp * density + 0.5F);
		 
			return pixels;
		}

		public Builder setBackgroundColor(int backgroundColor) {
	        this.backgroundColor = backgroundColor;
	        return this;
	    }

	    public Builder setDrawable(Drawable icon) {
	        this.drawable = icon;
	        return this;
	    }
	 
	    
	    public Builder setGravity(int gravity) {
	        this.gravity = gravity;
	        return this;
	    }
	  
	    /**
	     * Margins are given in dp and converted right away, using the density read in the
	     * constructor.
	     */
	    public Builder setMargins(int left, int top, int right, int bottom) {
	    	params.setMargins(dpToPx(left, density),
	    			dpToPx(top, density),
	    			dpToPx(right, density), 
	    			dpToPx(bottom, density));
	    	return this;
	    }

	    public ColorCircleView build() {
	        final ColorCircleView circle = new ColorCircleView(activity);
	        circle.setCircleColor(backgroundColor);
	         
	        // The drawable must be a BitmapDrawable passed to setDrawable before build().
	        circle.bitmap = ((BitmapDrawable)drawable).getBitmap();
	        circle.invalidate();
	        
	    	// Gravity is applied again here because setGravity only stores the field, and the
	    	// params were created earlier in the constructor.
	    	params.gravity = gravity;
	        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(circle, params); 
	        
	        return circle;
	    }
	}
	 
}
