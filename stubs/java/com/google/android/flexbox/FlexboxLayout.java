// Stand-in for com.google.android.flexbox.FlexboxLayout: places its children left to right in rows,
// starting a new row when the next child does not fit.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Always wraps children left to right into rows and reads no flex attributes such as flexWrap,
 * flexDirection or justifyContent. This differs from the library's FlexboxLayout, which wraps only
 * when flexWrap asks for it; its default is nowrap, which keeps all children on one line.
 */
public class FlexboxLayout extends ViewGroup {

    public FlexboxLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as all children in one row, if the parent allows; the rows are then made to fit.
        int oneRowWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                oneRowWidth += outerWidth(child);
            }
        }
        int width = resolveSize(Math.max(oneRowWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = placeRows(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        placeRows(right - left, true);
    }

    /** Goes through the rows for this width, laying the children out if asked; returns their height. */
    private int placeRows(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > getPaddingLeft() && x + outerWidth(child) > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = x + params.leftMargin;
                int childTop = y + params.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
            x += outerWidth(child);
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        return y + rowHeight - getPaddingTop();
    }

    private static int outerWidth(View child) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
    }

    private static int outerHeight(View child) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributes) {
        return new LayoutParams(getContext(), attributes);
    }

    /**
     * Holds only margins. The library's LayoutParams also carries flex settings such as order,
     * flexGrow and flexShrink, which this stub neither stores nor reads.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attributes) {
            super(context, attributes);
        }
    }
}
