/*
 * An image button that draws one of several bitmaps itself, all scaled to a square the size of the
 * smaller measured side. onDraw picks the image in order of priority: glow, then loading, then
 * pressed, disabled and normal. While loading it draws a spinner bitmap turned 15 degrees further
 * on each frame and schedules the next frame 20 ms later, so the animation runs until
 * setLoading(false) or setGlow(true) changes the branch. setGlow and setLoading only set flags and
 * invalidate, and onDraw reads those flags.
 */
package com.sytedor.innovate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.sytedor.iris.R;

public class GlowButton extends ImageButton
{

	BitmapDrawable mNormal,mPressed,mGray,mRedglow,mLoader, mRed,mWhiteglow;
	int mHeight,mWidth,mGlowLevel;
	boolean isSearching,isGlowing;
	Paint mPaint;
	/**
	 * Degrees added to the spinner angle on each frame; the modulo in onDraw keeps mRotate within
	 * 0..359.
	 */
	final int ROTATE_DX = 15;
	int mRotate,mSearchStyle = 0;
	public static final int GLOW_GRAY = 0;
	public static final int GLOW_WHITE = 1;
	public static final int GLOW_RED = 2;

	public GlowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GlowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GlowButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mPaint = new Paint();
		mRotate = 0;
		mNormal = (BitmapDrawable) context.getResources().getDrawable(R.drawable.normal);
		mPressed = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pressed);
		mGray = (BitmapDrawable) context.getResources().getDrawable(R.drawable.gray);
		mRedglow = (BitmapDrawable) context.getResources().getDrawable(R.drawable.redglow);
		// mutate gives this drawable its own state, so the alpha set in onDraw does not change
		// other drawables loaded from the same resource.
		mWhiteglow = (BitmapDrawable) context.getResources().getDrawable(R.drawable.whiteglow).mutate();
		mLoader = (BitmapDrawable) context.getResources().getDrawable(R.drawable.loader);
		mRed = (BitmapDrawable) context.getResources().getDrawable(R.drawable.redbg);
		// Default alpha for the white glow, on the 0-255 scale that setAlpha takes.
		mGlowLevel = 200;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		// Forces a square: 300 wide by 200 high becomes 200 by 200. Every bitmap's bounds follow,
		// so all of them draw at the same size.
		if (w != h)
		{ w = Math.min(w, h); h = w;}
		try {
			mWidth = w;
			mHeight = h;
			mNormal.setBounds(0, 0, w , h);
			mPressed.setBounds(0, 0, w , h);
			mRedglow.setBounds(0, 0, w , h);
			mWhiteglow.setBounds(0, 0, w , h);
			mGray.setBounds(0, 0, w , h);
			mLoader.setBounds(0, 0, w , h);
			mRed.setBounds(0, 0, w , h);

		} catch (Exception e) {
			e.printStackTrace();
		}
		setMeasuredDimension(w, h);
	}

	private int measureWidth(int measureSpec)
	{
		// The preferred size is the normal bitmap's own size plus padding. It is used as is when
		// the parent sets no limit, and capped by the spec size under AT_MOST.
		int preferred = mNormal.getBitmap().getWidth() + this.getPaddingLeft()
				+ this.getPaddingRight();
		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec)
	{
		int preferred = mNormal.getBitmap().getHeight() + this.getPaddingTop()
				+ this.getPaddingBottom();
		return getMeasurement(measureSpec, preferred);
	}

	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement;
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		// UNSPECIFIED means no limit, so the preferred size is used as is.
		default:
			measurement = preferred;
			break;
		}
		return measurement;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(isGlowing)
		{			
			mRed.draw(canvas);
			// The alpha from setGlow is applied just before drawing, and the drawable keeps it for
			// the white loading style too.
			mWhiteglow.setAlpha(mGlowLevel);
			mWhiteglow.draw(canvas);			
		}
		else if(isSearching)
		{
			switch(mSearchStyle)
			{
			case GLOW_GRAY:
				mGray.draw(canvas);
				break;
			case GLOW_WHITE:
				mWhiteglow.draw(canvas);
				break;
			case GLOW_RED :
				mRedglow.draw(canvas);
				break;				
			}
			// save and restore confine the rotation to the spinner, so drawing done later is not
			// rotated.
			canvas.save();
			mLoader.setAntiAlias(true);
			// The spinner turns about the centre of the square bounds.
			canvas.rotate(mRotate,mWidth/2,mHeight/2);
			mLoader.draw(canvas);
			canvas.restore();

			mRotate += ROTATE_DX;
			mRotate %= 360;
			// Each drawing schedules the next frame, and the loop stops as soon as this branch is
			// no longer taken.
			postInvalidateDelayed(20);
		}
		else if (isPressed())
			mPressed.draw(canvas);
		else if (!isEnabled())
			mGray.draw(canvas);
		else if (isEnabled())
			mNormal.draw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		invalidate();
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Redraws shortly after a touch, so the pressed image follows the press state once the
		// base class has updated it.
		postInvalidateDelayed(90);
		return super.onTouchEvent(event);
	}

	public void setGlow(boolean truth,int level)
	{
		isGlowing = truth;
		mGlowLevel = level;
		invalidate();
	}

	public void setLoading(boolean truth)
	{
		setLoading(truth, GLOW_GRAY);
	}

	public void setLoading(boolean truth,int style)
	{
		try {
			mSearchStyle = style;
			isSearching = truth;
			// Each call starts the spinner again from 0 degrees.
			mRotate = 0;
			invalidate();
		} catch (Exception e) {
		}
	}

	public boolean isSearching()
	{
		return isSearching;
	}
	public boolean isGlowing()
	{
		return isGlowing;
	}
}
