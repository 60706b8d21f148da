/*
 * Draws a centred row of pageCount circles, the current one filled white and the rest outlined
 * light grey. Each dot has a square cell four radii wide, and the view asks for that much room
 * unless its parent forces a size.
 */
package com.rensavia.pickmystyle.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled.
 */
public class PageControl extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mPageCount;
    private int mCurrentPage;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp, converted to pixels by the screen density.
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * The measured width depends on the count, so layout is requested as well as a redraw.
     */
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        requestLayout();
        invalidate();
    }

    /**
     * The size stays the same, so a redraw is enough. A value outside 0..pageCount-1 leaves every
     * dot unfilled.
     */
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a square of four radii, so neighbours are two radii apart.
        setMeasuredDimension(resolveSize((int) (mPageCount * 4 * mRadius), widthMeasureSpec),
                resolveSize((int) (4 * mRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row. With 3 pages at density 2 the radius is 8 and the row 96 px, so in a
        // 200 px view left is 52 and the centres fall at 68, 100 and 132.
        float left = (getWidth() - mPageCount * 4 * mRadius) / 2;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(left + (4 * i + 2) * mRadius, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
