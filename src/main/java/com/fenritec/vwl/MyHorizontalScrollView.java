/*
 * A horizontal scroll view that shows or hides two arrow views in its parent, leftArrow and
 * rightArrow, depending on how far the content is scrolled. Both layout and scrolling end in
 * onScrollChanged, which compares the offset and the remaining content against a 50-pixel margin.
 */
package com.fenritec.vwl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This refreshes the arrows after every layout, once the widths are measured, for the
        // current offset.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The parent must be a View that holds views with the ids leftArrow and rightArrow.
        View parent = (View) getParent();

        // Remaining width is the first child's width minus the offset minus the parent's width;
        // e.g. child 1000, parent 400 and offset 580 leave 20, under 50, so the right arrow hides.
        if ((l < 50) && ((getChildAt(0).getMeasuredWidth() - l - parent.getMeasuredWidth()) < 50)) {
            parent.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
            parent.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
        } else if (l < 50) {
            parent.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
        } else {
            parent.findViewById(R.id.leftArrow).setVisibility(View.VISIBLE);
            if ((getChildAt(0).getMeasuredWidth() - l - parent.getMeasuredWidth()) < 50)
                parent.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
            else
                parent.findViewById(R.id.rightArrow).setVisibility(View.VISIBLE);
        }


        super.onScrollChanged(l, t, oldl, oldt);
    }
}
