/*
 * Lays out a RecyclerView like LinearLayoutManager but sizes it to its whole content. With
 * auto-measure off, onMeasure binds and measures every item through measureScrapChild. It sums the
 * item sizes along the orientation and takes the cross-axis size from the first item. Vertical
 * scrolling is turned off.
 */
package com.welrimex.ST_opamps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer that measureScrapChild fills with one item's width and height, margins
     * included. It is read right after each call.
     */
    private int mMeasuredDimension[] = new int[2];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Auto-measure must be off for RecyclerView to call the onMeasure override below instead
        // of measuring itself.
        setAutoMeasureEnabled(false);
    }
    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state,
                          int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Each measure pass binds every item, so the cost grows with the item count. Example: a
        // vertical list of three items, each 40 px tall with 4 px top and bottom margins, gives a
        // height of 3 × 48 = 144 px and the first item's width.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }

        // Only an EXACTLY spec overrides the content size. The fall-through into the empty AT_MOST
        // and UNSPECIFIED cases changes nothing, so under AT_MOST the summed size is kept even
        // when it passes the limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Gets the view for a position from the recycler and measures it against the given specs minus
     * this manager's padding. It stores the size plus margins in measuredDimension, then hands the
     * view back.
     */
    private void measureScrapChild(final RecyclerView.Recycler recycler, final int position, final int widthSpec,
                                   final int heightSpec, final int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    getPaddingLeft() + getPaddingRight(),
                    p.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    getPaddingTop() + getPaddingBottom(),
                    p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // Handing the view back lets the recycler reuse it when layout runs.
            recycler.recycleView(view);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
