/*
 * Reserves one pixel below each row of a RecyclerView and paints a light grey line there, inset by
 * the list's left and right padding.
 */
package com.rensavia.pickmystyle.ui.adapter.decorators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line between the rows of a user list.
 */
public class UserListDecorator extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    public UserListDecorator() {
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only this pixel of room makes the line drawn in onDraw visible between rows rather than
        // under them.
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only visible children are drawn; the line spans from the left padding to the width
            // minus the right padding.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, mPaint);
        }
    }
}
