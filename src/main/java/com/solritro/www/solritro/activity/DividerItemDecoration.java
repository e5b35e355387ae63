/*
 * Draws a divider drawable under every child currently laid out in a RecyclerView, spanning the
 * list's width inside its horizontal padding. The drawable is loaded once in the constructor and
 * reused for each child on every draw pass. Drawing happens in onDrawOver, after the items
 * themselves, and no item offsets are reserved, so each line overlaps the space below its item.
 */
package com.solritro.www.solritro.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solritro.www.solritro.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable mDivider;
    
    public DividerItemDecoration(Context context) {
        // Loads the line_divider resource once; the same drawable is re-bounded and drawn for each
        // child.
        mDivider = context.getResources().    getDrawable(R.drawable.line_divider);
    }
    
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The right edge stops at the inner padding, matching the left edge taken from the left
        // padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            
            // The line starts just below the child's bottom margin; e.g. bottom 120, margin 4 and
            // an intrinsic height of 2 give bounds from 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
