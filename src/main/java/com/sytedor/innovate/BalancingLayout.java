/*
 * Arranges children left to right in rows and wraps a child to a new row when it would reach the
 * right padding; the view takes the full given width and the height of all its rows. onMeasure and
 * onLayout run the same placement walk over the children and share the cursor fields, so the
 * measured height matches where children are placed. The width saved in onMeasure is the wrap
 * limit that onLayout reuses. Children marked GONE take no space, but INVISIBLE ones still do.
 * Each child sits 10 px from the one before it, and each row sits 10 px below the tallest child of
 * the row above.
 */
package com.sytedor.innovate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BalancingLayout extends ViewGroup
{
    /**
     * Width taken from the last width spec and used as the wrap limit; it is set only in
     * onMeasure, so onLayout depends on a measure pass having run first.
     */
    private int mWidth = 0;
    /**
     * Cursor shared by both passes: mLeft and mRight bound the current child, mTop is the current
     * row's top, and mBottom is the lowest bottom so far. Each pass resets all four before it
     * walks.
     */
    private int mLeft = 0;
    private int mRight = 0;
    private int mTop = 0;
    private int mBottom = 0;
    /**
     * Padding copies read once in the constructor; the walk uses these copies rather than the live
     * padding.
     */
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    private View mChild;
    public BalancingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();
    }

    public BalancingLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public BalancingLayout(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //set Measures
        this.setSize(widthMeasureSpec, heightMeasureSpec);

        mBottom = mRight = mLeft = mTop = 0;

        mLeft = mRight = mPaddingLeft;
        mTop = mPaddingTop;
        View vFirst = null;
        // The first child, if not GONE, sets the first row's bottom before the loop, so a later
        // wrap starts below it.
        if (this.getChildCount() > 0)
            if  ( (vFirst = this.getChildAt(0)).getVisibility() == View.VISIBLE || this.getChildAt(0).getVisibility() == View.INVISIBLE)
            {
                this.measureChild(this.getChildAt(0), widthMeasureSpec, heightMeasureSpec);
                // measure the first view
                mBottom = mTop + vFirst.getMeasuredHeight() ;
            }
        int length = getChildCount();
        // currentView runs from 1 to length, so the check against length below finds the last
        // child; the child index is currentView - 1.
        for (int currentView = 1; currentView <= length; currentView++)
        {
            mChild = this.getChildAt(currentView-1);
            if  ( (mChild.getVisibility() == View.VISIBLE) || (mChild.getVisibility() == View.INVISIBLE) )
            {
                this.measureChild(mChild, widthMeasureSpec, heightMeasureSpec);
                // mRight starts at the left padding, so the first child sits 10 px inside it.
                mLeft = mRight + 10;
                mRight = mLeft + mChild.getMeasuredWidth();

                // Example: width 480, right padding 10, mRight 380, child 100 wide gives left 390
                // and right 490. Since 490 >= 470, the child moves to a new row at the left
                // padding plus 10.
                if (mRight >= mWidth - mPaddingRight)
                {
                    mLeft = mPaddingLeft + 10;
                    mRight = mLeft + mChild.getMeasuredWidth();
                    // The new row starts below the tallest child of the row before.
                    mTop = mBottom + 10;
                    mBottom = mTop + mChild.getMeasuredHeight();
                }
                // Keeps mBottom at the lowest child bottom in the row: with a row top of 10 and
                // children 40 and 60 tall, mBottom ends at 70.
                mBottom = Math.max(mBottom, mTop + mChild.getMeasuredHeight());
                //last child: add the bottom padding
                if (currentView == length )
                { mBottom = mBottom + mPaddingBottom;}
            }
        }
        //set the dimensions of the layout
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBottom);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // With no children there is nothing to place.
        if (this.getChildCount() == 0)
            return;

        mBottom = mRight = mLeft = mTop = 0;
        mLeft = mRight = mPaddingLeft;
        mTop = mPaddingTop;
        View vFirst = null;
        if  ( (vFirst = this.getChildAt(0)).getVisibility() == View.VISIBLE || this.getChildAt(0).getVisibility() == View.INVISIBLE)
        {
            // first row ends below the first view
            mBottom = mTop + vFirst.getMeasuredHeight() ;
        }
        int length = getChildCount();
        // Repeats the measure walk step for step; any change to the gaps or the wrap rule must be
        // made in both passes, or children land outside the measured height.
        for (int currentView = 1; currentView <= length; currentView++)
        {
            mChild = this.getChildAt(currentView-1);
            if  ( (mChild.getVisibility() == View.VISIBLE) || (mChild.getVisibility() == View.INVISIBLE) )
            {
                mLeft = mRight + 10;
                mRight = mLeft + mChild.getMeasuredWidth();

                if (mRight >= mWidth - mPaddingRight)
                {
                    // need to switch to a new row
                    mLeft = mPaddingLeft + 10;
                    mRight = mLeft + mChild.getMeasuredWidth();
                    mTop = mBottom + 10;
                    mBottom = mTop + mChild.getMeasuredHeight();
                }
                mBottom = Math.max(mBottom, mTop + mChild.getMeasuredHeight());
                //last child: add the bottom padding
                if(currentView == length )
                {   mBottom = mBottom + mPaddingBottom; }
                // Each child gets its measured size, placed at the cursor position worked out
                // above.
                mChild.layout( mLeft, mTop, mRight, mTop + mChild.getMeasuredHeight() );
            }
        }
    }
    private void setSize(int widthMeasureSpec, int heightMeasureSpec)
    {
        mWidth  = MeasureSpec.getSize(widthMeasureSpec);
    }
}
