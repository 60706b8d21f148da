package com.rensavia.pickmystyle.ui.adapter.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the columns of a grid, and the same gap below each row.
 */
public class HorizontalSpacingDecorator extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;

    public HorizontalSpacingDecorator(int spanCount, int spacing) {
        mSpanCount = spanCount;
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each column gives up the same width, so all cells keep one size: with 2 columns the left
        // one has spacing/2 on its right and the right one spacing/2 on its left.
        int column = parent.getChildAdapterPosition(view) % mSpanCount;
        outRect.left = column * mSpacing / mSpanCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        outRect.bottom = mSpacing;
    }
}
